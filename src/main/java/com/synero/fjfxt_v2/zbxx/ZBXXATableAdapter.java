/*
 * Feeds a fixed-header table widget with one row per JSON duty record and one column per duty
 * role. Row -1 is the header row and column -1 the fixed first column. getItemViewType sorts each
 * cell into header, first-column or body, and getView builds it with the matching helper. Every
 * non-header cell also gets a click handler that looks up the id field for its column and hands it
 * to the registered listener. Header titles are offset by one, so the first entry of the header
 * list titles column -1.
 */
package com.synero.fjfxt_v2.zbxx;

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

public class ZBXXATableAdapter extends BaseTableAdapter {
	
	/**
	 * Receives the id text from the clicked cell's record, or an empty string when that record
	 * lacks the field.
	 */
	public interface CellViewOnClickListerner{
		void onClick(String open_id);
	}
	private CellViewOnClickListerner mCellViewOnClickListerner;
	private ArrayList<String> mHeadList = new ArrayList<String>();
	private JSONArray mJsonAry;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * The three view types must stay within 0 to 2 because getViewTypeCount reports 3.
	 */
	private final int TYPE_TABLE_HEAD = 0;
	private final int TYPE_TABLE_FRIST_COLUMN = 1;
	private final int TYPE_TABLE_ROW = 2;
	
	public ZBXXATableAdapter(Context context, JSONArray jsonArray,
			ArrayList<String> headList) {
		super();
		this.mContext = context;
		this.mJsonAry = jsonArray;
		this.mHeadList = headList;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getRowCount() {
		return mJsonAry != null ? mJsonAry.length() : 0;
	}

	@Override
	public int getColumnCount() {
		// One header entry belongs to column -1, so eight headings give body columns 0 to 6.
		return mHeadList != null ? mHeadList.size()-1 : 0;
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
		if(view != null){
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(viewType != TYPE_TABLE_HEAD){
						// The column is read back from the view's R.id.tag_column tag, not from
						// the column captured by getView.
						int col = (Integer) v.getTag(R.id.tag_column);
						String sub_str="";
						// Maps columns -1 to 6 to the id keys in the same order as the names in
						// getBodyDataString; any other column leaves the key empty, and optString
						// then returns "".
						if(col== -1){
							sub_str="leader_id";
						}else if(col == 0){
							sub_str="day_duty_first_id";
						}else if(col == 1){
							sub_str="day_duty_second_id";
						}else if(col == 2){
							sub_str="day_duty_third_id";
						}else if(col == 3){
							sub_str="night_duty_first_id";
						}else if(col == 4){
							sub_str="night_duty_second_id";
						}else if(col == 5){
							sub_str="night_duty_third_id";
						}else if(col == 6){
							sub_str="driver_id";
						}
						String openid = mJsonAry.optJSONObject(row).optString(sub_str);
						// Clicks that happen before setCellOnClickLiterner is called are ignored.
						if(mCellViewOnClickListerner != null){
							mCellViewOnClickListerner.onClick(openid);
						}
					}
				}
			});
			view.setFocusable(false);
		}
		return view;
	}
	
	@Override
	public int getWidth(int column) {
		// Every column, including column -1, gets the same width.
		return mContext.getResources().getDimensionPixelSize(R.dimen.zbxx_table_width_column);
	}

	@Override
	public int getHeight(int row) {
		// The header row uses its own height resource; all data rows share one.
		if(row == -1){//头
			return mContext.getResources().getDimensionPixelSize(R.dimen.zbxx_table_title_height2);
		}
		return mContext.getResources().getDimensionPixelSize(R.dimen.zbxx_table_height2);
	}

	/**
	 * 头布局
	 */
	private View getHeaderView(int row, int column, View convertView,
			ViewGroup parent) {
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.zbxx_table_title_item, parent,false);
		}
		
		TextView tvValue = (TextView) convertView.findViewById(R.id.tvValue);
		String value = getHeaderTitle(row, column);
		tvValue.setText(value);
		return convertView;
	}
	
	/**
	 * 第一列内容
	 */
	private View getFirstColumnBody(int row, int column, View convertView,
			ViewGroup parent) {
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.zbxx_table_body_item, parent,false);
		}
		TextView tvValue = (TextView) convertView.findViewById(R.id.tvValue);
		String value = getBodyDataString(row, column);
		tvValue.setText(value);
		convertView.setBackgroundResource(R.drawable.table_item_change);
		return convertView;
	}
	
	/**
	 * 主内容
	 */
	private View getBody(int row, int column, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.zbxx_table_body_item, parent,false);
		}
		TextView tvValue = (TextView) convertView.findViewById(R.id.tvValue);
		String value = getBodyDataString(row,column);
		tvValue.setText(value);
		convertView.setBackgroundResource(R.drawable.table_item_change);
		return convertView;
	}
	
	/**
	 * 表格内容
	 */
	private String getBodyDataString(int row,int column){
		String value = "";
		// Rows outside the array give an empty string, as do columns other than -1 to 6.
		if(row<mJsonAry.length() && row>-1){
			JSONObject data = mJsonAry.optJSONObject(row);
			// Column order for body text: -1 leader, 0 day first, 1 day second, 2 day third, 3
			// night first, 4 night second, 5 night third, 6 driver, as the click ids. Headings must
			// follow the same order.
			switch (column) {
			case -1:
				value = data.optString("leader_name", "");
				// A missing key yields the fallback "", which stays empty, while a JSON null comes
				// back as the text "null" and is shown as "-".
				if(value == null || value.equals("null")){
					value = "-";
				}
				break;
			case 0:
				value = data.optString("day_duty_first", "");
				if(value == null || value.equals("null")){
					value = "-";
				}
				break;
			case 1:
				value = data.optString("day_duty_second", "");
				if(value == null || value.equals("null")){
					value = "-";
				}
				break;
			case 2:
				value = data.optString("day_duty_third", "");
				if(value == null || value.equals("null")){
					value = "-";
				}
				break;
			case 3:
				value = data.optString("night_duty_first", "");
				if(value == null || value.equals("null")){
					value = "-";
				}
				break;
			case 4:
				value = data.optString("night_duty_second", "");
				if(value == null || value.equals("null")){
					value = "-";
				}
				break;
			case 5:
				value = data.optString("night_duty_third", "");
				if(value == null || value.equals("null")){
					value = "-";
				}
				break;
			case 6:
				value = data.optString("driver_name", "");
				if(value == null || value.equals("null")){
					value = "-";
				}
				break;
			}
		}
		return value;
	}
	
	/**
	 * 头标题
	 */
	private String getHeaderTitle(int row, int column) {
		String value = "";
		// Shifts by one because entry 0 titles column -1. For example, column 2 shows
		// mHeadList.get(3), and out-of-range columns show "".
		int index = column+1;
		if(index < mHeadList.size()){
			value = mHeadList.get(index);
		}
		return value;
	}
	
	public void setCellOnClickLiterner(CellViewOnClickListerner cellViewOnClickListerner){
		mCellViewOnClickListerner = cellViewOnClickListerner;
	}
	
	@Override
	public int getItemViewType(int row, int column) {
		if(row == -1){//头
			return TYPE_TABLE_HEAD;
		}else if(row != -1 && column == -1){//第一列
			return TYPE_TABLE_FRIST_COLUMN;
		}else if(row > -1 && column > -1){//中间
			return TYPE_TABLE_ROW;
		}else { //角标
			return TYPE_TABLE_HEAD;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}
}
