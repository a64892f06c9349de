/*
 * Turns a roster response into grid cells, one per element of its data array, each a vertical
 * column for one day. getView fills ten rows per column: the weekday label from the position, the
 * day of month from time, then leader, three day-shift, three night-shift and driver names. Every
 * name row is tagged with that person's id and shares clickListner. That listener forwards the tag
 * and the shown text to the onGridViewItemClickListener given at construction.
 */
package com.synero.fjfxt_v2.zbxx;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;

import net.synero.common.androidutils.StringUtils;
import net.synero.common.androidutils.TimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 接口数据适配器
 */
@SuppressWarnings("deprecation")
public class ZBXXGridViewAdapter extends BaseAdapter {

	/**
	 * Labels are chosen by position, Monday first, so the data array is expected to list the seven
	 * days in date order.
	 */
	private String[] week = { "一", "二", "三", "四", "五", "六", "日" };

	private JSONArray mArray;// 接口数据的JSONArray
	private Context mContext;
	private onGridViewItemClickListener girdViewItemClickListener;

	// 点击事件监听器
	private View.OnClickListener clickListner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String tag = v.getTag().toString();
			String name = ((TextView) v).getText().toString();
			girdViewItemClickListener.onViewItemClickListener(tag, name);
		}
	};

	/**
	 * 数据适配器构造方法
	 * 
	 * @param context
	 *            上下文
	 * @param json
	 *            接口数据
	 * @param listener
	 *            表格点击监听器
	 */
	public ZBXXGridViewAdapter(Context context, JSONObject json,
			onGridViewItemClickListener listener) {
		mContext = context;
		// A response without a data array leaves mArray null, and getCount then reports zero
		// cells, so getItem is never called.
		mArray = json.optJSONArray("data");
		girdViewItemClickListener = listener;
	}

	@Override
	public int getCount() {
		return mArray != null ? mArray.length() : 0;
	}

	@Override
	public JSONObject getItem(int position) {
		return mArray.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 处理日期
	private String dealData(String time){
		// The server time has a "T" between date and clock; replacing it lets the pattern
		// yyyy-MM-dd HH:mm:ss parse it, and only the two-digit day is kept, e.g. the fifth becomes
		// "05".
		time = time.replace("T", " ");
		return TimeUtils.changeDateFormat(time, "yyyy-MM-dd HH:mm:ss", "dd");
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;
		// 装入缓存控件
		if (convertView == null) {
			holder = new ViewHolder();
			view = View.inflate(mContext, R.layout.zbxx_gridview_item, null);
			holder.tvWeek = (TextView) view.findViewById(R.id.zbxx_table_row1);
			holder.tvTime = (TextView) view.findViewById(R.id.zbxx_table_row2);
			holder.tvLeader = (TextView) view.findViewById(R.id.zbxx_table_row3);
			holder.tvDayFirst = (TextView) view.findViewById(R.id.zbxx_table_row4);
			holder.tvDaySecond = (TextView) view.findViewById(R.id.zbxx_table_row5);
			holder.tvDayThird = (TextView) view.findViewById(R.id.zbxx_table_row6);
			holder.tvNightFirst = (TextView) view.findViewById(R.id.zbxx_table_row7);
			holder.tvNightSecond = (TextView) view.findViewById(R.id.zbxx_table_row8);
			holder.tvNightThird = (TextView) view.findViewById(R.id.zbxx_table_row9);
			holder.tvDriver = (TextView) view.findViewById(R.id.zbxx_table_row10);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		JSONObject item = getItem(position);
		
		String time = dealData(item.optString("time"));
		String dayFirst = item.optString("day_duty_first");
		String daySecond = item.optString("day_duty_second");
		String dayThrid = item.optString("day_duty_third");
		String nightFirst = item.optString("night_duty_first");
		String nightSecond = item.optString("night_duty_second");
		String nightThird = item.optString("night_duty_third");
		String leaderName = item.optString("leader_name");
		String driverName = item.optString("driver_name");

		// 设置数值
		holder.tvWeek.setText(week[position]);
		// Missing values and JSON nulls, which optString reports as the text "null", display as
		// "-", which the activity treats as an empty cell.
		holder.tvTime.setText(isNull(time)?"-":time);
		holder.tvLeader.setText(isNull(leaderName)?"-":leaderName);
		holder.tvDayFirst.setText(isNull(dayFirst)?"-":dayFirst);
		holder.tvDaySecond.setText(isNull(daySecond)?"-":daySecond);
		holder.tvDayThird.setText(isNull(dayThrid)?"-":dayThrid);
		holder.tvNightFirst.setText(isNull(nightFirst)?"-":nightFirst);
		holder.tvNightSecond.setText(isNull(nightSecond)?"-":nightSecond);
		holder.tvNightThird.setText(isNull(nightThird)?"-":nightThird);
		holder.tvDriver.setText(isNull(driverName)?"-":driverName);
		// Ids default to "-" when absent; a JSON null id comes through as "null", which the
		// activity also ignores.
		holder.tvLeader.setTag(item.optString("leader_id","-"));
		holder.tvDayFirst.setTag(item.optString("day_duty_first_id","-"));
		holder.tvDaySecond.setTag(item.optString("day_duty_second_id","-"));
		holder.tvDayThird.setTag(item.optString("day_duty_third_id","-"));
		holder.tvNightFirst.setTag(item.optString("night_duty_first_id","-"));
		holder.tvNightSecond.setTag(item.optString("night_duty_second_id","-"));
		holder.tvNightThird.setTag(item.optString("night_duty_third_id","-"));
		holder.tvDriver.setTag(item.optString("driver_id","-"));
		holder.tvDayFirst.setOnClickListener(clickListner);
		holder.tvLeader.setOnClickListener(clickListner);
		holder.tvDayFirst.setOnClickListener(clickListner);
		holder.tvDaySecond.setOnClickListener(clickListner);
		holder.tvDayThird.setOnClickListener(clickListner);
		holder.tvNightFirst.setOnClickListener(clickListner);
		holder.tvNightSecond.setOnClickListener(clickListner);
		holder.tvNightThird.setOnClickListener(clickListner);
		holder.tvDriver.setOnClickListener(clickListner);
		
		return view;
	}
	
	/**
	 * 判断是否为空
	 */
	private boolean isNull(String str) {
		// Case-insensitive, so "NULL" and "Null" count as empty too.
		return StringUtils.isEmpty(str) || "null".equalsIgnoreCase(str);
	}

	private class ViewHolder {
		TextView tvWeek;
		TextView tvTime;
		TextView tvLeader;
		TextView tvDayFirst;
		TextView tvDaySecond;
		TextView tvDayThird;
		TextView tvNightFirst;
		TextView tvNightSecond;
		TextView tvNightThird;
		TextView tvDriver;
	}

	// 点击响应
	public interface onGridViewItemClickListener {
		/**
		 * tag is the person id set on the cell, and name is its displayed text.
		 */
		void onViewItemClickListener(String tag, String name);
	}
}
