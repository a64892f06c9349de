/*
 * Wraps one overlay view and switches its look through a single private helper, which sets the
 * progress bar, message and refresh button together so that no earlier state leaves a part
 * visible. The overlay comes from the activity layout or is added at runtime, and its three
 * children are looked up once, at construction.
 */
package com.synero.ui.other;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;

/**
 * 加载界面：盖在内容上的 flloadingui（布局 temp_loadingui），
 * 显示加载中（进度条+文字）、出错（文字+刷新按钮）或提示文字。
 * 根视图为 null 时所有方法都不做任何事。
 */
public class LoadingUI {
	private View mRoot;
	private ProgressBar mPbLoading;
	private TextView mTvMsg;
	private Button mBtnRefresh;

	/**
	 * 使用 Activity 布局中的 flloadingui；布局中没有时把 temp_loadingui 加到内容区最上层。
	 */
	public LoadingUI(Activity activity) {
		View root = activity.findViewById(R.id.flloadingui);
		if (root == null) {
			ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
			// Passing the content frame as parent with attachToRoot false gives the view that
			// frame's layout params before addView attaches it.
			root = LayoutInflater.from(activity).inflate(R.layout.temp_loadingui, content, false);
			content.addView(root);
		}
		init(root);
	}

	/**
	 * @param root id 为 flloadingui 的视图
	 */
	public LoadingUI(View root) {
		init(root);
	}

	private void init(View root) {
		mRoot = root;
		if (root != null) {
			mPbLoading = (ProgressBar) root.findViewById(R.id.pbLoading);
			mTvMsg = (TextView) root.findViewById(R.id.tvLoadingMsg);
			mBtnRefresh = (Button) root.findViewById(R.id.btnRefresh);
		}
	}

	/**
	 * Expects a non-null root whose pbLoading, tvLoadingMsg and btnRefresh exist; every public
	 * caller checks mRoot first.
	 */
	private void showState(boolean loading, CharSequence msg, boolean refresh) {
		mRoot.setVisibility(View.VISIBLE);
		mPbLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
		mTvMsg.setVisibility(View.VISIBLE);
		mTvMsg.setText(msg);
		mBtnRefresh.setVisibility(refresh ? View.VISIBLE : View.GONE);
	}

	/**
	 * Uses the root view's context, so both constructors resolve resources the same way.
	 */
	private CharSequence getText(int resId) {
		return mRoot.getContext().getText(resId);
	}

	/** 加载中，文字为“数据加载中” */
	public void showLoading() {
		showLoading(R.string.dataloading);
	}

	public void showLoading(int resId) {
		if (mRoot == null) return;
		showState(true, getText(resId), false);
	}

	public void show() {
		showLoading();
	}

	public void hide() {
		if (mRoot == null) return;
		mRoot.setVisibility(View.GONE);
	}

	/** 出错，显示错误文字和刷新按钮 */
	public void showError() {
		showError(R.string.error_msg);
	}

	public void showError(int resId) {
		if (mRoot == null) return;
		showState(false, getText(resId), true);
	}

	public void showError(String msg) {
		if (mRoot == null) return;
		showState(false, msg, true);
	}

	/** 只显示文字，没有刷新按钮 */
	public void showMsg(int resId) {
		if (mRoot == null) return;
		showState(false, getText(resId), false);
	}

	/** 文字为空时不盖住内容 */
	public void showMsg(String msg) {
		if (mRoot == null) return;
		if (TextUtils.isEmpty(msg)) {
			hide();
			return;
		}
		showState(false, msg, false);
	}

	/** 暂无数据 */
	public void showNodataEmpty() {
		showMsg(R.string.nodata);
	}

	/** 刷新按钮的点击监听，点击时按钮 id 为 getRefreshId() */
	public void setOnRefreshListener(View.OnClickListener listener) {
		if (mRoot == null) return;
		mBtnRefresh.setOnClickListener(listener);
	}

	/**
	 * Returns the button's resource id so that a shared OnClickListener can match v.getId()
	 * against it.
	 */
	public int getRefreshId() {
		return R.id.btnRefresh;
	}
}
