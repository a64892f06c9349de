/*
 * Turns a JSON array of station records into YQItem rows for a list. Each row shows its sequence
 * number, area, station name and formatted rainfall sum, and carries a small JSON object (_id,
 * name, address) for click handling. Search goes through SimpleFilter. The first filter call
 * snapshots the current rows into mUnfilteredData, later calls match station names against that
 * snapshot, and publishResults swaps the matched list into mData, which getCount, getItem and
 * getView all read.
 */
package com.synero.fjfxt_v2.rainfall;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.OtherData;
import com.synero.fjfxt_v2.common.base.BaseApplication;
import com.synero.fjfxt_v2.common.entity.RLBaseItem;
import com.synero.fjfxt_v2.common.entity.YQItem;

import java.util.ArrayList;

import net.synero.common.androidutils.NumberUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AllStationAdapter extends BaseAdapter {
    /**
     * Rows currently shown; publishResults replaces the whole list after each filter pass.
     */
    private ArrayList<YQItem> mData;
    private Context mContext = BaseApplication.getApplication();
    private SimpleFilter mFilter;
    /**
     * Full row list captured on the first filter call and never refreshed, so every later search,
     * including clearing the text, works from this snapshot.
     */
    private ArrayList<? extends RLBaseItem> mUnfilteredData;

    public AllStationAdapter(JSONArray jsonArray) {
        createYQItemData(jsonArray);
    }

    public AllStationAdapter(ArrayList<YQItem> data) {
        this.mData = data;
    }

    /**
     * Appends one YQItem per element; a null or empty array leaves mData as an empty list, so
     * getCount returns 0 rather than failing.
     */
    private void createYQItemData(JSONArray jsonArray) {
        if (mData == null) {
            mData = new ArrayList<YQItem>();
        }
        int len = jsonArray != null ? jsonArray.length() : 0;
        YQItem item;
        if (len > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                item = new YQItem(jsonArray.optJSONObject(i));
                mData.add(item);
            }

        }
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;

        if (convertView == null) {
            vh = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.yqfw_liangji_son_item,
                    null);
            vh.tvNumber = (TextView) convertView.findViewById(R.id.tvcol1);
            vh.tvArea = (TextView) convertView.findViewById(R.id.tvcol4);
            vh.tvStnm = (TextView) convertView.findViewById(R.id.tvcol2);
            vh.tvValue = (TextView) convertView.findViewById(R.id.tvcol3);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        YQItem item = (YQItem) getItem(position);

        String area_name = item.area_name;
        String city_name = item.city_name;
        // Numbering follows the displayed position, so after filtering the matches are renumbered
        // from 1.
        vh.tvNumber.setText(String.valueOf(position + 1));
        vh.tvArea.setText(OtherData.getArea(city_name, area_name));
        vh.tvStnm.setText(item.name);
        vh.tvValue.setText(NumberUtil.format(Double.valueOf(item.sum_val),
                "#0.0"));

        // The fragment's item click handler reads this object back through R.id.item_value and
        // passes it on to the detail screen.
        JSONObject jo = new JSONObject();
        try {
            jo.put("_id", item.id);
            jo.put("name", item.name);
            jo.put("address", item.address);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Stored under a separate key so the ViewHolder tag used for recycling is kept.
        convertView.setTag(R.id.item_value, jo);

        return convertView;
    }

    public Filter getFilter() {
        if (null == mFilter) {
            mFilter = new SimpleFilter();
        }
        return mFilter;
    }

    private class SimpleFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            if (mUnfilteredData == null) {
                // Filter runs performFiltering off the UI thread; the snapshot is a copy, so later
                // swaps of mData do not change it.
                mUnfilteredData = new ArrayList<RLBaseItem>(mData);
            }

            if (prefix == null || prefix.length() == 0) {
                ArrayList<? extends RLBaseItem> list = mUnfilteredData;
                results.values = list;
                results.count = list.size();
            } else {
                // Matching is a case-insensitive substring test on the station name, not only a
                // prefix: typing "ab" keeps both "Abc" and "Cab".
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<? extends RLBaseItem> unfilteredValues = mUnfilteredData;
                int count = unfilteredValues.size();

                ArrayList<YQItem> newValues = new ArrayList<YQItem>(count);

                for (int i = 0; i < count; i++) {
                    YQItem item = (YQItem) unfilteredValues.get(i);
                    if (item != null) {
                        if (item.name.toLowerCase().contains(prefixString)) {
                            newValues.add(item);
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Runs on the UI thread; an empty result invalidates the data set instead of only
            // signalling a change.
            mData = (ArrayList<YQItem>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    class ViewHolder {
        TextView tvNumber;
        TextView tvStnm;
        TextView tvValue;
        TextView tvArea;
    }
}
