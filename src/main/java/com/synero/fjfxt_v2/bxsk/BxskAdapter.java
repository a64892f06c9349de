/*
 * Feeds a fixed-header table with one header row and one body row per element of a JSON array. In
 * the table's indexing, row -1 and column -1 are the header row and the name column. Column c maps
 * to `headers[c+1]` and to a field chosen in `getCellTitle`, so the seven-entry `headers` array
 * yields six scrolling columns plus the name column. `getView` picks a header or body cell by the
 * sign of the row, reuses or inflates a TextView, and adds a click listener. That listener passes
 * the row's JSON object to the registered callback, for body cells only.
 */
package com.synero.fjfxt_v2.bxsk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;
import com.synero.fjfxt_v2.R;

import net.synero.common.androidutils.TimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class BxskAdapter extends BaseTableAdapter {

    LayoutInflater mInflater;
    Context context;
    JSONArray array = null;
    String[] headers = {"水库名称", "来报时间", "水位\n" + "(" + "m" + ")",
            "入库流量\n" + "(" + "m³/s" + ")", "出库流量\n" + "(" + "m³/s" + ")",
            "库容\n" + "(" + "百万m³" + ")", "面雨量\n" + "(" + "mm" + ")"};

    public BxskAdapter(Context context, JSONArray array) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.array = array;
    }


    @Override
    public int getRowCount() {
        return array.length();
    }

    @Override
    public int getColumnCount() {
        // Seven headers minus the name column at -1 give columns 0 to 5, each matching a case in
        // `getCellTitle`.
        return headers.length - 1;
    }

    @Override
    public int getWidth(int column) {
        return context.getResources().getDimensionPixelSize(R.dimen.bxsk_width);
    }

    @Override
    public int getHeight(int row) {
        return context.getResources().getDimensionPixelSize(R.dimen.bxsk_height);
    }

    @Override
    public View getView(final int row, final int column, View convertView, ViewGroup parent) {
        View view = null;
        // The type depends only on the row, so name-column cells at row 0 and above are body cells
        // and use the body layout.
        final int viewType = getItemViewType(row, column);
        switch (viewType) {
            case TYPE_TABLE_HEAD:
                view = getHeaderView(row, column, convertView, parent);
                break;
            case TYPE_TABLE_ROW:
                view = getBody(row, column, convertView, parent);
                break;
        }
        if (view != null) {
            // A new listener is set on every call, replacing the one on a reused view so the
            // captured row stays current.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //表格主体数据点击事件
                    if (viewType != TYPE_TABLE_HEAD) {
                        // Each array element is expected to be a JSON object; otherwise
                        // `optJSONObject` gives null and the callback receives null.
                        JSONObject object = array.optJSONObject(row);
                        if (mCellViewOnClickListerner != null) {
                            mCellViewOnClickListerner.onClick(object);
                        }
                    }
                }
            });
        }
        return view;
    }

    //表格主体数据赋值
    private View getBody(int row, int column, View convertView,
                         ViewGroup parent) {
        TextView textView;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.bxsk_body, parent, false);
        }
        // The inflated view itself is cast, so the root of `bxsk_body` must be a TextView.
        textView = (TextView) convertView;
        String text = getCellString(row, column);
        textView.setText(text);
        return convertView;
    }

    //根据行列值，返回给定值
    public String getCellString(int row, int column) {
        if (row == -1) {
            // The header row is -1, and the offset maps column -1 to `headers[0]` and column 5 to
            // `headers[6]`.
            return headers[column + 1];
        }
        // This requires a JSON object at this row, since `getCellTitle` calls `optString` on it.
        return getCellTitle(array.optJSONObject(row), column);
    }

    //顶层表格赋值
    private View getHeaderView(final int row, final int column,
                               View convertView, ViewGroup parent) {
        TextView tv;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.bxsk_header, parent, false);
        }
        tv = (TextView) convertView;
        tv.setText(getHeaderTitle(row, column));
        return convertView;
    }


    private String getHeaderTitle(int row, int column) {
        // The row is ignored, so the corner cell and the header row map by column alone; for
        // example, column 0 gives `headers[1]`.
        return headers[column + 1];
    }

    public String getCellTitle(JSONObject obj, int column) {
        String value = "-";
        switch (column) {
            case -1:
                value = obj.optString("name", "-");
                break;
            case 0:
                // Replacing `T` with a space turns an ISO-style timestamp into the `yyyy-MM-dd
                // HH:mm:ss` pattern expected by the converter, which reformats it to month-day
                // hour:minute.
                value = TimeUtils.changeDateFormat(obj.optString("time", "-").trim().replace("T", " "),"yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm");
                break;
            case 1:
                value = obj.optString("val", "-");
                break;
            case 2:
                value = obj.optString("inq_val", "-");
                break;
            case 3:
                value = obj.optString("otq_val", "-");
                break;
            case 4:
                value = obj.optString("w_val", "-");
                break;
            case 5:
                value = obj.optString("rain_val", "-");
                break;
        }
        // The final trim and replace run on every column, so any literal `T` in a name or value
        // also becomes a space. A column outside -1 to 5 yields `"-"`.
        return value.trim().replace("T", " ");
    }

    //item点击事件
    public static interface CellViewOnClickListerner {
        public void onClick(JSONObject object);
    }

    public void setCellOnClickLiterner(CellViewOnClickListerner literner) {
        this.mCellViewOnClickListerner = literner;
    }

    /**
     * This stays null until `setCellOnClickLiterner` is called, and body clicks are ignored until
     * then.
     */
    private CellViewOnClickListerner mCellViewOnClickListerner;

    private static final int TYPE_TABLE_HEAD = 0;
    private static final int TYPE_TABLE_ROW = 1;


    @Override
    public int getItemViewType(int row, int column) {
        // Any negative row is treated as the header row, which in this table is only row -1.
        if (row < 0) {
            return TYPE_TABLE_HEAD;
        }
        return TYPE_TABLE_ROW;
    }

    @Override
    public int getViewTypeCount() {
        // This count must match the two type constants so the table can keep recycled views apart
        // per type.
        return 2;
    }

}
