/*
 * Builds one titled table card per object in a JSON array and appends each card to a supplied
 * LinearLayout. setData walks the array and hands each object to addModels. addModels inflates a
 * card, writes an HTML heading with the object's name and row count, and picks the third column
 * header from the name. It then adds one four-column row per entry of the object's "data" array
 * through addTableItems. Nothing here removes existing views first, so each setData call adds its
 * cards below earlier ones.
 */
package com.synero.fjfxt_v2.xqzy;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.config.DateConfig;

import net.synero.common.androidutils.NumberUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class SQTableShowBiz {

	Context mContext;
	LinearLayout mRootView;

	/**
	 * Package-private, so only classes in this package can create it; every card built later is
	 * added to rootView.
	 */
	SQTableShowBiz(Context context, LinearLayout rootView) {
		this.mContext = context;
		this.mRootView = rootView;

	}

	/**
	 * A null array is treated as empty, so no cards are added.
	 */
	public void setData(JSONArray data) {

		int size = 0;
		if (data != null) {
			size = data.length();
		}

		for (int i = 0; i < size; i++) {
			JSONObject json = data.optJSONObject(i);
			addModels(json);
		}
	}

	private void addModels(JSONObject json) {

		View v = View.inflate(mContext, R.layout.xqzy_table_layout, null);
		TextView tv_des = (TextView) v.findViewById(R.id.tv_des);
		TextView tv_col3 = (TextView) v.findViewById(R.id.tv_col3);
		LinearLayout table_layout = (LinearLayout) v
				.findViewById(R.id.tbl_table);

		JSONArray data = json.optJSONArray("data");
		String name = json.optString("name", "");

		// The third column header depends on which of two keywords the name contains; a name with
		// neither keeps the header text set in the layout.
		if (name.contains("河道")) {
			tv_col3.setText("警戒水位");
		} else if (name.contains("水库")) {
			tv_col3.setText("汛限水位");
		}

		int length = 0;
		if (data != null) {
			length = data.length();
		}

		// Example: a name "A" with 3 rows gives a bold "A:(3…)" heading with the count in red;
		// Html.fromHtml below turns the tags into styling.
		String desString = String.format("<b>%s:(<font color='red'>%s</font>个)</b>", name, length);

		// With no rows the table is hidden and only the heading, with a count of 0, shows;
		// otherwise a second heading line from a string resource is appended.
		if (length > 0) {
			desString += "<br/>" + mContext.getResources().getString(R.string.xqzy_show_table_blow);
			table_layout.setVisibility(View.VISIBLE);
		} else {
			table_layout.setVisibility(View.GONE);
		}

		tv_des.setText(Html.fromHtml(desString));

		for (int i = 0; i < length; i++) {
			JSONObject itemJson = data.optJSONObject(i);
			addTableItems(table_layout, itemJson);
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mRootView.addView(v, params);
	}

	private void addTableItems(LinearLayout table_layout, JSONObject itemJson) {
		View tViev = View.inflate(mContext, R.layout.xqzy_table_col_4_item,
				null);
		TextView tvcol1 = (TextView) tViev.findViewById(R.id.tvcol1);
		TextView tvcol2 = (TextView) tViev.findViewById(R.id.tvcol2);

		TextView tvcol3 = (TextView) tViev.findViewById(R.id.tvcol3);
		TextView tvcol4 = (TextView) tViev.findViewById(R.id.tvcol4);

		tvcol1.setText(itemJson.optString("name", ""));
		tvcol2.setText(NumberUtil.format(itemJson.optString("val", ""), "#0.00"));
		tvcol3.setText(NumberUtil.format(itemJson.optString("warn_val", ""), "#0.00"));
		// The raw time string passes through repalceTime before XQZYTimeFormate renders it with
		// the seconds-precision pattern.
		tvcol4.setText(DateConfig.XQZYTimeFormate(DateConfig.repalceTime(itemJson.optString("time", ""))
				, "yyyy-MM-dd HH:mm:ss"));

		table_layout.addView(tViev);

	}

}
