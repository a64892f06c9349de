/*
 * Feeds a JSONArray of danger records into a list, one row per JSONObject showing its STNM, Remark
 * and CXTM fields. getCount and getItem treat a null array as empty. getView inflates or reuses a
 * row and binds it through a ViewHolder cached as the view's plain tag. It also stores the row's
 * JSONObject under the danger_item_value key, so a click handler can read the record back from the
 * view.
 */
package com.synero.fjfxt_v2.county.dangerreport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class DangerRecordAdapter extends BaseAdapter {

    private JSONArray recordArray;
    private Context mContext;
    private LayoutInflater mLayoutInfalter;

    public DangerRecordAdapter(Context context, JSONArray array) {
        mContext = context;
        mLayoutInfalter = LayoutInflater.from(context);
        recordArray = array;
    }

    @Override
    public int getCount() {
        return recordArray == null ? 0 : recordArray.length();
    }

    @Override
    public Object getItem(int position) {
        return recordArray == null ? null : recordArray.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        View view;

        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating against a throwaway LinearLayout with attach set to false lets the root's
            // layout params resolve without adding the row to any parent.
            view = mLayoutInfalter.inflate(R.layout.danger_list_item_layout, new
                    LinearLayout(mContext), false);

            holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            holder.tvContent = (TextView) view.findViewById(R.id.tvContent);
            holder.tvTime = (TextView) view.findViewById(R.id.tvTime);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }


        JSONObject object = (JSONObject) getItem(position);

        // optString yields the text "null" for a JSON null, so that case is shown as blank; tvTime
        // gets no such check.
        holder.tvTitle.setText(object.optString("STNM").equals("null") ? "" : object.optString("STNM"));
        holder.tvContent.setText(object.optString("Remark").equals("null") ? "" : object.optString("Remark"));
        holder.tvTime.setText(object.optString("CXTM"));

        view.setTag(R.id.danger_item_value, object);

        return view;
    }

    private class ViewHolder {
        private TextView tvTitle;
        private TextView tvContent;
        private TextView tvTime;
    }
}
