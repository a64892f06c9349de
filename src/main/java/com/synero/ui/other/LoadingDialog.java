/*
 * Loading dialog in a custom style whose message can be set from a resource id or a string.
 */
package com.synero.ui.other;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;

/**
 * 加载对话框
 * 
 */
public class LoadingDialog extends Dialog {
	private TextView mTvMessage;

	public LoadingDialog(Context context) {
		super(context, R.style.dialog_loading);
		setContentView(R.layout.temp_loading);
		mTvMessage = (TextView) findViewById(R.id.tvMessage);
		// Touching outside the dialog does not dismiss it.
		setCanceledOnTouchOutside(false);
	}

	public void setMessage(int resId) {
		mTvMessage.setText(resId);
	}

	public void setMessage(String message) {
		mTvMessage.setText(message);
	}
}
