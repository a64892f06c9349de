/*
 * Feeds a two-way scrolling table, a PanelAdapter from the scrollablepanel library, with station
 * records held in a JSONArray. Row 0 is a header built from nine fixed HTML labels. Each later row
 * shows the JSON object at row minus one, and each column picks one field of that object.
 * getItemViewType chooses the holder kind for a cell, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills it. Tapping a body cell hands the whole row object and its
 * "name" to the listener set through setCellOnClickLiterner.
 */
package com.synero.fjfxt_v2.gqxx.sk;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kelin.scrollablepanel.library.PanelAdapter;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.gqxx.GqGroupConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SKScrollPanelAdapter extends PanelAdapter {


    /**
     * View type for every cell of row 0; ORDER_TYPE covers all body rows.
     */
    private static final int DATE_TYPE = 1;
    private static final int ORDER_TYPE = 2;

    /**
     * The number of labels fixes getColumnCount, and their order must match the column cases in
     * setOrderView.
     */
    private ArrayList<String> mHeadList = new ArrayList<>();
    private CellViewOnClickListerner mCellViewOnClickListerner;
    /**
     * Never null: both the constructor and setData swap a null argument for an empty array.
     */
    private JSONArray mJsonAry;

    public SKScrollPanelAdapter(JSONArray array) {
        mJsonAry = array == null ? new JSONArray() : array;
        initHeader();
    }

    /**
     * Only replaces the rows and sends no change notification, so the caller has to refresh the
     * panel itself.
     */
    public void setData(JSONArray array) {
        mJsonAry = array == null ? new JSONArray() : array;
    }

    /**
     * Runs once, from the constructor; a second call would append a second set of nine labels.
     */
    private void initHeader() {
        mHeadList.add("站名");
        mHeadList.add("市县");
        // The labels carry HTML tags (<br/>, <sup>) that setDateView renders through
        // Html.fromHtml, giving two-line headers and a superscript 3.
        mHeadList.add("水位<br/>(m)");
        mHeadList.add("汛限水位<br/>(m)");
        mHeadList.add("当前库容<br/>(百万m<sup>3</sup>)");
        mHeadList.add("总库容<br/>(百万m<sup>3</sup>)");
        mHeadList.add("坝型");
        mHeadList.add("正常水位<br/>(m)");
        mHeadList.add("坝顶高程<br/>(m)");

    }

    /**
     * One extra row for the header: an empty array still yields 1 row (the header alone), and 3
     * records yield 4.
     */
    @Override
    public int getRowCount() {
        //数组长度
        return mJsonAry.length() + 1;
    }

    /**
     * One column per header label, currently nine.
     */
    @Override
    public int getColumnCount() {
        //表头
        return mHeadList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int row, int column) {
        // The type depends only on the row, and each cast matches the holder that
        // onCreateViewHolder builds for that type.
        switch (getItemViewType(row, column)) {
            case DATE_TYPE:
                setDateView(column, (DateViewHolder) holder);
                break;
            case ORDER_TYPE:
                setOrderView(row, column, (OrderViewHolder) holder);
                break;
            default:
                setOrderView(row, column, (OrderViewHolder) holder);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than the two constants falls through to the body layout below.
        switch (viewType) {
            case DATE_TYPE:
                return new DateViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gqsk_item_table_header, parent, false));
            case ORDER_TYPE:
                return new OrderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gqsk_item_table_body, parent, false));
        }
        return new OrderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gqsk_item_table_body, parent, false));

    }

    //第一行表头
    private void setDateView(int column, DateViewHolder holder) {
        // The column indexes mHeadList directly, so it must lie between 0 and 8.
        String text = mHeadList.get(column);
        if (text != null) {
            holder.weekTextView.setText(Html.fromHtml(text));
        }
    }

    //各个cell内容
    private void setOrderView(int row, int column, OrderViewHolder holder) {
        //某一行的数据
        String text = "";
        // Body row n reads array index n-1, so row 1 shows the first record. optJSONObject gives
        // null for an out-of-range index or a non-object entry, and then the cell is not updated
        // at all.
        final JSONObject jsonObj = mJsonAry.optJSONObject(row - 1);
        if (null != jsonObj) {
            if (jsonObj.length() < 0)
                return;
            // Column cases follow the header order: column 2 shows "val" under the water-level
            // label, and column 4 shows "w_val" under current capacity.
            switch (column) {

                case 0:
                    text = GqGroupConfig.dealNull(jsonObj.optString("name", "").trim());
                    break;
                case 1:
                    text = GqGroupConfig.dealNull(jsonObj.optString("areaname", "").trim());
                    break;
                case 2:
                    text = GqGroupConfig.dealNull(jsonObj.optString("val", "").trim());
                    break;
                case 3:
                    text = GqGroupConfig.dealNull(jsonObj.optString("warn_val", "").trim());
                    break;
                case 4:
                    text = GqGroupConfig.dealNull(jsonObj.optString("w_val", "").trim());
                    break;
                case 5:
                    text = GqGroupConfig.dealNull(jsonObj.optString("ttcp", "").trim());
                    break;
                case 6:
                    text = GqGroupConfig.dealNull(jsonObj.optString("dmtp", "").trim());
                    break;
                case 7:
                    text = GqGroupConfig.dealNull(jsonObj.optString("nrwtlv", "").trim());
                    break;
                case 8:
                    text = GqGroupConfig.dealNull(jsonObj.optString("dmtpel", "").trim());
                    break;

                // A column past 8 keeps text as "", so the cell is cleared.
                default:
                    break;
            }
            holder.nameTextView.setText(text);
            // A new listener is attached on every bind, so it always captures the record from the
            // latest bind. It reports the record's "name", not the text of the clicked cell.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mCellViewOnClickListerner) {
                        mCellViewOnClickListerner.onClick(jsonObj, jsonObj.optString("name", ""));
                    }
                }
            });
        }
    }


    /**
     * Header holder; its TextView is tvValue in gqsk_item_table_header.
     */
    private static class DateViewHolder extends RecyclerView.ViewHolder {
        public TextView weekTextView;

        public DateViewHolder(View view) {
            super(view);
            weekTextView = (TextView) view.findViewById(R.id.tvValue);
        }
    }

    /**
     * Keeps the root view so setOrderView can attach the click listener to the whole cell.
     */
    private static class OrderViewHolder extends RecyclerView.ViewHolder {
        public TextView nameTextView;
        public View view;

        public OrderViewHolder(View view) {
            super(view);
            this.view = view;
            nameTextView = (TextView) view.findViewById(R.id.tvValue);

        }
    }

    /**
     * The listener can be set at any time, because each click reads the field when it happens.
     */
    public void setCellOnClickLiterner(CellViewOnClickListerner mCellViewOnClickListerner) {
        this.mCellViewOnClickListerner = mCellViewOnClickListerner;
    }

    /**
     * Receives the full record of the clicked row and its "name" value.
     */
    public interface CellViewOnClickListerner {
        void onClick(JSONObject schema, String STCD);
    }


    @Override
    public int getItemViewType(int row, int column) {
        // Only the first row is a header, whatever the column.
        if (row == 0) {
            return DATE_TYPE;
        } else {
            return ORDER_TYPE;
        }
    }
}
