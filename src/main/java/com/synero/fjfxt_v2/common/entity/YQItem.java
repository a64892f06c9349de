/*
 * Wraps one rainfall station record, adds warning and station fields to the inherited ones, and
 * turns its rainfall into a map label and a marker drawable. Both helpers choose between the
 * accumulated sum_val and the current val, and treat Double.MAX_VALUE as no reading.
 */
package com.synero.fjfxt_v2.common.entity;

import com.amap.api.maps2d.model.LatLng;
import com.synero.fjfxt_v2.R;

import net.synero.common.androidutils.NumberUtil;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class YQItem extends RLBaseItem {
    public static String YQ_ALL = "YQ_ALL";
    public static String YQ_DLS = "YQ_DLS",YQ_MYL="YQ_MYL";
    public static String YQ_TJ = "YQ_TJ";
    public static String YQ_QY = "YQ_QY";
    public static String YQ_JZ="YQ_JZ";
    public String warn_info;
    public String station_id;
    public String station_name;

    public YQItem(JSONObject data) {
        super(data);
        warn_info = data.optString("warn_info","");
        station_id = data.optString("station_id","");
        station_name = data.optString("station_name","");
    }

    public String getSnippet(YQItem yqItem,String valueKey){
        StringBuffer sb=new StringBuffer();
        // station_name wins when it is non-empty, otherwise the inherited name is used. The result
        // reads like "name\n12.5mm", and a missing value is shown as 0.0.
        String name=StringUtils.isEmpty(yqItem.station_name)?yqItem.name:yqItem.station_name;
        String val;
        if("sum_val".equals(valueKey)){
            val=yqItem.sum_val==Double.MAX_VALUE?"0.0": NumberUtil.format(yqItem.sum_val,"#0.0");
        }else {
            val=yqItem.val==Double.MAX_VALUE?"0.0":NumberUtil.format(yqItem.val,"#0.0");
        }
        return sb.append(name).append("\n").append(val).append("mm").toString();
    }

    public LatLng getLatlng(){
        return new LatLng(latitude,longitude);
    }

    public static int getDrawableByDrp(YQItem item, String drp){
        double drp_val;
        // drp must be non-null. The three listed modes use sum_val and every other mode uses val.
        // Zero and missing readings get yq_0; the other bands end below 10, 25, 50, 100 and 250,
        // then 250 and up. So 30 gives yq_3 and any negative value gives yq_1.
        if (drp.equals(YQ_QY) || drp.equals(YQ_DLS) || drp.equals(YQItem.YQ_ALL)) {
            drp_val = item.sum_val;
        } else {
            drp_val = item.val;
        }
        int drawableId = R.mipmap.yq_0;
        if (drp_val != 0 && drp_val != Double.MAX_VALUE) {
            if (drp_val < 10) {
                drawableId = R.mipmap.yq_1;
            } else if (drp_val < 25) {
                drawableId = R.mipmap.yq_2;
            } else if (drp_val < 50) {
                drawableId = R.mipmap.yq_3;
            } else if (drp_val < 100) {
                drawableId = R.mipmap.yq_4;
            } else if (drp_val < 250) {
                drawableId = R.mipmap.yq_5;
            } else if (drp_val >= 250) {
                drawableId = R.mipmap.yq_6;
            }
        }
        return drawableId;
    }
}
