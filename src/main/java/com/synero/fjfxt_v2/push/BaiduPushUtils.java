package com.synero.fjfxt_v2.push;

import android.content.Context;

/**
 * Stand-in for the Baidu push hooks: no push service is rebuilt here (no push SDK is on the class
 * path). Binding and stopping only log, so login and logout run as with a push service absent.
 */
public class BaiduPushUtils {
    private static final String TAG = "BaiduPushUtils";

    public static void bindPushWithApikey(Context context) {
        LogUtils.d(TAG, "push bind skipped: no push service");
    }

    public static void stopBdPush(Context context) {
        LogUtils.d(TAG, "push stop skipped: no push service");
    }
}
