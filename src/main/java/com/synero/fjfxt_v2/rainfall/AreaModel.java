/*
 * Holds one level's area and basin rainfall arrays and gives null-safe counts and item access, so
 * AreaAdapter can pair the two lists line by line even when their lengths differ.
 */
package com.synero.fjfxt_v2.rainfall;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AreaModel {

    public String lvl;
    public JSONArray areaArray; //区域雨量
    public JSONArray basinArray; //流域降雨

    public int getAreaCount(){
        return areaArray == null ? 0 : areaArray.length();
    }

    public int getBasinCount(){
        return basinArray == null ? 0 : basinArray.length();
    }

    public boolean hasData(){
        return getAreaCount() > 0 || getBasinCount() > 0;
    }

    /**
     * Longer of the two lists; for example, 3 area items and 1 basin item give 3.
     */
    public int getCount(){
        return NumberUtils.max(getAreaCount(), getBasinCount(), 0);
    }

    /**
     * A position past the end returns null, which the adapter treats as an empty column.
     */
    public JSONObject getAreaItem(int position){
        if (position < getAreaCount())
            return areaArray.optJSONObject(position);
        else
            return null;
    }

    public JSONObject getBasinItem(int position){
        if (position < getBasinCount())
            return basinArray.optJSONObject(position);
        else
            return null;
    }

}
