/*
 * Shows station groups in an expandable list, with one group per element of the JSONArray and
 * exactly one child per group that holds a whole scrollable table. The group header turns a
 * Roman-numeral GROUP_NAME into a reservoir size class and appends the count of GROUP_ITEMS. The
 * child view builds a fresh SKScrollPanelAdapter over that group's GROUP_ITEMS and relays its cell
 * clicks to the listener set with setClickLiterner. Data arrives through the constructor or
 * through setData, which triggers a redraw.
 */
package com.synero.fjfxt_v2.gqxx.sk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.kelin.scrollablepanel.library.ScrollablePanel;
import com.synero.fjfxt_v2.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class SKexAdapter extends BaseExpandableListAdapter {
    private JSONArray mArray;
    private Context mContext;
    /**
     * Both are built from the same R.dimen.group_height; group views get abs_groups.
     */
    private AbsListView.LayoutParams abs_groups, abs_son;
    private ViewOnClickListerner mListerner;


    public SKexAdapter(Context context, JSONArray v) {
        // Null becomes an empty array here, so getGroupCount returns 0 before any data arrives.
        mArray = v == null ? new JSONArray() : v;
        this.mContext = context;
        abs_groups = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) mContext.getResources().getDimension(R.dimen.group_height));
        abs_son = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) mContext.getResources().getDimension(R.dimen.group_height));
    }

    /**
     * notifyDataSetChanged makes the list rebuild its groups and children from the new array.
     */
    public void setData(JSONArray array) {
        this.mArray = array;
        notifyDataSetChanged();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getGroupCount() {
        return mArray.length();
    }

    @Override
    public JSONObject getGroup(int groupPosition) {
        return mArray.optJSONObject(groupPosition);
    }

    /**
     * Always one child: it is a whole table of every GROUP_ITEMS entry, not one row per item.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    /**
     * Returns entry childPosition of GROUP_ITEMS; with one child per group, childPosition is 0, so
     * this is the first item.
     */
    @Override
    public JSONObject getChild(int groupPosition, int childPosition) {
        return (JSONObject) getGroup(groupPosition).optJSONArray("GROUP_ITEMS").opt(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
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
        // A new view is inflated on every call and convertView is never reused.
        GroupHolder gh = new GroupHolder();
        convertView = View.inflate(mContext, R.layout.sqfw_zhaojin_group_item, null);
        convertView.setLayoutParams(abs_groups);
        gh.tvName = (TextView) convertView.findViewById(R.id.tvGroup);
        JSONObject object = getGroup(groupPosition);
        // Example: GROUP_NAME "Ⅲ" with 4 items shows "中型水库(4)".
        gh.tvName.setText(dealSkEncl(object.optString("GROUP_NAME")) + "(" + getGroup(groupPosition).optJSONArray("GROUP_ITEMS").length() + ")");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        final Child child = new Child();
        convertView = View.inflate(mContext, R.layout.gqsk_list_item, null);
        child.mScrollablePanel = (ScrollablePanel) convertView.findViewById(R.id.scrollable_panel);

        JSONArray array = getGroup(groupPosition).optJSONArray("GROUP_ITEMS");
        // Each bind builds a new adapter, so the table always reflects the group's current
        // GROUP_ITEMS.
        SKScrollPanelAdapter adapter = new SKScrollPanelAdapter(array);
        // The wrapper reads mListerner at click time, so a listener set after the view was built
        // still receives clicks.
        adapter.setCellOnClickLiterner(new SKScrollPanelAdapter.CellViewOnClickListerner() {
            @Override
            public void onClick(JSONObject object, String STCD) {
                if (null != mListerner)
                    mListerner.onClick(object, STCD);
            }
        });

        child.mScrollablePanel.setPanelAdapter(adapter);

        return convertView;
    }

    //分组显示内容
    private class GroupHolder {
        private TextView tvName;
    }

    /**
     * Holds the child's panel; unlike in SZexAdapter, it is not stored as a view tag.
     */
    public class Child {
        ScrollablePanel mScrollablePanel;
    }


    /**
     * Maps grades Ⅰ to Ⅴ to reservoir size classes, from large (first class) down to small (second
     * class). Any other value, including the empty string that optString returns for a missing
     * name, gives "-".
     */
    private String dealSkEncl(String input) {
        String res = "-";
        switch (input) {
            case "Ⅰ":
                res = "大(一)型水库";
                break;
            case "Ⅱ":
                res = "大(二)型水库";
                break;
            case "Ⅲ":
                res = "中型水库";
                break;
            case "Ⅳ":
                res = "小(一)型水库";
                break;
            case "Ⅴ":
                res = "小(二)型水库";
                break;
        }
        return res;

    }

    /**
     * Receives the clicked record and its "name" as passed up from SKScrollPanelAdapter.
     */
    public interface ViewOnClickListerner {
        void onClick(JSONObject schema, String STCDNAME);
    }

    public void setClickLiterner(ViewOnClickListerner listerner) {
        this.mListerner = listerner;
    }


}
