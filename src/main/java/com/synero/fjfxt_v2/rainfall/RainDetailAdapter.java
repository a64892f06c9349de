/*
 * Adapter for the detail list. filterData reverses the incoming "data" entries, drops any without
 * a numeric val, and appends a "合计" row holding their sum. getView shows each row's time in
 * DateConfig's list format and its value with one decimal.
 */
package com.synero.fjfxt_v2.rainfall;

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
import org.json.JSONException;
import org.json.JSONObject;

public class RainDetailAdapter extends BaseAdapter {
    private JSONArray mData;
    private LayoutInflater mInflater;

    public RainDetailAdapter(JSONArray data) {
        try {
            // A JSONException while filtering is only printed, and mData then stays unset.
            mData = filterData(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mInflater = LayoutInflater.from(BaseApplication.getApplication());
    }

    /**
     * 过滤数据 从最后一条数据开始遍历，val无效则去掉不加入数据 最后加一条数据做合计
     */
    private JSONArray filterData(JSONArray data) throws JSONException {
        JSONArray array = new JSONArray();
        if (JsonUtil.getLength(data) == 0) {
            return array;
        }
        // 从最后一个取到第0个，只保留val有效的数据
        double rainsum = 0;
        // Example: entries t1 1.5, t2 with no val and t3 2.0 become t3 2.0, t1 1.5, then 合计 3.5.
        for (int i = JsonUtil.getLength(data) - 1; i >= 0; i--) {
            JSONObject json = data.optJSONObject(i);
            double val = json.optDouble("val", Double.MAX_VALUE);
            if (val != Double.MAX_VALUE) {
                rainsum += val;
                array.put(json);
            }

        }
        // The total row is appended even when every val was missing, and it then holds 0.
        JSONObject json = new JSONObject();
        json.put("time", "合计");
        json.put("val", rainsum);
        array.put(json);
        return array;
    }

    @Override
    public int getCount() {
        return JsonUtil.getLength(mData);
    }

    @Override
    public JSONObject getItem(int position) {
        return mData.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.yqfw_detail_item, parent,
                    false);
        }
        JSONObject json = getItem(position);
        TextView tvcol1 = (TextView) convertView.findViewById(R.id.tvcol1);
        TextView tvcol2 = (TextView) convertView.findViewById(R.id.tvcol2);
        String time = TimeUtils.changeDateFormat(DateConfig.repalceTime(json.optString("time", "")),
                "yyyy-MM-dd HH:mm:ss", DateConfig.LIST_TIME_FORMATE);
        // When the conversion from yyyy-MM-dd HH:mm:ss yields null, the raw time text is shown
        // instead.
        if (time == null) {
            time = json.optString("time", "");
        }
        String val = json.optString("val", "");
        tvcol1.setText(time);
        tvcol2.setText(NumberUtil.format(val, "#0.0"));
        return convertView;
    }

}
