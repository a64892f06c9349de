/*
 * Minimal string store over the private SharedPreferences file "update"; callers choose the keys,
 * and each setValue is applied asynchronously.
 */
package com.synero.fjfxt_v2.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 版本更新检查用的本地数据（SharedPreferences "update"），例如上次检查时间 lasttime。
 */
public class UpdateSP {
    private final SharedPreferences mPreferences;

    public UpdateSP(Context context) {
        mPreferences = context.getSharedPreferences("update", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void setValue(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }
}
