/*
 * Lists water stations in a ListView and filters them by name. The JSONArray constructor turns
 * each element into an SQItem and sorts the items with SQAllStationCompare. The list constructor
 * uses the given list as it is. getView fills one row per item and tags the row with a small JSON
 * object that the hosting fragment reads on click. getFilter returns a single SimpleFilter. Its
 * first run copies the current items as the base list, and each later search is matched against
 * that copy. publishResults then swaps the shown list.
 */
package com.synero.fjfxt_v2.water;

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
import com.synero.fjfxt_v2.common.entity.SQItem;
import com.synero.fjfxt_v2.water.base.SQAllStationCompare;

import java.util.ArrayList;
import java.util.Collections;

import net.synero.common.androidutils.NumberUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AllStationAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<SQItem> mData;
    /**
     * The base list for filtering. It is null until the first filter run and is never refreshed
     * after that, so every search starts from the items that were shown at that moment.
     */
    private ArrayList<? extends RLBaseItem> mUnfilteredData;
    private SimpleFilter mFilter;

    public AllStationAdapter(JSONArray allStation) {
        // The application context is used for inflating rows, because this constructor receives no
        // context.
        mContext = BaseApplication.getApplication();
        createSQItemData(allStation);
    }

    public AllStationAdapter(Context context, ArrayList<SQItem> data) {
        mContext = context;
        mData = data;
    }

    private void createSQItemData(JSONArray allStation) {
        // The list is created here because the JSON constructor never assigns mData. The sort
        // still runs when the array is null or empty, so mData is never null after this.
        if (mData == null) {
            mData = new ArrayList<SQItem>();
        }
        int count = allStation != null ? allStation.length() : 0;
        if (count > 0) {
            for (int i = 0; i < allStation.length(); i++) {
                JSONObject jsonobject = allStation.optJSONObject(i);
                // optJSONObject yields null for an element that is not an object, and that null is
                // passed straight to the SQItem constructor.
                SQItem sqitem = new SQItem(jsonobject);
                mData.add(sqitem);
            }

        }
        Collections.sort(mData, new SQAllStationCompare());
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        // Recycled rows reuse the ViewHolder kept in the default tag, so findViewById runs only
        // when a row is first inflated.
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(mContext, R.layout.sqfw_zhaojin_son_item, null);
            holder.tvNumber = (TextView) view.findViewById(R.id.tvcol1);
            holder.tvArea = (TextView) view.findViewById(R.id.tvcol5);
            holder.tvStnm = (TextView) view.findViewById(R.id.tvcol2);
            holder.tvWater = (TextView) view.findViewById(R.id.tvcol3);
            holder.tvValue = (TextView) view.findViewById(R.id.tvcol4);
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }
        SQItem sqitem = (SQItem) getItem(i);
        // The row number is the position plus one and is taken from the current list. After
        // filtering, matches are renumbered from 1: three matches show 1, 2, 3 whatever their
        // place in the full list.
        holder.tvNumber.setText((new StringBuilder()).append(i + 1).toString());
        holder.tvArea.setText(OtherData.getArea(sqitem.city_name, sqitem.area_name));
        holder.tvStnm.setText(sqitem.name);
        // Double.MAX_VALUE marks a missing value. A missing warning value shows "-", a present one
        // shows two decimals, so 3.5 is shown as "3.50".
        holder.tvValue.setText(sqitem.warn_val == Double.MAX_VALUE ? "-" : NumberUtil.format(sqitem.warn_val, "#0.00"));
        // A missing reading leaves the cell empty. Otherwise the prefix text for the wptn code is
        // followed by the reading formatted to two decimals.
        holder.tvWater.setText(sqitem.val == Double.MAX_VALUE ? "" : (new StringBuilder()).append(OtherData.getWptnString(sqitem.wptn)).append(NumberUtil.format(sqitem.val, "#0.00")).toString());
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("_id", sqitem.id);
            jobj.put("name", sqitem.name);
            jobj.put("address", sqitem.address);
            jobj.put("type", sqitem.type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This keyed tag is separate from the ViewHolder tag. AllStationFragment.onItemClick reads
        // it back and rebuilds an SQItem from the id, name, address and type stored here.
        view.setTag(R.id.item_value, jobj);

        return view;
    }

    public Filter getFilter() {
        // The filter is created lazily and then reused, so every search shares the same
        // mUnfilteredData snapshot.
        if (mFilter == null) {
            mFilter = new SimpleFilter();
        }
        return mFilter;
    }

    class ViewHolder {
        TextView tvNumber;
        TextView tvArea;
        TextView tvStnm;
        TextView tvWater;
        TextView tvValue;

    }
    private class SimpleFilter extends Filter {

        /**
         * Framework filters run this on a worker thread and hand the result to publishResults on
         * the UI thread.
         */
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            if (mUnfilteredData == null) {
                mUnfilteredData = new ArrayList<SQItem>(mData);
            }

            // Empty or null text restores the whole base list.
            if (prefix == null || prefix.length() == 0) {
                final ArrayList list = mUnfilteredData;
                results.values = list;
                results.count = list.size();
            } else {
                // Despite the parameter name, a station matches when its lowercased name contains
                // the lowercased text anywhere. For example "ab" matches "Xab1".
                final String prefixString = prefix.toString().toLowerCase();
                final ArrayList unfilteredValues = mUnfilteredData;
                int count = unfilteredValues.size();
                final ArrayList newValues = new ArrayList(count);

                for (int i = 0; i < count; i++) {
                    SQItem item = (SQItem) unfilteredValues.get(i);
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

        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {

            // mData is replaced by the result list itself, so when no filter text is given the
            // shown list and mUnfilteredData are the same object. A count of zero invalidates the
            // list instead of just notifying a change.
            mData = (ArrayList) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

    }


}
