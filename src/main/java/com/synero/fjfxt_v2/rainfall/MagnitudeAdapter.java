/*
 * Turns graded rainfall statistics into an expandable list. There is one group per "grade" object,
 * with its stations in a "data" array. The group row shows the trimmed grade and its child count.
 * The child row shows a rank, station name, one-decimal value and area. mSelectStatistics, set by
 * MagnitudeFragment, chooses which JSON fields build the area text. Each child view is tagged with
 * a reduced station object built for the detail screen.
 */
package com.synero.fjfxt_v2.rainfall;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.OtherData;
import com.synero.fjfxt_v2.common.base.BaseApplication;

import net.synero.common.androidutils.NumberUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MagnitudeAdapter extends BaseExpandableListAdapter {
	/**
	 * Application context is used for inflation, strings and dimensions.
	 */
	private Context mContext = BaseApplication.getApplication();
	private JSONArray mData;
	private AbsListView.LayoutParams abs_groups;
	private AbsListView.LayoutParams abs_son;

	/**
	 * Only the value "town" changes rendering; null or any other value keeps the county layout.
	 */
	private String mSelectStatistics;

	public MagnitudeAdapter(JSONArray data) {
		mData = data;
		// Both row heights come from the same group_height dimension, and the params are reused
		// for every inflated row.
		abs_groups = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				(int) mContext.getResources().getDimension(
						R.dimen.group_height));
		abs_son = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				(int) mContext.getResources().getDimension(
						R.dimen.group_height));
	}

	@Override
	public int getGroupCount() {
		return mData == null ? 0 : mData.length();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group without a "data" array has zero children.
		JSONArray jsonArray = getGroup(groupPosition).optJSONArray("data");
		return jsonArray == null ? 0 : jsonArray.length();
	}

	@Override
	public JSONObject getGroup(int groupPosition) {
		return mData.optJSONObject(groupPosition);
	}

	@Override
	public JSONObject getChild(int groupPosition, int childPosition) {
		// Reached only for positions below getChildrenCount, so the "data" array exists here.
		return getGroup(groupPosition).optJSONArray("data")
				.optJSONObject(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Every id is zero and ids are unstable, so rows are identified only by position.
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Layout params are set only when a row is inflated, because recycled views keep theirs.
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.sqfw_zhaojin_group_item, null);
			convertView.setLayoutParams(abs_groups);
		}

		JSONObject json = getGroup(groupPosition);
		String grade = json.optString("grade", "");
		// Trimming removes padding from the grade, so " 2 " with three children shows "2(3)".
		grade = grade.trim();
		int rightNum = getChildrenCount(groupPosition);
		TextView tvGroup = (TextView) convertView.findViewById(R.id.tvGroup);
		tvGroup.setText(String.format("%s(%s)", grade, rightNum));

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.yqfw_liangji_son_item, null);
			convertView.setLayoutParams(abs_son);
		}

		JSONObject json = getChild(groupPosition, childPosition);

		TextView tvcol1 = (TextView) convertView.findViewById(R.id.tvcol1);
		TextView tvcol2 = (TextView) convertView.findViewById(R.id.tvcol2);
		TextView tvcol3 = (TextView) convertView.findViewById(R.id.tvcol3);
		TextView tvcol4 = (TextView) convertView.findViewById(R.id.tvcol4);

		String area_name = json.optString("area_name", "");
		String city_name = json.optString("city_name", "");
		// 如果是乡镇统计，调换一下
		if ("town".equals(mSelectStatistics)) {
			// In town mode, the record's "name" fills the area slot and its "area_name" fills the
			// city slot. Missing keys give empty strings.
			area_name = json.optString("name");
			city_name = json.optString("area_name");
		}

		// The rank is 1-based within each group.
		tvcol1.setText(String.valueOf(childPosition + 1));

		tvcol2.setText(json.optString("station_name", ""));
		// The pattern "#0.0" gives one decimal, so "7.06" shows as "7.1".
		tvcol3.setText(NumberUtil.format(json.optString("val", ""), "#0.0"));
		tvcol4.setText(OtherData.getArea(city_name, area_name));

		// The tag is a new object rather than the raw record. "_id" comes from "station_id",
		// "name" from "station_name", and "address" is copied; missing fields become empty
		// strings.
		JSONObject station_info = new JSONObject();
		try {
			station_info.put("_id", json.optString("station_id", ""));
			station_info.put("name", json.optString("station_name", ""));
			station_info.put("address", json.optString("address", ""));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// MagnitudeFragment.onChildClick reads this tag for the detail screen.
		convertView.setTag(R.id.item_value, station_info);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets child taps reach the OnChildClickListener.
		return true;
	}

	public String getSelectStatistics() {
		return mSelectStatistics;
	}

	/**
	 * Must be set before rows are drawn. MagnitudeFragment calls it before setAdapter.
	 */
	public void setSelectStatistics(String mSelectStatistics) {
		this.mSelectStatistics = mSelectStatistics;
	}

}
