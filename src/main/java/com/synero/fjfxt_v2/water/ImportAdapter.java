/*
 * Feeds an expandable list of key stations. Each group is a JSON object in mData whose "data"
 * array holds that group's stations. The group count comes from mData's length and the child count
 * from each group's "data" length. getChild copies that array into a list sorted by SQCompare, so
 * children are shown in sorted order while the JSON stays as received. Each child row is filled
 * from its JSON object and tagged with it for the click handler in ImportFragment.
 */
package com.synero.fjfxt_v2.water;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.OtherData;
import com.synero.fjfxt_v2.common.base.BaseApplication;
import com.synero.fjfxt_v2.water.base.SQCompare;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.synero.common.androidutils.NumberUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImportAdapter extends BaseExpandableListAdapter {
    private Context mContext = BaseApplication.getApplication();
    private JSONArray mData;
    private AbsListView.LayoutParams abs_groups;
    private AbsListView.LayoutParams abs_son;

    public ImportAdapter(JSONArray data) {
        mData = data;
        // Group rows and child rows both get full width and the group_height dimension as their
        // height. These params are set only when a row is first inflated.
        abs_groups = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, (int) mContext.getResources().getDimension(R.dimen.group_height));
        abs_son = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, (int) mContext.getResources().getDimension(R.dimen.group_height));
    }

    /**
     * Builds a new sorted list on every call and leaves the JSON array unchanged. A null or empty
     * array gives an empty list.
     */
    private List<JSONObject> dealData(JSONArray jarry) {
        List<JSONObject> ls = new ArrayList<JSONObject>();
        if (jarry != null) {
            int col = jarry.length();
            if (col != 0) {
                for (int i = 0; i < col; i++) {
                    ls.add(jarry.optJSONObject(i));
                }
                Collections.sort(ls, new SQCompare());
            }
        }
        return ls;
    }

    @Override
    public int getGroupCount() {
        return mData == null ? 0 : mData.length();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        JSONObject jobj = getGroup(groupPosition);
        // A group without a "data" array counts as having zero children.
        JSONArray arry = jobj.optJSONArray("data");
        return arry == null ? 0 : arry.length();
    }

    @Override
    public JSONObject getGroup(int groupPosition) {
        return mData.optJSONObject(groupPosition);
    }

    @Override
    public JSONObject getChild(int groupPosition, int childPosition) {
        JSONObject jobj = getGroup(groupPosition);
        JSONArray arry = jobj.optJSONArray("data");
        // The child list is rebuilt and sorted for every lookup, so childPosition indexes the
        // SQCompare order, not the order in the JSON.
        return dealData(arry).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group and child ids are always 0, and hasStableIds reports false to match.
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
    public View getGroupView(int groupPosition, boolean isExpanded, View v, ViewGroup parent) {
        View view = v;
        if (view == null) {
            view = View.inflate(mContext, R.layout.sqfw_zhaojin_group_item, null);
            view.setLayoutParams(abs_groups);
        }
        JSONObject jobj = getGroup(groupPosition);
        TextView tv = (TextView) view.findViewById(R.id.tvGroup);

        // The header is the group name followed by its child count, so a group "A" with 3 stations
        // reads "A(3)".
        tv.setText(jobj.optString("name", "") + "(" + getChildrenCount(groupPosition) + ")");
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View v, ViewGroup parent) {
        View view = v;
        if (view == null) {
            view = View.inflate(mContext, R.layout.sqfw_zhaojin_son_item, null);
            view.setLayoutParams(abs_son);
        }

        JSONObject object = getChild(groupPosition, childPosition);

        TextView tvNumber = (TextView) view.findViewById(R.id.tvcol1);
        TextView tvStnm = (TextView) view.findViewById(R.id.tvcol2);
        TextView tvWater = (TextView) view.findViewById(R.id.tvcol3);
        TextView tvValue = (TextView) view.findViewById(R.id.tvcol4);
        TextView tvArea = (TextView) view.findViewById(R.id.tvcol5);

        String area_name = object.optString("area_name", "");
        String city_name = object.optString("city_name", "");
        // A missing wptn defaults to 6 before it is turned into the reading's prefix text.
        // warn_val and val are read as strings, and a missing one becomes an empty string.
        int wptn = object.optInt("wptn", 6);
        String warn_val = object.optString("warn_val", "");
        String val = object.optString("val", "");
        tvNumber.setText((new StringBuilder()).append(childPosition + 1).toString());
        tvStnm.setText(object.optString("name", ""));
        // The reading is formatted from its string value to two decimals. The warning value in the
        // next column is shown exactly as received.
        tvWater.setText((new StringBuilder()).append(OtherData.getWptnString(wptn)).append(NumberUtil.format(val, "#0.00")).toString());
        tvValue.setText(warn_val);
        tvArea.setText(OtherData.getArea(city_name, area_name));
        // ImportFragment.onChildClick reads this tag to find which station was tapped.
        view.setTag(R.id.item_value, object);
        // Runs on every bind, after the texts are set, and is given both raw values and all five
        // cells, so a recycled row is restyled for the station it now shows.
        OtherData.changeWarnRowStyle(warn_val, val, tvNumber, tvStnm, tvWater, tvValue, tvArea);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children must be selectable, or the fragment's OnChildClickListener would not receive
        // taps.
        return true;
    }
}
