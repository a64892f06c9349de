/*
 * Feeds a JSONArray of disaster records into a ListView, one row per array element. getView
 * inflates the row layout only when no recycled view is passed in, and keeps its three TextViews
 * in a ViewHolder stored as the view's plain tag. It then fills those views from the record and
 * also stores the record under the danger_item_value tag key, so a click handler can read it
 * straight from the row view.
 */
package com.synero.fjfxt_v2.county.disaster;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.config.DateConfig;

import org.json.JSONArray;
import org.json.JSONObject;

public class DisasterRecordAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInfalter;

    private Context mContext;


    private JSONArray recordArray;

    public DisasterRecordAdapter(Context context, JSONArray dangerArray) {
        mContext = context;
        mLayoutInfalter = LayoutInflater.from(mContext);
        recordArray = dangerArray;
    }

    @Override
    public int getCount() {
        // A null array gives an empty list instead of an exception.
        return recordArray == null ? 0 : recordArray.length();
    }

    @Override
    public Object getItem(int position) {
        return recordArray == null ? null : recordArray
                .optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View mView = convertView;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating against a throwaway LinearLayout with attachToRoot false gives the row
            // LinearLayout layout params without adding it to that parent.
            mView = mLayoutInfalter.inflate(
                    R.layout.danger_list_item_layout, new LinearLayout(
                            mContext), false);
            holder.tvTitle = (TextView) mView.findViewById(R.id.tvTitle);
            holder.tvContent = (TextView) mView.findViewById(R.id.tvContent);
            holder.tvTime = (TextView) mView.findViewById(R.id.tvTime);
            mView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        JSONObject temp = (JSONObject) getItem(position);

        // org.json's optString turns a JSON null into the text "null", so that text is shown as
        // blank.
        holder.tvTitle
                .setText(temp.optString("TITLE").equals("null") ? "" : temp.optString("TITLE"));
        holder.tvContent
                .setText(temp.optString("DESCRIPTIONS").equals("null") ? "" : temp.optString("DESCRIPTIONS"));
        holder.tvTime.setText(DateConfig.repalceTime(temp.optString("CREATETIME")));
        // Set on every bind, not only on inflate, because a recycled row now shows a different
        // record; DisasterRecordListActivity.onItemClick reads it back from here.
        mView.setTag(R.id.danger_item_value, temp);
        return mView;
    }

    private class ViewHolder {

        private TextView tvTitle, tvContent, tvTime;
    }
}
