/*
 * Keeps the user's chosen weather cities as one comma-joined string in AppShare under the key
 * "tqybsavecity". addCity overwrites the whole stored list with the given array, and removeCity
 * rewrites it without one name. getCity and isSelected split the string back into names. Every
 * method rereads storage, so the object holds no copy of the list.
 */
package com.synero.fjfxt_v2.tqyb;

import android.content.Context;
import android.widget.Toast;

import com.synero.fjfxt_v2.sp.AppShare;

import net.synero.common.androidutils.LogUtils;

public class TQYBUpdateCity {
    private Context mContext;

    public TQYBUpdateCity(Context context) {
        mContext = context;
    }

    public String getCityStr(){
        // Returns the raw joined form, for example "A,B".
        return AppShare.getValue(mContext, "tqybsavecity", "");
    }
    public String[] getCity() {
        String tqybsavecity = AppShare.getValue(mContext, "tqybsavecity", "");
        // Stays empty only when AppShare returns null for the key.
        String[] citystrs= new String[]{};
        if (tqybsavecity != null) {
            citystrs = tqybsavecity.split(",");
        }
        return citystrs;
    }

    /**
     * Replaces the list rather than appending to it: {"A","B"} is joined into "A,B," and the
     * trailing comma is cut, giving "A,B". A null or empty array stores an empty string.
     */
    public void addCity(String[] citystr) {


        String citystrs = "";
        LogUtils.d("update", "update city");
        if (citystr == null || citystr.length == 0) {
            citystrs = "";
        } else {

            StringBuffer stringBuffer = new StringBuffer();
            for (String aCitystr : citystr) {
                stringBuffer.append(aCitystr);
                stringBuffer.append(",");
            }

            citystrs = stringBuffer.toString();
            if (citystrs.endsWith(",")) {
                citystrs = citystrs.substring(0, citystrs.length() - 1);
            }


        }
        AppShare.setValue(mContext, "tqybsavecity", citystrs);
    }

    public void removeCity(String citystr) {
        // An unknown name only raises a short toast and leaves storage untouched.
        if (!isSelected(mContext, citystr)) {
            Toast.makeText(mContext, "该城市不存在", Toast.LENGTH_SHORT).show();
        } else {

            StringBuffer stringBuffer = new StringBuffer();
            String[] city = getCity();
            if (city != null && city.length != 0) {
                for (String aCitystr : city) {
                    // Every entry equal to the name is dropped, so duplicates all go: "A,B,A"
                    // minus "A" is stored as "B".
                    if (!aCitystr.equals(citystr)) {
                        stringBuffer.append(aCitystr);
                        stringBuffer.append(",");
                    }
                }

                String citystrs = stringBuffer.toString();
                if (citystrs.endsWith(",")) {
                    citystrs = citystrs.substring(0, citystrs.length() - 1);
                }
                AppShare.setValue(mContext, "tqybsavecity", citystrs);

            }

        }
    }


    /**
     * Matching is exact, case-sensitive equality against each stored name.
     */
    public boolean isSelected(Context context, String citystr) {
        String[] city = getCity();
        int length = city == null ? 0 : city.length;
        for (int i = 0; i < length; i++) {
            if (citystr.equals(city[i]))
                return true;

        }
        return false;
    }
}
