/*
 * Binds a JSON array of disaster records to list rows showing title, description and formatted
 * creation time. Recycled rows reuse a view holder, and each row's record is attached to its view
 * so that a click handler can read it back.
 */
package com.synero.fjfxt_v2.province.disaster;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.config.DateConfig;

import org.json.JSONArray;
import org.json.JSONObject;

public class DisasterRecordAdapter extends BaseAdapter{

	private Context mContext;
	private LayoutInflater mLayoutInfalter;
	private JSONArray recordArray;
	
	public DisasterRecordAdapter(Context context,JSONArray jrlist){
		mContext = context;
		mLayoutInfalter = LayoutInflater.from(mContext);
		recordArray = jrlist;
	}
	
	@Override
	public int getCount() {
		// A null array counts as empty, so the list shows no rows rather than failing.
		return (recordArray == null) ? 0 : recordArray.length();
	}

	@Override
	public Object getItem(int position) {
		return (recordArray == null) ? null : recordArray.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = null;
		ViewHolder holder;
		// A new row is inflated and its three text views are looked up once and cached in the
		// holder. Recycled rows get that holder back from the view's plain tag.
		if (convertView == null) {
			holder = new ViewHolder();
			view = mLayoutInfalter.inflate(R.layout.danger_list_item_layout,
					parent, false);
			holder.tvTitle = (TextView) view
					.findViewById(R.id.tvTitle);		
			holder.tvContent = (TextView) view.findViewById(R.id.tvContent);
			holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		JSONObject jsonObject = (JSONObject) getItem(position);
		
		holder.tvTitle.setText(optString(jsonObject,"title"));
		holder.tvContent.setText(optString(jsonObject,"descriptions"));
		holder.tvTime.setText(DateConfig.repalceTime(jsonObject.optString("createtime")));

		// The record goes under a separate keyed tag so that it does not overwrite the holder in
		// the plain tag. The list activity's item click reads it from here.
		view.setTag(R.id.danger_item_value, jsonObject);

		return view;
	}
	
	// JSON null values come back as the text "null"; show them as empty
	private String optString(JSONObject jsonObject, String key) {
		String result = jsonObject.optString(key);
		return result.equals("null") ? "" : result;
	}
	
	private class ViewHolder {
		private TextView tvTitle;
		private TextView tvContent;
		private TextView tvTime;
	}
}
