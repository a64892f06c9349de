/*
 * Orders JSON rows by their area_code field with a China-locale collator and returns -1, 0 or 1.
 */
package com.synero.fjfxt_v2.water.base;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 列表排序比较类，以区域代码排序，并且区县的排序要与地市相同，并一级级排下去，区县在一个市内排序，这里就直接比较代码即可，
 * 涉及多地区地市--区县---测站的排序用SQAllStationCompare
 * 
 */
public class SQCompare implements Comparator<JSONObject> {
	@Override
	public int compare(JSONObject lhs, JSONObject rhs) {

		// optString returns an empty string when area_code is absent, so all rows that lack the
		// key compare equal to each other.
		String id1 = lhs.optString("area_code");
		String id2 = rhs.optString("area_code");

		Collator c = Collator.getInstance(Locale.CHINA);

		if (c.compare(id1, id2) > 0) {
			return 1;
		} else if (c.compare(id1, id2) < 0) {
			return -1;
		} else {
			return 0;
		}
	}
}
