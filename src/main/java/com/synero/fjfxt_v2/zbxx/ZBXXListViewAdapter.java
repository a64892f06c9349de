/*
 * Lists one cell per key in the zbxx_key string array, showing that key's value from a JSON object
 * as text, or "-" when the value is absent or JSON null.
 */
package com.synero.fjfxt_v2.zbxx;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;

import org.json.JSONObject;

public class ZBXXListViewAdapter extends BaseAdapter {

	private Context mContext;
	private JSONObject mDataObj;


	public ZBXXListViewAdapter(Context context, JSONObject dataObj) {
		super();
		this.mContext = context;
		this.mDataObj = dataObj;

	}



	private String[] getKey() {
		return mContext.getResources().getStringArray(R.array.zbxx_key);
	}

	@Override
	public int getCount() {
		String[] keys = getKey();
		return keys.length;
	}

	@Override
	public Object getItem(int position) {
		String[] keys = getKey();
		String key = keys[position];
		// isNull is true both for a missing key and for an explicit JSON null, so either case
		// returns null and getView shows "-".
		return mDataObj.isNull(key) ? null : mDataObj.opt(key);

	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tvValue;
		// Reuses a recycled row when given one and only inflates a new row otherwise.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.zbxx_table_title_item, null);
		}
		tvValue = (TextView) convertView
				.findViewById(R.id.tvValue);
		Object valueObj = getItem(position);
		String deal = "-";
		if (valueObj!=null){
			deal = valueObj.toString();
		}
		tvValue.setText(deal);
		return convertView;
	}


}
