/*
 * Container activity that keeps its own stack of BaseFragment instances and implements
 * OnController for them. onCreate adds the fragment from getFragment and only then runs
 * initComponent, initData and setListener. Starting a fragment hides the current top and adds or
 * shows the new one; finishing pops and removes the top, shows the one below and passes it a
 * result if it asked for one. This stack, not the support fragment manager's back stack, decides
 * what the back key does.
 */
package cn.com.dordaren.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import cn.com.dordaren.base.app.BaseApp;
import cn.com.dordaren.base.util.LogUtil;
import cn.com.dordaren.base.util.MResource;
import cn.com.dordaren.base.util.Utils;

import java.util.Stack;

/**
 * 公共Activity基类
 *
 * 只作为容器
 */

public abstract class BaseFragmentActivity extends FragmentActivity implements BaseFragment.OnController{
    /**
     * The top entry is the visible fragment; every transaction below changes this stack in step
     * with the add, hide, show and remove calls it makes.
     */
    private Stack<BaseFragment> fragmentStack = new Stack<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        BaseApp.getInstance().addActivity(this);

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(MResource.getIdByName(this,"layout","base_sub_activity"));

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        BaseFragment firstFragment = getFragment();
        // If getFragment returns null nothing is added and the three init hooks are skipped.
        if (firstFragment != null) {
            ft.add(MResource.getIdByName(this,"id","base_sub_activity_content"), firstFragment);
            ft.commitAllowingStateLoss();
            fragmentStack.add(firstFragment);
            initComponent();
            initData();
            setListener();
        }
    }

    @Override
    public void onBackPressed() {
            // With two or more fragments the top one may consume the key, otherwise it is popped;
            // with one left, onBackPress finishes the activity.
            if (fragmentStack.size() > 1) {
                if (!fragmentStack.peek().onBackPressed()) {
                    finishFragment(Activity.RESULT_OK, null, true);
                }
            } else {
                onBackPress();
            }
    }

    public void onBackPress(){
        finish();
    }

    @Override
    public void startFragmentForResult(BaseFragment to, int requestCode) {
            // Double QuickClick
            if (!Utils.quickDoubleClick()) {
                FragmentTransaction ft = getTransaction(true);
                if (!to.isAdded()) {  //不会出现吧？？？
                    if (!fragmentStack.isEmpty()) {
                        BaseFragment from = fragmentStack.peek();
                        // The request code is stored on the fragment being hidden so
                        // finishFragment can later deliver the result to it.
                        from.setRequestCode(requestCode);
                        ft.hide(from);
                    }
                    ft.add(MResource.getIdByName(this,"id","base_sub_activity_content"), to);
                } else {  //不会出现吧？？？
                    if (!fragmentStack.isEmpty()) {
                        BaseFragment from = fragmentStack.peek();
                        from.setRequestCode(requestCode);
                        ft.hide(from);
                    }
                    ft.show(to);
                }
                fragmentStack.add(to);
                ft.commitAllowingStateLoss();
            }
    }

    private FragmentTransaction getTransaction(boolean newFragment) {
        FragmentTransaction ft;
        if (newFragment) {
            // Forward moves use the push-left animations; going back uses push-right.
            ft = getSupportFragmentManager().beginTransaction().setCustomAnimations(MResource.getIdByName(this,"anim","push_left_in"), MResource.getIdByName(this,"anim","push_left_out"));
        }else {
            ft = getSupportFragmentManager().beginTransaction().setCustomAnimations(MResource.getIdByName(this,"anim","push_right_in"), MResource.getIdByName(this,"anim","push_right_out"));
        }
        return ft;
    }

    @Override
    public void finishFragment(int resultCode, Intent data, boolean animate) {
        // Only animated finishes are debounced; a finish with animate false always proceeds.
        if (animate && Utils.quickDoubleClick()) {
            return;
        }
        // With one fragment left, the result is set on the activity and onBackPress closes it.
        if (fragmentStack.size() <= 1) {
            setResult(resultCode, data);
            onBackPress();
        } else {
            FragmentTransaction ft = getTransaction(false);
            BaseFragment from = fragmentStack.pop();
            ft.remove(from);
            BaseFragment to = fragmentStack.peek();
            int requestCode = to.getRequestCode();
            if (requestCode >= 0) {
                to.onFragmentResult(requestCode, resultCode, data);
            }
            ft.show(to);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public boolean finish(Class<?> from, Class<?> to, boolean animation) {
        // Later matches overwrite earlier ones, so each index is the last stack position of that
        // class.
        int fromIndex = -1;
        int toIndex = -1;
        for (int i = 0; i < fragmentStack.size(); i++) {
            if (from.equals(fragmentStack.get(i).getClass())) {
                fromIndex = i;
            }
            if (to.equals(fragmentStack.get(i).getClass())) {
                toIndex = i;
            }
        }
        if (fromIndex != -1 && toIndex != -1) {
            if (fromIndex > toIndex) {
                int temp = fromIndex;
                fromIndex = toIndex;
                toIndex = temp;
            }
            FragmentTransaction ft;
            if (animation)
                ft = getTransaction(false);
            else
                ft = getSupportFragmentManager().beginTransaction();
            // The lower index is kept unless both are equal. Example: stack A,B,C,D with from B
            // (1) and to D (3) removes indices 3 then 2, leaving A,B with B shown; if both indices
            // are 3, only D is removed.
            for (int i = toIndex; fromIndex == toIndex ? i >= fromIndex : i > fromIndex; i--) {
                BaseFragment fragment = fragmentStack.get(i);
                ft.remove(fragment);
                fragmentStack.remove(i);
            }
            BaseFragment to_ = fragmentStack.peek();
            ft.show(to_);
            ft.commitAllowingStateLoss();
            return true;
        } else {
            // Either class is not in the stack, so nothing changes and false is returned.
            LogUtil.e("finish","fragment未启动");
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        BaseApp.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //不和系统onSaveInstanceState同步
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from other activities always go to the current top fragment; Stack.peek throws
        // if the stack is empty.
        fragmentStack.peek().onFragmentResult(requestCode, resultCode, data);
    }

    public abstract BaseFragment getFragment();

    public abstract void initComponent();

    public abstract void initData();

    public abstract void setListener();
}
