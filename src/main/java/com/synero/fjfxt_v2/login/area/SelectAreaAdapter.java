/*
 * Turns a flat JSON array of area records into groups and children for an ExpandableListView. The
 * constructor regroups the records by code with doData and falls back to an empty array on a JSON
 * error. The getters then read groups from that array and children from each group's "item" array.
 * Each row view gets tags for its code, its name and a filter-based value, and SelectAreaActivity
 * reads the code and name back when a child is clicked.
 */
package com.synero.fjfxt_v2.login.area;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseApplication;

import java.util.HashMap;

import net.synero.common.androidutils.JsonUtil;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择地区适配器
 */
public class SelectAreaAdapter extends BaseExpandableListAdapter {

    private JSONArray mData;
    private String mLastCheckCode = "";
    private String mFilter;
    private AbsListView.LayoutParams mAbs_groups;
    private AbsListView.LayoutParams mAbs_son;
    /**
     * Views are inflated with the application context rather than the hosting activity.
     */
    private Context mContext = BaseApplication.getApplication();

    /**
     * 构造方法
     */
    public SelectAreaAdapter(JSONArray data, String filter) {
        try {
            mData = doData(data);
        } catch (JSONException e) {
            e.printStackTrace();
            mData = new JSONArray();
        }

        mFilter = filter;
        // Group rows and child rows use the same height dimension. Each set of params is built
        // once and reused for every inflated row.
        mAbs_groups = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) mContext.getResources().getDimension(R.dimen.sqfw_dishi_group_height));
        mAbs_son = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) mContext.getResources().getDimension(R.dimen.sqfw_dishi_group_height));
    }

    /**
     * Works in two passes. The first pass skips codes ending in 0000. It makes each code ending in
     * 00 a group keyed by its first four characters and seeds the group's "item" array with a
     * code-and-name copy of itself. Every other record is set aside. The second pass appends each
     * set-aside record to the group with the same four-character prefix. For example, 350100
     * becomes group 3501 with children 350100, then 350102. Group records are the input objects
     * themselves, which gain an "item" field, and group order follows input order.
     */
    public JSONArray doData(JSONArray data) throws JSONException {
        JSONArray itemsArray = new JSONArray();
        JSONArray parentArray = new JSONArray();
        HashMap<String, JSONObject> parentMap = new HashMap<String, JSONObject>();
        //先获取父目录，并保存到parent中
        String code = "";
        JSONObject jsonObject = null;
        int len = JsonUtil.getLength(data);
        for (int i = 0; i < len; i++) {
            jsonObject = data.optJSONObject(i);
            code = jsonObject.optString("code", "");
            if (StringUtils.substring(code, -4).equals("0000")) {
                continue;
            } else if (StringUtils.substring(code, -2).equals("00")) {
                //判断是否有子目录
                JSONArray item = new JSONArray();
                JSONObject child = new JSONObject();
                child.put("code", code);
                child.put("name", jsonObject.optString("name", ""));
                item.put(child);

                jsonObject.put("item", item);
                parentMap.put(StringUtils.substring(code, 0, 4), jsonObject);
                parentArray.put(jsonObject);
            } else {
                itemsArray.put(jsonObject);
            }
        }

        //把子目录全部加入到父目录中
        int len1 = itemsArray.length();
        for (int i = 0; i < len1; i++) {
            jsonObject = itemsArray.optJSONObject(i);
            code = jsonObject.optString("code", "");
            code = StringUtils.substring(code, 0, 4);
            JSONObject parent = parentMap.get(code);
            JSONArray array = parent.optJSONArray("item");
            array.put(jsonObject);
        }

        return parentArray;
    }

    /**
     * 获取项的数目
     */
    @Override
    public int getGroupCount() {
        // A null mData gives zero groups, though the constructor always assigns it.
        return mData == null ? 0 : mData.length();
    }

    /**
     * 获得子项的数量
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        JSONObject group = getGroup(groupPosition);
        JSONArray item = group.optJSONArray("item");
        return item == null ? 0 : item.length();
    }

    @Override
    public JSONObject getGroup(int groupPosition) {
        return mData.optJSONObject(groupPosition);
    }

    @Override
    public JSONObject getChild(int groupPosition, int childPosition) {
        JSONObject group = getGroup(groupPosition);
        JSONArray item = group.optJSONArray("item");
        return item.optJSONObject(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every id is 0 and hasStableIds is false, so the list has to rely on positions, not ids.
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

    /**
     * 获得组的View
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when no convertView is offered. The holder is kept in the
        // view's unkeyed tag slot, apart from the keyed tags set below.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.listview_group_item_layout, null);
            convertView.setLayoutParams(mAbs_groups);
            viewHolder.tvName = (TextView) convertView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        JSONObject jsonObject = getGroup(groupPosition);
        String name = jsonObject.optString("name", "");

        viewHolder.tvName.setText(name);

        // The value tag prefixes "p_" to mark a group: filter "@f@" and code 350100 give
        // "p_350100". These tags are reset on recycled views too, so they always match the row now
        // shown.
        convertView.setTag(R.id.value, "p_" + StringUtils.replace(mFilter, "@f@", jsonObject.optString("code", "")));
        convertView.setTag(R.id.filtername, name);
        convertView.setTag(R.id.filtercode, jsonObject.optString("code", ""));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * 获得子项的view
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder;
        if (convertView == null) {
            childViewHolder = new ChildViewHolder();
            convertView = View.inflate(mContext, R.layout.listview_child_item_layout, null);
            convertView.setLayoutParams(mAbs_son);
            childViewHolder.tvName = (TextView) convertView;
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }

        JSONObject jsonObject = getChild(groupPosition, childPosition);
        String name = jsonObject.optString("name", "");
        String code = jsonObject.optString("code");
        childViewHolder.tvName.setText(name);

        // Child value tags carry no prefix: code 350102 with filter "@f@" gives "350102". The
        // filtercode and filtername tags are what onChildClick in SelectAreaActivity reads.
        convertView.setTag(R.id.value, StringUtils.replace(mFilter, "@f@", jsonObject.optString("code", "")));
        convertView.setTag(R.id.filtername, name);
        convertView.setTag(R.id.filtercode, code);

        return convertView;
    }

    /**
     * 设置当前已选择项
     */
    public void setCheckItem(String code) {
        mLastCheckCode = code;
    }

    /**
     * 获得组的视图
     */
    private class ViewHolder {
        /**
         * The row layout's root is the TextView itself, so the holder keeps only that cast view.
         */
        TextView tvName;
    }

    /**
     * 获得子项视图
     */
    private class ChildViewHolder {
        TextView tvName;
    }

}
