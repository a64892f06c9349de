// Stand-in for the maker's net.synero.common.androidutils library (not served by any registry): only the members this app calls.
package net.synero.common.androidutils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NumberUtil {

    /** The number in value formatted with pattern; "" when value is null, blank or not a number. */
    public static String format(String value, String pattern) {
        if (value == null) {
            return "";
        }
        double d;
        try {
            d = Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return "";
        }
        return format(d, pattern);
    }

    /** DecimalFormat with pattern, rounding half up; pattern "" gives plain text such as "10" or "12.5". */
    public static String format(double value, String pattern) {
        DecimalFormat df = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.CHINA));
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(value);
    }
}
