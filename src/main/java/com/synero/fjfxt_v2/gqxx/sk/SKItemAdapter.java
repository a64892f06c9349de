/*
 * Feeds a fixed-header table from a JSONArray of records, one table row per record. Row index -1
 * is the header row and column index -1 is the frozen first column. That is why nine titles give
 * eight scrollable columns, and why the header for column c uses title c + 1. getItemViewType
 * picks one of three cell kinds, getBodyDataString maps a column index to a JSON key, and every
 * non-header cell reports its row's object and "name" to the registered CellViewOnClickListerner.
 */
package com.synero.fjfxt_v2.gqxx.sk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;
import com.synero.fjfxt_v2.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The table library calls getRowCount, getColumnCount, getView, getWidth and getHeight, with -1
 * indexes for the header row and the frozen column.
 */
public class SKItemAdapter extends BaseTableAdapter {
    private Context mContext;

    private JSONArray mJsonAry;

    private LayoutInflater mInflater;

    /**
     * Index 0 holds the frozen column's title, so title i belongs to column i - 1.
     */
    private ArrayList<String> mHeadList;

    /**
     * These three values must stay distinct and below the 3 returned by getViewTypeCount.
     */
    private final int TYPE_TABLE_HEAD = 0;
    private final int TYPE_TABLE_FRIST_COLUMN = 1;
    private final int TYPE_TABLE_ROW = 2;

    private CellViewOnClickListerner mCellViewOnClickListerner;

    public SKItemAdapter(Context context, JSONArray ary) {
        this.mContext = context;
        this.mHeadList = new ArrayList<>();

        // A null argument becomes an empty array, so the table starts with zero rows.
        this.mJsonAry = ((null == ary) ? new JSONArray() : ary);

        mInflater = LayoutInflater.from(mContext);
        initHeader();
    }

    public void setData(JSONArray ary) {
        this.mJsonAry = ary;
        notifyDataSetChanged();
    }

    /**
     * The title order must match the switch in getBodyDataString: the title at index i labels the
     * value for column i - 1, so the fourth title heads "warn_val" in column 2.
     */
    private void initHeader() {
        mHeadList.add("站名");
        mHeadList.add("市县");
        mHeadList.add("水位");
        mHeadList.add("汛限水位");
        mHeadList.add("当前库容");
        mHeadList.add("总库容");
        mHeadList.add("坝型");
        mHeadList.add("正常水位");
        mHeadList.add("坝顶高程");
    }

    @Override
    public int getRowCount() {
        // A null array is counted as zero rows.
        return mJsonAry != null ? mJsonAry.length() : 0;
    }

    @Override
    public int getColumnCount() {
        // Nine titles give 8 scrollable columns, 0 to 7; the first title belongs to column -1,
        // which is not counted.
        return mHeadList != null ? mHeadList.size() - 1 : 0;
    }

    @Override
    public View getView(final int row, final int column, View convertView, ViewGroup parent) {
        View view = null;

        final int viewType = getItemViewType(row, column);

        switch (viewType) {
            case TYPE_TABLE_HEAD:
                view = getHeaderView(row, column, convertView, parent);
                break;
            case TYPE_TABLE_FRIST_COLUMN:
                view = getFirstColumnBody(row, column, convertView, parent);
                break;
            case TYPE_TABLE_ROW:
                view = getBody(row, column, convertView, parent);
                break;
        }
        // A new listener is set on every bind and captures this cell's row and type; header cells,
        // including the corner cell at (-1, -1), ignore clicks.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewType != TYPE_TABLE_HEAD) {
                    // Body rows are 0 or greater, so this reads the record behind the clicked
                    // cell, whichever column was tapped.
                    JSONObject mObj = mJsonAry.optJSONObject(row);
                    if (mCellViewOnClickListerner != null)
                        mCellViewOnClickListerner.onClick(mObj, mObj.optString("name"));
                }
            }
        });
        return view;
    }

    @Override
    public int getWidth(int column) {
        // Every column, the frozen one included, has the same width taken from a dimension
        // resource.
        return mContext.getResources().getDimensionPixelSize(R.dimen.zbxx_table_width);
    }

    @Override
    public int getHeight(int row) {
        // Every row, the header included, has the same height, read from the zbxx_table_week_width
        // dimension.
        return mContext.getResources().getDimensionPixelSize(R.dimen.zbxx_table_week_width);
    }

    /**
     * View holder shared by all three cell kinds; it holds the single text view of each cell
     * layout.
     */
    private static class ChildHolder {
        private TextView mTextView;
    }

    private View getHeaderView(int row, int column, View convertView, ViewGroup parent) {
        // Used only for a fresh view; a recycled view's own tag replaces it.
        ChildHolder viewHolder = new ChildHolder();
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.gqsk_item_table_header, parent, false);
            viewHolder.mTextView = (TextView) convertView.findViewById(R.id.tvValue);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChildHolder) convertView.getTag();
        }

        viewHolder.mTextView.setText(getHeaderTitle(row, column));
        return convertView;
    }

    private View getFirstColumnBody(int row, int column, View convertView, ViewGroup parent) {
        ChildHolder viewHolder = new ChildHolder();
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.gqsk_item_table_body, parent, false);
            // The background is set only when the view is inflated, so recycled views keep it.
            convertView.setBackgroundResource(R.drawable.table_cell2);
            viewHolder.mTextView = (TextView) convertView.findViewById(R.id.tvValue);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChildHolder) convertView.getTag();
        }

        // The frozen column passes column -1, which getBodyDataString maps to "name".
        viewHolder.mTextView.setText(getBodyDataString(row, column));

        return convertView;
    }

    private View getBody(int row, int column, View convertView, ViewGroup parent) {
        ChildHolder viewHolder = new ChildHolder();
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.gqsk_item_table_body, parent, false);
            convertView.setBackgroundResource(R.drawable.table_cell2);
            viewHolder.mTextView = (TextView) convertView.findViewById(R.id.tvValue);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChildHolder) convertView.getTag();
        }

        viewHolder.mTextView.setText(getBodyDataString(row, column));

        return convertView;
    }

    // 列号 -1 为固定的首列（站名）
    private String getBodyDataString(int row, int column) {
        String value = "";
        if (row < mJsonAry.length() && row > -1) {
            JSONObject mObj = mJsonAry.optJSONObject(row);
            switch (column) {
                case -1:
                    value = mObj.optString("name", "").trim();
                    break;
                case 0:
                    value = mObj.optString("areaname", "").trim();
                    break;
                case 1:
                    value = mObj.optString("val", "").trim();
                    break;
                case 2:
                    value = mObj.optString("warn_val", "").trim();
                    break;
                case 3:
                    value = mObj.optString("w_val", "").trim();
                    break;
                case 4:
                    value = mObj.optString("ttcp", "").trim();
                    break;
                case 5:
                    value = mObj.optString("dmtp", "").trim();
                    break;
                case 6:
                    value = mObj.optString("nrwtlv", "").trim();
                    break;
                case 7:
                    value = mObj.optString("dmtpel", "").trim();
                    break;
            }
        }

        return value;
    }

    private String getHeaderTitle(int row, int column) {
        // Column -1 gets the first title and column 7 the ninth; any higher column gets an empty
        // string.
        return (column + 1) < mHeadList.size() ? mHeadList.get(column + 1) : "";
    }

    /**
     * A null listener turns cell clicks into no-ops, because getView checks for null before
     * calling it.
     */
    public void setCellOnClickLiterner(CellViewOnClickListerner _mCellViewOnClickListerner) {
        this.mCellViewOnClickListerner = _mCellViewOnClickListerner;
    }

    /**
     * Receives the clicked row's record together with its "name" value.
     */
    public static interface CellViewOnClickListerner {
        public void onClick(JSONObject mObj, String name);
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int row, int column) {
        // Row -1 is a header cell in every column, the corner included; (3, -1) is a first-column
        // cell, (3, 2) is a body cell, and any other pair falls through to the header type.
        if (row == -1) {
            return TYPE_TABLE_HEAD;
        } else if (row != -1 && column == -1) {
            return TYPE_TABLE_FRIST_COLUMN;
        } else if (row > -1 && column > -1) {
            return TYPE_TABLE_ROW;
        }

        return TYPE_TABLE_HEAD;
    }
}
