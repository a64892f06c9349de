/*
 * Adapts a JSONArray of typhoon entries into list rows, each a CheckedTextView showing the name
 * and number. The number is stored in the row's tag, and a null array gives an empty list.
 */
package com.synero.fjfxt_v2.tflj;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.synero.fjfxt_v2.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class TFListAdapter extends BaseAdapter
{
	private JSONArray mTflist;
	private Context mContext;

	public TFListAdapter(Context context, JSONArray list)
	{
		mTflist = list;
		mContext = context;
	}

	@Override
	public int getCount()
	{
		return mTflist == null ? 0 : mTflist.length();
	}

	@Override
	public JSONObject getItem(int position)
	{
		// Not guarded against a null array, though getCount already reports 0 rows in that case.
		return mTflist.optJSONObject(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.tflj_list_item, null);
		}
		JSONObject item = getItem(position);
		// Falls back to "ename" and then to empty text. The number is appended with no separator.
		String name = item.optString("name", item.optString("ename", ""));
		String tfbh = item.optString("tfbh", "");
		CheckedTextView view = (CheckedTextView) convertView;
		view.setText(String.format("%s%s", name, tfbh));
		// The row carries its typhoon number in the tag.
		convertView.setTag(tfbh);
		return view;
	}
}
