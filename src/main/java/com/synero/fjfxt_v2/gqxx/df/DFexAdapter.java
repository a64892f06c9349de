/*
 * Adapts a JSONArray of group objects to an ExpandableListView. Each group object supplies a
 * "GROUP_NAME" for its header and a "GROUP_ITEMS" array whose objects become child rows with five
 * text columns. Each child view keeps a Child holder as its tag, holding the row's text views and
 * its JSON object, so a click listener can read the row straight from the clicked view. setData
 * swaps in a new array and tells the list to query the counts again.
 */
package com.synero.fjfxt_v2.gqxx.df;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.gqxx.GqGroupConfig;

import org.json.JSONArray;
import org.json.JSONObject;

public class DFexAdapter extends BaseExpandableListAdapter {
    private JSONArray mArray;
    private Context mContext;
    private AbsListView.LayoutParams abs_groups;
    private AbsListView.LayoutParams abs_son;

    public DFexAdapter(Context context, JSONArray array) {
        // A null argument becomes an empty array, so getGroupCount returns 0 instead of failing.
        mArray = array == null ? new JSONArray() : array;
        this.mContext = context;
        // The group and child layout params both use the group_height dimension, truncated to
        // whole pixels.
        abs_groups = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) mContext.getResources().getDimension(R.dimen.group_height));
        abs_son = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) mContext.getResources().getDimension(R.dimen.group_height));

    }

    /**
     * The array is stored as passed and must not be null, because getGroupCount calls length on
     * it.
     */
    public void setData(JSONArray array) {
        this.mArray = array;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mArray.length();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group object needs a "GROUP_ITEMS" array, because the count is read from it
        // directly.
        return getGroup(groupPosition).optJSONArray("GROUP_ITEMS").length();
    }

    @Override
    public JSONObject getGroup(int groupPosition) {
        // opt returns null for a position outside the array.
        return (JSONObject) mArray.opt(groupPosition);
    }

    @Override
    public JSONObject getChild(int groupPosition, int childPosition) {
        return (JSONObject) getGroup(groupPosition).optJSONArray("GROUP_ITEMS").opt(childPosition);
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
        // Layout params are applied only when a view is inflated; a recycled view keeps the ones
        // it already has.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.sqfw_zhaojin_group_item, null);
            convertView.setLayoutParams(abs_groups);
        }
        JSONObject group = getGroup(groupPosition);

        TextView tvGroup = (TextView) convertView.findViewById(R.id.tvGroup);
        tvGroup.setText(group.optString("GROUP_NAME"));

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The new holder is used only for a fresh view; a recycled view's own tag replaces it.
        Child children = new Child();
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.gqdf_list_item, null);
            children.tvNum = (TextView) convertView.findViewById(R.id.tvcol1);
            children.tvArea = (TextView) convertView.findViewById(R.id.tvcol5);
            children.tvName = (TextView) convertView.findViewById(R.id.tvcol2);
            children.tvGtornb = (TextView) convertView.findViewById(R.id.tvcol3);
            children.tvGtorsz = (TextView) convertView.findViewById(R.id.tvcol4);
            convertView.setTag(children);
        } else {
            children = (Child) convertView.getTag();
        }

        final JSONObject mObj = getChild(groupPosition, childPosition);
        // Numbering is per group and starts at 1: the third child of any group shows "3".
        children.tvNum.setText((childPosition + 1) + "");
        // A missing key falls back to "-", and the trimmed text then goes through dealNull before
        // display.
        children.tvArea.setText(GqGroupConfig.dealNull(mObj.optString("areaname", "-").trim()));
        children.tvName.setText(GqGroupConfig.dealNull(mObj.optString("name", "-").trim()));
        children.tvGtornb.setText(GqGroupConfig.dealNull(mObj.optString("bnsctp", "-").trim()));
        children.tvGtorsz.setText(GqGroupConfig.dealNull(mObj.optString("bnscln", "-").trim()));
        // Rebound on every call, so a recycled view's tag always points at the row it currently
        // shows.
        children.mJSONObject = mObj;
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true makes child rows selectable, which DFActivity's child-click listener
        // needs.
        return true;
    }

    /**
     * Holder for one child view; tvName and mJSONObject are public because DFActivity reads them
     * from the clicked view's tag.
     */
    public class Child {
        private TextView tvNum;
        private TextView tvArea;
        public TextView tvName;
        private TextView tvGtornb;
        private TextView tvGtorsz;
        public JSONObject mJSONObject;

    }

}
