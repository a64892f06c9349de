/*
 * Displays one record, passed as JSON text in the NEWONE extra. Its title and time go into text
 * views, its HTML content into a WebView, and the screen also offers a share sheet and full-screen
 * video. initAppData must run initData before initWeb and getData, because the template load and
 * the onPageFinished script both read mNewDetail. getData fills the bundled baseShow.html template
 * with the content and loads it; when the page finishes, the content is also passed to the page's
 * showNews script function. The back button first leaves a full-screen custom view and finishes
 * the activity only when none is showing.
 */
package com.synero.fjfxt_v2.fxkh;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.config.DateConfig;
import com.synero.ui.other.LoadingUI;
import com.synero.ui.widget.AlterView.AlertView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.synero.common.androidutils.FileUtils;
import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.LogUtils;
import net.synero.common.androidutils.TimeUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class FXKHDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Raw JSON text from the intent; it is cleared once parsed.
     */
    public String mNewString;
    private JSONObject mNew;
    public WebView mWvNews;
    public TextView mTvTime;
    public TextView mTvTitle;

    public FrameLayout mFullView;

    /**
     * True while a WebChromeClient custom view fills mFullView; the back button reads it.
     */
    private boolean isFullView;

    private LoadingUI mLoadingUI;
    /**
     * The record's content with the placeholder tokens turned back into '/' and ':'. It is used
     * for the page load, the showNews call and sharing.
     */
    private String mNewDetail;

    @Override
    public void initComponent() {
        super.initComponent();
        setContentView(R.layout.fxkh_detail);
        initView();
    }

    @Override
    public void initAppData() {
        super.initAppData();
        mLoadingUI = new LoadingUI(this);
        setHeadTitle();
        initButton();
        showLeftButton(R.drawable.title_icon_fh);
        showRightButton(R.drawable.title_icon_fx);
        getBtnLeft().setOnClickListener(this);
        getBtnRight().setOnClickListener(this);
        mLoadingUI.setOnRefreshListener(this);

        // 获取传过来的新闻
        Intent intent = getIntent();
        // A missing extra yields null from getStringExtra, and that value is then parsed in
        // initData.
        mNewString = (null == intent) ? "" : intent.getStringExtra("NEWONE");

        initData();

        initWeb();
        getData();

    }

    private void initView() {
        mWvNews = (WebView) findViewById(R.id.web);
        mTvTime = (TextView) findViewById(R.id.tvTime);
        mTvTitle = (TextView) findViewById(R.id.tvTitle);
        mFullView = (FrameLayout) this.findViewById(R.id.llView);
    }

    private final String TAG = FXKHDetailActivity.class.getSimpleName();
    private final String ASCII_2F = "$ASCII_2F$";// "/"的编码
    private final String ASCII_3A = "$ASCII_3A$";// ":"的编码

    private void initData() {
        mNew = JsonUtil.toJSONObject(mNewString);
        mNewString = null;

        String area_name = mNew.optString("area_name");
        // The title falls back to news_title, then to an empty string.
        String title = mNew.optString("title", mNew.optString("news_title", ""));

        // The literal "null" check covers fields stored as JSON null, for which optString returns
        // the text "null".
        if (StringUtils.isNotBlank(area_name) && !area_name.equals("null")) {
            title = String.format("[%s]%s", area_name, title);
        }
        String create_time = mNew.optString("create_time");
        // Without a usable time, the time view keeps whatever text the layout gives it.
        if (StringUtils.isNotBlank(create_time) && !create_time.equals("null")) {
            create_time = DateConfig.repalceTime(create_time);

            create_time = TimeUtils.changeDateFormat(create_time, "yyyy-MM-dd HH:mm:ss", "MM月dd日HH时");
            mTvTime.setText(create_time.trim());
        }

        mTvTitle.setText(title.trim());
        mNewDetail = mNew.optString("content");
        mNewDetail = StringUtils.replaceEach(mNewDetail, new String[] { ASCII_2F, ASCII_3A }, new String[] { "/", ":" });
        LogUtils.d(TAG, "新闻 html 内容 mNewDetail=" + mNewDetail);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ibLeftButton) {
            // Back while a video is full screen hides it instead of leaving. onHideCustomView
            // notifies the WebView, and the container is then emptied and hidden.
            if (isFullView) {
                mChromeClient.onHideCustomView();
                mFullView.removeAllViews();
                mFullView.setVisibility(View.GONE);
            } else {
                finish();
            }
        } else if (id == mLoadingUI.getRefreshId()) {
            // Reload rebuilds the page from the template.
            getData();
        } else if (id == R.id.ibRightButton) {
            showShareDialog();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWeb() {
        WebSettings browserSettings = mWvNews.getSettings();
        // JavaScript is needed for the showNews call in onPageFinished.
        browserSettings.setJavaScriptEnabled(true);
        mWvNews.setWebChromeClient(mChromeClient);
        mWvNews.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtils.d(TAG, "页面加载结束...");
                // 转义后作为 JS 字符串字面量传入
                String jsDetail = mNewDetail.replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r");
                mWvNews.loadUrl("javascript:showNews('" + jsDetail + "')");
                mLoadingUI.hide();
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open inside this WebView rather than in another app; returning true marks
                // the navigation as handled here.
                mWvNews.loadUrl(url);
                return true;
            }
        });
        browserSettings.setDefaultTextEncodingName("UTF-8");
    }

    private void getData() {
        mLoadingUI.show();
        String htmlData = FileUtils.readAssertFile(getApplicationContext(), "baseShow.html");
        // The content is substituted before escaping, so its own '%', '#' and '?' are escaped too.
        // '%' goes first so the %25, %23 and %3F produced here are not escaped again; for example,
        // 50%# becomes 50%25%23.
        htmlData = htmlData.replace("@#html_body_content#@", mNewDetail);
        // Without base64 the WebView reads the data as URL-escaped, so '%', '#' and '?' are escaped.
        mWvNews.loadData(htmlData.replace("%", "%25").replace("#", "%23").replace("?", "%3F"),
                "text/html; charset=UTF-8", null);
    }

    private WebChromeClient mChromeClient = new WebChromeClient() {

        // These two fields hold the one custom view currently shown; both null means none is
        // shown.
        private View myView = null;
        private WebChromeClient.CustomViewCallback myCallback = null;

        @Override
        public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the space the page asked for.
            quotaUpdater.updateQuota(spaceNeeded * 2);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {

            // A show request while one view is active reports the old view hidden and returns
            // without showing the new one.
            if (myCallback != null) {
                myCallback.onCustomViewHidden();
                myCallback = null;
                return;
            }
            mFullView.addView(view);
            isFullView = true;
            mFullView.setVisibility(View.VISIBLE);
            myView = view;
            myCallback = callback;
            mChromeClient = this;
        }

        @Override
        public void onHideCustomView() {
            // The callback runs before the view is removed, and both fields are then cleared so
            // the next show starts fresh.
            if (myView != null) {
                if (myCallback != null) {
                    myCallback.onCustomViewHidden();
                    myCallback = null;
                }
                mFullView.removeView(myView);
                mFullView.setVisibility(View.GONE);
                myView = null;
            }
            isFullView = false;
        }
    };

    private void showShareDialog() {
        // Options map by position: 0 is SMS, 1 WeChat, 2 Weibo and 3 QQ. Any other position falls
        // through the switch and nothing is sent.
        AlertView mAlertViewExt = new AlertView(null, null, "取消", new String[] { "发送短信", "分享到微信", "分享到微博", "分享到QQ" },
                null, this, AlertView.Style.ActionSheet, new AlertView.OnItemClickListener() {

                    @Override
                    public void onItemClick(Object object, int position) {
                        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        switch (position) {
                        case 0:
                            // The SMS app is targeted only when a launcher activity from its
                            // package exists; otherwise the chooser offers any app that accepts
                            // text/plain. The other three options set their package without
                            // checking.
                            if (checkPrograme("com.android.mms")) {
                                intent.setPackage("com.android.mms");// 短信的包名
                            }
                            creatSendIntent(intent);
                            break;

                        case 1:
                            intent.setPackage("com.tencent.mm");// 微信的包名
                            creatSendIntent(intent);
                            break;
                        case 2:
                            intent.setPackage("com.sina.weibo");// 微博的包名
                            creatSendIntent(intent);
                            break;
                        case 3:
                            intent.setPackage("com.tencent.mobileqq");// QQ的包名
                            creatSendIntent(intent);
                            break;
                        }
                    }
                });
        mAlertViewExt.show();
    }

    /**
     * 分享_发送意图
     * 
     * @param intent 分享意图
     */
    private void creatSendIntent(Intent intent) {
        intent.putExtra(Intent.EXTRA_SUBJECT, "分享");

        String title = mTvTitle.getText().toString();
        String newTime = mTvTime.getText().toString();
        String newContent = mNewDetail;

        // The shared text is the title, the time and the content stripped of HTML, each on its own
        // line.
        String text = getSendtext(title, newTime, newContent);

        intent.putExtra(Intent.EXTRA_TEXT, text);// 分享的内容
        intent.putExtra(Intent.EXTRA_TITLE, "分享到");// 目标应用选择对话框的标题
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, "请选择"));// 目标应用选择对话框的标题
    }

    private String getSendtext(String title, String newTime, String newContent) {
        StringBuffer content = new StringBuffer();
        content.append(title);
        content.append("\n");
        content.append(newTime);
        content.append("\n");
        newContent = delHTMLTag(newContent);
        content.append(newContent);
        return content.toString();
    }

    /**
     * 去掉新闻中的html格式
     * 
     * @param htmlStr html内容
     * @return 纯文本
     */
    public static String delHTMLTag(String htmlStr) {
        // Order matters: script and style blocks are removed with their contents before the
        // generic tag pattern runs. That pattern would strip only their tags and keep the code as
        // text.
        String regEx_script = "<script[^>]*?>[\\s\\S]*?<\\/script>"; // 定义script的正则表达式
        String regEx_style = "<style[^>]*?>[\\s\\S]*?<\\/style>"; // 定义style的正则表达式
        String regEx_html = "<[^>]+>"; // 定义HTML标签的正则表达式
        // Any tag whose name starts with p or P, such as <pre>, also matches and turns into a line
        // break.
        String regEx_html_p = "</?[p|P][^>]*>"; // p标签的正则表达式

        Pattern p_script = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE);
        Matcher m_script = p_script.matcher(htmlStr);
        htmlStr = m_script.replaceAll(""); // 过滤script标签

        Pattern p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE);
        Matcher m_style = p_style.matcher(htmlStr);
        htmlStr = m_style.replaceAll("");

        p_style = Pattern.compile(regEx_html_p, Pattern.CASE_INSENSITIVE);
        m_style = p_style.matcher(htmlStr);
        // Trace: <p>Hi<b>x</b></p> becomes \n\rHi<b>x</b>\n\r here, then \n\rHix\n\r after the
        // generic pass, and Hix after trim.
        htmlStr = m_style.replaceAll("\n\r");

        p_style = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
        m_style = p_style.matcher(htmlStr);
        htmlStr = m_style.replaceAll("");

        return htmlStr.trim(); // 返回文本字符串
    }

    /**
     * 判断应用程序是否安装
     * 
     * @param packageName 包名
     * @return 是否已安装
     */
    public boolean checkPrograme(String packageName) {
        PackageManager packageManager = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Scans every launcher activity in order; an empty result returns false.
        List<ResolveInfo> pinfo = packageManager.queryIntentActivities(intent, 0);
        for (int i = 0; i < pinfo.size(); i++) {
            String pn = pinfo.get(i).activityInfo.packageName;
            if (pn.equals(packageName)) {
                return true;
            }
        }
        return false;

    }
}
