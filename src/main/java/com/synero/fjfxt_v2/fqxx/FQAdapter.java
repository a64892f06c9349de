/*
 * Shows station records from a JSON array in a ListView, one six-column row per object. Each row
 * holds a 1-based row number, an area label built by OtherData from the city and area names, the
 * station name, wind speed, wind power, and a direction text that FQItem.getWindDir derives from
 * the raw wind_dir value. Rows are recycled through a ViewHolder kept as the view's tag. Each row
 * also carries its source JSONObject under R.id.item_value so a click handler can read it back.
 */
package com.synero.fjfxt_v2.fqxx;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.OtherData;
import com.synero.fjfxt_v2.common.base.BaseApplication;
import com.synero.fjfxt_v2.common.entity.FQItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class FQAdapter extends BaseAdapter {
	private Context mContext = BaseApplication.getApplication();
	private JSONArray mData;
	private LayoutInflater mLayoutInflater;
	private AbsListView.LayoutParams abs_son;

	public FQAdapter(JSONArray data) {
		mData = data;
		mLayoutInflater = LayoutInflater.from(mContext);
		abs_son = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public int getCount() {
		// A null array is shown as an empty list rather than failing.
		return mData == null ? 0 : mData.length();
	}

	@Override
	public JSONObject getItem(int position) {
		return mData.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Only new rows are inflated and have their six text views looked up; recycled rows reuse
		// the holder from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.fqxx_list_item, parent, false);

			viewHolder.col1 = (TextView) convertView
					.findViewById(R.id.tvcol1);
			viewHolder.col2 = (TextView) convertView
					.findViewById(R.id.tvcol2);
			viewHolder.col3 = (TextView) convertView
					.findViewById(R.id.tvcol3);
			viewHolder.col4 = (TextView) convertView
					.findViewById(R.id.tvcol4);
			viewHolder.col5 = (TextView) convertView
					.findViewById(R.id.tvcol5);
			viewHolder.col6 = (TextView) convertView
					.findViewById(R.id.tvcol6);
			// The row wraps its cells (at least group_height, the layout's minimum height). It is set
			// once at inflation, and recycled rows keep it.
			convertView.setLayoutParams(abs_son);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		JSONObject item = getItem(position);

		// Missing fields fall back to empty text or zero. For example, a row without wind_speed
		// shows "0.0" and one without wind_power shows "0".
		String areaName = item.optString("area_name", "");
		String cityname = item.optString("city_name", "");
		String area = OtherData.getArea(cityname, areaName);
		String station_name = item.optString("name", "");
		String wind_dir = item.optString("wind_dir", "");
		String text_wind_dir = FQItem.getWindDir(wind_dir);
		int wind_power = item.optInt("wind_power", 0);
		double wind_speed = item.optDouble("wind_speed", 0);

		// Position is 0-based, so the first row shows 1.
		viewHolder.col1.setText(String.valueOf(position + 1));
		viewHolder.col2.setText(area);
		viewHolder.col3.setText(station_name);
		viewHolder.col4.setText(String.valueOf(wind_speed));
		viewHolder.col5.setText(String.valueOf(wind_power));
		viewHolder.col6.setText(String.valueOf(text_wind_dir));
		// Written on every bind, not only at inflation, so a recycled row carries the object it
		// now shows. FQFragment.onItemClick reads it from here.
		convertView.setTag(R.id.item_value, item);
		return convertView;
	}

	public class ViewHolder {
		private TextView col1;
		private TextView col2;
		private TextView col3;
		private TextView col4;
		private TextView col5;
		private TextView col6;
	}

}
