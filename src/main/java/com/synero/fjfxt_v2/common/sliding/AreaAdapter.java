/*
 * Expandable list adapter that shows administrative areas grouped by city. The constructor
 * reshapes a flat JSONArray with doData into city groups. Each group holds a synthetic 全市 entry
 * followed by that city's districts. getGroupView and getChildView bind those groups, tagging each
 * view with the filter template (where @f@ is replaced by the area code), the name and the code.
 * setCheckItem stores a code that getChildView uses to highlight the matching child.
 */
package com.synero.fjfxt_v2.common.sliding;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseApplication;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 区域数据结构适配器
 */

class AreaAdapter extends BaseExpandableListAdapter {
    /**
     * getChildView calls endsWith on this value, so setCheckItem must not be given null.
     */
    private String mLastCheckCode = "";
    /**
     * The application context is used for every inflate and resource lookup.
     */
    private Context mContext = BaseApplication.getApplication();
    private JSONArray mData;
    private String mFilter;
    private AbsListView.LayoutParams mAbs_groups;
    private AbsListView.LayoutParams mAbs_son;

    /***
     * @param areas  区域原始数据结构数据
     * @param filter 选取确定通知消息
     */
    public AreaAdapter(JSONArray areas, String filter) {
        // If reshaping throws a JSONException, the adapter keeps an empty group list instead of
        // failing construction.
        try {
            mData = doData(areas);
        } catch (JSONException e) {
            e.printStackTrace();
            mData = new JSONArray();
        }

        mFilter = filter;

        // Group rows and child rows are given the same height dimension.
        mAbs_groups = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) mContext.getResources().getDimension(R.dimen.sqfw_dishi_group_height));
        mAbs_son =
                new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) mContext.getResources().getDimension(R.dimen.sqfw_dishi_group_height));
    }

    /***
     * 将原始数据转换为市及其下级区域的两级结构
     *
     * @param data 原始数据，包含所有行政单位
     * @return JSON 市级数据，每项的 item 中为“全市”及其下级区域
     * @throws JSONException
     */
    private JSONArray doData(JSONArray data) throws JSONException {
        // Codes are read by their endings. A code ending in 0000 is a province and is dropped. A
        // code ending in 00 is a city. Anything else is a district. For example, 350000 is
        // skipped, 350100 becomes a group whose first child is 350100 "<name>全市", and 350102 is
        // later filed under key 3501.
        JSONArray countyItems = new JSONArray();
        JSONArray data_city = new JSONArray();//市级数据集
        HashMap<String, JSONObject> data_city_map = new HashMap<>();//市级数据关键字

        int c = data == null ? 0 : data.length();

        for (int i = 0; i < c; i++) {//分构建市级数据和包含于市级下的所有区域数据
            JSONObject item = data.optJSONObject(i);
            String code = item.optString("code", "");

            if (!StringUtils.substring(code, -4).equals("0000")) {//省级数据全部过滤
                if (StringUtils.substring(code, -2).equals("00")) {//市级行政区区域编号带00结尾
                    JSONArray jar = new JSONArray();
                    JSONObject qu = new JSONObject();

                    qu.put("code", code);
                    qu.put("name", item.optString("name", "") + "全市");
                    jar.put(qu);

                    // The item array is put on the input object itself, so the caller's JSONArray
                    // is changed as well.
                    item.put("item", jar);

                    // Cities are keyed by their first four digits, which is the prefix their
                    // districts share.
                    data_city_map.put(StringUtils.substring(code, 0, 4), item);
                    data_city.put(item);
                } else {//市级行政区区域之外的数据都是暂时都是包含于市级行政区编码下的行政区区域
                    countyItems.put(item);
                }
            }
        }

        // Districts are attached in a second pass, so a district that comes before its city in the
        // input still finds its group. Each district's four-digit prefix must belong to a city
        // present in the input.
        int d = countyItems.length();
        for (int i = 0; i < d; i++) {//第二次遍历具体包含于某个市级行政区编码下的行政区域
            JSONObject item = countyItems.optJSONObject(i);
            String code = item.optString("code", "");
            String subCode = StringUtils.substring(code, 0, 4);
            JSONObject tp = data_city_map.get(subCode);

            tp.optJSONArray("item").put(item);
        }

        return data_city;
    }


    @Override
    public int getGroupCount() {
        return mData == null ? 0 : mData.length();
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group's children are its item array, with the 全市 entry always at index 0.
        JSONArray array = getGroup(groupPosition).optJSONArray("item");

        return array == null ? 0 : array.length();
    }

    @Override
    public JSONObject getGroup(int groupPosition) {
        return mData.optJSONObject(groupPosition);
    }

    @Override
    public JSONObject getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).optJSONArray("item").optJSONObject(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are a constant 0 and hasStableIds is false, so the list does not track rows by id.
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
        // Only newly inflated views get layout params. Recycled views keep the params they already
        // have.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.sqfw_dishi_group_item, null);
            convertView.setLayoutParams(mAbs_groups);
        }
        JSONObject json = getGroup(groupPosition);
        String name = json.optString("name", "");

        TextView tv = (TextView) convertView.findViewById(R.id.tvGroup);
        tv.setText(name);

        // Group tags carry a p_ prefix and child tags do not, so a click handler can tell the
        // levels apart. For example, filter area=@f@ with code 350100 gives p_area=350100.
        convertView.setTag("p_" + StringUtils.replace(mFilter, "@f@", json.optString("code", "")));

        convertView.setTag(R.id.filtername, name);
        convertView.setTag(R.id.filtercode, json.optString("code", ""));

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.sqfw_dishi_son_item, null);
            convertView.setLayoutParams(mAbs_son);
        }

        JSONObject json = getChild(groupPosition, childPosition);
        String name = json.optString("name", "");
        String childCode = json.optString("code");

        ((TextView) convertView).setText(name);
        convertView.setTag(StringUtils.replace(mFilter, "@f@", json.optString("code", "")));

        convertView.setTag(R.id.filtername, name);
        convertView.setTag(R.id.filtercode, childCode);

        // The stored code is compared with endsWith. Because the 全市 child carries its city's code,
        // storing a city code highlights that 全市 row.
        if (mLastCheckCode.endsWith(childCode)) {
            convertView.setBackgroundResource(R.color.district_city_select_color);
        } else {
            convertView.setBackgroundResource(R.drawable.sqfw_qyxz_btn);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /***
     * 设置当前选中项目
     *
     * @param code 行政单位区编码
     */
    public void setCheckItem(String code) {
        // This only stores the code. The highlight appears the next time children are bound, for
        // example after notifyDataSetChanged.
        mLastCheckCode = code;
    }
}
