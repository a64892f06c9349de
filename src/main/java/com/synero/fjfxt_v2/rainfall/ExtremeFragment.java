/*
 * Loads the extreme-rainfall list and shows it through ExtremeAdapter. getData fills the "JZYL"
 * URL template from paramBean and fetches it through UrlCache. On success, bindData installs a new
 * adapter, reports the data to mDataListener and expands every group. initView must run before
 * getData, because the fetch uses mLoadingUI and binding uses mLvYqList. The refresh button calls
 * changeData, and a child tap opens RainDetailActivity with that row's JSON.
 */
package com.synero.fjfxt_v2.rainfall;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.RLBaseFragment;
import com.synero.fjfxt_v2.common.entity.YQItem;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.fjfxt_v2.common.util.UrlReplaceUtil;
import com.synero.ui.list.ExpandViewListEx;
import com.synero.ui.other.LoadingUI;

import net.synero.common.androidutils.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExtremeFragment extends RLBaseFragment implements
		View.OnClickListener, ExpandableListView.OnChildClickListener { 

	private ExpandViewListEx   mLvYqList; 
	private View mViewLoadinUI;
	private LoadingUI mLoadingUI; 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) { 
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public int getViewResourceID() {
		return R.layout.yqfw_jizhi;
	}

	@Override
	public void getData() {
		// The three placeholders are replaced in order by start time, end time and filter. A
		// missing "JZYL" key yields an empty template.
		String url=UrlReplaceUtil.replaceUrlParams(mAppExt.optString("JZYL", ""),new String[]{"@st@","@et@","@filter@"},
				new String[]{paramBean.getStartTime(),paramBean.getEndTime(),paramBean.getFilter()});
		// Further substitution uses atcunit, then the station range rewrites the prefix; this is
		// the same order MagnitudeFragment uses.
		url=UrlReplaceUtil.replaceUrlParam(url,paramBean.getAtcunit());
		url=UrlReplaceUtil.replaceUrlPrefix(url,paramBean.getStationRange());
		getNetData(url);
	} 
	
	private void getNetData(String url){ 
        // No null check here, so mLoadingUI must already exist from initView.
        mLoadingUI.showLoading(); 
		
		UrlCache.getNetData(url, new IResponseCallBack(){

			@Override
			public void onResponse(String response) {
				// The loading overlay is hidden before binding, so an empty result still leaves
				// the list visible.
				mLoadingUI.hide();
				bindData(response);
			}

			@Override
			public void onError(String errorInfo) {
				JSONObject mjson = JsonUtil.toJSONObject(errorInfo);
				// getString needs an attached fragment. When detached, only the server's "message"
				// field is shown.
				String error_ex=(getActivity()==null)?"":getString(R.string.error);
				mLoadingUI.showError(error_ex+"\n"+mjson.optString("message"));
			}
		});  
		
		
	}
	
	private void bindData(String response) {
		
		// A response can arrive after the fragment is detached, and binding is skipped then.
		if(getActivity()==null) return;
		
		JSONArray data=JsonUtil.toJSONArray(response);  
		ExtremeAdapter adapter=new ExtremeAdapter(data);
		mLvYqList.setAdapter(adapter);
		
		// The title is empty for this item type, and the unfiltered array is passed on.
		mDataListener.onLoadedData(data,"",YQItem.YQ_JZ);
		
		// All groups are expanded, so every station is visible without taps.
		for(int i=0;i<adapter.getGroupCount();i++){
			mLvYqList.expandGroup(i);
		}
	}

	@Override
	public void initView(View currentView) {
		mLvYqList = (ExpandViewListEx) currentView.findViewById(R.id.lvYQlist);
		mViewLoadinUI=  currentView.findViewById(R.id.flloadingui);
		mLoadingUI=new LoadingUI(mViewLoadinUI);
		// The fragment is the refresh listener, and onClick tells the refresh button apart by its
		// id.
		mLoadingUI.setOnRefreshListener(this);
		
		mLvYqList.setOnChildClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == mLoadingUI.getRefreshId()) {
			changeData();
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) { 
		// The tag holds the child JSON set by ExtremeAdapter.getChildView. Returning true marks
		// the click handled.
		JSONObject station_info=(JSONObject) v.getTag(R.id.item_value);
		onClick(RainDetailActivity.class, station_info, ""); 
		return true;
	}
}
