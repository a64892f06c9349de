/*
 * Shows a configured web page inside a WebView and falls back to an offline page when loading
 * fails. initComponent binds the views, and initAppData must run after it because initweb uses
 * mWeb. initweb builds the URL from the APPURL setting by putting the stored area code in place of
 * @areacode@, then configures caching by network state and starts the load. The two client objects
 * share the isError and isLoadedOffline flags. A failed online load tries the offline URL once,
 * and the error layout's visibility is set from isError when each page finishes. The right title
 * button opens a share sheet that sends the page URL as plain text.
 */
package com.synero.fjfxt_v2.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.sp.LocalData;
import com.synero.ui.other.LoadingUI;
import com.synero.ui.widget.AlterView.AlertView;

import net.synero.common.androidutils.LogUtils;
import net.synero.common.androidutils.NetworkUtils;

import org.json.JSONObject;

import java.util.List;

/**
 * webview
 * 
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "webview";

	/**
	 * True while the loading indicator is shown, so showLoading runs once per load instead of on
	 * every progress tick.
	 */
	private boolean mProgressActive;
	private String mUrl;
	private LocalData mData;
	private LoadingUI mLoadingUI;

	private LinearLayout linearError;// 加载失败布局
	private boolean isError = false;// 是否加载网页出现错误

	protected WebView mWeb; // webview

	/**
	 * Limits offline fallback to one attempt per load; refresh resets it.
	 */
	private boolean isLoadedOffline = false;// 是否加载的离线包

	@Override
	public void initComponent() {
		super.initComponent();
		setContentView(R.layout.web);
		mWeb = (WebView) findViewById(R.id.webview);
		linearError = (LinearLayout) findViewById(R.id.linearError);
		linearError.setOnClickListener(this);
	}

	@Override
	public void initAppData() {
		super.initAppData();
		mLoadingUI = new LoadingUI(this);
		mData = new LocalData(this);

		setHeadTitle();
		initButton();
		showLeftButton(R.drawable.title_icon_fh);
		getBtnLeft().setOnClickListener(this);

		// appcode must be set here before any load error, because isXqzy reads it during the
		// fallback.
		appcode = getApp().optString("APPCODE");

		// 显示分享按钮
		if (getAppExt() != null && getAppExt().optBoolean("SHARE", false)) {
			showRightButton(R.drawable.title_icon_fx);
			getBtnRight().setOnClickListener(this);
		}

		initweb();

	}

	/**
	 * 初始化webview参数
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initweb() {
		// webview加载url地址
		mUrl = getApp().optString("APPURL")
				.replace("@areacode@", mData.getAreaCode());
		// An empty share URL makes creatSendIntent fall back to mUrl.
		mShareUrl = getAppExt() == null ? "" : getAppExt()
				.optString("SHARE_URL");

		// 有网络时连同磁盘缓存一并清除
		mWeb.clearCache(NetworkUtils.hasNetEnviroment(getApplicationContext()));

		WebSettings settings = mWeb.getSettings();
		// JavaScript and DOM storage are turned on for the loaded pages.
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		// 显示放大缩小按钮
		settings.setBuiltInZoomControls(true);

		// 5.0(lollipop)及以上系统允许混合内容加载
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}

		settings.setDomStorageEnabled(true);
		settings.setAppCacheMaxSize(8 * 1024 * 1024); // 缓存最多可以有8M
		settings.setAppCachePath(getApplicationContext()
				.getDir("cache", Context.MODE_PRIVATE).getPath());
		// The app cache lives in a private app directory and is capped at the size set above. Once
		// the cap is reached, webChromeClient raises the quota.
		settings.setAppCacheEnabled(true);
		settings.setAllowFileAccess(true);
		// With a network the normal cache rules apply. Without one, cached copies are used even
		// when stale, and the network is tried only if nothing is cached.
		settings.setCacheMode(NetworkUtils
				.hasNetEnviroment(getApplicationContext()) ? WebSettings.LOAD_DEFAULT
				: WebSettings.LOAD_CACHE_ELSE_NETWORK);

		mWeb.setWebViewClient(webViewClient);
		mWeb.setWebChromeClient(webChromeClient);
		// Loading starts only after both clients are set, so the first page already reports
		// progress and errors.
		mWeb.loadUrl(mUrl);
		mWeb.requestFocus();
	}

	@Override
	public void onBackPressed() {
		// Back steps through the page history first and closes the activity only when there is no
		// page to go back to.
		if (mWeb.canGoBack()) {
			mWeb.goBack();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ibLeftButton:
			finish();
			break;

		case R.id.linearError:
			// Tapping the error layout reloads the main URL.
			refresh();
			break;

		case R.id.ibRightButton:
			showSelectImageDialog();
			break;
		default:
			break;
		}

	}

	/**
	 * @description 应用代码是否包含 xqzy
	 */
	private boolean isXqzy() {
		return appcode.contains("xqzy");
	}

	/**
	 * 刷新
	 */
	private void refresh() {
		// webview
		isLoadedOffline = false;
		// Clearing the flag means a failed reload can try the offline page again.
		mWeb.loadUrl(mUrl);
	}

	/**
	 * @description 错误界面显示/隐藏
	 * @param isShow
	 */
	private void errorShowOrHide(boolean isShow) {
		linearError.setVisibility(isShow ? View.VISIBLE : View.GONE);

	}

	/**
	 * Falls back to the offline URL only when all three checks pass: a non-empty OFFLINE_WEB_URL,
	 * an app code containing xqzy, and a stored area code of exactly 350000. Failing any check
	 * shows the error layout instead.
	 */
	private void showOfflineWeb() {
		LogUtils.d(TAG, "加载缓存webview");
		JSONObject ext = getAppExt();
		String offline_web_url = "";
		if (ext != null) {
			offline_web_url = ext.optString("OFFLINE_WEB_URL", "");
		}

		if (TextUtils.isEmpty(offline_web_url)) {
			errorShowOrHide(true);
			return;
		}

		if (!isXqzy()) {
			errorShowOrHide(true);
			return;
		}
		// 离线包只在区域代码为350000时加载
		if (!"350000".equals(mData.getAreaCode())) {
			errorShowOrHide(true);
			return;
		}
		isLoadedOffline = true; // 表示加载离线资源
		mWeb.loadUrl(offline_web_url);
	}

	/************************* 分享部分 ************************/
	private String mShareUrl;
	private String appcode;

	/**
	 * 显示分享方式选择
	 */
	private void showSelectImageDialog() {
		new AlertView(null, null, "取消", new String[] { "发送短信", "分享到微信", "分享到微博",
				"分享到QQ" }, null, this, AlertView.Style.ActionSheet,
				new AlertView.OnItemClickListener() {

					@Override
					public void onItemClick(Object o, int position) {

						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");

						// Position 0 sets the package only if that package has a launcher
						// activity; otherwise the chooser offers every matching app. Positions 1
						// to 3 always set their package.
						switch (position) {
						case 0:
							if (checkPrograme("com.android.mms")) {
								intent.setPackage("com.android.mms");
							}
							creatSendIntent(intent);
							break;

						case 1:
							intent.setPackage("com.tencent.mm");
							creatSendIntent(intent);
							break;
						case 2:
							intent.setPackage("com.sina.weibo");
							creatSendIntent(intent);
							break;
						case 3:
							intent.setPackage("com.tencent.mobileqq");
							creatSendIntent(intent);
							break;
						}
					}
				}).show();

	}

	/**
	 * 检查程序是否安装
	 * 
	 * @param programePackage
	 * @return
	 */
	public boolean checkPrograme(String programePackage) {
		// Only apps with a launcher activity are found, so an installed package with no launcher
		// entry still returns false.
		PackageManager pManager = this.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> mApps = pManager.queryIntentActivities(mainIntent, 0);
		boolean contain = false;
		for (ResolveInfo rInfo : mApps) {
			if (rInfo.activityInfo.packageName.equals(programePackage)) {
				contain = true;
				break;
			}
		}
		return contain;
	}

	private void creatSendIntent(Intent intent) {
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		// The shared text is the SHARE_MSG value followed directly by the URL, with no separator.
		// It uses SHARE_URL when set, otherwise the page URL.
		intent.putExtra(Intent.EXTRA_TEXT,
				getAppExt().optString("SHARE_MSG")
						+ (TextUtils.isEmpty(mShareUrl) ? mUrl : mShareUrl));
		intent.putExtra(Intent.EXTRA_TITLE, "分享到");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, "请选择"));
	}

	WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links starting with tel: are consumed and go nowhere. Every other link loads in this
			// same view instead of leaving the app.
			if (url.indexOf("tel:") == 0) {
				return true;
			} else {
				view.loadUrl(url);
				return true;
			}

		}

		// 证书校验失败时拒绝加载
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			LogUtils.d(TAG, "onReceivedSslError()");
			LogUtils.d(TAG, "error:" + error.getPrimaryError());
			// cancel stops the load, so a page with a certificate error is never shown.
			handler.cancel();

		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			LogUtils.d(TAG, "onReceivedError()");
			LogUtils.d(TAG, "onReceivedError()error code :" + errorCode);

			// The flag stays set until the next non-offline page start. onPageFinished reads it to
			// decide whether the error layout is shown.
			isError = true;

			// 是否已经加载离线资源
			if (!isLoadedOffline) {
				showOfflineWeb();
				// Set again after the call because showOfflineWeb can return early without setting
				// it. Either way, a second error in the same load does not retry the fallback.
				isLoadedOffline = true;
			}

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			LogUtils.d(TAG, "onPageFinished()");
			LogUtils.d(TAG, "URL----" + url);
			LogUtils.d(TAG, "isError:" + isError);
			errorShowOrHide(isError);

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			LogUtils.d(TAG, "onPageStarted()");
			// isError is cleared only when a non-offline load starts, so an error recorded before
			// the offline fallback carries over into that load.
			if (!isLoadedOffline) {
				isError = false;
			}
		}
	};

	WebChromeClient webChromeClient = new WebChromeClient() {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			WebActivity.this
					.getWindow()
					.setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);

			if (newProgress < 100 && !mProgressActive) {
				mLoadingUI.showLoading();
				mProgressActive = true;
			} else {
				// The indicator is hidden only at exactly 100; values below that leave it visible.
				if (newProgress == 100) {
					mLoadingUI.hide();
					mProgressActive = false;
				}
			}
		}

		@Override
		public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota,
				WebStorage.QuotaUpdater quotaUpdater) {
			LogUtils.d(TAG, "达到最大缓存...");
			// The quota is set to twice the space requested; for example, a request for 8 MB
			// grants 16 MB.
			quotaUpdater.updateQuota(spaceNeeded * 2);
		}
	};
}
