/*
 * Returns "0" for exact zero, otherwise NumberUtil.format with the one-decimal pattern "#0.0".
 */
package com.synero.util;

import net.synero.common.androidutils.NumberUtil;

public class NumberFormatUtil {
    public static String format(double value) {
        String floatValue;
        if (value == 0)
            floatValue = Integer.toString(0);
        else
            floatValue = NumberUtil.format(value, "#0.0");

        return floatValue;
    }
}
