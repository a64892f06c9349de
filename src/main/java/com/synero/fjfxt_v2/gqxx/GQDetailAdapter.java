/*
 * Turns a response object into label/value rows for a ListView. dealData keeps only the first
 * element of "data", drops its empty or null fields, and labels each remaining field with the
 * schema's entry under the same key. getView then shows those rows with alternating backgrounds.
 */
package com.synero.fjfxt_v2.gqxx;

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

public class GQDetailAdapter extends BaseAdapter {
	private JSONArray mDataArray;
	private Context mContext;

	public GQDetailAdapter(Context context, JSONObject mData) {
		mContext = context;
		mDataArray = dealData(mData);
	}

	/**
	 * Returns an empty array when the schema or the first data row is missing. Example: schema
	 * {"Z":"Level"} and data [{"Z":"12.3","Q":null}] give one row {KEY:"Level",VALUE:"12.3"}; rows
	 * follow the data row's key iteration order, and a key absent from the schema gets an empty
	 * label.
	 */
	private JSONArray dealData(JSONObject mData) {
		JSONObject schema = (mData == null ? null : mData.optJSONObject("schema"));
		JSONArray mDataArray = (mData == null ? null : mData.optJSONArray("data"));
		JSONObject norData = mDataArray == null ? null : mDataArray.optJSONObject(0);
		if (schema == null || norData == null) {
			return new JSONArray();
		}
		Iterator<?> it = norData.keys();
		JSONArray valueArray = new JSONArray();
		while (it.hasNext()) {
			String keyStr = it.next().toString();
			Object value = norData.opt(keyStr);
			// JSON null is held as JSONObject.NULL, whose text is "null", so this test drops both
			// JSON nulls and literal "null" strings.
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
		// The background is set on every call because a recycled view keeps its old color; even
		// positions are white.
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
