/*
 * Parses the fields every map station shares from one JSON object: identity, type, location names
 * and codes, readings, coordinates and zoom ranges. Each missing key gets a default, and some
 * defaults act as "absent" markers rather than real values.
 */
package com.synero.fjfxt_v2.common.entity;

import org.json.JSONObject;

/**
 * <p>描述：地图站点基础类</p>
 */

public class RLBaseItem {
    /**
     * Filled from the JSON key "_id", not "id".
     */
    public String id;
    public String name;
    public String type;
    public String address;
    public String type_name;
    public double sum_val;
    public double val;
    public String city_name;
    public String area_name;
    public String area_code;
    public String city_code;
    public double longitude;
    public double latitude;
    public int wptn;
    public int min_zoom;
    public int max_zoom;
    public int label_min_zoom;
    public int label_max_zoom;

    /**
     * obj must be non-null, because every field is read from it.
     */
    public RLBaseItem(JSONObject obj) {
        this.id = obj.optString("_id", "");
        this.name = obj.optString("name", "");
        this.type = obj.optString("type", "");
        this.address = obj.optString("address", "");
        this.type_name = obj.optString("type_name", "");
        // Double.MAX_VALUE marks a missing reading, so a real 0 can be told apart from absent data
        // by comparing against it.
        this.sum_val = obj.optDouble("sum_val", Double.MAX_VALUE);
        this.val = obj.optDouble("val", Double.MAX_VALUE);
        this.city_name = obj.optString("city_name", "");
        this.city_code = obj.optString("city_code", "");
        this.area_name = obj.optString("area_name", "");
        // -1 stands for a missing coordinate, and these values are passed on unchanged when a
        // LatLng is built.
        this.longitude = obj.optDouble("longitude", -1);
        this.latitude = obj.optDouble("latitude", -1);
        this.wptn = obj.optInt("wptn", 6);
        // The marker shows from zoom 1 to 18 by default. The label zooms stay -1 when absent, and
        // wptn defaults to 6.
        this.min_zoom = obj.optInt("min_zoom", 1);
        this.max_zoom = obj.optInt("max_zoom", 18);
        this.label_min_zoom = obj.optInt("label_min_zoom", -1);
        this.label_max_zoom = obj.optInt("label_max_zoom", -1);
        // The one-argument optString still yields an empty string for a missing key, matching the
        // explicit "" defaults above.
        this.area_code = obj.optString("area_code");
    }
}
