/*
 * Loads rainfall warning rows and shows them in an expandable list grouped by warning duration.
 * initView wires up the list, the loading panel and the click listeners, and it must run before
 * getData, which builds the request URL and calls getNetData. A successful response goes to
 * bindData, which groups the rows with DlsjyDataFilter, installs a new ShortTimeRainfallAdapter,
 * expands every group and passes the warned rows and a station count to mDataListener. The refresh
 * button calls changeData, and tapping a row opens RainDetailActivity with that row's JSON.
 */
package com.synero.fjfxt_v2.rainfall;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.RLBaseFragment;
import com.synero.fjfxt_v2.common.entity.YQItem;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.fjfxt_v2.common.util.UrlReplaceUtil;
import com.synero.fjfxt_v2.rainfall.base.DlsjyDataFilter;
import com.synero.ui.list.ExpandViewListEx;
import com.synero.ui.other.LoadingUI;

import java.util.HashMap;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短历时雨量
 * 
 */
public class ShortTimeRainfallFragment extends RLBaseFragment implements
		View.OnClickListener, ExpandableListView.OnChildClickListener {
	private View mViewLoadinUI;
	private LoadingUI mLoadingUI;
	private ExpandViewListEx mLvYqList;

	private final String TAG = ShortTimeRainfallFragment.class.getSimpleName();

	public ShortTimeRainfallFragment() {
	}

	@Override
	public void initView(View view) {
		mLvYqList = (ExpandViewListEx) view.findViewById(R.id.lvYQlist);
		mViewLoadinUI = view.findViewById(R.id.flloadingui);
		mLoadingUI = new LoadingUI(mViewLoadinUI);
		mLoadingUI.setOnRefreshListener(this);
		mLvYqList.setOnChildClickListener(this);
	}

	@Override
	public void getData() {
		// The URL template comes from the app config key "DLSJY". The three placeholders are
		// replaced with the query's start time, end time and filter, then the atcunit and
		// station-range replacements run in that order, each on the previous output.
		String url = mAppExt.optString("DLSJY", "");

		String[] replceKey = new String[] { "@st@", "@et@", "@filter@" };
		String[] replceValue = new String[] { paramBean.getStartTime(),
				paramBean.getEndTime(), paramBean.getFilter() };
		String tempurl = UrlReplaceUtil.replaceUrlParams(url, replceKey,
				replceValue);
		url = UrlReplaceUtil.replaceUrlParam(tempurl, paramBean.getAtcunit());
		url = UrlReplaceUtil.replaceUrlPrefix(url, paramBean.getStationRange());
		LogUtils.d(TAG, "tempurl=" + url);
		getNetData(url);
	}

	private void bindData(String result) {
		Activity activity = getActivity();
		// The callback can arrive after the fragment is detached; with no activity there is no
		// view to fill, so the response is dropped.
		if (null == activity) {
			return;
		}
		JSONObject resultJson = JsonUtil.toJSONObject(result);
		// 数据解析
		JSONArray datas = resultJson.optJSONArray("data");
		// 按预警时长分组
		HashMap<String, JSONArray> maps = DlsjyDataFilter.dateCreate(datas);
		ShortTimeRainfallAdapter adapter = new ShortTimeRainfallAdapter(maps);
		mLvYqList.setAdapter(adapter);

		mLvYqList.setEmptyView(activity == null ? null : activity
				.findViewById(R.id.inc_empty));

		// 展开所有分组并统计站点数
		int count = adapter.getGroupCount();
		int sonCount = 0;
		for (int i = 0; i < count; i++) {

			mLvYqList.expandGroup(i);
			sonCount += adapter.getChildrenCount(i);
		}

		// The listener gets only the rows that have warn_info, wrapped as a one-element array of
		// {"data": [...]}, which is the group shape MapDrawBiz.drwaMarker reads.
		JSONArray noWarnData = DlsjyDataFilter.dateFilterCreate(datas);
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("data", noWarnData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		jsonArray.put(jsonObject);
		mDataListener.onLoadedData(jsonArray, String.format("共%s个站", sonCount),
				YQItem.YQ_DLS);
	}

	/**
	 * 获取网络数据
	 * 
	 * @param url
	 */
	private void getNetData(String url) {
		mLoadingUI.showLoading();
		UrlCache.getNetData(url, new IResponseCallBack() {
			@Override
			public void onResponse(String s) {
				mLoadingUI.hide();
				bindData(s);
			}

			@Override
			public void onError(String error) {
				JSONObject json = JsonUtil.toJSONObject(error);
				String errName = "";
				// getString needs an attached fragment, so the localized prefix stays empty once
				// the fragment is detached; the rest of the text is the "message" field of the
				// error JSON.
				if (getActivity() != null) {
					errName = ShortTimeRainfallFragment.this
							.getString(R.string.error);
				}
				mLoadingUI.showError(errName + "\n" + json.optString("message"));
			}
		});

	}

	@Override
	public int getViewResourceID() {
		return R.layout.yqfw_dlsjy;
	}

	@Override
	public void onClick(View v) {
		// 刷新
		if (v.getId() == mLoadingUI.getRefreshId()) {
			changeData();
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// 打开详情
		onClick(RainDetailActivity.class,
				(JSONObject) v.getTag(R.id.item_value), "");
		// Returning true marks the click as handled; the row's JSON comes from the tag set in
		// ShortTimeRainfallAdapter.getChildView.
		return true;
	}
}
