/*
 * Keeps a button enabled only while every watched text view holds non-blank text. addEditText
 * attaches one shared watcher to each view, and every text change re-runs verify, which checks all
 * watched views together.
 */
package com.elvazo.base.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TextView;

import com.elvazo.base.utils.CommonUtil;

public class CTButton extends Button {

	private TextView[] mEditTexts;

	public CTButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CTButton(Context context) {
		super(context);
	}

	/**
	 * Replaces the watched set; views from an earlier call keep the watcher but are no longer
	 * checked by verify.
	 */
	public void addEditText(TextView... editText) {
		this.mEditTexts = editText;
		for (int i = 0; i < editText.length; i++) {
			editText[i].addTextChangedListener(textWatcher);
		}
	}

	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			verify();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Each text is trimmed first, so whitespace-only input counts as empty; addEditText must have
	 * run before this, as mEditTexts starts null.
	 */
	public void verify() {
		String[] str = new String[mEditTexts.length];
		for (int i = 0; i < mEditTexts.length; i++) {
			str[i] = mEditTexts[i].getText().toString().trim();
		}
		if (CommonUtil.StringArrayIsNotNull(str)) {
			setEnabled(true);
		} else {
			setEnabled(false);
		}
	}
}
