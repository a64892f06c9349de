/*
 * Wraps the AMap location client and geocoder into a single-shot locator that reports province,
 * city, district and their codes to one LocationResultCallback. startLocation announces
 * localtionStart and starts the client. The SDK then calls onLocationChanged, which reports
 * failure, reports success directly for "lbs" fixes, or sends the coordinates to asynchronous
 * reverse geocoding whose answer arrives in onRegeocodeSearched. The listener must be set with
 * setListerner before startLocation for the start event to be seen, and each callback is skipped
 * while it is null. Both result paths share the latest coordinates and resolved names kept in
 * fields.
 */
package com.synero.fjfxt_v2.location;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.synero.fjfxt_v2.common.base.BaseApplication;

import net.synero.common.androidutils.LogUtils;
import net.synero.common.androidutils.StringUtils;

/**
 * 定位功能封装，只负责底层定位与回调
 *
 * 定位成功时，会回调定位结果回调函数，参数为省市区名称、定位返回的相关信息（定位描述）等，根据自己的需求进行处理
 */
public class LocaltionCtrl implements AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener {
    private static final String TAG = "LocaltionCtrl";

    private LocationResultCallback mCallbackListerner;

    private boolean mGPSIsWorking = false;

    private Context mContext;
    private GeocodeSearch geocoderSearch;

    /**
     * Coordinates of the latest error-free fix; reverse geocoding and both info strings read them,
     * so they are set before getAddress is called.
     */
    private double mLat = 0; // 纬度
    private double mLng = 0; // 经度

    /**
     * Names from the most recent successful lbs fix or reverse geocode, starting as empty strings.
     */
    private String mProvince = "";
    private String mCity = "";
    private String mDistrict = "";

    //声明AMapLocationClient类对象
    public AMapLocationClient mLocationClient = null;
    //声明AMapLocationClientOption对象
    public AMapLocationClientOption mLocationOption = null;
    AMapLocationClientOption option = new AMapLocationClientOption();

    public LocaltionCtrl(Context context) {
        this.mContext = context;
        initMap();
        initGeosearch();
    }

    private void initMap() {
        // The client is built on the application object rather than mContext, while the geocoder
        // in initGeosearch uses mContext.
        mLocationClient = new AMapLocationClient(BaseApplication.getApplication());
        mLocationClient.setLocationListener(this);
        /*设置定位参数*/
        mLocationOption = new AMapLocationClientOption();
        // Battery-saving single-shot mode with address data requested, giving one result per
        // startLocation with a 20000 ms HTTP timeout.
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        mLocationOption.setOnceLocation(true); //获取一次定位结果
        mLocationOption.setOnceLocationLatest(true); //设置定位是否等待wifi刷新
        mLocationOption.setNeedAddress(true); //获取地址描述
        mLocationOption.setHttpTimeOut(20000);
        mLocationClient.setLocationOption(mLocationOption);
    }

    /** 开启定位，定位类型参数未使用 */
    public void startLocation(int locationType) {
        // The listener hears localtionStart before the client starts, so a caller such as
        // LocButtonBiz can show its in-progress text ahead of any result.
        if (mCallbackListerner != null)
            mCallbackListerner.localtionStart();
        mLocationClient.startLocation();
    }

    public void stopLocation() {
        mLocationClient.stopLocation();
    }

    /** 注销 */
    public void onDestroy() {
        mLocationClient.onDestroy();
    }

    /** 初始化地址解析类 */
    private void initGeosearch() {
        geocoderSearch = new GeocodeSearch(mContext);
        geocoderSearch.setOnGeocodeSearchListener(this);
    }

    /** 地图定位回调 */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A null location or a non-zero error code is reported to the listener through onFail.
        if (aMapLocation == null || aMapLocation.getErrorCode() != 0) {
            if (mCallbackListerner != null)
                mCallbackListerner.onFail();
            return;
        }
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                //可在其中解析amapLocation获取相应内容。
                String locationProvider = aMapLocation.getProvider();
                mLat = aMapLocation.getLatitude();
                mLng = aMapLocation.getLongitude();
                // A latitude or longitude of exactly 0 is read as no position, so stopLocation is
                // skipped for it, yet the result is still processed below.
                if (mLat != 0 && mLng != 0) {
                    // 已定位到经纬度，停止定位
                    stopLocation();
                }
                //定位成功回调信息，设置相关消息
                String strLocationInfo = "";
                String cityCode = "";
                String poiName = "";

                // Only "lbs" results are reported directly from the names on the AMapLocation;
                // citycode and desc come from the extras bundle and stay empty when it is null.
                if ("lbs".equalsIgnoreCase(locationProvider)) {
                    // 高德地图定位成功

                    String province = aMapLocation.getProvince();
                    String city = aMapLocation.getCity();
                    String district = aMapLocation.getDistrict();
                    String adCode = aMapLocation.getAdCode();
                    Bundle extra = aMapLocation.getExtras();
                    if (extra != null) {
                        cityCode = extra.getString("citycode");
                        poiName = extra.getString("desc");
                    }

                    // This multi-line summary, with longitude first and then latitude in
                    // parentheses, followed by accuracy, provider, codes and names, is logged and
                    // passed as the listener's last argument.
                    strLocationInfo = "定位成功:(" + mLng + "," + mLat + ")\n" + "精    度    :"
                            + aMapLocation.getAccuracy() + "米\n"
                            + "定位方式:" + aMapLocation.getProvider() + "\n"
                            + "城市编码:" + cityCode + "\n"
                            + "位置描述:" + poiName + "\n"
                            + "省:" + aMapLocation.getProvince() + "\n"
                            + "市:" + aMapLocation.getCity() + "\n"
                            + "区(县):" + aMapLocation.getDistrict() + "\n"
                            + "区域编码:" + aMapLocation.getAdCode();

                    LogUtils.d(TAG, "获取到经纬度了...定位信息： " + strLocationInfo);
                    if (mCallbackListerner != null) {
                        mCallbackListerner.onSuccessful(province, city, cityCode, district, adCode,
                                strLocationInfo);
                    }
                    // The name fields are updated only after the listener has run, so during
                    // onSuccessful they still hold the previous result.
                    mProvince = province;
                    mCity = city;
                    mDistrict = district;

                } else if (StringUtils.isEmpty("") && StringUtils.isEmpty("")
                        && StringUtils.isEmpty("")) {
                    // 定位的城市为空，采用搜索获取城市信息。
                    LatLonPoint point = new LatLonPoint(mLat, mLng);
                    // The point is built from mLat and mLng set above, and the answer arrives
                    // later in onRegeocodeSearched, not in this call.
                    getAddress(point);
                }
            }
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
        // 地址转换回调，用不到不处理
    }

    /**
     * 逆地址编码回调
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int resultCode) {
        // Only resultCode 0 is handled; any other code produces neither a toast nor a listener
        // call.
        if (resultCode == 0) {
            // A missing result, address or formatted address counts as failure and is reported
            // through a toast and onFail.
            if (result != null
                    && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {

                RegeocodeAddress oAddress = result.getRegeocodeAddress();
                String province = oAddress.getProvince(); // 省
                String city = oAddress.getCity(); // 市
                String district = oAddress.getDistrict(); // 区县
                String cityCode = oAddress.getCityCode(); // 城市编码
                String adCode = oAddress.getAdCode(); // 区域（县）代码

                // The formatted address with a "nearby" suffix is shown to the user in a toast and
                // is not passed to the listener.
                String addressName = result.getRegeocodeAddress().getFormatAddress()
                        + "附近";
                Toast.makeText(mContext, addressName, Toast.LENGTH_SHORT).show();
                String strLocationInfo = "地址反查成功:(" + mLng + "," + mLat + ")\n" + "城市编码:"
                        + oAddress.getCityCode() + "\n"
                        + "省:" + oAddress.getProvince() + "\n"
                        + "市:" + oAddress.getCity() + "\n"
                        + "区(县):" + oAddress.getDistrict() + "\n"
                        + "区域编码:" + oAddress.getAdCode();
                LogUtils.d(TAG, "获取到经纬度了...定位信息： " + strLocationInfo);

                // Unlike the lbs branch, the name fields are set here before the listener runs.
                mProvince = province;
                mCity = city;
                mDistrict = district;

                if (mCallbackListerner != null) {
                    // 地址编码方式定位成功
                    mCallbackListerner.onSuccessful(province, city, cityCode, district, adCode,
                            strLocationInfo);
                }

            } else {
                Toast.makeText(mContext, "地址反查失败！", Toast.LENGTH_SHORT).show();
                if (mCallbackListerner != null) {
                    // 地址编码方式定位失败
                    mCallbackListerner.onFail();
                }
            }
        }
    }

    /**
     * 响应逆地理编码转换
     */
    private void getAddress(LatLonPoint latLonPoint) {
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 500, "autonavi");// 第一个参数表示经纬度点，第二参数表示范围多少米，第三个参数表示坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    /** 定位回调 */
    public interface LocationResultCallback {

        /** 开始定位 */
        void localtionStart();

        /**
         * 获取定位成功
         *
         * @param province 省
         * @param city 市
         * @param cityCode 城市编码
         * @param district 区县
         * @param adCode 区域代码
         * @param stringLocationInfo 定位返回的所有相关结果信息
         */
        void onSuccessful(String province, String city,
                String cityCode, String district, String adCode, Object stringLocationInfo);

        /** 获取定位失败 */
        void onFail();

        /** 停止定位 */
        void localtionStop();
    }

    /** 设置获取定位信息监听 */
    public void setListerner(LocationResultCallback listerner) {
        this.mCallbackListerner = listerner;
    }
}
