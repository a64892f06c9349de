/*
 * Adapts a JSONArray of groups for an ExpandableListView: each group object gives its heading
 * through "extrema" and its rows through a "data" array. Child rows show a 1-based rank, the row's
 * name and its val with the pattern #0.0, plus the station name only under groups whose heading
 * contains 站点累计. Each bound child view is tagged under R.id.item_value with a new object holding
 * _id, name and address taken from the station fields, which the child-click listener in
 * DistributionFragment reads.
 */
package com.synero.fjfxt_v2.rainfall;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseApplication;

import net.synero.common.androidutils.NumberUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DistributionOrderAreaBasinAdapter extends BaseExpandableListAdapter {
    /**
     * Uses the application context, so inflation and resource lookups do not depend on an
     * Activity.
     */
    private Context mContext = BaseApplication.getApplication();
    private JSONArray mArray;
    private AbsListView.LayoutParams groupsParam;
    private AbsListView.LayoutParams childParam;
    private class GroupViewHolder {
        public TextView tvGroupName;
    }

    private class ChildViewHolder {
        public TextView tvNum;
        public TextView tvStnm;
        public TextView tvCity;
        public TextView tvRain;
    }

    public DistributionOrderAreaBasinAdapter(JSONArray mArray) {
        this.mArray = mArray;
        // View.inflate with a null root keeps no layout params from the XML, so fixed ones are set
        // here; groups and children both use the group_height dimension.
        groupsParam = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) mContext.getResources().getDimension(R.dimen.group_height));
        childParam = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) mContext.getResources()
                .getDimension(R.dimen.group_height));
    }

    @Override
    public int getGroupCount() {
        // A null array gives zero groups, so an empty list is shown.
        return mArray == null ? 0 : mArray.length();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        JSONObject group = getGroup(groupPosition);
        // A group without a "data" array has no rows.
        JSONArray data = group == null ? null : group.optJSONArray("data");
        return data == null ? 0 : data.length();
    }

    @Override
    public JSONObject getGroup(int groupPosition) {
        return mArray.optJSONObject(groupPosition);
    }

    @Override
    public JSONObject getChild(int groupPosition, int childPosition) {
        // Reached only for positions below getChildrenCount, which is 0 unless the group and its
        // data array exist.
        return getGroup(groupPosition).optJSONArray("data").optJSONObject(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every id is 0; the list does not rely on them because hasStableIds reports false.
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
        viewHolder.tvGroupName = (TextView) convertView.findViewById(R.id.tvGroup);
        viewHolder.tvGroupName.setText(groupObject.optString("extrema"));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ChildViewHolder();
            convertView = View.inflate(mContext, R.layout.yqfw_qyjy_tablebody_area, null);
            convertView.setLayoutParams(childParam);
            viewHolder.tvNum = (TextView) convertView.findViewById(R.id.tvNum);
            viewHolder.tvStnm = (TextView) convertView.findViewById(R.id.tvStnm);
            viewHolder.tvCity = (TextView) convertView.findViewById(R.id.tvCity);
            viewHolder.tvRain = (TextView) convertView.findViewById(R.id.tvRain);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }
        JSONObject itemobj = getChild(groupPosition, childPosition);
        JSONObject group = getGroup(groupPosition);
        // The station column is set in both branches because a recycled view may carry the other
        // state.
        if (group.optString("extrema").contains("站点累计")) {
            String stnm = itemobj.optString("station_name");
            viewHolder.tvStnm.setVisibility(View.VISIBLE);
            viewHolder.tvStnm.setText(stnm);
        } else {
            viewHolder.tvStnm.setVisibility(View.GONE);
        }
        // Ranks start at 1: the first child shows "1".
        viewHolder.tvNum.setText(String.valueOf(childPosition + 1));
        viewHolder.tvCity.setText(itemobj.optString("name", ""));
        viewHolder.tvRain.setText(NumberUtil.format(itemobj.optString("val", ""), "#0.0"));

        // A fresh object is built on every bind and replaces the tag, so a recycled view always
        // carries its current row's station.
        JSONObject jsonvalue = new JSONObject();
        try {
            jsonvalue.put("_id", itemobj.optString("station_id"));
            jsonvalue.put("name", itemobj.optString("station_name"));
            jsonvalue.put("address", itemobj.optString("address"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        convertView.setTag(R.id.item_value, jsonvalue);
        return convertView;
    }



    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


}
