package com.synero.util;

import android.content.Context;

public class DensityUtil {
    /**
     * dp 转 px，四舍五入。例如密度 2.0 时 15dp 为 30px。
     */
    public static int dip2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }
}
