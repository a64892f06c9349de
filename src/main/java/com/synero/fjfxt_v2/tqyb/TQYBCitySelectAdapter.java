/*
 * Builds the two-level data for the city picker and tracks the selected area codes. parseData
 * turns the flat city array into groups, one per city-level code, each holding its cities in an
 * "item" array. Each group has a single child row that shows those cities in a grid through
 * TQYBCitySelectExpandChildAdapter. Tapping a grid cell flips the "isselected" flag in the shared
 * JSON object and adds or removes its code in arrayList, which getSelectData hands to the
 * selection screen.
 */
package com.synero.fjfxt_v2.tqyb;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.LogUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TQYBCitySelectAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private JSONArray mArray;
	/**
	 * parseData fills this with every entry already flagged "isselected", including entries
	 * outside any group; grid taps then change it.
	 */
	private ArrayList<String> arrayList = new ArrayList<>();

	public TQYBCitySelectAdapter(Context mContext, JSONArray mArray) {
		super();
		this.mContext = mContext;

		this.mArray = parseData(mArray);
	}

	private JSONArray parseData(JSONArray jsons) {
		JSONArray nJsons = new JSONArray();
		Map<String, JSONObject> map = new HashMap<>();
		if (jsons == null || jsons.length() == 0) {
			return nJsons;
		}
		int size = jsons.length();

		// 以市级areacode（末两位为00且末四位不为0000）作为分组
		for (int i = 0; i < size; i++) {
			JSONObject jsonObject = jsons.optJSONObject(i);
			String areaCode = jsonObject.optString("areacode");

			// For example, 350100 starts a group keyed "3501", while 350000 (ends in 0000) and
			// 350102 (does not end in 00) do not. A later group with the same first four
			// characters replaces the earlier one in map, which leaves the earlier group without
			// items.
			if (StringUtils.substring(areaCode, -4).equals("0000")
					|| !StringUtils.substring(areaCode, -2).equals("00"))
				continue;
			try {
				jsonObject.put("item", new JSONArray());
				map.put(StringUtils.substring(areaCode, 0, 4), jsonObject);
				nJsons.put(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (JsonUtil.getLength(jsons) == 0) {
			return nJsons;
		}
		int len = jsons.length();

		// 按areacode前四位把城市归入对应分组
		for (int i = 0; i < len; i++) {
			JSONObject jsonObject = jsons.optJSONObject(i);
			String areaCode = jsonObject.optString("areacode");
			// The group entry matches its own key, so 350100 appears in its group's item list next
			// to 350102, in input order. Entries whose prefix has no group, such as 350000, are
			// not shown.
			JSONObject group = map.get(StringUtils.substring(areaCode, 0, 4));

			if (group != null) {
				JSONArray jsArray = group.optJSONArray("item");

				jsArray.put(jsonObject);
			}

			if (jsonObject.optBoolean("isselected")) {
				arrayList.add(jsonObject.optString("areacode"));
			}
		}

		return nJsons;
	}

	@Override
	public int getGroupCount() {
		return mArray == null ? 0 : mArray.length();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group has one child, the grid of all its cities, or none if it has no item array.
		return getGroup(groupPosition).optJSONArray("item") == null ? 0 : 1;
	}

	@Override
	public JSONObject getGroup(int groupPosition) {
		return mArray.optJSONObject(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getGroup(groupPosition).optJSONArray("item").optJSONObject(
				childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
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
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.tqyb_expandablelistview_group_layout, null);
		}
		// 显示城市名称
		TextView tvChildItem = (TextView) convertView
				.findViewById(R.id.tvCityName);
		tvChildItem.setText(getGroup(groupPosition).optString("stnm"));

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.tqyb_city_select_childitem_layout, null);
		}
		GridView gridView = (GridView) convertView
				.findViewById(R.id.exGridView);
		JSONArray jsonArray = getGroup(groupPosition).optJSONArray("item");
		// A new grid adapter is made on each bind. It reads the same JSON objects as mArray, so
		// flags set by taps persist when the row is redrawn.
		final TQYBCitySelectExpandChildAdapter childAdapter = new TQYBCitySelectExpandChildAdapter(
				mContext, jsonArray);
		gridView.setAdapter(childAdapter);

		// 设置gridview每个item的点击事件
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				// The tapped cell's JSON object comes from the tag set by the grid adapter's
				// getView.
				JSONObject obj = (JSONObject) view
						.getTag();
				String stcd = obj.optString("areacode");
				boolean isselected = obj.optBoolean("isselected");

				if (isselected) {
					isselected = false;
					// Removes one occurrence of the code and logs whether it was found.
					LogUtils.d("remove", "" + arrayList.remove(stcd));
				} else {
					isselected = true;
					arrayList.add(stcd);
				}
				try {
					obj.put("isselected", isselected);
				} catch (JSONException e) {

					e.printStackTrace();
				}
				childAdapter.notifyDataSetChanged();
			}

		});

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	public ArrayList<String> getSelectData() {
		// Returns the live list, not a copy.
		return arrayList;
	}
}
