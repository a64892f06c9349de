/*
 * Set of screen-setup operations an activity provides: reading the app JSON objects, building a
 * custom title bar with left, right and second-right image buttons, and creating waiting, message
 * and list dialogs. onBeforeInit and onAfterInit take the saved state so an implementer can hook
 * in around initComponent. The interface fixes only signatures; call order comes from the
 * implementing class.
 */
package com.synero.fjfxt_v2.common.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ImageButton;

import com.synero.ui.other.LoadingDialog;

import org.json.JSONObject;

/**
 * 界面初始化流程与标题栏、对话框操作，由 BaseActivity 实现。
 */
public interface BaseInitial {
	/** 读取 Intent 中的 APP 数据 */
	void initAppData();

	JSONObject getApp();

	JSONObject getAppExt();

	ImageButton getBtnLeft();

	ImageButton getBtnRight();

	ImageButton getBtnSecondRight();

	/** 设置自定义标题栏布局 */
	void setCustomTitle();

	/** 申请自定义标题栏窗口特性 */
	void setCustomTitleFeature();

	void setNoTitle(boolean notitle);

	void setHeadTitle(int resId);

	void setHeadTitle(String title);

	void setHeadTitle();

	void showLeftButton();

	void showLeftButton(int resid);

	void showSecondRightButton(int resid);

	void hiddenSecondRightButton();

	void showRightButton();

	void showRightButton(int resid);

	void hiddenRightButton();

	void hiddenLeftButton();

	void initButton();

	LoadingDialog createWaitingDialog();

	/**
	 * Two-button message dialog; each listener handles its own button's click.
	 */
	AlertDialog createMessageDialog(String message, DialogInterface.OnClickListener onPositiveListener,
			DialogInterface.OnClickListener onNegativeListener);

	/**
	 * Single-choice list dialog built from plain strings; checkItem is the index shown as checked.
	 */
	AlertDialog createMessageDialogWithItems(int titleResId, String[] items, int checkItem,
			DialogInterface.OnClickListener onItemClick);

	/**
	 * Resource-id variant: the two booleans choose whether the positive and the negative button
	 * are added, with labels taken from positiveNameId and negativeNameId.
	 */
	AlertDialog createMessageDialog(int resld, int resId, boolean positive, boolean negative,
			DialogInterface.OnClickListener onPositiveListener, DialogInterface.OnClickListener onNegativeListener,
			int positiveNameId, int negativeNameId);

	/** 初始化控件 */
	void initComponent();

	void onBeforeInit(Bundle savedInstanceState);

	void onAfterInit(Bundle savedInstanceState);
}
