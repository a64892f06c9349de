/*
 * Feeds a ListView of radar rainfall rows by town, each showing a 1-based rank, county_name,
 * town_name, rain_val and rain_description as plain strings from the JSON. Once there are more
 * than five rows it shows at most count of them, with count starting at 5 and raised by setCount,
 * which DistributionFragment calls from its "more" footer.
 */
package com.synero.fjfxt_v2.rainfall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseApplication;

import org.json.JSONArray;
import org.json.JSONObject;

public class DistributionRadarAdapter  extends BaseAdapter {
    private Context mContext = BaseApplication.getApplication();
    private JSONArray mArray;
    private AbsListView.LayoutParams param;

    /**
     * Row limit that applies only when over five rows exist; set through setCount.
     */
    int count = 5;
    public DistributionRadarAdapter(JSONArray mArray) {
        this.mArray = mArray;
        param = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) mContext.getResources().getDimension(R.dimen.group_height));
    }

    @Override
    public int getCount() {
        // Example: 8 rows with count 5 give 5, with count 10 give 8; 3 rows give 3.
        int len = mArray == null ? 0 : mArray.length();
        len = len > 5 ? Math.min(count, len) : len;
        return len;
    }

    @Override
    public JSONObject getItem(int position) {
        // Only called for positions below getCount, which is 0 for a null array, so mArray is set
        // whenever this runs.
        return mArray.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.yqfw_qyjy_tablebody_futurerain, parent, false);
            // The fixed group_height replaces the layout's own height on every row.
            convertView.setLayoutParams(param);
            viewHolder.tvCol1 = (TextView)convertView.findViewById(R.id.tvCol1);
            viewHolder.tvCol2 = (TextView)convertView.findViewById(R.id.tvCol2);
            viewHolder.tvCol3 = (TextView)convertView.findViewById(R.id.tvCol3);
            viewHolder.tvCol4 = (TextView)convertView.findViewById(R.id.tvCol4);
            viewHolder.tvCol5 = (TextView)convertView.findViewById(R.id.tvCol5);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        JSONObject obj = getItem(position);

        viewHolder.tvCol1.setText(String.valueOf(position+1));
        viewHolder.tvCol2.setText(obj.optString("county_name"));
        viewHolder.tvCol3.setText(obj.optString("town_name"));
        viewHolder.tvCol4.setText(obj.optString("rain_val"));
        viewHolder.tvCol5.setText(obj.optString("rain_description"));

        return convertView;
    }

    public void setCount(int count) {
        // Does not notify observers; the list shows the new limit only when it next asks getCount.
        this.count = count;
    }

    private class ViewHolder {
        public TextView tvCol1;
        public TextView tvCol2;
        public TextView tvCol3;
        public TextView tvCol4;
        public TextView tvCol5;
    }
}
