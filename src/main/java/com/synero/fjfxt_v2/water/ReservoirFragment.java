/*
 * Loads reservoir station data for the current query and shows it as an expandable list grouped by
 * the top-level objects of the response. getData builds the request URL from the "SK" template and
 * the inherited query parameters, getNetData fetches it while the loading view is shown, and
 * bindData parses the JSON array. bindData reports every row and a count label through the
 * inherited data listener, then binds only the non-empty groups to a WarnAdapter in reservoir
 * mode. The refresh button of the loading view reruns getData, and tapping a row opens the water
 * detail screen for that row.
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
 * 水库列表界面
 * 
 */
public class ReservoirFragment extends RLBaseFragment implements
    View.OnClickListener, ExpandableListView.OnChildClickListener {
    private LoadingUI mLoadingUI;
    ExpandViewListEx mLvSqList;
    View mView;
    View mFlList;

    public ReservoirFragment() {
    }

    @Override
    public void initView(View mContentView) {
        // bindData and the click handlers use these fields with no null checks, so initView must
        // run before any data or click arrives.
        mLvSqList = (ExpandViewListEx) mContentView.findViewById(R.id.lvSQlist);
        mView = mContentView.findViewById(R.id.flloadingui);
        mFlList = mContentView.findViewById(R.id.flList);
        mLoadingUI = new LoadingUI(mView);
        // The fragment itself takes the refresh click; see onClick(View).
        mLoadingUI.setOnRefreshListener(this);
        mLvSqList.setOnChildClickListener(this);
    }

    @Override
    public void getData() {
        // The URL template comes from the inherited mAppExt under key "SK"; @st@, @et@ and
        // @filter@ are replaced by the query's start time, end time and filter, in that order,
        // before the unit and station-range rewrites.
        String SKurl = mAppExt.optString("SK", "");
        String url = UrlReplaceUtil.replaceUrlParams(
            SKurl,
            new String[]{"@st@", "@et@", "@filter@"},
            new String[]{paramBean.getStartTime(), paramBean.getEndTime(),
                paramBean.getFilter()});

        url = UrlReplaceUtil.replaceUrlParam(url, paramBean.getAtcunit());
        url = UrlReplaceUtil.replaceUrlPrefix(url, paramBean.getStationRange());
        LogUtils.d("url", "skurl:" + url);
        getNetData(url);
    }

    /**
     * 水库
     * 
     * @param result
     */
    private void bindData(String result) {
        // A response can arrive after the fragment is detached; returning here leaves a detached
        // fragment's views and resources untouched.
        if (getActivity() == null) {
            return;
        }
        int nodata = R.string.nodata;

        JSONArray res = JsonUtil.toJSONArray(result);
        int length = res.length();
        JSONArray datas = new JSONArray();// 每一条
        JSONArray ret = new JSONArray();// 有数据的数据
        JSONArray all = new JSONArray();// 所有的数据
        // Count label is "共%s个" followed by the reservoir string resource, so 12 rows in all
        // format as "共12个" plus that text.
        String numStr = "共%s个";
        numStr = numStr
            + BaseApplication.getApplication().getString(R.string.sqfw_shuiku);
        JSONObject obj = null;
        // Each group object carries its rows in "data"; a group with no rows is left out of ret,
        // but every group's rows are appended to all, so the reported count covers all rows.
        for (int i = 0; i < length; i++) {
            obj = res.optJSONObject(i);
            datas = obj.optJSONArray("data");
            if (JsonUtil.getLength(datas) != 0) {
                ret.put(obj);
            }
            // 所有的数据
            JsonUtil.joinJSONArray(all, datas);
        }
        // The listener is told before the empty check, so it gets the total, even zero, when the
        // list is hidden.
        mDataListener.onLoadedData(all,
            String.format(numStr, JsonUtil.getLength(all)),
            SQItem.SQ_SK);
        if (JsonUtil.getLength(ret) == 0) {
            mLoadingUI.showMsg(nodata);
            mFlList.setVisibility(View.GONE);
            return;
        } else {
            mFlList.setVisibility(View.VISIBLE);
        }
        // true selects the reservoir form in WarnAdapter, which shows warn_val and applies the
        // warning row style.
        WarnAdapter mAdapter = new WarnAdapter(ret, true);
        mLvSqList.setAdapter(mAdapter);
        LogUtils.d("msg", ret.toString());

        if (ret.length() > 0) {
            // Only the first group opens; the others stay collapsed until tapped.
            mLvSqList.expandGroup(0);// 展开第一个组
        }
    }

    /**
     * 得到网络数据
     */
    private void getNetData(String url) {
        mLoadingUI.showLoading();
        UrlCache.getNetData(url, new IResponseCallBack() {
            @Override
            public void onResponse(String result) {
                mLoadingUI.hide();
                bindData(result);
            }

            @Override
            public void onError(String result) {
                // The error body is parsed as a JSON object and its "message" goes under the
                // localized error title; getString needs an attached fragment, so a detached one
                // shows only the message.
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
    public boolean onChildClick(ExpandableListView parent, View v,
        int groupPosition, int childPosition, long id) {
        // WarnAdapter.getChildView stored the row object under R.id.item_value; the row's own
        // "type" field picks the detail type.
        JSONObject entity = (JSONObject) v.getTag(R.id.item_value);
        onClick(WaterDetailActivity.class, entity, entity.optString("type"));
        // Returning true marks the click as handled.
        return true;
    }

    @Override
    public int getViewResourceID() {
        return R.layout.sqfw_shuiku;
    }

}
