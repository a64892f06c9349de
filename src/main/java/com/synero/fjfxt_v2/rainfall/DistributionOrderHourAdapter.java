/*
 * Adapts a JSONArray of hour-window groups for an ExpandableListView, each group object holding
 * extrema_hour and a data array of ranked rows. A group heading fills
 * R.string.yqfw_qyjy_extreme_hour with extrema_hour and, when its first row yields both times,
 * appends "(start-end)" in DateConfig.EXTREME_LIST_TIME_FORMATE. At most five rows show per group,
 * each with rank, name, formatted val and an area from OtherData.getArea. The row object itself is
 * tagged on its view under R.id.item_value for the child-click listener in DistributionFragment.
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
import com.synero.util.NumberFormatUtil;

import net.synero.common.androidutils.StringUtils;
import net.synero.common.androidutils.TimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class DistributionOrderHourAdapter extends BaseExpandableListAdapter {
    private Context mContext = BaseApplication.getApplication();
    private JSONArray mArray;
    private AbsListView.LayoutParams groupsParam;
    private AbsListView.LayoutParams childParam;
    private class GroupViewHolder {
        public TextView tvGroupName;
    }

    private class ChildViewHolder {
        public TextView tvCol1;
        public TextView tvCol2;
        public TextView tvCol3;
        public TextView tvCol4;
        public TextView tvCol5;
    }

    public DistributionOrderHourAdapter(JSONArray mArray) {
        this.mArray = mArray;
        groupsParam = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) mContext.getResources().getDimension(R.dimen.group_height));
        // Children size to their content while groups keep the fixed group_height; both are set
        // because inflating with a null root drops the XML layout params.
        childParam = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int getGroupCount() {
        return mArray == null ? 0 : mArray.length();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        JSONObject group = getGroup(groupPosition);
        if(group == null) {
            return 0;
        }else {

            JSONArray children = group.optJSONArray("data");
            if (children != null) {
                // Caps each group at 5 rows: 8 rows show 5 and 3 rows show 3; later entries in
                // data are never displayed.
                return children.length() > 5 ? 5 : children.length();
            } else {
                return 0;
            }
        }
    }

    @Override
    public JSONObject getGroup(int groupPosition) {
        return mArray.optJSONObject(groupPosition);
    }

    @Override
    public JSONObject getChild(int groupPosition, int childPosition) {
        // Returns null for a missing group and an empty object when data is absent;
        // getChildrenCount is 0 in both cases, so normal binding does not reach them.
        JSONObject group = getGroup(groupPosition);
        if(group == null){
            return null;
        }
        JSONArray data = group.optJSONArray("data");
        if(data == null){
            return new JSONObject();
        }
        return data.optJSONObject(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new GroupViewHolder();
            convertView = View.inflate(mContext, R.layout.sqfw_zhaojin_group_item, null);
            convertView.setLayoutParams(groupsParam);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }
        JSONObject groupObject = getGroup(groupPosition);
        JSONArray array = null;
        if(groupObject != null){
            array = groupObject.optJSONArray("data");
        }
        String datastarttime = "";
        String dataendtime = "";
        // The window comes from the first row only, so the heading shows that row's begin and end
        // times.
        if (array == null || array.length() == 0) {
        } else {
            JSONObject object = array.optJSONObject(0);
            String beginTime = DateConfig.repalceTime(object.optString("begin_time", ""));
            String endTime = DateConfig.repalceTime(object.optString("end_time", ""));
            datastarttime = TimeUtils.changeDateFormat(beginTime, "yyyy-MM-dd HH:mm:ss", DateConfig.EXTREME_LIST_TIME_FORMATE);
            dataendtime = TimeUtils.changeDateFormat(endTime, "yyyy-MM-dd HH:mm:ss", DateConfig.EXTREME_LIST_TIME_FORMATE);
        }
        // A missing group still gets a heading, formatted with an empty extrema_hour.
        String extremaHour = groupObject == null ? "" : groupObject.optString("extrema_hour", "");

        String group = mContext.getString(R.string.yqfw_qyjy_extreme_hour, extremaHour);

        // If either time was missing or failed to convert, the bracketed window is left out and
        // only the hour text shows.
        if (StringUtils.isEmpty(datastarttime) || StringUtils.isEmpty(dataendtime)) {
        } else {
            group += "(" + datastarttime + "-" + dataendtime + ")";
        }

        viewHolder.tvGroupName = (TextView) convertView.findViewById(R.id.tvGroup);
        viewHolder.tvGroupName.setText(group);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ChildViewHolder();
            convertView = View.inflate(mContext, R.layout.yqfw_extreme, null);
            convertView.setLayoutParams(childParam);
            viewHolder.tvCol1 = (TextView) convertView.findViewById(R.id.tvcol1);
            viewHolder.tvCol2 = (TextView) convertView.findViewById(R.id.tvcol2);
            viewHolder.tvCol3 = (TextView) convertView.findViewById(R.id.tvcol3);
            viewHolder.tvCol5 = (TextView) convertView.findViewById(R.id.tvcol5);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }


        JSONObject itemobj = getChild(groupPosition, childPosition);
        String startTime = DateConfig.repalceTime(itemobj.optString("begin_time", ""));
        String endTime = DateConfig.repalceTime(itemobj.optString("end_time", ""));
        String areaName = itemobj.optString("area_name", "");
        String cityname = itemobj.optString("city_name", "");
        viewHolder.tvCol1.setText(String.valueOf(childPosition+1));
        viewHolder.tvCol2.setText(itemobj.optString("name", ""));
        // A missing or non-numeric val becomes 0 before formatting.
        viewHolder.tvCol3.setText(NumberFormatUtil.format(itemobj.optDouble("val", 0)));
        // The area column combines city_name and area_name through OtherData.getArea.
        viewHolder.tvCol5.setText(OtherData.getArea(cityname , areaName));

        // The raw row is tagged, so the click listener passes every field of the row on.
        convertView.setTag(R.id.item_value,itemobj);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
