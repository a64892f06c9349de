/*
 * Loads stations at or above the warning level and shows them as an expandable list grouped by the
 * top-level objects of the response. getData builds the URL from the "ZJJ" template, getNetData
 * fetches it behind the loading view, and bindData keeps the non-empty groups for a default-form
 * WarnAdapter while reporting every row and a count label to the inherited data listener. The
 * refresh button goes through changeData, and tapping a row opens the water detail screen.
 */
package com.synero.fjfxt_v2.water;

import android.view.View;
import android.widget.ExpandableListView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseApplication;
import com.synero.fjfxt_v2.common.base.RLBaseFragment;
import com.synero.fjfxt_v2.common.entity.SQItem;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.fjfxt_v2.common.util.UrlReplaceUtil;
import com.synero.ui.list.ExpandViewListEx;
import com.synero.ui.other.LoadingUI;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 警警界以上数据 水库数据请用ReservoirFragment
 * 
 * 
 */
public class WarnFragment extends RLBaseFragment implements View.OnClickListener,
    ExpandableListView.OnChildClickListener {
    ExpandViewListEx mLvSqList;
    private LoadingUI mLoadingUI;
    View mFlList;
    View mView;

    public WarnFragment() {
    }

    @Override
    public void initView(View mContentView) {
        mLvSqList = (ExpandViewListEx) mContentView.findViewById(R.id.lvSQlist);
        mView = mContentView.findViewById(R.id.flloadingui);
        mLoadingUI = new LoadingUI(mView);
        mLoadingUI.setOnRefreshListener(this);
        mLvSqList.setOnChildClickListener(this);
        mFlList = mContentView.findViewById(R.id.flList);

    }

    @Override
    public void getData() {
        // The template comes from mAppExt under key "ZJJ"; start time, end time and filter fill
        // @st@, @et@ and @filter@, then the unit and station range rewrite the URL.
        String CJJurl = mAppExt.optString("ZJJ", "");
        String url = UrlReplaceUtil.replaceUrlParams(CJJurl, new String[]{
            "@st@", "@et@", "@filter@"}, new String[]{paramBean.getStartTime(),
            paramBean.getEndTime(), paramBean.getFilter()});
        url = UrlReplaceUtil.replaceUrlParam(url, paramBean.getAtcunit());
        url = UrlReplaceUtil.replaceUrlPrefix(url, paramBean.getStationRange());
        LogUtils.d("url", "cjjurl:" + url);
        getNetData(url);
    }

    /**
     * 绑定警戒水位数据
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
        JSONArray es = new JSONArray();
        JSONArray datas = new JSONArray();
        JSONArray all = new JSONArray();
        String numStr = "共%s个";
        numStr = numStr
            + BaseApplication.getApplication().getString(R.string.sqfw_zhaojin);
        // Groups with no rows are left out of es, but every group's rows go into all, so the count
        // covers every row.
        for (int index = 0; index < length; index++) {
            son = res.optJSONObject(index);
            datas = son.optJSONArray("data");
            if (JsonUtil.getLength(datas) != 0) {
                es.put(son);
            }
            JsonUtil.joinJSONArray(all, datas);
        }

        // 显示list
        int len = JsonUtil.getLength(es);
        // The adapter is set before the empty check, so an empty result still replaces rows from
        // an earlier load.
        WarnAdapter mAdapter = new WarnAdapter(es);
        mLvSqList.setAdapter(mAdapter);
        // With 8 rows in all, the label is "共8个" followed by the warning string resource.
        String JKSJStr = String.format(numStr, JsonUtil.getLength(all));
        mDataListener.onLoadedData(all, JKSJStr, SQItem.SQ_CJJ);
        // With no non-empty group, the no-data message replaces the list container.
        if (len == 0) {
            mLoadingUI.showMsg(R.string.nodata);
            mFlList.setVisibility(View.GONE);
            return;
        } else {
            mFlList.setVisibility(View.VISIBLE);
        }
        // Reached only when es has at least one group, so group 0 exists.
        mLvSqList.expandGroup(0);// 展开第一个组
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
            // Refresh calls the inherited changeData rather than getData directly.
            changeData();
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
        int groupPosition, int childPosition, long id) {
        // WarnAdapter.getChildView stored the row object here; its own "type" field picks the
        // detail type.
        JSONObject station = (JSONObject) v.getTag(R.id.item_value);
        onClick(WaterDetailActivity.class, station, station.optString("type"));
        // Returning true marks the click as handled.
        return true;
    }

    @Override
    public int getViewResourceID() {
        return R.layout.sqfw_zhaojin;
    }

}
