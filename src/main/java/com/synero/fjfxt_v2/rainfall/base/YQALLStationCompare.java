/*
 * Orders YQItem objects by area_code using a Chinese-locale Collator, and reduces the collator's
 * result to -1, 0 or 1 for sorting.
 */
package com.synero.fjfxt_v2.rainfall.base;

import com.synero.fjfxt_v2.common.entity.YQItem;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class YQALLStationCompare implements Comparator<YQItem> {

	@Override
	public int compare(YQItem arg0, YQItem arg1) {
		String area_code0 = arg0.area_code;
		String area_code1 = arg1.area_code;
		Comparator cmp = Collator.getInstance(Locale.CHINA);
		if (cmp.compare(area_code0, area_code1) < 0) {
			return -1;
		}
		if (cmp.compare(area_code0, area_code1) > 0) {
			return 1;
		}
		return 0;
	}
}
