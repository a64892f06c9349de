/*
 * Draws an area's boundary on an AMap 2D map from point lists stored as asset text files.
 * drawAreaMap picks two files from an area code, or from the stored current area when none is
 * given, and reads them on a background thread through ReadPoint. On the main thread it then fits
 * the camera to the second list when zoomed out and adds the first list as a polyline. setVisible
 * flips a list of already added polylines between shown and hidden.
 */
package com.synero.fjfxt_v2.drawmapline;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.sp.AppShare;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.synero.common.androidutils.LogUtils;
import net.synero.common.androidutils.StringUtils;

public class DrawMap {

    private final String TAG = getClass().getSimpleName();
    private Context mContext;
    private AMap mAmap;
    private ReadPoint readPoint;
    /**
     * Prefixes of the two asset file names. The first supplies the drawn outline; the second is
     * used only for the camera bounds.
     */
    private String AREA_TYPE_OUTLINE = "fj";
    private String AREA_TYPE_BOUND = "fjjd";

    public DrawMap(Context context, AMap amap) {
        mContext = context;
        mAmap = amap;
        if (readPoint == null)
            readPoint = new ReadPoint();
    }

    /*
     *从assets文件中读取点
     */
    private List<LatLng> getAreaLatLng(String filepath) {
        List<LatLng> list = new ArrayList<LatLng>();
        if (StringUtils.isEmpty(filepath))
            return list;
        return readPoint.getFromAssets(mContext, filepath);
    }

    //获取当前的区域代码
    private String getAreaCode() {
        // Reads the stored JSON under "curareacode". An empty area_code is turned into null so
        // getFilePath can reject it.
        String areaCode = AppShare.getValue(mContext, "curareacode").optString("area_code");
        if (StringUtils.isEmpty(areaCode))
            return null;
        return areaCode;
    }

    /**
     * 获取文件的路径，区域代码为空时取当前的区域代码；不足四位的代码(如流域"0")没有边界文件
     *
     * @param type
     * @param areaCode:城市编码代码
     * @return
     */
    private String getFilePath(String type, String areaCode) {

        // Example: type "fj" and code "350102" give "3501/fj_350102.txt", inside a folder named by
        // the first four characters. A code shorter than four characters returns null, which
        // getAreaLatLng turns into an empty list.
        if (StringUtils.isEmpty(areaCode)) {
            areaCode = getAreaCode();
        }
        if (areaCode == null || areaCode.length() < 4)
            return null;

        return areaCode.substring(0, 4) + File.separator + type + "_" + areaCode + ".txt";

    }

    /**
     * 画出当前地图的边界线
     *
     * @param zoom
     * @param areaCode:区域代码
     */
    public void drawAreaMap(final float zoom, final String areaCode) {
        //读取数据在子线程，绘制在主线程
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Both reads finish before the post, so the main thread only receives complete
                // lists. A missing or unreadable file yields an empty list rather than an
                // exception.
                final List<LatLng> mLatlngList = getAreaLatLng(getFilePath(AREA_TYPE_OUTLINE, areaCode));
                final List<LatLng> mLatlngBoundList = getAreaLatLng(getFilePath(AREA_TYPE_BOUND, areaCode));
                new Handler(Looper.getMainLooper()).post(
                        new Runnable() {
                            @Override
                            public void run() {

                                LogUtils.d(TAG, "点个数：" + (mLatlngList == null ? 0 : mLatlngList.size()));
                                // Uses the bound points, not the outline, and returns at once when
                                // that list is empty. An empty outline still adds a polyline with
                                // no points.
                                buildBounds(mLatlngBoundList, zoom);
                                PolylineOptions polylineOption = new PolylineOptions();
                                polylineOption.addAll(mLatlngList);
                                polylineOption.width(mContext.getResources().getDimensionPixelSize(R.dimen.map_draw_line_width))
                                        .color(mContext.getResources().getColor(R.color.map_draw_line_color))
                                        .visible(true);
                                mAmap.addPolyline(polylineOption);

                            }
                        });
            }
        }).start();
    }

    /**
     * The list must be non-empty. The first polyline alone stands for the state of the whole list.
     */
    public boolean isVisible(ArrayList<Polyline> list) {
        return list.get(0).isVisible();
    }

    /**
     * 当前显示则隐藏边框线，当前隐藏则显示边框线
     *
     * @param list
     */
    public void setVisible(ArrayList<Polyline> list) {
        // Every polyline is set to the opposite of the first one's state, so a list with mixed
        // states ends up uniform.
        if (isVisible(list)) {
            for (int i = 0; i < list.size(); i++) {
                Polyline polyline = list.get(i);
                polyline.setVisible(false);
            }
        } else {
            for (int i = 0; i < list.size(); i++) {
                Polyline polyline = list.get(i);
                polyline.setVisible(true);
            }
        }

    }


    /**
     * 缩放级别小于10时，将地图移动到包含所有点的范围
     *
     * @param polyline
     * @param zoom
     */
    public void buildBounds(List<LatLng> polyline, float zoom) {
        // Returns before touching the camera when there are no points. The camera moves only when
        // zoom is below 10, fitting every point with zero padding.
        if (polyline.size() <= 0)
            return;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        int count = polyline.size();
        for (int i = 0; i < count; i++) {
            builder.include(polyline.get(i));
        }
        LatLngBounds bounds = builder.build();
        if (zoom < 10) {
            mAmap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
        }

    }

}
