/*
 * Groups area and basin rainfall results by level, so each list row shows one level with its area
 * values in one column and its basin values in the other. The constructor merges the two JSON
 * arrays into AreaModel objects keyed by the given level names and keeps only the levels that
 * received data. getView then reads each model to build one cell per line.
 */
package com.synero.fjfxt_v2.rainfall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.synero.common.androidutils.NumberUtil;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONObject;

class AreaAdapter extends BaseAdapter {

    private ArrayList<AreaModel> mList;

    private LayoutInflater mInflater;
    private Context mContext = BaseApplication.getApplication();

    public AreaAdapter(JSONArray jsonArrayArea, JSONArray jsonArrayBasin, String[] levels) {
        mList = doList(jsonArrayArea, jsonArrayBasin, levels);
        mInflater = LayoutInflater.from(BaseApplication.getApplication());
    }

    /**
     * Both arrays and levels must be non-null, since length() and the for-each loop are called on
     * them directly.
     */
    private ArrayList<AreaModel> doList(JSONArray jsonArrayArea, JSONArray jsonArrayBasin, String[] levels) {
        ArrayList<AreaModel> list = new ArrayList<>();
        Map<String, AreaModel> map = new HashMap<>();
        // Every level gets a model up front, so the output order follows levels rather than the
        // order of the JSON.
        for (String level : levels) {

            AreaModel areaModel = new AreaModel();
            areaModel.lvl = level;
            map.put(level, areaModel);
        }

        int countArea = jsonArrayArea.length();
        int countBasin = jsonArrayBasin.length();
        // One pass covers both arrays; the 0 floor means nothing runs when both are empty.
        int maxCount = NumberUtils.max(countArea, countBasin, 0);
        for (int i = 0; i < maxCount; i++) {
            if (i < countArea) {
                JSONObject joArea = jsonArrayArea.optJSONObject(i);
                String grade = joArea.optString("grade");
                JSONArray dataArrayArea = joArea.optJSONArray("data");
                // A grade not listed in levels is dropped; a repeated grade overwrites the earlier
                // data array.
                if (map.get(grade) != null)
                    map.get(grade).areaArray = dataArrayArea;
            }
            if (i < countBasin) {
                JSONObject joBasin = jsonArrayBasin.optJSONObject(i);
                String grade = joBasin.optString("grade");
                JSONArray dataArrayBasin = joBasin.optJSONArray("data");
                if (map.get(grade) != null)
                    map.get(grade).basinArray = dataArrayBasin;
            }
        }

        for (String level : levels) {
            AreaModel model = map.get(level);
            // Levels with neither area nor basin data are left out of the list.
            if (model.hasData())
                list.add(model);
        }

        return list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public AreaModel getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Rows have no stable ids; every position reports 0.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.yqfw_mianyuliang_item, viewGroup, false);
        }

        TextView tvTitle = (TextView) convertView.findViewById(R.id.tvcol1);
        LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.ll);
        // A recycled row still holds the cells of the level it showed before, so they are removed
        // first.
        ll.removeAllViews();

        AreaModel areaModel = getItem(i);
        tvTitle.setText(areaModel.lvl);
        int itemCount = areaModel.getCount();
        // Cell count is the longer of the two lists: with 3 area items and 1 basin item, 3 cells
        // are drawn and only the first has basin text.
        for (int j = 0; j < itemCount; j++) {
            // The throwaway LinearLayout only supplies layout params for inflation; the cell is
            // added to ll below.
            LinearLayout llCell = (LinearLayout) mInflater.inflate(R.layout.yqfw_mianyuliang_item_cell, new LinearLayout(mContext), false);
            TextView tvItem1 = (TextView) llCell.findViewById(R.id.tvcol2);
            TextView tvItem2 = (TextView) llCell.findViewById(R.id.tvcol3);

            JSONObject joArea = areaModel.getAreaItem(j);
            if (joArea != null) {
                String name = joArea.optString("name", "");
                String val = NumberUtil.format(joArea.optString("val", ""), "#0.00");
                // Shows name:valuemm, with the value formatted to the pattern #0.00.
                tvItem1.setText(String.format("%s:%smm", name, val));
            }

            JSONObject joBasin = areaModel.getBasinItem(j);
            if (joBasin != null) {
                String name = joBasin.optString("name", "");
                String val = NumberUtil.format(joBasin.optString("val", ""), "#0.00");
                tvItem2.setText(String.format("%s:%smm", name, val));
            }

            ll.addView(llCell);
        }

        return convertView;
    }
}
