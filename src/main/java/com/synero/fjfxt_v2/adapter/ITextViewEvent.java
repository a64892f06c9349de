/*
 * Click callback that receives the clicked View itself.
 */
package com.synero.fjfxt_v2.adapter;

import android.view.View;

/**
 * 文本点击事件，见 ViewHolder.setTextViewOnclickListener
 */
public interface ITextViewEvent {
	void handleTextClickEvent(View v);
}
