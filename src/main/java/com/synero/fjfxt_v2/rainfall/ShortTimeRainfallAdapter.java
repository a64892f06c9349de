/*
 * Feeds an expandable list of rainfall warning rows grouped by a string key, each key mapped to a
 * JSONArray of row objects. The constructor copies and sorts the keys once, and every group and
 * child lookup turns a position into a key through that list before reading mData. Group headers
 * format the key with one of two warning strings. Child rows fill five columns from the row JSON
 * and store the row on the view tag so a click handler can fetch it.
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
import com.synero.fjfxt_v2.common.config.DateConfig;
import com.synero.util.NumberFormatUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

import net.synero.common.androidutils.TimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 短历时雨量查询Adapter
 * 
 */
public class ShortTimeRainfallAdapter extends BaseExpandableListAdapter {
	/**
	 * Map<预警时长,List<预警数据>>
	 */
	private HashMap<String, JSONArray> mData;
	/**
	 * 上下文
	 */
	private Context mContext = BaseApplication.getApplication();
	/**
	 * Sorted copy of the map's keys, taken in the constructor; group position i is the i-th key
	 * here, and every child lookup goes through it to reach mData. Sorting is by string, so keys
	 * "1", "12", "3" come out in that order.
	 */
	private ArrayList<String> mKeySet;

	/**
	 * 每项的高度
	 */
	private AbsListView.LayoutParams abs_groups, abs_son;

	public ShortTimeRainfallAdapter(HashMap<String, JSONArray> mData) {
		super();
		this.mData = mData;
		Set<String> set = this.mData.keySet();
		// Copying into a list gives indexable positions, and sorting fixes an order that HashMap
		// iteration does not guarantee.
		this.mKeySet = new ArrayList<>(set);
		Collections.sort(mKeySet);

		// Groups and children both get the fixed height R.dimen.group_height, applied only when a
		// view is freshly inflated.
		abs_groups = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				(int) mContext.getResources()
						.getDimension(R.dimen.group_height));
		abs_son = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				(int) mContext.getResources()
						.getDimension(R.dimen.group_height));

	}

	@Override
	public int getGroupCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		JSONArray array = mData.get(getGroup(groupPosition));
		return array == null ? 0 : array.length();
	}

	@Override
	public String getGroup(int groupPosition) {
		return mKeySet.get(groupPosition);
	}

	@Override
	public JSONObject getChild(int groupPosition, int childPosition) {
		return mData.get(getGroup(groupPosition)).optJSONObject(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are a constant 0 and hasStableIds returns false, so the list cannot use ids to track
		// rows.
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
		if (null == convertView) {
			convertView = View.inflate(mContext, R.layout.sqfw_zhaojin_group_item,
					null);
			convertView.setLayoutParams(abs_groups);
		}
		String hour = getGroup(groupPosition);
		TextView tvGroup = (TextView) convertView.findViewById(R.id.tvGroup);
		// Key "1" selects the dls_warn50 format string and any other key selects dls_warn100; both
		// are filled with the key itself.
		if (hour.equals("1")){
			tvGroup.setText(
					String.format(mContext.getResources().getString(R.string.dls_warn50), hour));
		}else tvGroup.setText(
				String.format(mContext.getResources().getString(R.string.dls_warn100), hour));

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = View.inflate(mContext, R.layout.yqfw_dlsjy_list_item,
					null);
			convertView.setLayoutParams(abs_son);
		}
		JSONObject sonJson = getChild(groupPosition, childPosition);

		// Both timestamps pass through DateConfig.repalceTime and must then fit "yyyy-MM-dd
		// HH:mm:ss". The start keeps just the hour and the end gets a 时 suffix, so 08:00:00 to
		// 11:00:00 yields "08" and "11时" for the yqfw_jzyl_time string.
		String begin_time = DateConfig.repalceTime(sonJson.optString("begin_time", ""));
		String end_time = DateConfig.repalceTime(sonJson.optString("end_time", ""));
		String b_time = TimeUtils.changeDateFormat(begin_time,
				"yyyy-MM-dd HH:mm:ss", "HH");
		String e_time = TimeUtils.changeDateFormat(end_time,
				"yyyy-MM-dd HH:mm:ss", "HH时");
		String area_name = sonJson.optString("area_name", ""); // 地名
		String city_name = sonJson.optString("city_name", "");

		TextView tv_col1 = (TextView) convertView.findViewById(R.id.tvcol1);
		TextView tv_col2 = (TextView) convertView.findViewById(R.id.tvcol2);
		TextView tv_col3 = (TextView) convertView.findViewById(R.id.tvcol3);
		TextView tv_col4 = (TextView) convertView.findViewById(R.id.tvcol4);
		TextView tvcol5 = (TextView) convertView.findViewById(R.id.tvcol5);
		// Rank is 1-based within its group, so childPosition 0 shows "1". Every column is set on
		// each bind because a recycled view still holds the previous row's text; a missing sum_val
		// is formatted as 0.
		tv_col1.setText(String.valueOf(childPosition + 1));
		tv_col2.setText(OtherData.getArea(city_name, area_name));
		tv_col3.setText(sonJson.optString("name", ""));
		tv_col4.setText(NumberFormatUtil.format(sonJson.optDouble("sum_val", 0)));

		tvcol5.setText(mContext.getString(R.string.yqfw_jzyl_time, b_time, e_time));

		// 绑定站点数据，供点击时使用
		convertView.setTag(R.id.item_value, sonJson);

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
