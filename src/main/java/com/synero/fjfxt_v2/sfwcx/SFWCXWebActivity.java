/*
 * Opens the web page whose URL arrives in the intent's "content" extra inside a WebView with
 * JavaScript, zoom, DOM storage and app cache enabled. Links are followed inside the same WebView,
 * except "tel:" links, which are consumed and not opened. With a network the URL is loaded only if
 * it is http or https; without one, the OFFLINE_WEB_URL from the app's extra settings is loaded,
 * and an error view is shown when neither can be used. Page progress drives both the window
 * progress bar and the loading view, and Back steps through WebView history before closing the
 * activity.
 */
package com.synero.fjfxt_v2.sfwcx;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.ui.other.LoadingUI;

import net.synero.common.androidutils.LogUtils;
import net.synero.common.androidutils.NetworkUtils;
import net.synero.common.androidutils.StringUtils;

import org.json.JSONObject;

/**
 * 推送webview
 */
public class SFWCXWebActivity extends BaseActivity implements View.OnClickListener {
    protected WebView mWeb;
    private LoadingUI mLoadingUI;
    private String mUrl;
    /**
     * True while the loading view is shown for the current page, so it is shown once per load
     * rather than on every progress update.
     */
    private boolean mProgressActive;

    @Override
    public void initComponent() {
        super.initComponent();
        setContentView(R.layout.web);
        mWeb = (WebView) findViewById(R.id.webview);
    }

    @Override
    public void initAppData() {
        super.initAppData();
        mLoadingUI = new LoadingUI(this);
        setHeadTitle("值班文档");
        initButton();
        showLeftButton(R.drawable.title_icon_fh);
        getBtnLeft().setOnClickListener(this);
        Intent intent = getIntent();
        if (intent != null) {
            mUrl = intent.getStringExtra("content");
        }
        initweb();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initweb() {
        // false clears only the in-memory cache and keeps files on disk, so the app cache set up
        // below can still serve pages.
        mWeb.clearCache(false);
        WebSettings webSettings = mWeb.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // 设置缩放工具
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath = getApplicationContext().getDir("cache",
                Context.MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(appCachePath);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWeb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Any URL not starting with "tel:" is loaded here; returning true in every case
                // keeps navigation out of other apps, so a tel: link does nothing.
                if (url.indexOf("tel:") != 0) {
                    view.loadUrl(url);
                }

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });

        mWeb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Activities and WebViews measure progress with different
                // scales.
                // The progress meter will automatically disappear when we reach
                // 100%
                SFWCXWebActivity.this.getWindow().setFeatureInt(
                        Window.FEATURE_PROGRESS, progress * 100);
                // For example progress 30 shows the loading view once, later values below 100 do
                // nothing, and 100 hides it and resets the flag for the next page.
                if (progress < 100 && !mProgressActive) {
                    mLoadingUI.showLoading();
                    mProgressActive = true;
                } else if (progress == 100) {
                    mLoadingUI.hide();
                    mProgressActive = false;
                }

            }

            @Override
// 设置应用程序的缓存的Quota空间
            public void onReachedMaxAppCacheSize(long requiredStorage,
                                                 long quota, WebStorage.QuotaUpdater quotaUpdater) {
                LogUtils.d("--webview--", "达到最大缓存...");
                // Grants twice the requested size, so a request of 8 MB gets a 16 MB quota.
                quotaUpdater.updateQuota(requiredStorage * 2);
            }
        });

        // With no network, the given URL is not tried and the offline page is used instead.
        if (NetworkUtils.hasNetEnviroment(this)) {
            if (isWebUrl(mUrl)) {
                mWeb.loadUrl(mUrl);
            } else {
                mLoadingUI.showError();
            }
        } else {
            showOfflineWeb();
        }
        mWeb.requestFocus();

    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView's history first and closes the screen only when there is none
        // left.
        if (mWeb.canGoBack()) {
            mWeb.goBack();
        } else
            finish();
    }

    /************************************
     * 加载缓存的网页
     */
    private void showOfflineWeb() {
        LogUtils.d("---web--", "加载缓存webview");
        JSONObject appExt = getAppExt();
        String offlineUrl = "";
        if (appExt != null) {
            offlineUrl = appExt.optString("OFFLINE_WEB_URL", "");
        }
        // An empty or missing OFFLINE_WEB_URL, or no app extra settings at all, shows the error
        // view.
        if (!StringUtils.isEmpty(offlineUrl)) {
            mWeb.loadUrl(offlineUrl);
        } else {
            mLoadingUI.showError();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibLeftButton:
                finish();
                break;
        }
    }
}
