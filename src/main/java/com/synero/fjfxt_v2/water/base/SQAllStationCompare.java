/*
 * Orders SQItem entries by their area_code strings with a collator for the China locale and
 * reduces the result to -1, 0 or 1.
 */
package com.synero.fjfxt_v2.water.base;

import com.synero.fjfxt_v2.common.entity.SQItem;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * 防汛全部测站列表比较器
 * 
 */
public class SQAllStationCompare implements Comparator<SQItem> {
	@Override
	public int compare(SQItem lhs, SQItem rhs) {
		String area_code = lhs.area_code;
		String area_code2 = rhs.area_code;

		// A new collator is fetched on every comparison, and nothing but the two codes affects the
		// result; for example, 350100 sorts before 350200.
		Collator c = Collator.getInstance(Locale.CHINA);

		if (c.compare(area_code, area_code2) < 0) {
			return -1;
		} else if (c.compare(area_code, area_code2) > 0) {
			return 1;
		} else {
			return 0;
		}

	}

}
