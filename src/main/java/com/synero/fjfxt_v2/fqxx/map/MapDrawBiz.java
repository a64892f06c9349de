/*
 * Draws one AMap marker per wind-observation record, replacing everything on the map each time the
 * list is redrawn. drwaMarker clears the map, wraps each JSON entry in an FQItem and hands it to
 * buildTextMarker. buildTextMarker picks a colored point icon from the wind power, and a feather
 * icon from that color plus a wind-speed bucket. One of two inflated layouts is rendered into the
 * marker bitmap: a labelled view with a rotated feather, or a small point with a rotated plain
 * arrow. Both builders share one Matrix, and no rotation carries between markers because each call
 * resets it with setRotate.
 */
package com.synero.fjfxt_v2.fqxx.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.entity.FQItem;
import com.synero.util.DensityUtil;
import com.synero.util.ResourceUtil;

import net.synero.common.androidutils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description : 地图上绘制各种点<br>
 */
public class MapDrawBiz {
    private final String TAG = MapDrawBiz.class.getSimpleName();
    private Context mContext;
    private AMap mAmap;
    private Matrix matrix;

    public MapDrawBiz(Context context, AMap aMap) {
        this.mContext = context;
        this.mAmap = aMap;
        matrix = new Matrix();
    }

    /**
     * 地图上绘制marker
     *
     * @param jsonArr     json列表每一个值代表风情绘制列表
     * @param zoomLevel   地图缩放等级
     * @param isStaticOff 是否启用静态点绘制,true:启用静态
     */
    public void drwaMarker(JSONArray jsonArr, float zoomLevel, boolean isStaticOff) {
        // Clearing comes before the empty check, so a null or empty array still removes every
        // marker and leaves the map blank.
        mAmap.clear();// 清除地图绘制的点
        if (jsonArr == null || jsonArr.length() == 0)
            return;
        final int size = jsonArr.length();
        for (int i = 0; i < size; i++) {
            // optJSONObject yields null when the entry is not a JSON object, and that null is
            // passed to the FQItem constructor as is.
            FQItem fqitem = new FQItem(jsonArr.optJSONObject(i));
            buildTextMarker(fqitem, zoomLevel, isStaticOff);
        }
        LogUtils.d(TAG, "地图上绘制点总个数=" + size);
    }

    /**
     * 创建文本类型Marker<br>
     *
     * @param fqitem      风情对象
     * @param scaleLevel  地图缩放等级
     * @param isStaticOff 是否启用静态点绘制,true:启用静态
     */
    private void buildTextMarker(final FQItem fqitem, float scaleLevel, boolean isStaticOff) {
        // These defaults are overwritten by the chain below for every integer power. wind_power
        // must parse as an integer, or parseInt throws NumberFormatException out of drwaMarker and
        // no marker is added for this item or any later one.
        windIconColor color = windIconColor.green;
        int windIcon = R.mipmap.icon_fq_point01;
        int power = Integer.parseInt(fqitem.wind_power);
        // Power bands are upper-inclusive: up to 6 is green, 7 is blue, 8–9 purple, 10–11 orange,
        // 12 and above red. For example, power 9 fails the first two tests and stops at purple
        // with icon_fq_point03.
        if (power <= 6) {
            windIcon = R.mipmap.icon_fq_point01;
            color = windIconColor.green;
        } else if (power <= 7) {
            windIcon = R.mipmap.icon_fq_point02;
            color = windIconColor.blue;
        } else if (power <= 9) {
            windIcon = R.mipmap.icon_fq_point03;
            color = windIconColor.purple;
        } else if (power <= 11) {
            windIcon = R.mipmap.icon_fq_point04;
            color = windIconColor.orange;
        } else if (power > 11) {
            windIcon = R.mipmap.icon_fq_point05;
            color = windIconColor.red;
        }
        // 风速骨架图标
        int windFeatherDra = getWindIconByPowerAndSpeed(color.toString(), Double.parseDouble(fqitem.wind_speed));
        // 地图上显示图标
        View view = isStaticOff ? createMarkerWithSimpleIcon(fqitem, scaleLevel, windIcon, windFeatherDra)
                : createMarkerWithWindFeatherIcon(fqitem, scaleLevel, windIcon, windFeatherDra);
        // anchor(0,0) pins the icon's top-left corner, not its center, to the coordinate.
        MarkerOptions markerOption = new MarkerOptions().draggable(true).position(fqitem.getLatlng())
                .icon(BitmapDescriptorFactory.fromView(view)).title("").anchor(0.0f, 0.0f);
        Marker marker = mAmap.addMarker(markerOption);
        // 为每个点设置点对象
        marker.setObject(fqitem);
    }

    /**
     * toString() returns the constant name verbatim and it is built into resource names such as
     * fq_green_1m, so renaming a constant changes which drawable is found.
     */
    enum windIconColor {green, blue, purple, orange, red}

    /**
     * 根据风力和风速获取每类的风速图标
     *
     * @param color 颜色
     * @param speed 风速
     * @return 风羽图标
     */
    private int getWindIconByPowerAndSpeed(String color, double speed) {
        // Lookup falls back in three steps: the exact color-and-speed icon, then the color arrow
        // fq_arrow_<color>, then the shared fq_arrow. A result of -1 from ResourceUtil is treated
        // as no such resource.
        String windName = "fq_" + color + "_" + getWindIconShpae(speed);
        int id = ResourceUtil.GetReSourceFromDrawable(windName, new R.mipmap());
        if (id == -1) {
            id = ResourceUtil.GetReSourceFromDrawable("fq_arrow_" + color, new R.mipmap());
        }
        if (id == -1) {
            id = R.mipmap.fq_arrow;
        }
        return id;
    }

    /**
     * 创建带风向风羽的markerView
     *
     * @param fqitem 风情对象
     * @return 标注视图
     */
    @SuppressWarnings("deprecation")
    private View createMarkerWithWindFeatherIcon(final FQItem fqitem, float scaleLevel, int windIcon,
            int windFeatherDra) {
        // Labelled variant: the power-colored point, a feather rotated to the wind direction, and
        // a caption.
        View view = View.inflate(mContext, R.layout.fq_map_overlayout, null);
        TextView tv_msg = (TextView) view.findViewById(R.id.tv_msg);
        ImageView icon = (ImageView) view.findViewById(R.id.img_icon);
        ImageView feather = (ImageView) view.findViewById(R.id.img_arrow);// 羽毛
        icon.setImageDrawable(mContext.getResources().getDrawable(windIcon));
        // The resource must decode to a BitmapDrawable for this cast to hold.
        Bitmap srcbp = ((BitmapDrawable) mContext.getResources().getDrawable(windFeatherDra)).getBitmap();
        float flwindDegree = FQItem.getWindDegree(fqitem.wind_dir);
        // For angles that are not multiples of 90 degrees, createBitmap returns a bitmap sized to
        // the rotated bounds, so the feather can come out larger than its source. filter=true
        // smooths the rotated pixels.
        matrix.setRotate(flwindDegree);// 旋转角度
        Bitmap dstbp = Bitmap.createBitmap(srcbp, 0, 0, srcbp.getWidth(), srcbp.getHeight(), matrix, true);
        feather.setImageBitmap(dstbp);
        // For example, a station named A with power 8 shows "A 8级".
        tv_msg.setText(fqitem.name + " " + fqitem.wind_power + "级");
        return view;
    }

    /**
     * 创建带风向的markerView，不需要输出风速骨架图标
     *
     * @param fqitem      风情对象
     * @param scaleLevel  地图当前缩放级别
     * @param windIcon    风情图标
     * @param windFeather 羽毛图标
     * @return 标注视图
     */
    @SuppressWarnings("deprecation")
    private View createMarkerWithSimpleIcon(final FQItem fqitem, float scaleLevel, int windIcon, int windFeather) {
        // Compact variant: the power-colored point is the background, and a rotated arrow is drawn
        // over it as the image.
        View view = View.inflate(mContext, R.layout.fq_qx_map_overlayout, null);
        ImageView icon = (ImageView) view.findViewById(R.id.img_icon);
        icon.setBackgroundResource(windIcon);
        // The arrow is always the generic fq_arrow, not the speed-specific icon, so the compact
        // marker shows direction only.
        Bitmap srcbp = ((BitmapDrawable) mContext.getResources().getDrawable(R.mipmap.fq_arrow)).getBitmap();
        float flwindDegree = FQItem.getWindDegree(fqitem.wind_dir);
        matrix.setRotate(flwindDegree);// 旋转角度
        Bitmap dstbp = Bitmap.createBitmap(srcbp, 0, 0, srcbp.getWidth(), srcbp.getHeight(), matrix, true);
        icon.setImageBitmap(dstbp);// 羽毛
        // Forces the icon to 15dp square after inflation, overriding the layout's own size; dip2px
        // converts this for the current screen density.
        icon.setLayoutParams(
                new LinearLayout.LayoutParams(DensityUtil.dip2px(mContext, 15.0f), DensityUtil.dip2px(mContext, 15.0f)));
        return view;
    }

    /**
     * 根据风速找到对应规格的图标后缀
     *
     * @param windspeed 风速
     * @return 图标后缀
     */
    private String getWindIconShpae(double windspeed) {
        // Buckets are upper-inclusive: up to 1 gives 1m, above 1 up to 2 gives 2m, then steps of 2
        // up to 40m. For example, 5.3 passes 4 and stops at 6m, while exactly 12.0 gives 12m.
        String fqSpeed = "1m";
        if (windspeed <= 1) {
            fqSpeed = "1m";
        } else if (windspeed <= 2) {
            fqSpeed = "2m";
        } else if (windspeed <= 4) {
            fqSpeed = "4m";
        } else if (windspeed <= 6) {
            fqSpeed = "6m";
        } else if (windspeed <= 8) {
            fqSpeed = "8m";
        } else if (windspeed <= 10) {
            fqSpeed = "10m";
        } else if (windspeed <= 12) {
            fqSpeed = "12m";
        } else if (windspeed <= 14) {
            fqSpeed = "14m";
        } else if (windspeed <= 16) {
            fqSpeed = "16m";
        } else if (windspeed <= 18) {
            fqSpeed = "18m";
        } else if (windspeed <= 20) {
            fqSpeed = "20m";
        } else if (windspeed <= 22) {
            fqSpeed = "22m";
        } else if (windspeed <= 24) {
            fqSpeed = "24m";
        } else if (windspeed <= 26) {
            fqSpeed = "26m";
        } else if (windspeed <= 28) {
            fqSpeed = "28m";
        } else if (windspeed <= 30) {
            fqSpeed = "30m";
        } else if (windspeed <= 32) {
            fqSpeed = "32m";
        } else if (windspeed <= 34) {
            fqSpeed = "34m";
        } else if (windspeed <= 36) {
            fqSpeed = "36m";
        } else if (windspeed <= 38) {
            fqSpeed = "38m";
        } else if (windspeed <= 40) {
            // Speeds above 40, and NaN, which fails every comparison, also map to 40m, the largest
            // suffix.
            fqSpeed = "40m";
        } else {
            fqSpeed = "40m";
        }
        return fqSpeed;
    }
}
