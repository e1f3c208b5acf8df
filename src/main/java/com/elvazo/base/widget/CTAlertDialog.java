/*
 * Builds a dialog without a window title from the ct_alert_dialog layout and fills in its title,
 * message and two buttons. The title and each button become visible only when their setters run. A
 * button click goes to its listener along with this dialog, or just dismisses the dialog when the
 * listener is null.
 */
package com.elvazo.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.elvazo.app.R;

/**
 * 提示对话框，按钮设置标题后才显示
 */
public class CTAlertDialog extends Dialog {

	private TextView mTitle;
	private TextView mMessage;
	private Button mBtnCancel;
	private Button mBtnConfirm;

	public CTAlertDialog(Context context) {
		super(context);
		// requestWindowFeature must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ct_alert_dialog);
		mTitle = (TextView) findViewById(R.id.ct_alert_dialog_title);
		mMessage = (TextView) findViewById(R.id.ct_alert_dialog_message);
		mBtnCancel = (Button) findViewById(R.id.ct_alert_dialog_cancel);
		mBtnConfirm = (Button) findViewById(R.id.ct_alert_dialog_confirm);
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitle.setText(title);
		mTitle.setVisibility(View.VISIBLE);
	}

	public void setMessage(String message) {
		mMessage.setText(message);
	}

	/**
	 * 显示取消按钮，listener为null时点击关闭对话框
	 */
	public void setBtnCancelTitle(String title, OnClickListener listener) {
		setButton(mBtnCancel, title, listener);
	}

	/**
	 * 显示确定按钮，listener为null时点击关闭对话框
	 */
	public void setBtnConfirmTitle(String title, OnClickListener listener) {
		setButton(mBtnConfirm, title, listener);
	}

	private void setButton(Button button, String title, final OnClickListener listener) {
		button.setText(title);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener == null) {
					dismiss();
				} else {
					// When a listener is given, the dialog stays open unless the listener
					// dismisses it through the DialogInterface it receives.
					listener.onClick(v, CTAlertDialog.this);
				}
			}
		});
	}

	public interface OnClickListener {
		void onClick(View v, DialogInterface dialog);
	}
}
