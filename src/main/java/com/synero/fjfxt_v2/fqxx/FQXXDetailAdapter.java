/*
 * Feeds the detail list from the readings array, newest first. Each row shows a reading's time, to
 * the minute, and its wind speed.
 */
package com.synero.fjfxt_v2.fqxx;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.config.DateConfig;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.TimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class FQXXDetailAdapter extends BaseAdapter {
	
	private Context mContext;
	private JSONArray mData;
	private LayoutInflater mLayoutInflater;
	
	public FQXXDetailAdapter(Context context,JSONArray data){
		mContext = context;
		mData = data;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// JsonUtil.getLength gives the size, which getItem also uses to reverse the order.
		return JsonUtil.getLength(mData);
	}

	// 倒序取数据，最新的排在最前
	@Override
	public JSONObject getItem(int position) {
		// Position 0 maps to the last array element. Example: with 5 readings, position 0 reads
		// index 4 and position 4 reads index 0.
		return mData.optJSONObject(getCount()-position-1);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row is reused; a new row is inflated only when none is offered.
		convertView = convertView == null ? mLayoutInflater.inflate(R.layout.fqxx_detail_item,parent,false) : convertView;
		JSONObject object = getItem(position);
		
		TextView col1 = (TextView) convertView.findViewById(R.id.tvcol1);
		TextView col2 = (TextView) convertView.findViewById(R.id.tvcol2);
		
		String time = object.optString("time","");
		time = DateConfig.repalceTime(time);
		// The time is normalised by DateConfig.repalceTime, then reformatted without the seconds.
		time = TimeUtils.changeDateFormat(time,"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd HH:mm");
		
		// A missing speed defaults to -99 and shows as an empty cell; the activity's chart uses
		// Double.MAX_VALUE for the same case.
		double avg = object.optDouble("wind_speed", -99);
		
		col1.setText(time);
		col2.setText(avg == -99 ? "" : avg+"");
		
		return convertView;
	}

	
	
}
