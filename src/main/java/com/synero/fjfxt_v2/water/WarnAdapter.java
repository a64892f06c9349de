/*
 * Backs an expandable list whose groups are the JSON objects of the given array and whose children
 * are the rows in each group's "data" array. Groups keep the array order, while children show in
 * SQCompare order: getChild sorts a fresh copy of the group's rows on every call, and a child
 * position counts in that sorted order. A flag picks the reservoir form, which shows warn_val and
 * applies the warning style, or the default form, which shows over_warn_val. Each child view
 * carries its row object under R.id.item_value and a holder of its five columns under
 * R.id.sq_item.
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

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.NumberUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 警戒水位数据 包括水库
 * 
 * 
 */
public class WarnAdapter extends BaseExpandableListAdapter {

    private JSONArray mData;
    /**
     * Set once in the constructor; decides what the fourth column shows and whether the warning
     * style runs.
     */
    private boolean mIsShuiku;// 判断是否为水库数据

    private Context mContext = BaseApplication.getApplication();

    /**
     * Both group headers and child rows take the group_height dimension, so they have the same
     * height.
     */
    private AbsListView.LayoutParams abs_groups;
    private AbsListView.LayoutParams abs_son;

    public WarnAdapter(JSONArray data) {
        // The one-argument form gives the non-reservoir rows; WarnFragment uses it.
        this(data, false);
    }

    public WarnAdapter(JSONArray data, boolean isShuiku) {
        this.mData = data;
        abs_groups = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
            (int) mContext.getResources().getDimension(R.dimen.group_height));
        abs_son = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
            (int) mContext.getResources().getDimension(R.dimen.group_height));
        mIsShuiku = isShuiku;

    }

    /**
     * 将mData里面的数据组装成一个JSONObject的列表，方便进行排序
     * 
     * @param data
     * @return
     */
    private List<JSONObject> dealData(JSONArray data) {
        List<JSONObject> datas = new ArrayList<JSONObject>();
        // A null or empty group array gives an empty list.
        if (JsonUtil.getLength(data) == 0) {
            return datas;
        }
        JSONObject son = null;
        int length = data.length();
        for (int index = 0; index < length; index++) {
            son = data.optJSONObject(index);
            datas.add(son);
        }
        // The sorted list is built anew on each call, so the group's own array keeps its order.
        Collections.sort(datas, new SQCompare());
        return datas;

    }

    @Override
    public int getGroupCount() {

        // Group count is the raw array length; both fragments here pass only groups that have
        // rows.
        return mData == null ? 0 : mData.length();
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // Counts the unsorted "data" array, which has the same length as the sorted list getChild
        // builds, so each childPosition below this count is valid there.
        JSONObject son = getGroup(groupPosition);
        JSONArray data = son.optJSONArray("data");
        return data == null ? 0 : data.length();
    }

    @Override
    public JSONObject getGroup(int groupPosition) {
        // optJSONObject gives null for an index out of range or an entry that is not an object.
        return mData.optJSONObject(groupPosition);
    }

    @Override
    public JSONObject getChild(int groupPosition, int childPosition) {

        // Each call sorts the whole group again and takes childPosition from the result.
        List<JSONObject> son = dealData(getGroup(groupPosition).optJSONArray(
            "data"));
        return son.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are bare positions, so they are not reported as stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
        View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.sqfw_zhaojin_group_item,
                null);
            convertView.setLayoutParams(abs_groups);
        }
        JSONObject json = getGroup(groupPosition);
        String name = json.optString("name", "");
        // The header shows the name and its child count, e.g. a group "A" with 3 rows reads
        // "A(3)".
        String style = "(" + getChildrenCount(groupPosition) + ")";
        name = name + style;
        TextView tvGroup = (TextView) convertView.findViewById(R.id.tvGroup);
        tvGroup.setText(name);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
        boolean isLastChild, View convertView, ViewGroup parent) {
        childViewHolder holder = null;
        // A new row looks up its five columns once and caches them in a holder under R.id.sq_item;
        // a recycled row reads that holder back.
        if (convertView == null) {
            convertView = View.inflate(mContext,
                R.layout.sqfw_zhaojin_son_item, null);
            convertView.setLayoutParams(abs_son);
            holder = new childViewHolder();
            TextView col1 = (TextView) convertView.findViewById(R.id.tvcol1);
            TextView col2 = (TextView) convertView.findViewById(R.id.tvcol2);
            TextView col3 = (TextView) convertView.findViewById(R.id.tvcol3);
            TextView col4 = (TextView) convertView.findViewById(R.id.tvcol4);
            TextView col5 = (TextView) convertView.findViewById(R.id.tvcol5);
            holder.col1 = col1;
            holder.col2 = col2;
            holder.col3 = col3;
            holder.col4 = col4;
            holder.col5 = col5;
            convertView.setTag(R.id.sq_item, holder);
        } else {
            holder = (childViewHolder) convertView.getTag(R.id.sq_item);
        }

        JSONObject son = getChild(groupPosition, childPosition);
        String areaname = son.optString("area_name", "");
        String cityname = son.optString("city_name", "");
        String warnVal = son.optString("warn_val", "");
        String val = son.optString("val", "");
        String overWarnVal = son.optString("over_warn_val", "");

        int wptn = son.optInt("wptn", 6);
        // Rank is one-based within the group: child 0 shows "1".
        holder.col1.setText(String.valueOf(childPosition + 1));
        holder.col2.setText(son.optString("name", ""));
        holder.col3.setText(OtherData.getWptnString(wptn)
            + NumberUtil.format(val, "#0.00"));
        holder.col5.setText(OtherData.getArea(cityname, areaname));

        // 水库要特殊处理
        if (mIsShuiku) {
            // Reservoir rows are styled from warn_val and val and show warn_val in the fourth
            // column; other rows show over_warn_val and get no style call here.
            OtherData.changeWarnRowStyle(warnVal, val, holder.col1,
                holder.col2, holder.col3, holder.col4, holder.col5);
            holder.col4.setText(NumberUtil.format(warnVal, "#0.00"));
        } else {
            holder.col4.setText(NumberUtil.format(overWarnVal, "#0.00"));
        }
        // The fragments' onChildClick reads this tag to open the detail screen.
        convertView.setTag(R.id.item_value, son);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children must be selectable for the list to deliver onChildClick.
        return true;
    }

    /**
     * 保存子项的空间，减少findviewbyid次数
     * 
     * 
     */
    private class childViewHolder {
        TextView col1;
        TextView col2;
        TextView col3;
        TextView col4;
        TextView col5;
    }
}
