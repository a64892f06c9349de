/*
 * Static wrappers that forward a tag and message to android.util.Log at debug, info or error
 * level, with no filtering or formatting of their own.
 */
package com.synero.fjfxt_v2.push;

import android.util.Log;

/**
 * 日志输出，转到 android.util.Log。msg 为 null 时输出 "null"（例如 e.getMessage()）。
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
