/*
 * Static helpers over one private SharedPreferences file for app-wide strings, plus a reader of
 * manifest meta-data. JSON values are stored as text and parsed again on every read.
 */
package com.synero.fjfxt_v2.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用级共享数据（SharedPreferences "appshare"）。
 * 键：curapp（当前应用 JSON）、curareacode（当前区域 JSON）、applicationtag、tqybsavecity。
 */
public class AppShare {
    private static final String NAME = "appshare";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * 读取保存的 JSON 对象。从不返回 null：没有保存或内容不是 JSON 对象时返回空对象，
     * 调用方直接在结果上调用 optString / optJSONObject。
     */
    public static JSONObject getValue(Context context, String key) {
        try {
            // The "{}" default turns a missing key into an empty object; a stored text such as
            // "[1]" is not an object, throws, and ends in the catch.
            return new JSONObject(getValue(context, key, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static String getValue(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void setValue(Context context, String key, String value) {
        // apply writes to disk in the background, but a getValue right after already sees the new
        // value from memory.
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * 读取 AndroidManifest 中 application 节点下同名 meta-data 的值，没有时返回 ""。
     */
    public static String getVersionValue(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest's application element has no meta-data at all;
            // toString turns number or boolean entries into text, for example 3 becomes "3".
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
