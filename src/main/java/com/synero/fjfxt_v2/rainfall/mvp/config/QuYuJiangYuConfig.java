/*
 * Shared constants for the area rainfall screen: string keys that name each request along with its
 * loading and error slot, integer levels for basin and area queries, and the two filter-type
 * values read from ParamBean.
 */
package com.synero.fjfxt_v2.rainfall.mvp.config;

/**
 * @ClassName: QuYuJiangYuConfig
 * @Description: 区域降雨常量
 */

public class QuYuJiangYuConfig {

    //url请求字段
    public static String URL_AREA_EXTREAME = "URL_AREA_EXTREAME";
    public static String URL_DISHI_AVG = "URL_DISHI_AVG";
    public static String URL_DISHI_AVG_3 = "URL_DISHI_AVG_3";
    public static String URL_DISHI_MAX_3 = "URL_DISHI_MAX_3";
    public static String URL_LIUYU_AVG = "URL_LIUYU_AVG";
    public static String URL_LIUYU_AVG_3 = "URL_LIUYU_AVG_3";
    public static String URL_LIUYU_MAX_3 = "URL_LIUYU_MAX_3";
    public static String URL_RADAR_RAINFALL = "URL_RADAR_RAINFALL";

    /**
     * Area levels 1–3 and basin levels 4–7 never overlap, so one int picks the branch; LVL_NONE
     * means no level could be derived.
     */
    public static final int LVL_NONE = -1;
    public static final int LVL_LIUYU_1 = 4;
    public static final int LVL_LIUYU_2 = 5;
    public static final int LVL_LIUYU_3 = 6;
    public static final int LVL_LIUYU = 7;
    public static int LVL_DISHI_SHENG = 1;
    public static int LVL_DISHI_SHI = 2;
    public static int LVL_DISHI_XIAN = 3;

    public static String LIUYU = "LIUYU";
    public static String DISHI = "DISHI";

}
