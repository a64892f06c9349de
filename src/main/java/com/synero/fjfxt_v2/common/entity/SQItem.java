/*
 * Wraps one water-level station record held in a JSON object and turns it into map-marker data: a
 * popup text, a coordinate and a drawable id. Both constructors read wptn, warn_val, val and
 * ensure_val once, and use Double.MAX_VALUE to mark a missing number. getBitmap compares those
 * cached fields, while showPopString and getLatLng read the JSON again on each call. showPopString
 * picks its layout from the page type, so an item built without one needs setPageType before its
 * popup is shown.
 */
package com.synero.fjfxt_v2.common.entity;

import android.text.Html;
import android.text.Spanned;

import com.amap.api.maps2d.model.LatLng;
import com.synero.fjfxt_v2.R;
import com.synero.util.ResourceUtil;

import net.synero.common.androidutils.NumberUtil;
import net.synero.common.androidutils.StringUtils;

import org.json.JSONObject;

public class SQItem extends RLBaseItem {
    public static String SQ_ALL = "SQ_ALL";
    public static String SQ_SK = "SK";
    public static String SQ_CX = "CX";
    public static String SQ_ZYZ = "ZYZ";
    public static String SQ_CJJ = "CJJ";
    public JSONObject data;
    /**
     * Double.MAX_VALUE in any of these means the key was absent or not numeric, and getBitmap
     * skips any comparison that involves it.
     */
    public double value, warn_val, ensure_val;
    private String mType, mPageType, mPicType;
    public int wptn;

    public static String TYPE_ZZ = "ZZ";
    public static String TYPE_ZQ = "ZQ";
    public static String TYPE_RR = "RR";
    public static String TYPE_TT = "TT";

    public static String POINT_RED = "RED";
    public static String POINT_OTHER = "OTHER";

    public SQItem(JSONObject data, String mPageType, String mType) {
        super(data);
        this.data = data;
        this.mPicType = mPageType;
        this.mPageType = mPageType;
        this.mType = mType;
        wptn = data.optInt("wptn", 6);
        warn_val = data.optDouble("warn_val", Double.MAX_VALUE);
        value = data.optDouble("val", Double.MAX_VALUE);
        ensure_val = data.optDouble("ensure_val", Double.MAX_VALUE);
    }

    /**
     * Leaves mPageType null and derives mType from the inherited type code through
     * SQStationType.getStationType. showPopString calls equals on mPageType, so setPageType must
     * come first.
     */
    public SQItem(JSONObject data) {
        super(data);
        this.data = data;
        mPicType = POINT_OTHER;
        mType = SQStationType.getStationType(type);
        wptn = data.optInt("wptn", 6);
        warn_val = data.optDouble("warn_val", Double.MAX_VALUE);
        value = data.optDouble("val", Double.MAX_VALUE);
        ensure_val = data.optDouble("ensure_val", Double.MAX_VALUE);
    }

    /**
     * Reads name and val straight from the JSON and formats numbers with #0.00 (otq_val with
     * #0.000). A unit is appended only to non-empty text, so a missing value shows as a blank
     * after its label. A page type matching none of the branches gives empty HTML.
     */
    public Spanned showPopString() {
        String temp = "";
        String name = data.optString("name", "");
        String val = NumberUtil.format(data.optString("val", ""), "#0.00");
        val = StringUtils.isEmpty(val) ? "" : val + "m";
        if (this.mPageType.equals(SQItem.SQ_CJJ)) {
            String over_warn_val = NumberUtil.format(data.optString("over_warn_val", ""), "#0.00");
            over_warn_val = StringUtils.isEmpty(over_warn_val) ? "" : over_warn_val + "m";
            temp = String.format("%s<br/>水位：%s<br/>超警值：%s", name, val, over_warn_val);
        } else if (this.mPageType.equals(SQItem.SQ_ZYZ)) {
            String otq_val = NumberUtil.format(data.optString("otq_val", ""), "#0.000");
            otq_val = StringUtils.isEmpty(otq_val) ? "" : otq_val + "万m<sup>3</sup>/s";
            temp = String.format("%s<br/>水位：%s<br/>流量：%s", name, val, otq_val);
        } else if (this.mPageType.equals(SQItem.SQ_SK) || this.mPageType.equals(SQItem.SQ_ALL)) {
            String warn_val = NumberUtil.format(data.optString("warn_val", ""), "#0.00");
            warn_val = StringUtils.isEmpty(warn_val) ? "" : warn_val + "m";
            temp = String.format("%s<br/>水位：%s<br/>汛限水位：%s", name, val, warn_val);
        } else if (this.mPageType.equals(SQItem.SQ_CX)) {
            String warn_val = NumberUtil.format(data.optString("ensure_val", ""), "#0.00");
            warn_val = StringUtils.isEmpty(warn_val) ? "" : warn_val + "m";
            temp = String.format("%s<br/>水位：%s<br/>保证水位：%s", name, val, warn_val);
        }
        return Html.fromHtml(temp);
    }

    public LatLng getLatLng() {
        return new LatLng(data.optDouble("latitude", 0), data.optDouble("longitude", 0));
    }

    /**
     * The drawable name is sq_<level>_<color>: wptn 5 and 4 select zhang and luo, and 6 or any
     * other value selects ping. ensure_val is tested before warn_val, so val 12.5 with warn_val
     * 10.5 and ensure_val 12.0 gives red, val 11 gives orange, and a missing val stays blue.
     */
    public int getBitmap() {
        String level;
        switch (wptn) {
            case 6:
                level = "ping";
                break;
            case 5:
                level = "zhang";
                break;
            case 4:
                level = "luo";
                break;
            default:
                level = "ping";
                break;
        }

        String color = "blue";
        if (value != Double.MAX_VALUE) {
            if (ensure_val != Double.MAX_VALUE && value >= ensure_val) {
                color = "red";
            } else if (warn_val != Double.MAX_VALUE && value >= warn_val) {
                color = "orange";
            }
        }

        String name = "sq_" + level + "_" + color;
        int id = ResourceUtil.GetReSourceFromDrawable(name, new R.mipmap());
        // A name with no matching mipmap resource yields -1 and falls back to the plain blue
        // marker.
        if (id == -1) id = R.mipmap.sq_ping_blue;
        return id;
    }

    public String getName() {
        return data.optString("name", "");
    }

    public String getPageType() {
        return mPageType;
    }

    public void setPageType(String pageType) {
        this.mPageType = pageType;
    }
}
