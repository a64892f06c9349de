/*
 * Supplies a TableFixHeaders table with a header row built from a label list and one body row per
 * element of a JSON array of warnings. The table asks for row -1 for the header row and column -1
 * for the fixed first column. getItemViewType picks header or body views by row, and getCellString
 * maps each column to a JSON field. Tapping a body cell passes that row's object to the registered
 * listener.
 */
package com.synero.fjfxt_v2.county.warn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.config.DateConfig;

import java.util.List;

import net.synero.common.androidutils.TimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class WarnTableAdapter extends BaseTableAdapter {

    private final static int TYPE_TABLE_HEAD = 0;
    private final static int TYPE_TABLE_ROW = 1;

    private Context mContext;
    private JSONArray mArray;
    private List<String> mHeadList;
    private LayoutInflater mInfalter;

    private CellViewOnClickListerner mCellViewOnClickListerner;

    public WarnTableAdapter(Context context, JSONArray array, List<String> headlist) {
        mContext = context;
        mArray = array;
        mHeadList = headlist;

        mInfalter = LayoutInflater.from(mContext);
    }

    @Override
    public int getRowCount() {
        // A null array gives an empty table instead of an exception.
        return mArray == null ? 0 : mArray.length();
    }

    @Override
    public int getColumnCount() {
        // One less than the label count, because the first label heads the fixed column -1. Six
        // labels give columns 0 to 4.
        return mHeadList == null ? 0 : mHeadList.size() - 1;
    }

    @Override
    public View getView(final int row, final int column, View recycle, ViewGroup container) {
        // Row -1 gets header views and every other row gets body views. Both kinds get a click
        // listener, but only body rows report a click.
        final int viewType = getItemViewType(row, column);
        View view = null;
        switch (viewType) {
            case TYPE_TABLE_HEAD:
                view = getHeadView(row, column, recycle, container);
                break;
            case TYPE_TABLE_ROW:
                view = getBodyView(row, column, recycle, container);
                break;
        }

        if (view != null) {
            // The listener is set again on every call, so a recycled view reports the row it now
            // shows, not the one it was built for.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewType == TYPE_TABLE_ROW) {
                        // optJSONObject returns null if that element is not an object, and the
                        // null is passed to the listener unchanged.
                        JSONObject object = mArray.optJSONObject(row);
                        if (mCellViewOnClickListerner != null) {
                            mCellViewOnClickListerner.onClick(object);
                        }
                    }
                }
            });
        }

        return view;
    }

    @Override
    public int getWidth(int column) {
        // Column 0, the warning-name column, has its own width. Every other column, including the
        // fixed column -1, uses the shared width.
        if (column == 0) {
            return mContext.getResources().getDimensionPixelSize(R.dimen.warn_table_width_warnnm);
        }

        return mContext.getResources().getDimensionPixelSize(R.dimen.warn_table_width);
    }

    @Override
    public int getHeight(int row) {
        return mContext.getResources().getDimensionPixelSize(R.dimen.warn_table_height);
    }

    private View getHeadView(int row, int column, View recycle, ViewGroup container) {
        View view = recycle;
        if (view == null) {
            view = mInfalter.inflate(R.layout.bxsk_header, container, false);
        }

        TextView mHtv = (TextView) view.findViewById(R.id.mHtv);
        // Shifted by one to match getColumnCount: column -1 shows label 0 and column 4 shows label
        // 5.
        mHtv.setText(mHeadList.get(column + 1));

        return view;
    }

    private View getBodyView(int row, int column, View recycle, ViewGroup container) {
        View view = recycle;
        if (view == null) {
            view = mInfalter.inflate(R.layout.bxsk_body, container, false);
        }

        TextView mTv = (TextView) view.findViewById(R.id.mTv);
        mTv.setText(getCellString(row, column));

        return view;
    }

    private String getCellString(int row, int columnIndex) {
        if (row == -1) {
            return mHeadList.get(columnIndex);
        }
        JSONObject jsonObject = mArray.optJSONObject(row);
        return getCellString(jsonObject, columnIndex);
    }

    private String getCellString(JSONObject object, int columnIndex) {
        String text = "";
        // The column order here must match the header labels: -1 area name, 0 warning name, 1
        // grade, 2 status, 3 start, 4 end. Any other column shows a dash.
        switch (columnIndex) {
            case -1:
                text = object.optString("ADNM");
                break;
            case 0:
                text = object.optString("WARNNM");
                break;
            case 1:
                text = object.optString("WARNGRADENM");
                break;
            case 2:
                text = object.optString("WARNSTATUSNM");
                break;
            case 3:
                // Times are converted from "yyyy-MM-dd HH:mm:ss" to month, day and hour only, so
                // minutes and seconds are not shown.
                text = TimeUtils.changeDateFormat(DateConfig.repalceTime(object.optString("WARNSTM")), "yyyy-MM-dd HH:mm:ss", "MM月dd日HH时");
                break;
            case 4:
                text = TimeUtils.changeDateFormat(DateConfig.repalceTime(object.optString("WARNETM")), "yyyy-MM-dd HH:mm:ss", "MM月dd日HH时");
                break;
            default:
                text = "-";
        }
        return text;
    }

    public void setCellOnClickLiterner(CellViewOnClickListerner l) {
        mCellViewOnClickListerner = l;
    }

    @Override
    public int getItemViewType(int row, int column) {
        return row < 0 ? TYPE_TABLE_HEAD : TYPE_TABLE_ROW;
    }

    @Override
    public int getViewTypeCount() {
        // There are two view types, 0 for headers and 1 for rows. Every value getItemViewType
        // returns must stay below this count.
        return 1 + TYPE_TABLE_ROW;// 头部的类型 + 行的类型
    }

    public interface CellViewOnClickListerner {

        public void onClick(JSONObject object);
    }
}
