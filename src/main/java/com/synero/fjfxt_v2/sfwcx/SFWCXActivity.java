/*
 * Lists pushed messages for the current user, loading them from a server URL template in pages of
 * ITEM_COUNT, newest first. The send-time window starts at mDefEndTime and ends at the current
 * time on first load or refresh; when the user scrolls to the bottom it ends at the last shown
 * item's send_time. Fetched items are appended to mJsonAryData, which PushAdpter shares, and mFlag
 * moves through GETDATE, WAITING and PREPARE to allow only one request at a time. Tapping an item
 * opens SFWCXDetailActivity, or the item's own URL in a browser when it has one.
 */
package com.synero.fjfxt_v2.sfwcx;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.fjfxt_v2.push.LogUtils;
import com.synero.fjfxt_v2.sp.LocalData;
import com.synero.ui.other.LoadingUI;

import java.util.Date;

import net.synero.common.androidutils.IntentUtils;
import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.TimeUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SFWCXActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher, AbsListView.OnScrollListener {
    protected ListView mList;
    protected View searchbox;
    private LoadingUI mLoadingUI;
    private PushAdpter mAdapter;
    private String mTitle;
    /**
     * Last state reported by onScrollStateChanged; onScroll pages only while the list is actually
     * being scrolled.
     */
    private int mCurrentScrollState = 0;//Listview滚动状态
    private static final int ITEM_COUNT = 20;//每次加载更多获取的数据量
    /**
     * GETDATE means a request may be sent, WAITING means one is in flight, PREPARE means the last
     * response was bound and paging may start.
     */
    private int mFlag = PREPARE;   // 1 getNetData  2 waiting 3 prepare
    /**
     * _id of the last item used as a paging anchor; the same anchor is not requested twice in a
     * row.
     */
    private String mLastItemID = "";
    private String mLastTime = "";
    private static final String mDefEndTime = "2014-01-01T08:00:00";
    private static final int GETDATE = 1;
    private static final int WAITING = 2;
    private static final int PREPARE = 3;
    private String mLastTitle = "";
    /**
     * Backing array shared with mAdapter; bindData appends to it in place.
     */
    private JSONArray mJsonAryData = null;
    LocalData mData;

    @Override
    public void initComponent() {
        super.initComponent();
        setContentView(R.layout.txl);
        initView();

    }


    @Override
    public void initAppData() {
        super.initAppData();
        searchbox.setVisibility(View.GONE);

        mLoadingUI = new LoadingUI(this);
        mLoadingUI.setOnRefreshListener(this);
        mData = new LocalData(this);
        setHeadTitle();
        initButton();
        showLeftButton(R.drawable.title_icon_fh);
        showRightButton(R.drawable.title_icon_tyxz);
        getBtnLeft().setOnClickListener(this);
        hiddenRightButton();
        mList.setOnItemClickListener(this);
        mList.setOnScrollListener(this);
        View emptyView = findViewById(R.id.inc_empty);
        mList.setEmptyView(emptyView);
        mJsonAryData = new JSONArray();
        mAdapter = new PushAdpter(this, mJsonAryData);
        mList.setAdapter(mAdapter);

        // Must be GETDATE before getData, which sends nothing otherwise.
        mFlag = GETDATE;

        // The pattern has no separator between date and time, so the first 10 characters are the
        // yyyy-MM-dd part and the rest is HH:mm:ss; joining them with "T" gives the same layout as
        // mDefEndTime.
        String endDate = TimeUtils.date2String(new Date(), "yyyy-MM-ddHH:mm:ss");
        String endTime = endDate.substring(0, 10) + "T" + endDate.substring(10, endDate.length());
        getData(mDefEndTime, endTime, ITEM_COUNT);
    }

    private void initView() {
        mList = (ListView) findViewById(R.id.list);
        searchbox = findViewById(R.id.fl_edit_search);

    }

    private void getData(String startTime, String endTime, int size) {
        String userid = mData.getUserid();
        // Time window written as "[start,end)" and placed into the URL's @send_time@ slot.
        String checkTime = "[" + startTime + "," + endTime + ")";
        String baiduUserid = mData.getBaiduUserId();
        String urlCondition = getApp().optString("APPURL");

        // Each placeholder in the app's APPURL template is replaced with its value at the same
        // index: newest-first ordering, user id, time window, page size and push user id.
        urlCondition = StringUtils.replaceEach(urlCondition,
                new String[]{"@orderby@","@sys_user_id@", "@send_time@", "@top@", "@baidu_user_id@"},
                new String[]{"send_time|desc",userid, checkTime, size + "", baiduUserid});
        LogUtils.d("getData ","url ="+urlCondition);
        if (mFlag == GETDATE) {
            getNetData(urlCondition);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRefresh:
                String endDate = TimeUtils.date2String(new Date(), "yyyy-MM-ddHH:mm:ss");
                String endTime = endDate.substring(0, 10) + "T" + endDate.substring(10, endDate.length());
                // Refresh starts over with a new array and adapter, and clears mLastItemID so the
                // first scroll page is allowed again.
                mFlag = GETDATE;
                mLastItemID = "";
                mJsonAryData = new JSONArray();
                mAdapter = new PushAdpter(this, mJsonAryData);
                mList.setAdapter(mAdapter);
                getData(mDefEndTime, endTime, ITEM_COUNT);
                break;
            case R.id.ibLeftButton:
                finish();
                break;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Filters the displayed rows by title; see PushAdpter.DFilter.
        if (mAdapter != null)
            mAdapter.getFilter().filter(s);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tag is the row's JSONObject set in PushAdpter.getView.
        JSONObject tag = (JSONObject) view.getTag();
        String url = tag.optString("url", "");
        // Both an empty url and the literal text "null" count as having no link.
        if ("".equals(url) || url.equals("null")) {
            Intent intent = new Intent(SFWCXActivity.this, SFWCXDetailActivity.class);
            intent.putExtra("TXL_PERSON", tag.toString());
            intent.putExtra("APP", getApp().toString());
            intent.putExtra("type", "onitemclick");
            startActivity(intent);
        } else
            IntentUtils.openWebIntent(this, url);
    }

    /*
    * 更新基础数据
    */
    private void baseDataResest() {
        mTitle = getApp().optString("APPNAME");
        setHeadTitle(mTitle);
    }

    /*
   * 获取网络数据
   */
    private void getNetData(String urlTemplate) {
        mLoadingUI.showLoading();
        // Set before the request so getData and onScroll will not start another while this one
        // runs.
        mFlag = WAITING;
        UrlCache.getNetData(urlTemplate, new IResponseCallBack() {
            @Override
            public void onResponse(String result) {
                mLoadingUI.hide();
                bindData(result);
                // Set after bindData so paging can start only once the new rows are in the list.
                mFlag = PREPARE;
            }
            @Override
            public void onError(String errormsg) {
                mLoadingUI.showError();
            }
        });

    }

    /*
     * 绑定数据
     */
    private void bindData(String result) {

        JSONObject Obj = JsonUtil.toJSONObject(result);
        JSONArray dataArray = Obj.optJSONArray("data");
        // A response without a "data" array leaves the list and title as they are.
        if (dataArray == null)
            return;
        baseDataResest();
        int size = dataArray.length();
        JSONObject itemObj;
        // Items are appended, so each scroll page adds below the rows already shown.
        for (int i = 0; size > 0 && i < size; i++) {
            itemObj = dataArray.optJSONObject(i);
            mJsonAryData.put(itemObj);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Pages only while scrolling, not at the top, with the last row visible and no request
        // pending.
        if (mCurrentScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && (mCurrentScrollState != 0)
                && firstVisibleItem != 0
                && firstVisibleItem + visibleItemCount == totalItemCount
                && (mFlag == PREPARE)) {
            try {
                // The last row of the list is the oldest shown item; it throws JSONException if
                // that entry is not an object.
                JSONObject lastYhtObj = mJsonAryData.getJSONObject(totalItemCount - 1);
                mFlag = GETDATE;
                LogUtils.d("onScroll", "***************加载更多*********" + firstVisibleItem + "," + visibleItemCount + "," + totalItemCount);

                String VSDATE = lastYhtObj.optString("send_time", "");
                String id = lastYhtObj.optString("_id", "");
                if (mLastItemID.equals(id))
                    return;
                mLastItemID = id;
                // The window now ends at the oldest item's send_time, so the next page holds older
                // messages.
                getData(mDefEndTime, VSDATE, ITEM_COUNT);
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mCurrentScrollState = scrollState;

    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /*
     *  判断新来的消息是否是上一条的重复消息
     */
    private boolean isRepeatMsg(JSONObject newItemObj) {
        // Compares with the title and send_time seen last; a differing message becomes the new
        // reference.
        String newTitle = newItemObj.optString("title", "");
        String newTime = newItemObj.optString("send_time", "");
        if (mLastTitle.equals(newTitle) && mLastTime.equals(newTime)){
            return true;
        }
        mLastTitle = newTitle;
        mLastTime = newTime;
        return false;
    }

}
