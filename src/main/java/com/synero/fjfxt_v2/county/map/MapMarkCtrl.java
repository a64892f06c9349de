/*
 * Acts as the map's location source. It runs an AMap location client, forwards good fixes to the
 * map's blue-dot listener and remembers the user's position. After the first good fix it adds a
 * marker pinned to the MapView's center pixel, so the marker's position reads back as the current
 * map center. It then calls MapSelectCallback.onFristLoc once. The owner must forward
 * camera-change events so the marker can switch between its moving and resting icons.
 * startAnimMarker plays a short bounce of that marker.
 */
package com.synero.fjfxt_v2.county.map;

import android.content.Context;
import android.view.animation.DecelerateInterpolator;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseApplication;

import net.synero.common.androidutils.LogUtils;

/**
 * 用于控制在地图使用自定义marker功能的类
 */
public class MapMarkCtrl implements AMapLocationListener, LocationSource {
    private static final String TAG = MapMarkCtrl.class.getSimpleName();
    /**
     * Last good fix; null until one arrives, and moveToMyLocation does nothing until then.
     */
    private LatLng myLocation = null;
    protected LocationSource.OnLocationChangedListener mListener;
    protected AMapLocationClient mlocationClient;  //地图位置声明
    protected AMapLocationClientOption mLocationOption;
    protected MapView mMapView;
    protected AMap aMap;                        //需要外部调用者传递
    /**
     * Cleared on the first fix with error code 0, so onFristLoc fires once per instance.
     */
    private boolean mIsFristLoc = true;
    private MapSelectCallback mMapSelectCallback = null;
    private Context mContext;
    private BitmapDescriptor movingDescriptor, chooseDescripter, successDescripter;
    /**
     * Built by the first startAnimMarker call and reused afterwards.
     */
    ValueAnimator animator;
    /**
     * Pinned to the MapView's center pixel; null until the first good fix.
     */
    private Marker centerMarker = null;
    private AMap.OnCameraChangeListener mOnCameraChangeListerner = null;

    public MapMarkCtrl(MapView mapView, AMap amap) {
        this.mMapView = mapView;
        aMap = amap;
        // Uses the application context, so the location client does not keep an activity
        // referenced.
        mContext = BaseApplication.getApplication();
        initBitmapMarker();
        initMap();
    }


    private void initBitmapMarker() {
        movingDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap
                .icon_loaction_choose_moving);
        chooseDescripter = BitmapDescriptorFactory.fromResource(R.mipmap
                .icon_loaction_choose);
        successDescripter = BitmapDescriptorFactory.fromResource(R.mipmap
                .icon_usecarnow_position_succeed);
    }

    private void initMap() {
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setMyLocationEnabled(true);
    }

    /**
     * activity获取了定位位置回调
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Fixes with a non-zero error code are dropped entirely, including the forward to the map.
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                if (mListener != null) {
                    mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                }
                myLocation = new LatLng(amapLocation.getLatitude(), amapLocation
                        .getLongitude());
                // Created on the first good fix, because its initial position needs myLocation.
                if (null == centerMarker) {
                    addChooseMarker();
                }
                if (mIsFristLoc) {
                    mIsFristLoc = false;
                    if (mMapSelectCallback != null) {
                        mMapSelectCallback.onFristLoc();
                    }
                }
            }
        }
    }


    /**
     * 地图移动监听
     */
    public void onCameraChange(CameraPosition cameraPosition) {
        // Before the first fix there is no marker, so camera moves are ignored.
        if (null != centerMarker) {
            setMovingMarker();
        }

    }

    /**
     * 地图移动结束监听
     */

    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (null != centerMarker) {
            // Restores the resting icon once the camera stops.
            centerMarker.setIcon(chooseDescripter);
        }
        LogUtils.d(TAG, "地图缩放结束.." + cameraPosition.zoom);
    }

    /**
     * Set by setMovingMarker and cleared only in startAnimMarker; while it is set, further camera
     * moves leave the icon unchanged.
     */
    private boolean isMovingMarker = false;

    private void setMovingMarker() {

        if (isMovingMarker) {
            return;
        }
        isMovingMarker = true;
        centerMarker.setIcon(movingDescriptor);
    }

    /**
     * 飞向地址
     */

    public void moveToMyLocation() {
        if (myLocation != null) {
            CameraUpdate cameraUpdate = CameraUpdateFactory
                    .changeLatLng(myLocation);
            aMap.animateCamera(cameraUpdate);
        }
    }

    public LatLng getCurChoseLatlng() {
        // 尚未定位成功时没有中心点标记
        if (null == centerMarker) {
            return null;
        }
        // Because the marker sits at the view's center pixel, its position is the current map
        // center.
        return centerMarker.getPosition();
    }

    /**
     * 初始化定位图标
     */

    private void addChooseMarker() {
        MarkerOptions options = new MarkerOptions().position(myLocation)
                .icon(chooseDescripter);
        centerMarker = aMap.addMarker(options);
        // Example: a 1080×1600 view pins the marker at pixel (540, 800), so it stays centered
        // while the map moves beneath it.
        centerMarker.setPositionByPixels(mMapView.getWidth() / 2, mMapView
                .getHeight() / 2);
    }

    /**
     * 激活定位 每次重新启动地图时都需要做相关的定位动作
     *
     * @param onLocationChangedListener
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
        // A client is created only when none exists; deactivate nulls it so the next activate
        // builds a fresh one.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(mContext);
            mLocationOption = new AMapLocationClientOption();
            // 设置定位监听
            mlocationClient.setLocationListener(this);
            // 设置为高精度定位模式
            mLocationOption
                    .setLocationMode(AMapLocationClientOption
                            .AMapLocationMode.Hight_Accuracy);

            // 设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            // 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
            // 注意设置合适的定位时间的间隔（最小间隔支持为2000ms），并且在合适时间调用stopLocation()方法来取消定位请求
            // 在定位结束后，在合适的生命周期调用onDestroy()方法
            // 在单次定位情况下，定位无论成功与否，都无需调用stopLocation()方法移除请求，定位sdk内部会移除
            mlocationClient.startLocation();
        }
    }

    /**
     * 停止定位 正确的停止定位操作 在地图的偏离源生命周期方法中停止掉地图的定位功能
     */
    @Override
    public void deactivate() {
        // onLocationChanged checks this listener, so fixes arriving after deactivation no longer
        // reach the blue dot.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    public void setOnCameraChangeListener(AMap
                                                  .OnCameraChangeListener
                                                  listener) {
        mOnCameraChangeListerner = listener;
        // A null listener is stored but not passed to the map, so any earlier registration stays
        // in place.
        if (null != mOnCameraChangeListerner) {
            aMap.setOnCameraChangeListener(mOnCameraChangeListerner);
        }
    }


    public void setMapSelCallbackListener(MapSelectCallback mapSelCallback) {
        this.mMapSelectCallback = mapSelCallback;
    }

    public interface MapSelectCallback {
        void onFristLoc();
    }

    public void startAnimMarker() {

        // Cleared so the next camera move shows the moving icon again.
        isMovingMarker = false;
        // Reuses the first animator, so its pixel range stays based on the view height at that
        // time.
        if (null != animator) {
            animator.start();
            return;
        }
        // Example: a 1600 px tall view animates y from 800 up to 770; with repeat count 1 and
        // REVERSE it returns to 800, taking 150 ms each way.
        animator = ValueAnimator.ofFloat(mMapView.getHeight() / 2, mMapView.getHeight() / 2 - 30);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(150);
        animator.setRepeatCount(1);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float curValue = (Float) animation.getAnimatedValue();
                // The horizontal position stays at the center column; rounding gives the integer
                // pixel the marker API takes.
                centerMarker.setPositionByPixels(mMapView.getWidth() / 2, Math.round(curValue));

            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Restores the resting icon after the bounce.
                centerMarker.setIcon(chooseDescripter);
            }
        });
        animator.start();
    }

    public void endAnim() {
        if (null == animator) {
            return;
        }
        if (animator.isRunning()) {
            // end() finishes the bounce at once and fires onAnimationEnd, which restores the
            // resting icon.
            animator.end();
        }
    }

}
