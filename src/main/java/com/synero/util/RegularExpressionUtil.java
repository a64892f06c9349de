package com.synero.util;

import java.util.regex.Pattern;

public class RegularExpressionUtil {
    private static final Pattern NOT_DIGIT = Pattern.compile("[^0-9]");

    /**
     * Keeps only the digits of str, in order: "radar_202407010800.png" gives "202407010800".
     */
    public static String getNumberStrFromStr(String str) {
        return NOT_DIGIT.matcher(str).replaceAll("");
    }
}
