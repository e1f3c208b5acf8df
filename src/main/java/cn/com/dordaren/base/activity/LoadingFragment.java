/*
 * Shows a wait dialog built in code from a progress bar and one line of text. Text set before the
 * view exists is kept in mAlert and applied in onCreateView, and text set later goes straight to
 * the TextView. Cancelling the dialog also ends the loading state of a BaseActivity host.
 */
package cn.com.dordaren.base.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 等待对话框：进度条加提示文字
 */
public class LoadingFragment extends DialogFragment {
	/** 提示文字，显示前设置的在创建View时使用 **/
	private String mAlert;
	/**
	 * Stays null until onCreateView runs, and setAlert checks it to decide whether the view can be
	 * updated now.
	 */
	private TextView mAlertTxt;

	/**
	 * @param canCancel 用户能否取消
	 */
	public static LoadingFragment newInstance(boolean canCancel) {
		LoadingFragment fragment = new LoadingFragment();
		fragment.setCancelable(canCancel);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(40, 40, 40, 40);
		layout.addView(new ProgressBar(getActivity()));
		mAlertTxt = new TextView(getActivity());
		mAlertTxt.setText(mAlert);
		layout.addView(mAlertTxt);
		return layout;
	}

	/**
	 * 用户取消时结束宿主的等待状态，下次startLoading才能再显示
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).endLoading();
		}
	}

	/**
	 * 设置提示文字，显示前或显示中均可
	 */
	public void setAlert(String alert) {
		mAlert = alert;
		if (mAlertTxt != null) {
			mAlertTxt.setText(alert);
		}
	}
}
