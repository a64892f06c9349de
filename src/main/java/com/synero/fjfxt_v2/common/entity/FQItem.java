/*
 * Builds a wind and wave station record for the map from one JSON object, on top of the shared
 * station fields that RLBaseItem parses. It adds wind speed, power, direction and wave height as
 * raw strings. getSnippet formats a marker popup from them, and the static helpers turn the letter
 * codes A to P into a 16-point compass label or a bearing in degrees.
 */
package com.synero.fjfxt_v2.common.entity;

import com.amap.api.maps2d.model.LatLng;

import org.json.JSONObject;

public class FQItem extends RLBaseItem {
    //风速
    public String wind_speed;
    //风向
    public String wind_dir;
    //波高
    public String wave_height;
    //风力
    public String wind_power;

    /**
     * super(obj) fills the shared station fields first; obj must be non-null, and each missing
     * wind or wave key becomes an empty string.
     */
    public FQItem(JSONObject obj) {
        super(obj);
        this.wind_power = obj.optString("wind_power", "");
        this.wind_speed = obj.optString("wind_speed", "");
        this.wind_dir = obj.optString("wind_dir", "");
        this.wave_height = obj.optString("wave_height", "");
    }

    /**
     * Reads only this instance's fields and builds four lines: station name, speed in m/s, power
     * in grades, and the direction label. Wave height is not included, and an unrecognised
     * direction code leaves the direction line empty after its label.
     */
    public String getSnippet(FQItem fqItem) {
        StringBuilder sb = new StringBuilder();
        sb.append("站名：").append(name).append("\n")
                .append("风速：").append(wind_speed).append("(m/s)").append("\n")
                .append("风力：").append(wind_power).append("(级)").append("\n")
                .append("风向：").append(getWindDir(wind_dir));
        return sb.toString();
    }

    /**
     * Letters step clockwise from north in sixteen 22.5° points. Any other value, including
     * lowercase letters, gives "", and a null argument throws because equals is called on it.
     */
    public static String getWindDir(String wind_dir){
        if(wind_dir.equals("A")){
            return "北";
        }else if(wind_dir.equals("B")){
            return "北东北";
        }else if(wind_dir.equals("C")){
            return "东北";
        }else if(wind_dir.equals("D")){
            return "东东北";
        }else if(wind_dir.equals("E")){
            return "东";
        }else if(wind_dir.equals("F")){
            return "东东南";
        }else if(wind_dir.equals("G")){
            return "东南";
        }else if(wind_dir.equals("H")){
            return "南东南";
        }else if(wind_dir.equals("I")){
            return "南";
        }else if(wind_dir.equals("J")){
            return "南西南";
        }else if(wind_dir.equals("K")){
            return "西南";
        }else if(wind_dir.equals("L")){
            return "西西南";
        }else if(wind_dir.equals("M")){
            return "西";
        }else if(wind_dir.equals("N")){
            return "西西北";
        }else if(wind_dir.equals("O")){
            return "西北";
        }else if(wind_dir.equals("P")){
            return "北西北";
        }else{
            return "";
        }
    }

    /**
     * The bearing is the letter's index times 22.5, for example "F" at index 5 gives 112.5.
     * Unknown codes return 0, the same as "A", so north and unknown cannot be told apart by this
     * value.
     */
    public static float getWindDegree(String wind_dir){
        if(wind_dir.equals("A")){
            return 0;
        }else if(wind_dir.equals("B")){
            return 22.5f;
        }else if(wind_dir.equals("C")){
            return 45;
        }else if(wind_dir.equals("D")){
            return 67.5f;
        }else if(wind_dir.equals("E")){
            return 90;
        }else if(wind_dir.equals("F")){
            return 112.5f;
        }else if(wind_dir.equals("G")){
            return 135;
        }else if(wind_dir.equals("H")){
            return 157.5f;
        }else if(wind_dir.equals("I")){
            return 180;
        }else if(wind_dir.equals("J")){
            return 202.5f;
        }else if(wind_dir.equals("K")){
            return 225;
        }else if(wind_dir.equals("L")){
            return 247.5f;
        }else if(wind_dir.equals("M")){
            return 270;
        }else if(wind_dir.equals("N")){
            return 292.5f;
        }else if(wind_dir.equals("O")){
            return 315;
        }else if(wind_dir.equals("P")){
            return 337.5f;
        }else{
            return 0;
        }
    }

    /**
     * When the JSON has no coordinates, RLBaseItem leaves both at -1, so this returns LatLng(-1,
     * -1).
     */
    public LatLng getLatlng() {
        return new LatLng(latitude, longitude);
    }
}
