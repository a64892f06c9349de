/*
 * ProgressDialog that turns a style value of 2 into the horizontal style before the base class
 * sees it; other values pass through unchanged.
 */
package com.synero.fjfxt_v2.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 上传/下载进度对话框。调用方以 setProgressStyle(2) 表示水平进度条（带百分比），
 * 而系统常量 STYLE_HORIZONTAL 是 1、2 并不是合法样式，这里把 2 换成水平样式。
 */
public class CustomProgressDialog extends ProgressDialog {

	public CustomProgressDialog(Context context) {
		super(context);
	}

	@Override
	public void setProgressStyle(int style) {
		super.setProgressStyle(style == 2 ? STYLE_HORIZONTAL : style);
	}
}
