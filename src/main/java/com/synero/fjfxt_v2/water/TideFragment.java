/*
 * Loads tide station data for the current query and shows it as a flat list. getData builds the
 * URL from the "CX" template, getNetData fetches it behind the loading view, and bindData keeps
 * only the first group of the response, reports its rows and a count label to the inherited data
 * listener, and binds them to a TideAdapter. The refresh button reruns getData, and tapping a row
 * opens the tide detail screen.
 */
package com.synero.fjfxt_v2.water;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseApplication;
import com.synero.fjfxt_v2.common.base.RLBaseFragment;
import com.synero.fjfxt_v2.common.entity.SQItem;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.fjfxt_v2.common.util.UrlReplaceUtil;
import com.synero.ui.other.LoadingUI;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 潮汐数据显示
 * 
 */
public class TideFragment extends RLBaseFragment implements View.OnClickListener,
    AdapterView.OnItemClickListener {
    private LoadingUI mLoadingUI;
    ListView mLvSqList;
    View mView;

    public TideFragment() {
    }

    @Override
    public void initView(View mContentView) {
        mLvSqList = (ListView) mContentView.findViewById(R.id.lvSQlist);
        mView = mContentView.findViewById(R.id.flloadingui);
        mLoadingUI = new LoadingUI(mView);
        mLoadingUI.setOnRefreshListener(this);
        mLvSqList.setOnItemClickListener(this);
    }

    @Override
    public void getData() {
        // The template comes from mAppExt under key "CX"; the start time, end time and filter fill
        // @st@, @et@ and @filter@, then the unit and station range rewrite the URL further.
        String url = mAppExt.optString("CX", "");
        url = UrlReplaceUtil.replaceUrlParams(url, new String[]{"@st@",
            "@et@", "@filter@"}, new String[]{paramBean.getStartTime(),
            paramBean.getEndTime(), paramBean.getFilter()});
        url = UrlReplaceUtil.replaceUrlParam(url, paramBean.getAtcunit());
        url = UrlReplaceUtil.replaceUrlPrefix(url, paramBean.getStationRange());
        LogUtils.d("url", "cxurl:" + url);
        getNetData(url);
    }

    /**
     * 绑定潮汐数据
     * 
     * @param result
     */
    private void bindData(String result) {
        // A response that arrives after the fragment is detached is dropped here.
        if (getActivity() == null) {
            return;
        }
        JSONArray res = JsonUtil.toJSONArray(result);
        int length = JsonUtil.getLength(res);
        JSONObject son = null;
        JSONArray data = new JSONArray();
        JSONArray temp = new JSONArray();
        for (int index = 0; index < length; index++) {
            // Only the first group of the response is used; the loop stops at index 1, so later
            // groups never reach temp or data.
            if (index >= 1) {// 潮汐只要实时
                break;
            }
            if (length == 0) {
                break;
            }
            son = res.optJSONObject(index);
            // data keeps the first group's rows and feeds the adapter; a group with no "data"
            // array makes it null, which TideAdapter turns into an empty list.
            data = son.optJSONArray("data");
            JsonUtil.joinJSONArray(temp, data);
            // An empty first group shows the no-data message and hides the list.
            if (JsonUtil.getLength(data) == 0) {
                mLoadingUI.showMsg(R.string.nodata);
                mLvSqList.setVisibility(View.GONE);
            } else {
                mLvSqList.setVisibility(View.VISIBLE);
            }
        }
        // temp holds the same rows as data; when it is empty, including an empty response, the
        // empty state is shown as well.
        if (JsonUtil.getLength(temp) == 0) {
            mLoadingUI.showNodataEmpty();
        }
        // Count label: "共%s个" plus the tide string resource, so 5 rows format as "共5个" followed by
        // that text.
        String numStr = "共%s个";
        numStr = numStr
            + BaseApplication.getApplication().getString(R.string.sqfw_chaoxi);
        mDataListener.onLoadedData(temp,
            String.format(numStr, JsonUtil.getLength(temp)), SQItem.SQ_CX);
        // The adapter is set even with no rows, which replaces rows from an earlier load.
        TideAdapter mAdapter = new TideAdapter(data);
        mLvSqList.setAdapter(mAdapter);
    }

    /**
     * 得到网络数据
     */
    private void getNetData(String url) {
        // The loading view stays up until one of the callbacks runs.
        mLoadingUI.showLoading();
        UrlCache.getNetData(url, new IResponseCallBack() {
            @Override
            public void onResponse(String result) {
                mLoadingUI.hide();
                bindData(result);
            }

            @Override
            public void onError(String result) {
                // The error body is parsed as a JSON object and its "message" goes under the error
                // title; getString needs an attached fragment, so a detached one shows only the
                // message.
                JSONObject res = JsonUtil.toJSONObject(result);
                String error = getActivity() != null ? getString(R.string.error)
                    : "";
                mLoadingUI.showError(error + "\n" + res.optString("message"));
            }
        });
    }

    @Override
    public void onClick(View mView) {
        int id = mView.getId();
        // 加载界面
        if (mLoadingUI.getRefreshId() == id) {
            // Refresh repeats the whole request with the current parameters.
            getData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position,
        long id) {
        // The tag was set by TideAdapter.getView; the type passed is the fixed SQ_CX, not a field
        // of the row.
        JSONObject station = (JSONObject) v.getTag(R.id.item_value);
        onClick(WaterDetailActivityTide.class, station, SQItem.SQ_CX);
    }

    @Override
    public int getViewResourceID() {
        return R.layout.sqfw_chaoxi;
    }

}
