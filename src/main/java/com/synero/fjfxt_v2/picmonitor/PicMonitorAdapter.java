/*
 * Adapts the grouped array built by PicMonitorActivity.dealData to an ExpandableListView. Each
 * top-level object is a group titled with its "city_name" and child count, and its "data" array
 * supplies the child rows. Each row shows a 1-based index, name, state and county name, and keeps
 * the child's "id" in a keyed tag for the activity's click handler. The array is passed in through
 * setArray before the adapter is attached, and a null array shows no groups.
 */
package com.synero.fjfxt_v2.picmonitor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseApplication;

import org.json.JSONArray;
import org.json.JSONObject;

public class PicMonitorAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private JSONArray mArray;
    private AbsListView.LayoutParams groupsParams;
    private AbsListView.LayoutParams childParams;

    public PicMonitorAdapter() {
        // The application context is used both for inflating rows and for reading dimensions, so
        // the constructor needs no argument.
        mContext = BaseApplication.getApplication();
        // Group and child rows both span the full width at the group_height dimension, cast from
        // float to int.
        groupsParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) mContext.getResources().getDimension(R.dimen.group_height));
        childParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) mContext.getResources().getDimension(R.dimen.group_height));
    }

    @Override
    public int getGroupCount() {
        return mArray == null ? 0 : mArray.length();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Only asked for existing groups, so mArray is set here. A group without a "data" array
        // counts as having no children.
        JSONObject obj = getGroup(groupPosition);
        JSONArray arr = obj.optJSONArray("data");
        return arr == null ? 0 : arr.length();
    }

    @Override
    public JSONObject getGroup(int groupPosition) {
        return mArray.optJSONObject(groupPosition);
    }

    @Override
    public JSONObject getChild(int groupPosition, int childPosition) {
        JSONObject groupObj = getGroup(groupPosition);
        // Unlike getChildrenCount, this relies on the group having a "data" array, and a position
        // past its end yields null.
        return groupObj.optJSONArray("data").optJSONObject(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every id is 0 and hasStableIds is false, so the list cannot match views to items by id.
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
        // Group views are recycled, so layout params are set only when a view is first inflated.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.sqfw_zhaojin_group_item, null);
            convertView.setLayoutParams(groupsParams);
        }
        JSONObject obj = getGroup(groupPosition);
        TextView tvGroup = (TextView) convertView.findViewById(R.id.tvGroup);
        // The title is followed by the child count, so a city_name of "North" with three children
        // shows "North(3)".
        tvGroup.setText(obj.optString("city_name") + "(" + getChildrenCount(groupPosition) + ")");
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder is kept as the view's plain tag, so a recycled row skips the four
        // findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.imgmornitor_item_layout, null);
            holder.tvNum = (TextView) convertView.findViewById(R.id.tvNum);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
            holder.tvCounty = (TextView) convertView.findViewById(R.id.tvCounty);
            convertView.setLayoutParams(childParams);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        JSONObject child = getChild(groupPosition, childPosition);
        // Numbering uses the position within the group, so each city's rows start again at 1.
        holder.tvNum.setText((childPosition + 1) + "");
        holder.tvName.setText(child.optString("name"));
        holder.tvStatus.setText(child.optString("state"));
        holder.tvCounty.setText(child.optString("county_name"));
        // The keyed tag is separate from the holder tag, so setting it leaves the ViewHolder in
        // place. A missing "id" stores "".
        convertView.setTag(R.id.value, child.optString("id"));
        return convertView;
    }

    /**
     * Caches the row's TextViews between binds of a recycled view.
     */
    private class ViewHolder {
        TextView tvNum;
        TextView tvCounty;
        TextView tvName;
        TextView tvStatus;
        TextView tvType;
    }

    public JSONArray getArray() {
        return mArray;
    }

    public void setArray(JSONArray mArray) {
        this.mArray = mArray;
    }
}
