/*
 * Maps raw station type codes to category codes and display labels for water-level stations, and
 * adds two small helpers for area filtering and for joining warning names.
 */
package com.synero.fjfxt_v2.common.entity;

import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONObject;

public class SQStationType {

    public static HashMap<String, String> TYPE_NAME_MAP;
    public static String SQ_SK = "SK";
    public static String SQ_CX = "CX";
    public static String SQ_HD = "HD";

    static {
        TYPE_NAME_MAP = new HashMap<>();
        TYPE_NAME_MAP.put(SQItem.TYPE_ZZ, "河道");
        TYPE_NAME_MAP.put(SQItem.TYPE_ZQ, "河道");
        TYPE_NAME_MAP.put(SQItem.TYPE_RR, "水库");
        TYPE_NAME_MAP.put(SQItem.TYPE_TT, "潮位");
    }

    /**
     * TT maps to CX, and ZZ and ZQ map to HD. Every other code, null included, keeps the initial
     * SK.
     */
    public static String getStationType(String type) {
        String sType = SQ_SK;
        if (SQItem.TYPE_TT.equals(type)) {
            sType = SQ_CX;
        } else if (SQItem.TYPE_ZZ.equals(type) || SQItem.TYPE_ZQ.equals(type)) {
            sType = SQ_HD;
        } else if (SQItem.TYPE_RR.equals(type)) {
            sType = SQ_SK;
        }
        return sType;
    }

    /**
     * && binds tighter than ||, so this is true when city_name contains 丽水 and area_name contains
     * 庆元, or when city_name contains 温州 and area_name contains 泰顺. Missing keys read as empty and
     * never match.
     */
    public static boolean judgeArea(JSONObject item) {
        String city = item.optString("area_name", "");
        String county = item.optString("city_name", "");
        //确定在丽水庆元或温州泰顺范围内
        return county.contains("丽水") && city.contains("庆元") ||
                county.contains("温州") && city.contains("泰顺");
    }

    /**
     * 名字集合转String
     *
     * @param warnSet 预警站点名字集合
     * @return 站点名字
     */
    public static String hashSet2String(HashSet<String> warnSet) {
        // Joins the names with 、 in the set's iteration order, which HashSet does not fix, then
        // strips the one trailing separator. An empty set gives an empty string.
        StringBuffer nameBf = new StringBuffer();
        for (String name : warnSet) {
            nameBf.append(name).append("、");
        }
        String name = nameBf.toString();
        if (name.endsWith("、")) {
            name = name.substring(0, name.length() - 1);
        }
        return name;
    }
}
