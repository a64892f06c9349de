/*
 * Adapts a flat JSON array of tide stations to a plain list, sorting the rows once with SQCompare
 * when the adapter is built. getView fills five columns per row (rank, name, value with its wptn
 * label, warning value and area), applies the warning style, and stores the row object on the view
 * so the fragment's click handler can read it back.
 */
package com.synero.fjfxt_v2.water;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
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

/**
 * 潮汐适配器
 * 
 * 
 */
public class TideAdapter extends BaseAdapter {

    private JSONArray mData;

    /**
     * The application context is used, so inflation and resource lookups do not depend on any
     * activity.
     */
    private Context mContext = BaseApplication.getApplication();

    /**
     * One shared layout param, full width and group_height tall, is applied to every inflated row.
     */
    private AbsListView.LayoutParams abs_son;

    /**
     * Sorted copy of mData; positions in getCount, getItem and getView all refer to this order,
     * not to the original array.
     */
    private List<JSONObject> mList;

    public TideAdapter(JSONArray data) {

        this.mData = data;
        abs_son = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
            (int) mContext.getResources().getDimension(R.dimen.group_height));
        // Sorting happens only here, so later changes to the array passed in do not reach the
        // list.
        mList = dealData(mData);

    }

    /**
     * 将mData里面的数据组装成一个JSONObject的列表，方便进行排序
     * 
     * @param data
     * @return
     */
    private List<JSONObject> dealData(JSONArray data) {
        List<JSONObject> datas = new ArrayList<JSONObject>();
        // A null or empty array gives an empty list, so the adapter shows no rows.
        if (data != null && data.length() != 0) {
            JSONObject son = null;
            int length = data.length();
            for (int index = 0; index < length; index++) {
                son = data.optJSONObject(index);
                datas.add(son);
            }
            Collections.sort(datas, new SQCompare());

        }
        return datas;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public JSONObject getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every id is 0; nothing in this adapter reads them.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated with no parent, so its layout params are set by hand; a recycled
        // row keeps them.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.sqfw_zhaojin_son_item,
                null);
            convertView.setLayoutParams(abs_son);
        }
        JSONObject son = getItem(position);
        TextView col1 = (TextView) convertView.findViewById(R.id.tvcol1);
        TextView col2 = (TextView) convertView.findViewById(R.id.tvcol2);
        TextView col3 = (TextView) convertView.findViewById(R.id.tvcol3);
        TextView col4 = (TextView) convertView.findViewById(R.id.tvcol4);
        TextView col5 = (TextView) convertView.findViewById(R.id.tvcol5);
        String areaname = son.optString("area_name", "");
        String cityname = son.optString("city_name", "");
        // A missing wptn falls back to 6 before OtherData turns it into the label in front of the
        // value.
        int wptn = son.optInt("wptn", 6);
        String warnVal = son.optString("warn_val", "");
        String val = son.optString("val", "");
        // Rank is one-based: position 0 shows "1".
        col1.setText(String.valueOf(position + 1));
        col2.setText(son.optString("name", ""));
        col3.setText(OtherData.getWptnString(wptn)
            + NumberUtil.format(val, "#0.00"));
        col4.setText(NumberUtil.format(warnVal, "#0.00"));
        col5.setText(OtherData.getArea(cityname, areaname));
        // TideFragment.onItemClick reads this tag to open the detail screen for the tapped row.
        convertView.setTag(R.id.item_value, son);
        // The style is applied again on every bind, from warn_val and val, after the texts are
        // set.
        OtherData.changeWarnRowStyle(warnVal, val, col1, col2, col3, col4, col5);
        return convertView;
    }

}
