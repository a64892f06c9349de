/*
 * Static display helpers: getArea joins a city and a district into one label, changeWarnRowStyle
 * picks a normal or warning text style by comparing a value with a threshold, and getWptnString
 * turns code 4 or 5 into a down or up arrow.
 */
package com.synero.fjfxt_v2.common;

import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseApplication;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class OtherData {

	// 获取行政区划的城市
	public static String getArea(String city, String area) {
		String mLowArea = StringUtils.replace(city, "市", "");
		String mHighArea = StringUtils.replaceEach(area, new String[]{"市","县","区"}, new String[] {"", "", ""});
		if(mHighArea.length() == 1) {
			mHighArea += "县";
		}
		// A blank part or the text "null" in any case counts as missing: city "福州市" with area
		// "鼓楼区" gives "福州・鼓楼", and city "null" with the same area gives "鼓楼".
		if(StringUtils.isNotBlank(mLowArea)&&StringUtils.isNotBlank(mHighArea)
				&&!mLowArea.equalsIgnoreCase("null")&&!mHighArea.equalsIgnoreCase("null")) {
			return mLowArea + SEQ_AREA + mHighArea;
		}
		else if(StringUtils.isNotBlank(mHighArea)&&!mHighArea.equalsIgnoreCase("null")) {
			return mHighArea;
		}
		else if(StringUtils.isNotBlank(mLowArea)&&!mLowArea.equalsIgnoreCase("null")) {
			return mLowArea;
		}
		return "";
	}
	public static String SEQ_AREA = "・";

	/** 改变超警信息的样式 */
	public static void changeWarnRowStyle(String cpHigh, String val, TextView... tvs) {
		// Null or unparseable text becomes Double.MAX_VALUE, which marks no number and falls to
		// the normal style; a value "5.0" against a threshold "5" warns, since equal counts.
		double cpforui = NumberUtils.toDouble(cpHigh, Double.MAX_VALUE);
		double realforui = NumberUtils.toDouble(val, Double.MAX_VALUE);

		if(cpforui != Double.MAX_VALUE&&realforui != Double.MAX_VALUE&&realforui >= cpforui) {
			for(TextView tv : tvs) {
				tv.setTextAppearance(BaseApplication.getApplication(), R.style.item_txt_warn);
			}
		}
		else {
			for(TextView tv : tvs) {
				tv.setTextAppearance(BaseApplication.getApplication(), R.style.item_txt);
			}
		}
	}
	
	public static String getWptnString(int wptn) {
		switch(wptn) {
		case 4:
			return "↓";
		case 5:
			return "↑";
		default:
			return "";
		}
	}
}
