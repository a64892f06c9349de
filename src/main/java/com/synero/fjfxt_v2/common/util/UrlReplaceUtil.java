package com.synero.fjfxt_v2.common.util;

import com.synero.fjfxt_v2.common.base.RLBaseActivity;

import org.apache.commons.lang3.StringUtils;

/**
 * 作用就是替换url里面的值，比如站点范围，加字段啊之类的
 */
public class UrlReplaceUtil {

    /**
     * 把url中的省站加上去或者把省站除掉
     *
     * @param url  要变动的地址
     * @param type ALL为加，PROVINCE为除去
     */
    public static String replaceUrlPrefix(String url, String type) {
        // Any type other than "ALL" or "PROVINCE" returns the URL unchanged. String.replace swaps
        // every occurrence of the prefix.
        if ("ALL".equals(type)) {
            return url.replace(RLBaseActivity.stationRangePrefixProvince,
                    RLBaseActivity.stationRangePrefixAll);
        } else if ("PROVINCE".equals(type)) {
            return url.replace(RLBaseActivity.stationRangePrefixAll,
                    RLBaseActivity.stationRangePrefixProvince);
        }
        return url;
    }

    /**
     * 把url某字段后面的值改变
     *
     * @param url          url地址
     * @param urlKeys      要查找的key
     * @param replacements 要替换的值
     */
    public static String replaceUrlParams(String url, String[] urlKeys, String[] replacements) {
        // Keys and replacements pair up by index. Arrays of different lengths make replaceEach
        // throw IllegalArgumentException.
        return StringUtils.replaceEach(url, urlKeys,
                replacements);
    }

    /**
     * 根据单位选择来替换url中的单位参数，为空时去掉该参数
     *
     * @param url   要替换的url
     * @param atcId 参数
     */
    public static String replaceUrlParam(String url, String atcId) {
        String result = "";
        // For "x?a=1&atcunit=@atcunit@" and "7" the result is "x?a=1&atcunit=7". An empty atcId
        // removes the whole "&atcunit=@atcunit@" pair. A placeholder written any other way stays
        // in the URL.
        if (!StringUtils.isEmpty(atcId)) {
            result = StringUtils.replace(url, "@atcunit@", atcId);
        } else {
            result = StringUtils.replace(url, "&atcunit=@atcunit@", "");
        }
        return result;
    }

    /**
     * 给地址添加后缀
     *
     * @param url    url地址
     * @param suffix 后缀
     */
    public static String addUrlSuffix(String url, String suffix) {
        // Always joins with "&", even when the URL has no "?": "x?a=1" and "b=2" give "x?a=1&b=2".
        return url + "&" + suffix;
    }
}
