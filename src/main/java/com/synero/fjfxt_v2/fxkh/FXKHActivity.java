/*
 * Shows a paged list of records for one of three tabs and opens a detail screen for a tapped row.
 * Each tab selects a URL template from the app configuration. getData substitutes the current page
 * index for the @pi@ token, and UrlCache delivers the response to bindData. Page 0 replaces the
 * adapter with a fresh array, while later pages are appended to that same array, which the adapter
 * shares. Scrolling fetches the next page only when the list rests at its bottom; mIsLoading
 * blocks this while a request runs, and mIsFinish stops it after an empty page.
 */
package com.synero.fjfxt_v2.fxkh;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.ui.other.LoadingUI;
import com.synero.util.WebUtil;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.LogUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class FXKHActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    public ListView mList;
    public RadioGroup mRgHeader;
    private String mUrl;
    private FXKHAdpter mDataAdpter;
    private LoadingUI mLoadingUI;

    /**
     * Page number substituted into the URL. 0 is the first page and selects the replace-not-append
     * branch in bindData.
     */
    private int mPageIndex = 0;
    private boolean mIsFinish = false;// 列表数据是否获取完毕
    /**
     * Keeps the last scroll state so onScroll can tell a resting list from one still moving.
     */
    private int mScrollState = SCROLL_STATE_IDLE;
    /**
     * Set when a request starts and cleared only when bindData handles a response.
     */
    private boolean mIsLoading = false;

    @Override
    public void initComponent() {
        super.initComponent();
        setContentView(R.layout.fxkh);
        initView();
    }

    @Override
    public void initAppData() {
        super.initAppData();
        mLoadingUI = new LoadingUI(this);
        setHeadTitle();
        initButton();
        showLeftButton(R.drawable.title_icon_fh);
        getBtnLeft().setOnClickListener(this);
        mLoadingUI.setOnRefreshListener(this);
        mRgHeader.setOnCheckedChangeListener(this);
        mList.setOnItemClickListener(this);
        mList.setOnScrollListener(this);
        // Loads the first tab on start; the null group argument is never read by onCheckedChanged.
        onCheckedChanged(null, R.id.rbFangxun);
    }

    private void initView() {
        mList = (ListView) findViewById(R.id.list);
        mRgHeader = (RadioGroup) findViewById(R.id.rgHeader);
    }

    @Override
    public void onClick(View v) {
        int rId = v.getId();
        if (rId == R.id.ibLeftButton) {
            finish();
        } else if (rId == mLoadingUI.getRefreshId()) {
            // Refresh reloads the current page index, not page 0.
            getData();
        }
    }

    private void reGetDate() {
        LogUtils.d("---", "reGetDate()");
        mPageIndex = 0;
        getData();
    }

    private void getData() {
        // For example, a template ending in page=@pi@ with mPageIndex 2 becomes page=2.
        String url = StringUtils.replace(mUrl, "@pi@", mPageIndex + "");
        LogUtils.d("---", "getData()");
        getNetData(url);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An unknown id leaves mUrl at the previous tab's value, and a missing config key yields
        // an empty URL.
        switch (checkedId) {
            case R.id.rbFangxun:
                mUrl = getAppExt().optString("FANGXUN", "");
                break;
            case R.id.rbKanghang:
                mUrl = getAppExt().optString("KANGHANG", "");
                break;
            case R.id.rbShixian:
                mPageIndex = 1;
                mUrl = getAppExt().optString("SHIXIAN", "");
                break;
            default:
                break;
        }
        // Encodes the template once per tab switch; each getData call then works on the encoded
        // string.
        mUrl = WebUtil.encodeUrl(mUrl, "utf-8");
        LogUtils.d("-----", "onCheckedChanged mUrl=" + mUrl);
        reGetDate();
    }

    private void getNetData(String url) {
        mLoadingUI.showLoading();
        mIsLoading = true;
        UrlCache.getNetData(url, new IResponseCallBack() {
            @Override
            public void onResponse(String response) {
                mLoadingUI.hide();
                bindData(response);
            }

            @Override
            public void onError(String error) {
                mLoadingUI.showError(error);
            }
        });
    }

    /** The rows shown, the adapter's array: later pages are appended to it. */
    private JSONArray mShown;

    private void bindData(String result) {
        JSONObject root = JsonUtil.toJSONObject(result);
        JSONArray data = root.optJSONArray("data");
        // mIsFinish becomes true when the response is null or its data array is missing or empty,
        // which stops onScroll from requesting further pages.
        mIsFinish = (result == null) ? true : (data == null || data.length() == 0) ? true : false;
        LogUtils.d("----", "mIsFinish=" + mIsFinish);
        // Later pages append in place: mShown is the same array the adapter holds, so
        // notifyDataSetChanged shows the new rows without creating a new adapter.
        if (mPageIndex > 0) {
            // a further page goes below the rows shown; an empty one only ends the paging
            for (int i = 0; data != null && i < data.length(); i++) {
                mShown.put(data.opt(i));
            }
            mDataAdpter.notifyDataSetChanged();
            mIsLoading = false;
            return;
        }
        // An empty first page shows the no-data message but still installs an empty adapter, which
        // clears the previous tab's rows.
        if (data == null || data.length() == 0) {
            mLoadingUI.showError(R.string.nodata);
        }
        mShown = data == null ? new JSONArray() : data;
        mDataAdpter = new FXKHAdpter(mShown);
        mList.setAdapter(mDataAdpter);
        mIsLoading = false;
    }

    /**
     * 列表项点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> adView, View view, int position, long row) {
        Intent intent = new Intent(this, FXKHDetailActivity.class);
        intent.putExtra("APP", getApp().toString());
        // The tag is the row's JSONObject, set by FXKHAdpter.getView; its JSON text travels as
        // NEWONE for the detail screen to parse.
        intent.putExtra("NEWONE", view.getTag().toString());
        startActivity(intent);
    }

    /**
     * 添加新闻分页提供事件响应 注意：到底部停下来了才会请求新的数据
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 1)SCROLL_STATE_IDLE：这个就是停止(stopped)的，无论是滚到正底部还是停在半空中，都是会触发的。
        // 2)SCROLL_STATE_TOUCH_SCROLL：这个是手动滚动中...
        // 3)SCROLL_STATE_FLING：这个就是手指离开屏幕后由于惯性的滑动
        mScrollState = scrollState;
        // onScroll calls during touch or fling do nothing because the state isn't idle, so this
        // replays the check once the list stops.
        if (scrollState == SCROLL_STATE_IDLE)
            onScroll(view, view.getFirstVisiblePosition(), view.getChildCount(), view.getCount());
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (null == mUrl)
            return;
        if (totalItemCount == 0)
            return;
        // 滚动到底部且列表已停止时才加载下一页
        if ((firstVisibleItem + visibleItemCount) == totalItemCount && !mIsFinish
                && mScrollState == SCROLL_STATE_IDLE && !mIsLoading && firstVisibleItem != 0) {
            // Example: with 20 rows, first visible 14 and 6 visible, 14+6 equals 20, so the next
            // page is requested. The firstVisibleItem != 0 test means a list that fits on screen
            // without scrolling never pages.
            mPageIndex++;
            getData();
            System.out.println("onScroll " + "load data");
        }
    }
}
