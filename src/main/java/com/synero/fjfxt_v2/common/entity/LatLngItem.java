/*
 * Holds one timestamped map point and writes it as a JSON object with keys lat, lng and time.
 * toJsonAry turns a list of points into a JSON array in list order.
 */
package com.synero.fjfxt_v2.common.entity;

import com.amap.api.maps2d.model.LatLng;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LatLngItem {
    public String time;
    public LatLng latlng;
    public JSONObject toJsonObj() {
        JSONObject jsonObject=new JSONObject();
        try {
            // latlng must be set before this call. A JSONException here, for example from a NaN
            // coordinate, is only printed, and the partly filled object is still returned.
            jsonObject.put("lat",latlng.latitude);
            jsonObject.put("lng",latlng.longitude);
            jsonObject.put("time",time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    public static JSONArray toJsonAry(ArrayList<LatLngItem> latlngs) throws JSONException {
        JSONArray jsonArray=new JSONArray();
        // A null or empty list gives an empty JSON array rather than null.
        if(latlngs!=null&&!latlngs.isEmpty()){
            for(LatLngItem lli:latlngs){
                jsonArray.put(lli.toJsonObj());
            }
        }
        return jsonArray;
    }
}
