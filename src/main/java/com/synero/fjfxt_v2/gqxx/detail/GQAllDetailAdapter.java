/*
 * Builds label/value rows for a ListView from one flat record and a schema that maps each field
 * key to its label. It works the same way as GQDetailAdapter but takes the record itself rather
 * than the first element of a "data" array.
 */
package com.synero.fjfxt_v2.gqxx.detail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;

import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GQAllDetailAdapter extends BaseAdapter {
	private JSONArray mDataArray;
	private Context mContext;

	public GQAllDetailAdapter(Context context, JSONObject schema, JSONObject data) {
		mContext = context;
		mDataArray = dealData(schema, data);
	}

	/**
	 * Either object being null yields no rows. Example: schema {"Z":"Level"} and data
	 * {"Z":"12.3","Q":""} give one row {KEY:"Level",VALUE:"12.3"}; a field the schema lacks is
	 * kept with an empty label.
	 */
	private JSONArray dealData(JSONObject schema, JSONObject data) {
		if (schema == null || data == null) {
			return new JSONArray();
		}
		Iterator<?> it = data.keys();
		JSONArray valueArray = new JSONArray();
		while (it.hasNext()) {
			String keyStr = it.next().toString();
			Object value = data.opt(keyStr);
			// Fields whose text is empty or "null" are dropped; JSONObject.NULL prints as "null",
			// so JSON nulls are dropped here too.
			if (StringUtils.isEmpty(value.toString()) || value.toString().equals("null")) {
				continue;
			} else {
				JSONObject json = new JSONObject();
				try {
					json.put("KEY", schema.optString(keyStr));
					json.put("VALUE", value);
					valueArray.put(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return valueArray;
	}

	@Override
	public int getCount() {
		return mDataArray == null ? 0 : mDataArray.length();
	}

	@Override
	public Object getItem(int position) {
		return mDataArray.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = View.inflate(mContext, R.layout.gqxx_detail_listview_item_layout, null);
		}
		// Even positions are white and odd ones use gqxx_item_color; the color is reset on each
		// call because a recycled view may still carry the other one.
		if (position % 2 == 0) {
			view.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		} else {
			view.setBackgroundColor(mContext.getResources().getColor(R.color.gqxx_item_color));
		}
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		TextView tvValue = (TextView) view.findViewById(R.id.tvValue);
		JSONObject itemJson = mDataArray.optJSONObject(position);
		tvTitle.setText(itemJson.optString("KEY"));
		tvValue.setText(itemJson.optString("VALUE"));
		return view;
	}

}
