/*
 * Draws the cities of one group as grid cells, showing each entry's name with a selected or
 * unselected background and text colour taken from its "isselected" flag. Each cell's view is
 * tagged with its JSON object, so the click listener in TQYBCitySelectAdapter can flip that flag
 * and refresh this adapter.
 */
package com.synero.fjfxt_v2.tqyb;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * GridView的适配器
 *
 */
public class TQYBCitySelectExpandChildAdapter extends BaseAdapter {

	private Context mContext;
	private JSONArray mArray;

	public TQYBCitySelectExpandChildAdapter(Context mContext, JSONArray mArray) {
		super();
		this.mContext = mContext;
		this.mArray = mArray;
	}

	@Override
	public int getCount() {
		return mArray == null ? 0 : mArray.length();
	}

	@Override
	public Object getItem(int position) {
		// getView casts each entry returned here to JSONObject.
		return mArray.opt(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View
					.inflate(mContext,
							R.layout.tqyb_selectcity_expandchild_gridview_item_layout,
							null);
		}

		JSONObject jsonObject = (JSONObject) getItem(position);
		// 设置单个城市名称

		TextView tvCityName = (TextView) convertView
				.findViewById(R.id.tvCityName);

		tvCityName.setText(jsonObject.optString("stnm"));

		// An entry without the flag draws as unselected.
		if (jsonObject.optBoolean("isselected", false)) {
			tvCityName.setBackgroundResource(R.drawable.btn_city_item_select);
			tvCityName.setTextColor(mContext.getResources().getColor(
					R.color.tqyb_city_border));
		} else {
			tvCityName.setBackgroundResource(R.drawable.btn_city_item);
			tvCityName.setTextColor(mContext.getResources().getColor(
					R.color.tqyb_city_unselect));
		}
		// The tag is set on every bind, including recycled views, so a click reads the entry
		// currently shown.
		convertView.setTag(jsonObject);
		return convertView;
	}
}
