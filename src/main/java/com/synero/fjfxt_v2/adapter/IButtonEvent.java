/*
 * Click callback with no arguments, so the handler is not told which button fired.
 */
package com.synero.fjfxt_v2.adapter;

/**
 * 按钮点击事件，见 ViewHolder.setButtonOnclickListener
 */
public interface IButtonEvent {
	void handleButtonClickEvent();
}
