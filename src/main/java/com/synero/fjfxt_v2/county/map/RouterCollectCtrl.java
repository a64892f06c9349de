/*
 * Records a patrol route on an AMap 2D map. Acting as the map's location source, it takes each
 * successful AMap fix, moves a heading marker to it and, while recording, appends a timestamped
 * point to a list and redraws the whole list as a polyline. An orientation sensor rotates the same
 * marker to follow the device heading, corrected for screen rotation. The map calls activate and
 * deactivate, startRouter clears old points and turns recording on, stopRouter turns it off and
 * stops location, and getLatlngStr serializes the collected points as a JSON array string.
 */
package com.synero.fjfxt_v2.county.map;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseApplication;
import com.synero.fjfxt_v2.common.entity.LatLngItem;
import com.synero.fjfxt_v2.widget.CustomDialog;

import java.util.ArrayList;
import java.util.Date;

import net.synero.common.androidutils.LogUtils;
import net.synero.common.androidutils.TimeUtils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 巡查路线数据采集
 *
 */
public class RouterCollectCtrl implements LocationSource, AMapLocationListener,
        SensorEventListener {

    /**
     * activate doubles this value, so fixes are requested every 2000 ms.
     */
    private static final int DEFAULT_SCAN_TIME = 1000;// 默认定位扫描间隔
    private static final int DEFAULT_DISTANCE = 10;
    protected final String TAG = RouterCollectCtrl.class.getSimpleName();
    /**
     * Last successful fix, which showLocation replays to the map.
     */
    public AMapLocation mAMapLocation;
    /**
     * Callback from the map, set in activate and nulled in deactivate; onLocationChanged drops
     * every fix while it is null.
     */
    private OnLocationChangedListener mListener;
    private AMap aMap;
    private Context mContext;
    /**
     * Starts as the same list object as BaseApplication.mRouterLatlngList, so points added or
     * cleared here change that list until setLatlngList replaces the reference.
     */
    private ArrayList<LatLngItem> mLatlngList = BaseApplication.mRouterLatlngList;
    // 绘制线
    private Polyline mPolylineOverlay = null;
    /**
     * Last distinct position, used to skip repeated fixes, place the marker and centre the camera;
     * null until the first successful fix.
     */
    private LatLng mLastLatlng = null;
    private boolean mIsRecording = false;
    private SensorManager mSensorManager;
    private Sensor mSensor;
    /**
     * Heading last applied to the marker, in degrees within -180 to 180.
     */
    private float mAngle;
    private Marker mGPSMarker;
    // 调试
    boolean isDebug = false;
    int debugIndex = 0;
    /**
     * True until the first fix after construction, stop or clear, when the camera is centred once.
     */
    private boolean mFristLoc = true;
    /**
     * With TIME_SENSOR, this lets at most one heading update through per 100 ms.
     */
    private long lastTime = 0;
    private final int TIME_SENSOR = 100;
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;

    public void setLatlngList(ArrayList<LatLngItem> latlngList) {
        this.mLatlngList = latlngList;
    }

    public ArrayList<LatLngItem> getLatlngList() {
        return mLatlngList;
    }

    /**
     * Registers this object as the map's location source before looking up the orientation sensor.
     */
    public RouterCollectCtrl(Context context, AMap aMap) {
        mContext = context;
        this.aMap = aMap;
        setUpMap();// 初始化定位
        initSensorManager();
    }

    private void setUpMap() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.mipmap.icon_direction_arrow));// 设置小蓝点的图标

        myLocationStyle.strokeColor(Color.argb(180, 3, 145, 255));// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(10, 0, 0, 180));// 设置圆形的填充颜色
        myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        UiSettings settings = aMap.getUiSettings();
        settings.setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示，非必需设置。

    }


    /**
     * Places a second, unrotated marker at mLastLatlng, which is set only after a successful fix
     * has arrived.
     */
    public void addChooseMarker() {
        MarkerOptions options = new MarkerOptions().position(mLastLatlng)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.mipmap.icon_direction_arrow));
        aMap.addMarker(options);
    }

    private void initSensorManager() {
        // getDefaultSensor returns null on devices without this sensor, and then registering and
        // unregistering do nothing.
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager
                .getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    // 启动巡查
    public void startRouter() {
        // Each run starts with an empty point list and no polyline; the camera moves only if a fix
        // already exists.
        clear();
        mIsRecording = true;
        aMap.setMyLocationEnabled(true);
        moveToMyLocationAnimation();
    }

    // 停止巡查
    public void stopRouter() {
        // Collected points stay in the list so they can still be read by getLatlngStr; deactivate
        // uses mLocationClient, so activate must have run before this.
        mIsRecording = false;
        aMap.setMyLocationEnabled(false);
        // 关闭定位
        deactivate();
        // Makes the next fix after a restart centre the camera again.
        mFristLoc = true;
    }

    /**
     * 清除绘制的路线
     */
    public void clear() {
        clearRouter();
    }

    /**
     * 清除绘制的路线
     */
    public void clearRouter() {
        // Empties the list in place, so any holder of the same list sees it empty, and takes the
        // polyline off the map.
        if (mLatlngList != null) {
            mLatlngList.clear();
        }
        if (mPolylineOverlay != null) {
            mPolylineOverlay.remove();
            mPolylineOverlay = null;
        }
        mFristLoc = true;
    }

    /**
     * Centres at zoom level 17, while moveToMyLocationAnimation uses the map's maximum zoom over
     * 500 ms.
     */
    public void moveToMyLocation() {
        if (this.mLastLatlng != null && aMap != null) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                    mLastLatlng, 17);
            aMap.animateCamera(cameraUpdate);// 移到当前位置

        }

    }

    public void moveToMyLocationAnimation() {
        if (this.mLastLatlng != null && aMap != null) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                    mLastLatlng, aMap.getMaxZoomLevel());
            aMap.animateCamera(cameraUpdate, 500, null);// 移到当前位置

        }

    }

    // 触发定位
    public void showLocation() {
        // Needs activate to have set mListener first.
        mListener.onLocationChanged(mAMapLocation);
    }

    /**
     * 定位成功后回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        LogUtils.d(TAG, "onLocationChanged()");
        // Fixes that arrive after deactivate are dropped here.
        if (mListener == null || aLocation == null) {
            return;
        }
        // Error code 0 means success; any other code is only logged.
        if (aLocation != null && aLocation.getErrorCode() == 0) {
            LogUtils.d(TAG, "locationType:" + aLocation.getLocationType());
            LogUtils.d(TAG, "定位成功");

            mAMapLocation = aLocation;
            // The map's location layer gets the raw fix, without the debug offset.
            mListener.onLocationChanged(aLocation);

            LatLng latLng = new LatLng(aLocation.getLatitude(),
                    aLocation.getLongitude());
            if (isDebug) {
                latLng = new LatLng(aLocation.getLatitude() + (debugIndex++)
                        * 0.00005, aLocation.getLongitude());
            }
            // Exact coordinate equality counts as no movement: the list, marker and camera are
            // left unchanged, while any tiny difference counts as a new point.
            if (mLastLatlng != null && mLastLatlng.latitude == latLng.latitude
                    && mLastLatlng.longitude == latLng.longitude) {
                // 位置没改变
                return;
            }
            mLastLatlng = latLng;
            LogUtils.d(TAG, "位置改变....lat=" + aLocation.getLatitude() + " lng="
                    + aLocation.getLongitude());

            // The size check runs before this fix is added, so the warning appears on every new
            // position once 10000 points are stored, and recording still continues.
            checkPoints();
            if (mIsRecording) {
                // 更新绘制路线
                LatLngItem latLngItem = new LatLngItem();
                latLngItem.latlng = mLastLatlng;
                // Each point is stamped with the device's local time as "yyyy-MM-dd HH:mm:ss".
                latLngItem.time = TimeUtils.date2String(new Date(), "yyyy-MM-dd HH:mm:ss");
                mLatlngList.add(latLngItem);
                drawRouter(mLatlngList);// 绘制轨迹
            }
            // The marker is created on the first fix, anchored at its centre so rotating it pivots
            // on the position.
            if (mGPSMarker == null) {
                mGPSMarker = aMap.addMarker(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                                .decodeResource(mContext.getResources(),
                                        R.mipmap.icon_direction_arrow)))
                        .anchor(0.5f, 0.5f));
            }
            mGPSMarker.setPosition(mLastLatlng);
            // Only the first fix centres the camera; later fixes leave the view where the user put
            // it.
            if (mFristLoc) {
                moveToMyLocation();
                mFristLoc = false;
            }

        } else {
            String errText = "定位失败," + aLocation.getErrorCode() + ": "
                    + aLocation.getErrorInfo();
            LogUtils.e("AmapErr", errText);
        }

    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        LogUtils.d(TAG, " 定位被触发 activate");
        mListener = listener;
        // The client and options are built once; later activations only restart location and the
        // sensor listener.
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(mContext);
            mLocationOption = new AMapLocationClientOption();
            // 设置定位监听
            mLocationClient.setLocationListener(this);
            // 设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
            // 设置定位间隔,单位毫秒
            mLocationOption.setInterval(DEFAULT_SCAN_TIME * 2);
            // 设置定位参数
            mLocationClient.setLocationOption(mLocationOption);
            mLocationClient.startLocation();
            // The compass is listened to only while location is running, and both stop together in
            // deactivate.
            registerSensorListener();
        } else {
            mLocationClient.startLocation();
            registerSensorListener();
        }

    }

    // 销毁定位
    public void destoryLocation() {
        LogUtils.d(TAG, "locationClient destroy");
        // Frees the AMap location client held in mLocationClient.
        mLocationClient.onDestroy();
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        LogUtils.d(TAG, " 定位被触发 deactivate");
        // Clearing the callback makes onLocationChanged ignore fixes that are still in flight.
        mListener = null;
        mLocationClient.stopLocation();
        unRegisterSensorListener();
    }

    // 注册指南针Sensor
    public void registerSensorListener() {
        if (mSensorManager != null && mSensor != null) {
            mSensorManager.registerListener(this, mSensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void unRegisterSensorListener() {
        if (mSensorManager != null && mSensor != null) {
            mSensorManager.unregisterListener(this, mSensor);
        }
    }

    /**
     * Rebuilds the whole line from every point on each call: an empty list leaves the current line
     * untouched, one point removes it and draws nothing, 2 to 9999 points draw a new line, and
     * from 10000 points the old line is removed and none is drawn.
     */
    private void drawRouter(ArrayList<LatLngItem> latLngList) {
        int pointCount = latLngList.size();// 图形的节点总数
        if (latLngList.isEmpty()) {
            return;
        }
        if (mPolylineOverlay != null) {
            mPolylineOverlay.remove();// 清除路线
        }
        if (pointCount >= 2) {
            ArrayList<LatLng> points = new ArrayList<LatLng>();
            for (LatLngItem itm : latLngList) {
                points.add(itm.latlng);
            }
            LogUtils.e(TAG, "points size=" + pointCount);
            if (pointCount < 10000) {
                PolylineOptions polygonOptions = new PolylineOptions()
                        .width(mContext.getResources()
                                .getDimensionPixelSize(
                                        R.dimen.patrol_map_draw_width))
                        .color(mContext.getResources().getColor(
                                R.color.lightblue)).addAll(points);
                mPolylineOverlay = aMap.addPolyline(polygonOptions);
            }
        }

    }

    /**
     * 获取屏幕旋转角度
     *
     * @param context
     * @return
     */
    public static int getScreenRotationOnPhone(Context context) {

        final Display display = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // ROTATION_270 yields -90, which onSensorChanged's normalization treats the same as 270.
        switch (display.getRotation()) {
            case Surface.ROTATION_0:
                return 0;

            case Surface.ROTATION_90:
                return 90;

            case Surface.ROTATION_180:
                return 180;

            case Surface.ROTATION_270:
                return -90;
        }
        return 0;
    }

    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events inside the 100 ms window are discarded before any work is done.
        if (System.currentTimeMillis() - lastTime < TIME_SENSOR) {
            return;
        }

        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            // For this sensor, values[0] is the azimuth in degrees, from 0 to 360.
            float x = event.values[0];
            x += getScreenRotationOnPhone(mContext);
            // Folds the sum into -180 to 180: azimuth 350 with rotation 90 gives 440, then 80;
            // azimuth 200 with rotation 0 gives 200, then -160.
            x %= 360.0F;
            if (x > 180.0F)
                x -= 360.0F;
            else if (x < -180.0F)
                x += 360.0F;

            // Changes under 3 degrees are ignored without updating lastTime, so the next event is
            // checked at once.
            if (Math.abs(mAngle - x) < 3.0F) // 防抖动
                return;

            mAngle = x;
            if (mGPSMarker != null) {
                mGPSMarker.setRotateAngle(-mAngle);
                // Redraws the map so the new rotation shows without waiting for another map
                // change.
                aMap.invalidate();
            }

            lastTime = System.currentTimeMillis();
        }

    }

    private void checkPoints() {
        // At 10000 points drawRouter stops drawing the line, and this dialog tells the user; it
        // shows again on every later new position.
        if (mLatlngList.size() >= 10000) {
            new CustomDialog.Builder(mContext)
                    .setTitle(R.string.tishi)
                    .setMessage(R.string.upload_xc_points_to_more)
                    .setPositiveButton(R.string.ok, null).show();
        }
    }

    /**
     * 返回上报的轨迹数据
     *
     * @return
     */
    public String getLatlngStr() {
        JSONArray array;
        try {
            // On a JSONException the trace is printed and an empty string is returned instead of
            // the array.
            array = LatLngItem.toJsonAry(mLatlngList);
            return array.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
