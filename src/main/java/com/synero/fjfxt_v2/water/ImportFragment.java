/*
 * Shows key stations grouped in an expandable list. getData fills the ZYKZZ URL template with the
 * query parameters, and getNetData fetches it through UrlCache behind the loading view. bindData
 * keeps only the groups that have stations, passes every group's station array to
 * JsonUtil.joinJSONArray with one shared array, and reports that array and its size to
 * mDataListener. It then either shows a no-data message or builds an ImportAdapter and expands the
 * first group. Tapping a station opens WaterDetailActivity with that station's JSON.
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

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ImportFragment extends RLBaseFragment implements View.OnClickListener, ExpandableListView.OnChildClickListener {
	ExpandViewListEx mLvSqList;
	View mFlList;
	private LoadingUI mLoadingUI;
    View mView;
	@Override
	public int getViewResourceID() {
		return R.layout.sqfw_zhongyao;
	}

	@Override
	public void initView(View v) {
        mLvSqList = (ExpandViewListEx) v.findViewById(R.id.lvSQlist);
        mView = v.findViewById(R.id.flloadingui);
        mFlList = v.findViewById(R.id.flList);
		mLoadingUI = new LoadingUI(mView);
		mLoadingUI.setOnRefreshListener(this);
		mLvSqList.setOnChildClickListener(this);
	}

	@Override
	public void getData() {
        String zyzzURL = mAppExt.optString("ZYKZZ", "");
        // StringUtils.replace swaps every occurrence of each placeholder, then the unit parameter
        // and the station-range prefix are applied, in the same order as in AllStationFragment.
        String urls = StringUtils.replace(zyzzURL, "@st@", paramBean.getStartTime());
        urls = StringUtils.replace(urls, "@et@", paramBean.getEndTime());
        urls = StringUtils.replace(urls, "@filter@", paramBean.getFilter());
        urls = UrlReplaceUtil.replaceUrlParam(urls, paramBean.getAtcunit());
        urls = UrlReplaceUtil.replaceUrlPrefix(urls, paramBean.getStationRange());
        LogUtils.d("url", "zykzzurl:" + urls);
		getNetData(urls);
	}

	/**
     * 获取 数据
     */
    private void getNetData(String zyzzURL) {
        mLoadingUI.showLoading();
        UrlCache.getNetData(zyzzURL, new IResponseCallBack() {

            @Override
            public void onResponse(String response) {
                // The spinner is hidden first so that bindData can show a no-data message or the
                // list on its own.
                mLoadingUI.hide();
                bindData(response);
            }

            @Override
            public void onError(String errorMsg) {
                JSONObject jobj = JsonUtil.toJSONObject(errorMsg);
                // getString needs the fragment to be attached, so a detached fragment gets an
                // empty prefix.
                String perfix = getActivity() != null ? getString(R.string.error) : "";
                mLoadingUI.showError(perfix + "\n" + jobj.optString("message"));
            }
        });
    }

    private void bindData(String data) {
    	// A response that arrives after the fragment has left its activity is ignored.
    	if(getActivity() == null){
    		return;
    	}
    	JSONArray jarr = JsonUtil.toJSONArray(data);
    	int len = JsonUtil.getLength(jarr);
    	
    	JSONArray filterData = new JSONArray();
    	JSONArray childs = new JSONArray();
    	for (int i = 0; i < len; i++) {
			JSONObject jobj = jarr.optJSONObject(i);
			JSONArray jarrData = jobj.optJSONArray("data");
			//关键站信息
			if(JsonUtil.getLength(jarrData) != 0){
				filterData.put(jobj);
			}
			//统计数据
			JsonUtil.joinJSONArray(childs, jarrData);
		}
        // The summary is "共" followed by the count and the zhongyao label, taken from the shared
        // array that is reported to the listener.
        String fmt = "共%s个" + BaseApplication.getApplication().getString(R.string.sqfw_zhongyao);
    	mDataListener.onLoadedData(childs, String.format(fmt, childs.length()), SQItem.SQ_ZYZ);
    	// The listener has already been told before this point, so an empty result still updates
    	// the count. The list container is hidden so that only the message shows.
    	if(filterData.length() == 0){
    		mLoadingUI.showMsg(R.string.nodata);
    		mFlList.setVisibility(View.GONE);
    		return;
    	}
    	// The container is made visible again here because an earlier empty load may have hidden
    	// it.
    	mFlList.setVisibility(View.VISIBLE);
    	ImportAdapter mAdapter = new ImportAdapter(filterData);
    	mLvSqList.setAdapter(mAdapter);
    	if(filterData.length() > 0){
    		// Opens the first group so its stations show without a tap.
    		mLvSqList.expandGroup(0);
    	}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (mLoadingUI.getRefreshId() == id) {
			getData();
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
		Class jumpto = WaterDetailActivity.class;

		// The tag was set in ImportAdapter.getChildView. The station type is passed as a string
		// read straight from that JSON.
		JSONObject jobj = (JSONObject) view.getTag(R.id.item_value);
		onClick(jumpto, jobj, jobj.optString("type"));
		// Returning true marks the click as handled.
		return true;
	}
}
