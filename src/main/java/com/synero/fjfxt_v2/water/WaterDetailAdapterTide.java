/*
 * Two-column variant of the readings adapter used by WaterDetailActivityTide. It shows each
 * entry's time and "val" in reverse array order, and inflates rows with the Context given by the
 * caller rather than the application.
 */
package com.synero.fjfxt_v2.water;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.config.DateConfig;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.NumberUtil;
import net.synero.common.androidutils.TimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class WaterDetailAdapterTide extends BaseAdapter {

    private LayoutInflater mInflater;
    private JSONArray mData;

    public WaterDetailAdapterTide(Context context, JSONArray mData) {
        this.mData = mData;
        mInflater = LayoutInflater.from(context);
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
            view = mInflater.inflate(R.layout.sqfw_detail_cx_item, parent,
                    false);
        }
        JSONObject item = getItem(position);
        TextView column1 = (TextView) view.findViewById(R.id.tvcol1);
        TextView column2 = (TextView) view.findViewById(R.id.tvcol2);
        // Time is normalised by repalceTime, then reformatted from "yyyy-MM-dd HH:mm:ss" to the
        // list format.
        String time = TimeUtils.changeDateFormat(
                DateConfig.repalceTime(item.optString("time", "")),
                        "yyyy-MM-dd HH:mm:ss", DateConfig.LIST_TIME_FORMATE);
        String valString = item.optString("val", "");

        column1.setText(time);
       
        // The value is shown to two decimals, matching the activity's summary labels.
        column2.setText(NumberUtil.format(valString, "#0.00"));
        
        return view;
    }

}
