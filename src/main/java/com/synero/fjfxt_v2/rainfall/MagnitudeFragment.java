/*
 * Loads graded rainfall statistics for either counties or towns and shows them through
 * MagnitudeAdapter. getData fills the "LJTJ" template, and checkUrlCountyOrTown forces the
 * stat_type parameter to match paramBean's selected mode before the fetch. bindData drops groups
 * whose grade is empty or "0", builds the adapter and expands the first group. It sums the
 * remaining children into a count title and reports the filtered array to mDataListener. While
 * scanning, it collects the area names of stations accepted by SQStationType.judgeArea. Those
 * names are appended to the title when RainActivity.mShowArea equals a fixed literal. initView
 * must run first, because getNetData returns early without mLoadingUI.
 */
package com.synero.fjfxt_v2.rainfall;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.RLBaseFragment;
import com.synero.fjfxt_v2.common.entity.SQStationType;
import com.synero.fjfxt_v2.common.entity.YQItem;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.fjfxt_v2.common.util.UrlReplaceUtil;
import com.synero.ui.list.ExpandViewListEx;
import com.synero.ui.other.LoadingUI;

import java.util.HashSet;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MagnitudeFragment extends RLBaseFragment implements
		View.OnClickListener, ExpandableListView.OnChildClickListener {

	private ExpandViewListEx mLvYqList;
	private View mViewLoadinUI;
	private LoadingUI mLoadingUI;

	private TextView tvArea;

	/**
	 * Holds the area names from the latest response only; it is cleared on each bind, and the set
	 * collapses duplicates.
	 */
	private HashSet<String> mHashSet = new HashSet<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtils.d("fragment", "onCreateView()");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void initView(View currentView) {
		LogUtils.d("fragment", "initView()");
		mLvYqList = (ExpandViewListEx) currentView.findViewById(R.id.lvYQlist);
		mViewLoadinUI = currentView.findViewById(R.id.flloadingui);
		tvArea = (TextView) currentView.findViewById(R.id.tvArea);

		mLoadingUI = new LoadingUI(mViewLoadinUI);
		mLoadingUI.setOnRefreshListener(this);

		mLvYqList.setOnChildClickListener(this);
	}

	@Override
	public void getData() {
		LogUtils.d("fragment", "getData()");
		// Placeholders are replaced first (start, end, filter), then atcunit, then the station
		// range prefix.
		String url = UrlReplaceUtil
				.replaceUrlPrefix(UrlReplaceUtil.replaceUrlParam(
						UrlReplaceUtil.replaceUrlParams(
								mAppExt.optString("LJTJ", ""), new String[] {
										"@st@", "@et@", "@filter@" },
								new String[] { paramBean.getStartTime(),
										paramBean.getEndTime(),
										paramBean.getFilter() }),
						paramBean.getAtcunit()), paramBean.getStationRange());
		getNetData(checkUrlCountyOrTown(url));
	}

	private String checkUrlCountyOrTown(String url) {
		// If a stat_type is already present and differs from the mode, String.replace swaps every
		// occurrence of the word in the URL, not just the parameter. For example,
		// "...stat_type=county" in town mode becomes "...stat_type=town".
		if (url.contains("stat_type=county") || url.contains("stat_type=town")) {
			if (url.contains("stat_type=county")) {
				if ("town".equals(paramBean.getSelectStatistics()))
					return url.replace("county", "town");
			}
			if (url.contains("stat_type=town")) {
				if ("county".equals(paramBean.getSelectStatistics()))
					return url.replace("town", "county");
			}
			// The URL's stat_type already matches the mode, or the mode is neither value, so the
			// URL is kept.
			return url;
		}
		// With no stat_type present, the mode is appended. Mode "town" adds "&stat_type=town".
		return url + "&stat_type=" + paramBean.getSelectStatistics();
	}

	private void bindData(String response) {
		if (getActivity() == null)
			return;

		mHashSet.clear();


		JSONArray data = JsonUtil.toJSONArray(response);
		int count = JsonUtil.getLength(data);

		JSONArray mJsonArrays = new JSONArray();
		String grade;
		for (int i = 0; i < count; i++) {
			JSONObject gradeObject = data.optJSONObject(i);
			grade = gradeObject.optString("grade", "");
			// Grade filter example: grades "", "0" and "2" leave only the "2" group in the
			// adapter.
			if(!grade.equals("") && !grade.equals("0")) {
				mJsonArrays.put(gradeObject);
			}
			//加入stationType过滤
			JSONArray array = gradeObject.optJSONArray("data");

			// Stations are scanned in every group, including groups the grade filter dropped, so
			// their areas can still reach the title suffix.
			int len = JsonUtil.getLength(array);
			for (int j = 0; j < len; j++) {
				JSONObject stationObject = array.optJSONObject(j);
				if(SQStationType.judgeArea(stationObject))
					mHashSet.add(stationObject.optString("area_name", "").replace("县", ""));
			}
		}
		// The empty state is shown, but binding continues, so an empty adapter is set and a
		// zero-count title is reported.
		if (JsonUtil.getLength(mJsonArrays) == 0) {
			mLoadingUI.showNodataEmpty();
		}
		MagnitudeAdapter adapter = new MagnitudeAdapter(mJsonArrays);
		// Set before setAdapter, so the first draw already uses the right area fields.
		adapter.setSelectStatistics(paramBean.getSelectStatistics());
		mLvYqList.setAdapter(adapter);

		// Only the first group is expanded, unlike ExtremeFragment, which expands all groups.
		if (mJsonArrays.length() > 0)
			mLvYqList.expandGroup(0);
		int rightCount = 0;
		// Counts only the kept groups: groups with 3 and 5 stations give 8 for the title template.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			rightCount = rightCount + adapter.getChildrenCount(i);
		}
		String titleText = String.format(
				"town".equals(paramBean.getSelectStatistics()) ? getString(R.string.yqfw_rain_town)
						: getString(R.string.yqfw_rain_county), rightCount);

		if ("全省".equals(RainActivity.mShowArea)) {
			if (!mHashSet.isEmpty()) {
				// The ternary binds the suffix only to the county string. In town mode the title
				// stays the plain town template.
				String mKXtemp = "(含" + SQStationType.hashSet2String(mHashSet) + ")";
				titleText = String.format(
						"town".equals(paramBean.getSelectStatistics()) ? getString(R.string.yqfw_rain_town)
								: getString(R.string.yqfw_rain_county) + mKXtemp, rightCount);
			}

		}

		// The area column header follows the same mode as the title.
		tvArea.setText("town".equals(paramBean.getSelectStatistics()) ? getString(R.string.temp_tablehead_area_town)
				: getString(R.string.temp_tablehead_area_county));
		// Passes the filtered array, not the raw response, along with the title and type YQ_TJ.
		mDataListener.onLoadedData(mJsonArrays, titleText, YQItem.YQ_TJ);
	}

	private void getNetData(String url) {
		// getData can run before initView, and then no request is made.
		if (mLoadingUI == null)
			return;
		mLoadingUI.showLoading();
		UrlCache.getNetData(url, new IResponseCallBack() {

			@Override
			public void onResponse(String response) {
				mLoadingUI.hide();
				bindData(response);
			}

			@Override
			public void onError(String errorInfo) {
				JSONObject mjson = JsonUtil.toJSONObject(errorInfo);
				// getString needs an attached fragment. When detached, only the server's "message"
				// field appears.
				String error_ex = (getActivity() == null) ? "" : getString(R.string.error);
				mLoadingUI.showError(error_ex + "\n" + mjson.optString("message"));
			}
		});
	}

	@Override
	public int getViewResourceID() {
		return R.layout.yqfw_liangji;
	}

	@Override
	public void onClick(View v) {
		// The refresh button is identified by the id LoadingUI reports.
		if (v.getId() == mLoadingUI.getRefreshId()) {
			changeData();
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// The tag is the reduced station object (_id, name, address) built in
		// MagnitudeAdapter.getChildView.
		JSONObject station_info = (JSONObject) v.getTag(R.id.item_value);
		onClick(RainDetailActivity.class, station_info, "");
		return true;
	}
}
