/*
 * Shows a list of pushed messages from a JSONArray and narrows it by a search string. The array
 * passed to the constructor is kept by reference, not copied, so objects the owner appends to it
 * show up after notifyDataSetChanged without a new adapter. getView binds each row's title, send
 * time and time, and stores the row's JSONObject as the view's plain tag so click handlers can
 * read it back. DFilter builds a new array of matches from the full list and swaps it in as the
 * displayed data.
 */
package com.synero.fjfxt_v2.sfwcx;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushAdpter extends BaseAdapter {
    /**
     * Full unfiltered list that DFilter searches; after construction it is the same object as
     * mOriArray.
     */
    private JSONArray mList = new JSONArray();
    private JSONArray mOriArray;
    private String mSearchField;
    /**
     * Array currently displayed; getCount and getItem read only this, so after a filter it may be
     * a separate, smaller array.
     */
    private JSONArray mTempData = new JSONArray();
    private Filter mFilter;
    private Context mContext;

    public PushAdpter(Context context,JSONArray list) {
        this.mContext = context;
        mOriArray = list;
        mSearchField = "name";
        filterLayout();
    }


    /**
     * Both fields point at the original array, so the full list is shown until a filter runs.
     */
    private void filterLayout() {
        mList = mOriArray;
        mTempData = mOriArray;
    }

    public int getCount() {
        // A null array counts as empty, so the list shows no rows.
        return mTempData == null ? 0 : mTempData.length();
    }

    public JSONObject getItem(int position) {
        return mTempData.optJSONObject(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // New rows cache their child views in a ViewHolder under a keyed tag, so recycled rows
            // skip findViewById.
            convertView = View.inflate(mContext, R.layout.sfwcx_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            viewHolder.tvContext = (TextView) convertView.findViewById(R.id.tvMsg);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.ivImage);
            convertView.setTag(R.id.view, viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag(R.id.view);
        }
        JSONObject map = getItem(position);
        viewHolder.tvTitle.setText(map.optString("title",""));
        String sendTime = "";
        // An empty send_time leaves the line blank; otherwise a label is added and the "T" between
        // date and time becomes a space.
        if (map.optString("send_time","").equals(""))
            sendTime = "";
        else
            sendTime = "发送时间：" +map.optString("send_time","").replace("T"," ");
        viewHolder.tvContext.setText(sendTime);
        viewHolder.tvTime.setText(map.optString("time",""));

        // The plain tag is separate from the keyed holder tag and always holds the row's current
        // item, which the activity's item click handler reads.
        convertView.setTag(map);
        return convertView;
    }

    /**
     * Created lazily and reused, so repeated filter calls share one DFilter.
     */
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new DFilter();
        }
        return mFilter;
    }

    private class ViewHolder {
        TextView tvTitle;
        TextView tvContext;
        TextView tvTime;
        ImageView imageView;
    }

    class DFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();
            JSONArray values = new JSONArray();
            // An empty constraint returns mList itself, restoring the full list without copying.
            if (constraint.length() == 0) {
                values = mList;
            } else {
                int length = mList.length();
                for (int i = 0; i < length; i++) {
                    JSONObject obj = mList.optJSONObject(i);
                    // Matching is a case-sensitive substring test on "title" only; items with no
                    // title compare as "".
                    if (obj.optString("title","").contains(constraint)) {
                        values.put(obj);
                    }
                }
            }
            result.values = values;
            result.count = values.length();
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            mTempData = (JSONArray) results.values;
            // An empty result invalidates the list instead of just refreshing it.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }

        }

    }
}
