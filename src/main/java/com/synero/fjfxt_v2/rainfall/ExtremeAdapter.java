/*
 * Turns a JSON array of hourly groups into a two-level expandable list of extreme-rainfall
 * stations. Each group object supplies "extrema_hour" and a "data" array of station records. The
 * group row shows the hour and its child count. Each child row shows a 1-based rank, name, value,
 * time span and area. Both row types share layout params built once in the constructor, and each
 * child view is tagged with its raw JSON so a click listener can read it back.
 */
package com.synero.fjfxt_v2.rainfall;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.OtherData;
import com.synero.fjfxt_v2.common.base.BaseApplication;
import com.synero.fjfxt_v2.common.config.DateConfig;

import net.synero.common.androidutils.NumberUtil;
import net.synero.common.androidutils.TimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExtremeAdapter extends BaseExpandableListAdapter {
	/**
	 * Application context is used for inflation, strings and dimensions, so the adapter can be
	 * built without an Activity.
	 */
	private Context mContext=BaseApplication.getApplication();
	/**
	 * A null array reports zero groups through getGroupCount, so the list never asks for a group.
	 */
	private JSONArray mData;
	/**
	 * Built once and reused by every inflated row. Both params read the same group_height
	 * dimension, so group and child rows have equal height.
	 */
	private AbsListView.LayoutParams abs_groups;
	private AbsListView.LayoutParams abs_son;

	public ExtremeAdapter(JSONArray data) {
		mData=data;
		// getDimension returns pixels as a float, and the int cast truncates any fraction.
		abs_groups=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,(int)mContext.getResources().getDimension(R.dimen.group_height));
		abs_son=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,(int)mContext.getResources().getDimension(R.dimen.group_height));
	}


	@Override  
	public int getGroupCount() {
		return mData==null?0:mData.length();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Children come from the group's "data" array. A group without that array counts zero
		// children and its header shows "(0)".
		JSONArray jsonArray=getGroup(groupPosition).optJSONArray("data");
		return jsonArray==null?0:jsonArray.length();
	}

	@Override
	public JSONObject getGroup(int groupPosition) {
		return mData.optJSONObject(groupPosition);
	}

	@Override
	public JSONObject getChild(int groupPosition, int childPosition) {
		// Assumes the group has a "data" array. The list only asks for positions below
		// getChildrenCount, which is zero when the array is absent.
		return getGroup(groupPosition).optJSONArray("data").optJSONObject(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Every id is zero and hasStableIds is false, so rows are identified only by position.
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A recycled view already carries its layout params, so they are set only when a row is
		// first inflated.
		if(convertView == null){
			convertView=View.inflate(mContext, R.layout.sqfw_zhaojin_group_item,null);
			convertView.setLayoutParams(abs_groups);
		}
		JSONObject object=getGroup(groupPosition);
		String extremaHour=object.optString("extrema_hour", "");
		TextView tvGroup=(TextView) convertView.findViewById(R.id.tvGroup);
		// The hour fills the string template and the child count is appended. A group with five
		// stations gets "(5)" after the label.
		tvGroup.setText(mContext.getString(R.string.yqfw_jzyl_hour,extremaHour)
				+"("+getChildrenCount(groupPosition)+")");
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView=View.inflate(mContext, R.layout.sqfw_zhaojin_son_item,null);
			convertView.setLayoutParams(abs_son);
		}
		JSONObject json=getChild(groupPosition, childPosition); 
		// Each time goes through DateConfig.repalceTime before being reparsed as "yyyy-MM-dd
		// HH:mm:ss". Only hour fields are kept, and the end pattern adds a literal character after
		// its hour.
		String begin_time=DateConfig.repalceTime(json.optString("begin_time","")); 
		String end_time=DateConfig.repalceTime(json.optString("end_time","")); 
		begin_time=TimeUtils.changeDateFormat(begin_time,"yyyy-MM-dd HH:mm:ss","HH");
		end_time=TimeUtils.changeDateFormat(end_time,"yyyy-MM-dd HH:mm:ss","HH时");
		String area_name=json.optString("area_name", "");
		String city_name=json.optString("city_name", "");
		
		TextView tvcol1=(TextView) convertView.findViewById(R.id.tvcol1);
		TextView tvcol2=(TextView) convertView.findViewById(R.id.tvcol2);
		TextView tvcol3=(TextView) convertView.findViewById(R.id.tvcol3);
		TextView tvcol4=(TextView) convertView.findViewById(R.id.tvcol4);
		TextView tvcol5=(TextView) convertView.findViewById(R.id.tvcol5);
		
		// The rank restarts in each group: childPosition 0 shows "1".
		tvcol1.setText(String.valueOf(childPosition+1));
		tvcol2.setText(json.optString("name", ""));
		// The pattern "#0.0" keeps one decimal, so a value of "12.34" shows as "12.3".
		tvcol3.setText(NumberUtil.format(json.optString("val", ""),"#0.0"));
		tvcol4.setText(mContext.getString(R.string.yqfw_jzyl_time,begin_time,end_time));
		tvcol5.setText(OtherData.getArea(city_name,area_name));
		  
		// ExtremeFragment.onChildClick reads this tag and passes the whole child object to the
		// detail screen.
		convertView.setTag(R.id.item_value, json);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets taps on child rows reach the OnChildClickListener.
		return true;
	}

}
