/*
 * Backs the ExpandableListView in SZActivity. Each group object supplies its GROUP_NAME as the
 * header and one child row per element of GROUP_ITEMS. Child rows show a 1-based index, the area,
 * the name and two more fields. Each row keeps its bound record in a Child holder stored as the
 * view tag, which the activity reads on click. Group and child views reuse convertView when the
 * list supplies one.
 */
package com.synero.fjfxt_v2.gqxx.sz;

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

public class SZexAdapter extends BaseExpandableListAdapter {
    private JSONArray mArray;
    private Context mContext;
    /**
     * Both use the R.dimen.group_height dimension; group views get abs_groups.
     */
    private AbsListView.LayoutParams abs_groups, abs_son;

    public SZexAdapter(Context context, JSONArray v) {
        // Null becomes an empty array, so there are zero groups before the first load.
        mArray = v == null ? new JSONArray() : v;
        this.mContext = context;
        abs_groups = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) mContext.getResources().getDimension(R.dimen.group_height));
        abs_son = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) mContext.getResources().getDimension(R.dimen.group_height));
    }

    /**
     * notifyDataSetChanged makes the list redraw from the new array.
     */
    public void setData(JSONArray array) {
        this.mArray = array;
        notifyDataSetChanged();
    }

    @Override
    public boolean hasStableIds() {
        // Every id below is 0, so ids can't tell items apart; false tells the list not to rely on
        // them.
        return false;
    }

    @Override
    public int getGroupCount() {
        return mArray.length();
    }

    @Override
    public JSONObject getGroup(int groupPosition) {
        return (JSONObject) mArray.opt(groupPosition);
    }

    /**
     * Each group must carry a GROUP_ITEMS array; its length is the number of child rows.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return getGroup(groupPosition).optJSONArray("GROUP_ITEMS").length();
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
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        // Layout params are set only when inflating, because a reused view already has them.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.sqfw_zhaojin_group_item, null);
            convertView.setLayoutParams(abs_groups);
        }
        JSONObject object = getGroup(groupPosition);
        TextView tvName = (TextView) convertView.findViewById(R.id.tvGroup);
        tvName.setText(object.optString("GROUP_NAME"));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        // When convertView is reused, this new holder is replaced by the tagged one, so the same
        // holder is updated in place.
        Child child = new Child();
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.gqdf_list_item, null);
            child.tvNum = (TextView) convertView.findViewById(R.id.tvcol1);
            child.tvArea = (TextView) convertView.findViewById(R.id.tvcol5);
            child.tvName = (TextView) convertView.findViewById(R.id.tvcol2);
            child.tvGtornb = (TextView) convertView.findViewById(R.id.tvcol3);
            child.tvGtorsz = (TextView) convertView.findViewById(R.id.tvcol4);
            convertView.setTag(child);
        } else {
            child = (Child) convertView.getTag();
        }
        JSONObject obj = getChild(groupPosition, childPosition);
        // Positions are 0-based, so childPosition 0 shows "1".
        child.tvNum.setText((childPosition + 1) + "");
        // A missing key yields "-" before trimming, and the result then passes through dealNull.
        child.tvArea.setText(GqGroupConfig.dealNull(obj.optString("areaname", "-").trim()));
        child.tvName.setText(GqGroupConfig.dealNull(obj.optString("name", "-").trim()));
        child.tvGtornb.setText(GqGroupConfig.dealNull(obj.optString("gtornb", "-").trim()));
        child.tvGtorsz.setText(GqGroupConfig.dealNull(obj.optString("gtorsz", "-").trim()));
        // Set on every bind, so the click handler gets the record now shown, not the one bound
        // when the view was inflated.
        child.mJSONObject = obj;
        return convertView;
    }

    /**
     * tvName and mJSONObject are public because SZActivity reads them from the view tag.
     */
    public class Child {
        public TextView tvName;
        public JSONObject mJSONObject;
        private TextView tvArea;
        private TextView tvNum;
        private TextView tvGtornb;
        private TextView tvGtorsz;
    }
}
