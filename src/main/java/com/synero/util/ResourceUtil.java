/*
 * Looks up a resource id by field name through reflection on the generated R class chosen by the
 * runtime type of the second argument. It returns -1 when that type is not one of the four handled
 * classes or the field is missing.
 */
package com.synero.util;

import com.synero.fjfxt_v2.R;

public class ResourceUtil {
    public static int GetReSourceFromDrawable(String ResourceName, Object resources) {
        try {
            int icon;
            if (resources instanceof R.drawable) {
                // The fields are static, so getInt ignores the instance passed in.
                icon = R.drawable.class.getDeclaredField(ResourceName).getInt(resources);
            } else if (resources instanceof R.color) {
                icon = R.color.class.getDeclaredField(ResourceName).getInt(resources);
            } else if (resources instanceof R.dimen) {
                icon = R.dimen.class.getDeclaredField(ResourceName).getInt(resources);
            } else if (resources instanceof R.mipmap) {
                icon = R.mipmap.class.getDeclaredField(ResourceName).getInt(resources);
            } else {
                icon = -1;
            }

            return icon;

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
