/*
 * Makes RadioButtons anywhere inside this layout, including nested layouts, act as one
 * single-choice group. Each added child's subtree is walked once, and every RadioButton in it gets
 * a shared listener. When one button is checked, the whole tree is walked again to uncheck the
 * others, and then the group listener gets the checked button's id.
 */
package com.elvazo.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 单选组，RadioButton可以放在嵌套的布局里，同时只选中一个
 */
public class FlowRadioGroup extends LinearLayout {

	private OnCheckedChangeListener mOnCheckedChangeListener;

	// 选中一个按钮时取消其它按钮并通知
	private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The unchecks made by uncheckOthers arrive here as false and stop, so they neither
			// recurse nor notify.
			if (!isChecked) {
				return;
			}
			uncheckOthers(FlowRadioGroup.this, buttonView);
			if (mOnCheckedChangeListener != null) {
				mOnCheckedChangeListener.onCheckedChanged(FlowRadioGroup.this, buttonView.getId());
			}
		}
	};

	public FlowRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 加入的子控件（含嵌套的）中的RadioButton都归本组管理
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		// Binding happens only here, so RadioButtons added to a nested layout later are not part
		// of the group.
		bind(child);
	}

	private void bind(View view) {
		if (view instanceof RadioButton) {
			((RadioButton) view).setOnCheckedChangeListener(mChildListener);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				bind(group.getChildAt(i));
			}
		}
	}

	private void uncheckOthers(ViewGroup group, View checked) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof RadioButton && child != checked) {
				((RadioButton) child).setChecked(false);
			} else if (child instanceof ViewGroup) {
				uncheckOthers((ViewGroup) child, checked);
			}
		}
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mOnCheckedChangeListener = listener;
	}

	public interface OnCheckedChangeListener {
		void onCheckedChanged(FlowRadioGroup group, int checkedId);
	}
}
