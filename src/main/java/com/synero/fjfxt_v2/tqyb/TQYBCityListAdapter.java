/*
 * Renders each weather row with its forecast time, city name and temperature, and recycles row
 * views through a ViewHolder kept in the view's tag. It holds the caller's list by reference, so
 * changes the city list screen makes appear after notifyDataSetChanged.
 */
package com.synero.fjfxt_v2.tqyb;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;

import java.util.ArrayList;

public class TQYBCityListAdapter extends BaseAdapter {

	private Context mContext;// 上下文
	private ArrayList<TQModel> mList;// 列表数据

	public TQYBCityListAdapter(Context mContext, ArrayList<TQModel> mList) {
		super();
		this.mContext = mContext;
		this.mList = mList;
	}

	@Override
	public int getCount() {

		// A null list counts as empty.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a freshly inflated row looks up its three text views; a recycled row takes them
		// from its tag.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.tqyb_citylist_item_layout, null);
			holder = new ViewHolder();
			// 日期
			holder.tvDate = (TextView) convertView
					.findViewById(R.id.tqybDate);
			// 城市名称
			holder.tvCityName = (TextView) convertView
					.findViewById(R.id.tqybCityName);
			// 温度
			holder.tvTemp = (TextView) convertView
					.findViewById(R.id.tqybTemp);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TQModel bean = (TQModel) getItem(position);
		holder.tvDate.setText(bean.forecast_time);
		holder.tvCityName.setText(bean.city);
		holder.tvTemp.setText(bean.temp);
		return convertView;
	}

	static class ViewHolder {
		TextView tvDate;
		TextView tvCityName;
		TextView tvTemp;

	}
}
