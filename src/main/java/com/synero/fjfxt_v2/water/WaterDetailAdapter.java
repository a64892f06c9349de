/*
 * Adapter for a JSON array of readings, shown in reverse array order. Each row shows the
 * reformatted time, "val" to two decimals, and a caller-named field to three decimals. Rows are
 * inflated with the application context, so the constructor needs no Context.
 */
package com.synero.fjfxt_v2.water;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseApplication;
import com.synero.fjfxt_v2.common.config.DateConfig;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.NumberUtil;
import net.synero.common.androidutils.TimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class WaterDetailAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private JSONArray mData;
    /**
     * Name of the JSON field shown in the third column.
     */
    private String mColumn;

    /**
     * 
     * @param mData
     * @param mColumn 第三列取值的字段名
     */
    public WaterDetailAdapter(JSONArray mData, String mColumn) {
        this.mData = mData;
        this.mColumn = mColumn;
        mInflater = LayoutInflater.from(BaseApplication.getApplication());
    }

    @Override
    public int getCount() {
        return JsonUtil.getLength(mData);
    }

    @Override
    public JSONObject getItem(int position) {
        // 倒序显示
        int newpos = getCount() - position - 1;
        return mData.optJSONObject(newpos);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflates a new row only when the list has none to recycle.
            view = mInflater.inflate(R.layout.sqfw_detail_item, parent, false);
        }
        JSONObject item = getItem(position);
        TextView column1 = (TextView) view.findViewById(R.id.tvcol1);
        TextView column2 = (TextView) view.findViewById(R.id.tvcol2);
        TextView column3 = (TextView) view.findViewById(R.id.tvcol3);
        // Time strings are normalised by repalceTime, then converted from "yyyy-MM-dd HH:mm:ss" to
        // the list format; a missing time passes an empty string.
        String time = TimeUtils.changeDateFormat(
                DateConfig.repalceTime(item.optString("time", "")),
                        "yyyy-MM-dd HH:mm:ss", DateConfig.LIST_TIME_FORMATE);
        String valString = item.optString("val", "");
        // A missing field yields "", which is passed to the formatter like any value.
        String column3String = item.optString(mColumn, "");
        column1.setText(time);
       
        column2.setText(NumberUtil.format(valString, "#0.00"));
        column3.setText(NumberUtil.format(column3String, "#0.000"));
        
        return view;
    }

}
