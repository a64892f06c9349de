/*
 * Adapts a JSONArray of records to list rows showing a formatted time and a title, and stores each
 * row's JSONObject as its view tag. The array is held by reference, so rows appended to it
 * elsewhere appear after notifyDataSetChanged.
 */
package com.synero.fjfxt_v2.fxkh;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseApplication;
import com.synero.fjfxt_v2.common.config.DateConfig;

import net.synero.common.androidutils.TimeUtils;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class FXKHAdpter extends BaseAdapter {

	private JSONArray mData;
	private LayoutInflater mLayoutInflater = LayoutInflater
			.from(BaseApplication.getApplication());
	
	
	public FXKHAdpter(JSONArray data) {
		super();
		this.mData = data;
	}

	@Override
	public int getCount() {
		// A null array gives an empty list.
		return (mData == null) ? 0 : mData.length();
	}

	@Override
	public JSONObject getItem(int position) {
		return mData.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled; a new view is inflated only when no convertView is supplied.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.fxkh_item, parent, false);
		}
		JSONObject data = getItem(position);
		TextView tvTime = (TextView) convertView.findViewById(R.id.tvTime);
		TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
		
		// 格式化时间
		String time = DateConfig.repalceTime(ObjectUtils.toString(data.optString("create_time")));
		// After repalceTime the text must match yyyy-MM-dd HH:mm:ss; it is shown as month, day and
		// hour.
		time = TimeUtils.changeDateFormat(time, "yyyy-MM-dd HH:mm:ss", "MM月dd日HH时");
		// 标题
		String areaName = ObjectUtils.toString(data.optString("area_name"));
		String title = ObjectUtils.toString(data.optString("title"));
		// A blank title falls back to news_title. A non-blank area_name is then prefixed in
		// brackets, so area X with title Y shows [X]Y.
		if (!StringUtils.isNotBlank(title)) {
			title = ObjectUtils.toString(data.optString("news_title"));
		}
		if (StringUtils.isNotBlank(areaName)) {
			title = String.format("[%s]%s", areaName,title);	
		}
		// 对页面上的元素进行赋值
		tvTime.setText(time);
		tvTitle.setText(title);
		
		// FXKHActivity.onItemClick reads this tag, so it must stay the row's JSONObject.
		convertView.setTag(data);
		
		return convertView;
	}

}
