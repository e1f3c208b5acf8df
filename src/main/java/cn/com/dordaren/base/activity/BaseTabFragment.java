/*
 * Runs a tab bar inside a fragment. One Stack per tab is built from getFragments, and radio button
 * i is tagged with i so that it switches to the top of stack i. Only the initially checked tab's
 * root is added up front; the other roots are added through the child FragmentManager the first
 * time they are selected. initData must run before switchFragment or the result callbacks, since
 * fragmentStacks stays null until initTabView fills it. Results arriving here go to the top
 * fragment of the current tab.
 */
package cn.com.dordaren.base.activity;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Tabbar + 子Fragment
 * 
 */
public abstract class BaseTabFragment extends BaseFragment {

	// TabBar切换
	private RadioButton[] mRadioButtons; // 跳转按钮
	/**
	 * Index into both mRadioButtons and fragmentStacks; it stays 0 when no button starts checked.
	 */
	private int mCurrentChecked = 0; // 当前按钮位置
	private Map<Integer, Stack<BaseFragment>> fragmentStacks; // Fragment栈

	@Override
	public String getNavTitle() {
		return "";
	}

	@Override
	public void initData() {
		// Fragment栈实现
		initTabView();
		hideNavBar();
		hideStatusBar();
	}

	/**
	 * 初始化TabHost
	 * 
	 */
	private void initTabView() {
		mRadioButtons = getRadioButtons();

		BaseFragment fragments[] = getFragments();

		fragmentStacks = new HashMap<Integer, Stack<BaseFragment>>();
		// Keys are 0..n-1 so that button tags and the loop in switchFragment use the same index,
		// which means getFragments and getRadioButtons must list the tabs in the same order.
		for (int i = 0; i < fragments.length; i++) {
			fragmentStacks.put(i, new Stack<BaseFragment>());
			fragmentStacks.get(i).add(fragments[i]);
		}

		for (int i = 0; i < mRadioButtons.length; i++) {
			RadioButton radioButton = mRadioButtons[i];
			// If several buttons start checked, the last one wins.
			if (radioButton.isChecked()) {
				mCurrentChecked = i;
			}
			radioButton.setTag(i);
			radioButton
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							int index = (Integer) buttonView.getTag();

							if (isChecked
									&& fragmentStacks.get(index).peek() != null) {
								// Set before switchFragment so that its loop skips hiding the tab
								// being shown.
								mCurrentChecked = index;
								switchFragment(fragmentStacks.get(index).peek());
							}
						}
					});
		}

		FragmentTransaction ft = getChildFragmentManager().beginTransaction();

		ft.add(getFrameLayoutResource(),
				fragmentStacks.get(mCurrentChecked).peek());
		ft.commitAllowingStateLoss();
	}

	/**
	 * 指定MainFragment各个Tab下的Fragment指向
	 */
	public abstract BaseFragment[] getFragments();

	/**
	 * 获得主Fragment下的所有RadioButtons
	 */
	public abstract RadioButton[] getRadioButtons();

	/**
	 * 获取载体FrameLayout资源ID
	 */
	public abstract int getFrameLayoutResource();

	/**
	 * 切换Fragment
	 * 
	 * @param to
	 */
	public void switchFragment(BaseFragment to) {
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();

		for (int i = 0; i < fragmentStacks.size(); i++) {
			if (fragmentStacks.get(i) != null && mCurrentChecked != i) {
				ft.hide(fragmentStacks.get(i).peek());
			}
		}

		// A tab's root is added lazily the first time it is selected; later switches only show it.
		if (to.isAdded()) {
			ft.show(to);
		} else {
			ft.add(getFrameLayoutResource(), to);
			ft.show(to);
		}

		ft.commitAllowingStateLoss();
	}

	/**
	 * 设置radio checked监听
	 * 
	 * @param index
	 * @param listener
	 */
	public void setOnCheckedChangeListener(int index,
			CompoundButton.OnCheckedChangeListener listener) {
		mRadioButtons[index].setOnCheckedChangeListener(listener);
	}

	/**
	 * 获得当前选中的Radio位置
	 */
	public int getCurrentChecked() {
		return mCurrentChecked;
	}

	/**
	 * fragment返回数据
	 */
	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		fragmentStacks.get(mCurrentChecked).peek()
				.onFragmentResult(requestCode, resultCode, data);
	}

	/**
	 * activity返回数据
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		fragmentStacks.get(mCurrentChecked).peek()
				.onFragmentResult(requestCode, resultCode, data);
	}

}
