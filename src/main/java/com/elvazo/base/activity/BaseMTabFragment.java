/*
 * Hosts a tab bar whose radio buttons switch between child fragments inside one frame layout.
 * Subclasses supply matching arrays of buttons and fragments. initTabView gives tab i a stack
 * seeded with fragment i, tags each button with its index, and adds the starting tab's fragment.
 * Later check changes show the selected stack's top fragment and hide the others. Results and
 * getCurrentFragment always go to the top of the stack at mCurrentChecked.
 */
package com.elvazo.base.activity;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import cn.com.dordaren.base.activity.BaseFragment;

import com.elvazo.base.widget.FlowRadioGroup;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Tab公共Fragment
 *
 */
public abstract class BaseMTabFragment extends BaseFragment {

    private RadioButton[] mRadioButtons;// 底部按钮
    private int mCurrentChecked = 0;// 当前选中的按钮
    private Map<Integer, Stack<BaseFragment>> fragmentStacks;// 每个tab对应的Fragment栈

    @Override
    public String getNavTitle() {
        // The tab container shows no navigation bar of its own and returns an empty title.
        hideNavBar();
        return "";
    }

    @Override
    public void beforInit() {
        hideStatusBar();
    }

    @Override
    public void initData() {
        initTabView();
    }

    /**
     * 需要自行实现的tab
     *
     * @return tab控件
     */
    public abstract FlowRadioGroup getRadioGroup();

    /**
     * 获取所有的Fragment
     *
     * @return 所有的Fragment
     */
    public abstract BaseFragment[] getFragments();

    /**
     * 获取所有的RadioButton
     *
     * @return 所有的RadioButton
     */
    public abstract RadioButton[] getRadioButtons();

    /**
     * 替换的FrameLayout
     *
     * @return FrameLayout的资源id
     */
    public abstract int getFrameLayoutResource();

    /**
     * 初始化tab控件
     */
    private void initTabView() {
        FlowRadioGroup tab = getRadioGroup();
        mRadioButtons = getRadioButtons();
        BaseFragment[] fragments = getFragments();

        // Keys are array positions 0..n-1, the same values later stored as button tags, so the
        // button and fragment arrays must be in the same order.
        fragmentStacks = new HashMap<>();
        for (int i = 0; i < fragments.length; i++) {
            fragmentStacks.put(i, new Stack<BaseFragment>());
            fragmentStacks.get(i).add(fragments[i]);
        }

        tab.setOnCheckedChangeListener(new FlowRadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(FlowRadioGroup group, int checkedId) {
                for (int i = 0; i < mRadioButtons.length; i++) {
                    if (checkedId == mRadioButtons[i].getId()) {
                        RadioButton rb = mRadioButtons[i];
                        int index = (Integer) rb.getTag();
                        if (fragmentStacks.get(index).peek() != null) {
                            //加载
                            mCurrentChecked = index;
                            // mCurrentChecked is updated before this call because switchFragment
                            // hides every stack top except the one at mCurrentChecked.
                            switchFragment(fragmentStacks.get(index).peek());
                        }
                    }
                }
            }
        });
        // Tags are assigned after the listener is registered. The last checked button found
        // becomes the starting tab; if none is checked, tab 0 is used.
        for (int i = 0; i < mRadioButtons.length; i++) {
            RadioButton rb = mRadioButtons[i];
            if (rb.isChecked())
                mCurrentChecked = i;
            rb.setTag(i);
        }

        FragmentTransaction trant = getChildFragmentManager().beginTransaction();// 开启一个事务
        // Only the starting tab's fragment is added here. The others are added on their first
        // selection in switchFragment.
        trant.add(getFrameLayoutResource(), fragmentStacks.get(mCurrentChecked).peek());
        trant.commitAllowingStateLoss();
    }

    /**
     * 显示不同的Fragment
     *
     * @param to 要显示的Fragment
     */
    public void switchFragment(BaseFragment to) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < fragmentStacks.size(); i++) {
            if (fragmentStacks.get(i) != null && mCurrentChecked != i) {
                transaction.hide(fragmentStacks.get(i).peek());
            }
        }
        // A fragment that is not yet attached is added to the frame before being shown, which is
        // how tabs other than the starting one get attached.
        if (to.isAdded()) {
            transaction.show(to);
        } else {
            transaction.add(getFrameLayoutResource(), to);
            transaction.show(to);
        }
        transaction.commitAllowingStateLoss();// 允许状态丢失
    }

    /**
     * 设置tab的点击事件
     *
     * @param which    哪个按钮
     * @param listener click事件监听
     */
    public void setOnCheckedChangeListener(int which, CompoundButton.OnCheckedChangeListener listener) {
        mRadioButtons[which].setOnCheckedChangeListener(listener);
    }

    public int getCurrentChecked() {
        return mCurrentChecked;
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // Results go only to the top fragment of the current tab; onActivityResult below does the
        // same.
        fragmentStacks.get(mCurrentChecked).peek().onFragmentResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        fragmentStacks.get(mCurrentChecked).peek().onFragmentResult(requestCode, resultCode, data);
    }

    /**
     * 当前处于栈顶Fragment
     *
     * @return 当前选中tab栈顶的Fragment
     */
    public BaseFragment getCurrentFragment() {
        return fragmentStacks.get(mCurrentChecked).peek();
    }
}
