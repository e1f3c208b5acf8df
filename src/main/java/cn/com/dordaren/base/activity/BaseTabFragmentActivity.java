/*
 * Base activity that runs a bottom tab bar with a separate back stack of fragments for each tab,
 * all in one frame layout. onCreate sets up the tabs, then a LoadingFragment, then calls the
 * subclass hooks initComponent, initData and setListener in that order. Child fragments navigate
 * through the OnController methods: startFragmentForResult pushes onto the current tab's stack,
 * finishFragment pops it and hands results back to the revealed fragment, and finish trims a range
 * of the stack by class. Every transaction commits allowing state loss, and onSaveInstanceState
 * saves nothing.
 */
package cn.com.dordaren.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import cn.com.dordaren.base.app.BaseApp;
import cn.com.dordaren.base.util.LogUtil;
import cn.com.dordaren.base.util.MResource;
import cn.com.dordaren.base.util.Utils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * 含底部TabBar导航栏基类
 * 
 */
public abstract class BaseTabFragmentActivity extends FragmentActivity
		implements BaseFragment.OnController {
	/**
	 * Guards showLoading and hideLoading so the dialog is shown or dismissed only once per cycle.
	 */
	protected boolean isLoading = false;
	// TabBar切换
	private RadioButton[] mRadioButtons; // 跳转按钮
	private int mCurrentChecked = 0; // 当前按钮位置
	private Map<Integer, Stack<BaseFragment>> fragmentStack; // Fragment栈
	
	// 请求对列
	protected RequestQueue mQueue;
	// get请求，及时中断请求
	public Request<?> mQueryRequest;
	// loading
	private LoadingFragment loadingFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered with BaseApp here and unregistered in onDestroy.
		BaseApp.getInstance().addActivity(this);
		mQueue = Volley.newRequestQueue(BaseApp.getInstance());
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, and the layout must exist
		// before initTabView calls the tab hooks.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getContentViewResource());
		initTabView();
		// The loading dialog is created before the hooks, so they may call showLoading or
		// setLoadingMessage.
		initloadingFragment();
		initComponent();
		initData();
		setListener();
	}

	/**
	 * 初始化载入框
	 * 
	 */
	private void initloadingFragment() {
		loadingFragment = LoadingFragment.newInstance(false);
	}

	/**
	 * returns is <code>true</code> if {@link #loadingFragment} is loading
	 */
	public boolean isLoading() {
		return isLoading;
	}

	/**
	 * show loading fragment
	 */
	public void showLoading() {
		if (!isLoading) {
			loadingFragment.show(getSupportFragmentManager(), "loading");
			isLoading = true;
		}
	}

	/**
	 * set loading fragment message
	 */
	public void setLoadingMessage(String alert) {
		loadingFragment.setAlert(alert);
	}

	/**
	 * hide loading fragment
	 */
	public void hideLoading() {
		if (isLoading) {
			loadingFragment.dismissAllowingStateLoss();
			isLoading = false;
		}
	}

	/**
	 * 初始化TabHost
	 * 
	 */
	private void initTabView() {
		mRadioButtons = getRadioButtons();

		BaseFragment fragments[] = getFragments();

		fragmentStack = new HashMap<Integer, Stack<BaseFragment>>();
		for (int i = 0; i < fragments.length; i++) {
			fragmentStack.put(i, new Stack<BaseFragment>());
			fragmentStack.get(i).add(fragments[i]);
		}

		for (int i = 0; i < mRadioButtons.length; i++) {
			RadioButton radioButton = mRadioButtons[i];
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
									&& fragmentStack.get(index).peek() != null) {
								mCurrentChecked = index;
								switchFragment(fragmentStack.get(index).peek());
							}
						}
					});
		}

		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();

		// Only the checked tab's root is added now; the other roots are added on first switch.
		ft.add(getFrameLayoutResource(),
				fragmentStack.get(mCurrentChecked).peek());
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
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();

		for (int i = 0; i < fragmentStack.size(); i++) {
			// Every tab except the current one is hidden by its top fragment, so each tab keeps
			// its pushed stack while it is away.
			if (fragmentStack.get(i) != null && mCurrentChecked != i) {
				ft.hide(fragmentStack.get(i).peek());
			}
		}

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

	public abstract int getContentViewResource();

	public abstract void initComponent();

	public abstract void initData();

	public abstract void setListener();

	// 不保存状态
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onDestroy() {
		BaseApp.getInstance().removeActivity(this);
		// Stopping the queue on destroy ends its dispatch threads for this activity.
		mQueue.stop();
		super.onDestroy();
	}

	@Override
	public void onStop() {
		// Only the one request held in mQueryRequest is cancelled here.
		if (mQueryRequest != null) {
			mQueryRequest.cancel();
		}
		super.onStop();
	}

	/**
	 * 覆写onBackPressed 只有Fragment栈为1时才退出，此时为最后一个Fragment
	 */
	@Override
	public void onBackPressed() {
		// With one fragment left, finishFragment pops it, finds the stack empty and falls back to
		// the activity's default back, so the root fragment exits rather than staying.
		if (fragmentStack.get(mCurrentChecked).size() > 0) {
			finishFragment(-1, null, true);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void startFragmentForResult(BaseFragment to, int requestCode) {
		// Calls flagged by Utils.quickDoubleClick are dropped, so a double tap does not push
		// twice.
		if (!Utils.quickDoubleClick()) {
			FragmentTransaction fragmentTransaction = getTransaction(true);
			if (!to.isAdded()) {
				if (!fragmentStack.get(mCurrentChecked).isEmpty()) {
					BaseFragment from = fragmentStack.get(mCurrentChecked)
							.peek();
					// The hidden fragment remembers requestCode, and finishFragment later delivers
					// the result to it when it is back on top, but only if the code is 0 or more.
					from.setRequestCode(requestCode);
					fragmentTransaction.hide(from);
				}

				fragmentTransaction.add(getFrameLayoutResource(), to);
			} else {
				if (!fragmentStack.get(mCurrentChecked).isEmpty()) {
					BaseFragment from = fragmentStack.get(mCurrentChecked)
							.peek();
					from.setRequestCode(requestCode);
					fragmentTransaction.hide(from);
				}

				fragmentTransaction.show(to);
			}

			// The new fragment is pushed even when it was already added; in that case it is only
			// shown again.
			fragmentStack.get(mCurrentChecked).add(to);
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	/**
	 * 获得FragmentTransaction
	 * 
	 * @param newFragment
	 */
	private FragmentTransaction getTransaction(boolean newFragment) {
		FragmentTransaction ft = null;
		// Pushing uses the left-slide animations, while popping and trimming use the right-slide
		// ones.
		if (newFragment) {
			ft = getSupportFragmentManager()
					.beginTransaction()
					.setCustomAnimations(
							MResource.getIdByName(this, "anim",
									"push_left_in"),
							MResource.getIdByName(this, "anim",
									"push_left_out"));
		} else {
			ft = getSupportFragmentManager()
					.beginTransaction()
					.setCustomAnimations(
							MResource.getIdByName(this, "anim",
									"push_right_in"),
							MResource.getIdByName(this, "anim",
									"push_right_out"));
		}
		return ft;
	}

	@Override
	public void finishFragment(int resultCode, Intent data, boolean delay) {
		// Passing delay as false skips the double-click check.
		if (!delay || !Utils.quickDoubleClick()) {
			if (!fragmentStack.get(mCurrentChecked).isEmpty()) {
				FragmentTransaction fragmentTransaction = getTransaction(false);
				BaseFragment from = fragmentStack.get(mCurrentChecked).pop();

				fragmentTransaction.remove(from);
				// When the popped fragment was the last one, the activity's default back runs and
				// this transaction is not committed.
				if (fragmentStack.get(mCurrentChecked).isEmpty()) {
					// 栈空，退出
					super.onBackPressed();
				} else {
					BaseFragment to = fragmentStack.get(mCurrentChecked).peek();

					int requestCode = to.getRequestCode();
					// A negative request code, such as the -1 set by plain startFragment, means no
					// result is expected.
					if (requestCode >= 0) {
						to.onFragmentResult(requestCode, resultCode, data);
					}
					fragmentTransaction.show(to);
					fragmentTransaction.commitAllowingStateLoss();
				}
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	public boolean finish(Class<?> from, Class<?> to, boolean animation) {
		int startIndex = -1;
		int endIndex = -1;
		// from位置
		for (int i = 0; i < fragmentStack.get(mCurrentChecked).size(); i++) {
			if (from.equals(fragmentStack.get(mCurrentChecked).get(i).getClass())) {
				startIndex = i;
			}
			if (to.equals(fragmentStack.get(mCurrentChecked).get(i).getClass())) {
				endIndex = i;
			}
		}
		if (startIndex == -1 || endIndex == -1) {
			LogUtil.e("finish", "fragment未启动");
			return false;
		}
		
		// 调整大小
		if (startIndex > endIndex) {
			int t = startIndex;
			startIndex = endIndex;
			endIndex = t;
		}
		FragmentTransaction fragmentTransaction;
		if (animation) {
			fragmentTransaction = getTransaction(false);
		} else {
			fragmentTransaction = getSupportFragmentManager().beginTransaction();
		}
		// Entries above startIndex up to endIndex are removed top-down and startIndex itself is
		// kept, unless both bounds match the same entry, in which case that entry alone goes. For
		// example, with stack [A,B,C,D], from B and to D removes D then C and shows B, while from
		// C and to C removes C and shows D.
		for (int i = endIndex; startIndex == endIndex ? i >= startIndex : i > startIndex; i--) {
			BaseFragment fragment = fragmentStack.get(mCurrentChecked).get(i);
			fragmentTransaction.remove(fragment);
			fragmentStack.get(mCurrentChecked).remove(i);
		}
		// The new top is shown in case an earlier push hid it.
		fragmentTransaction.show(fragmentStack.get(mCurrentChecked).peek());
		fragmentTransaction.commitAllowingStateLoss();
		return true;
	}
}
