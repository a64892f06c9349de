/*
 * Lets the user pick a location on an AMap 2D map and hands it back through EventData. Location
 * permission is requested in initComponent. initAMap runs from initAppData and again when
 * permission is granted; it sets up one MapMarkCtrl as location source and camera helper and
 * creates the geocoder. Once the map is set up, each finished camera move makes the map center the
 * selection, shows its longitude and latitude on mBtnLocationMsg and starts a reverse geocode
 * whose address later replaces that text. OK posts DISASTER_UPLOAD_REFRESHPOSITON carrying a
 * MapPointModel built from that button text and point, then closes.
 */
package com.synero.fjfxt_v2.county.map;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.permission.PermissionRequest;
import com.synero.fjfxt_v2.county.dangerreport.entity.MapPointModel;
import com.synero.ui.other.LoadingUI;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import net.synero.common.androidutils.LogUtils;
import net.synero.common.androidutils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapLocationActivity extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener, AMap.OnCameraChangeListener, View.OnClickListener {

    protected Button mBtnOK;
    protected ImageView imgLocation;
    protected Button mBtnLocationMsg;


    private MapPointModel mapPointModel;

    /**
     * Created once in initAMap and reused by later calls; it stays null until then, so the
     * callbacks check it.
     */
    private MapMarkCtrl mMapMarkCtrl = null;
    /**
     * Last chosen point, from the camera center or a tapped marker; while it is null, OK does
     * nothing.
     */
    private LatLng mSelectLatLng = null;

    private boolean isRequestNet = true;
    private double mLastZoom = 0;
    private double MIN_DITANCE = 500;

    private LatLng mLastCenterLatlng;

    private ArrayList<Marker> ennmList = new ArrayList<>();

    private LoadingUI mLoadingUI;


    private JSONArray mEnnmArray;

    private String ennmURL;
    private Dialog ennmDialog;

    private PermissionRequest permissionRequest;

    private GeocodeSearch geocoderSearch;

    /**
     * When MapMarkCtrl reports the first location fix, the camera moves to the device position.
     */
    MapMarkCtrl.MapSelectCallback mMapMarkCallback = new MapMarkCtrl.MapSelectCallback() {

        @Override
        public void onFristLoc() {
            mMapMarkCtrl.moveToMyLocation();
        }

    };

    @Override
    public void initComponent() {
        super.initComponent();

        setContentView(R.layout.danger_map_positon_layout);
        initView();
        // The listener below runs initAMap again on success, or shows a settings dialog or closes
        // the screen on refusal.
        permissionRequest = new PermissionRequest(this, listener);
        permissionRequest.requestLocationPermission();
    }


    @Override
    public void initAppData() {
        super.initAppData();

        setHeadTitle("位置选择");
        initAMap();
        initButton();
        showLeftButton(R.drawable.title_icon_fh);
        getBtnLeft().setOnClickListener(this);
        imgLocation.setOnClickListener(this);
        mBtnLocationMsg.setOnClickListener(this);
        mBtnOK.setOnClickListener(this);
        mLoadingUI = new LoadingUI(this);
        mLoadingUI.setOnRefreshListener(this);
        mapPointModel = new MapPointModel();


    }

    private void initView() {
        mMapView = (MapView) findViewById(R.id.map);
        mBtnOK = (Button) findViewById(R.id.btnOK);
        imgLocation = (ImageView) findViewById(R.id.imgbtnLocation);
        mBtnLocationMsg = (Button) findViewById(R.id.btnLoctionMsg);
    }


    private void initAMap() {
        // mMapView must already be set by initView, which initComponent runs first.
        super.initMap();
        initMap();
        // initAMap can run twice, from initAppData and from a granted permission; this guard keeps
        // a single controller, while the lines after it redo the zoom and the geocoder each time.
        if (mMapMarkCtrl == null) {
            mMapMarkCtrl = new MapMarkCtrl(mMapView, mAmap);
            mMapMarkCtrl.setOnCameraChangeListener(this);
            mMapMarkCtrl.setMapSelCallbackListener(mMapMarkCallback);
        }
        mAmap.setLocationSource(mMapMarkCtrl);
        mAmap.setMyLocationEnabled(true);
        mAmap.getUiSettings().setZoomControlsEnabled(true);
        CameraUpdate readyZoom = CameraUpdateFactory.zoomTo(15);
        mAmap.moveCamera(readyZoom);


        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
    }


    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (mMapMarkCtrl != null) {
            mMapMarkCtrl.onCameraChange(cameraPosition);
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

        super.onCameraChangeFinish(cameraPosition);

        if (mMapMarkCtrl != null) {
            mMapMarkCtrl.onCameraChangeFinish(cameraPosition);

            LatLng latlng = cameraPosition.target;
            // The center becomes the selection at once, so OK works even if no address ever comes
            // back.
            mSelectLatLng = latlng;
            mBtnLocationMsg.setText("经度纬度" + latlng.longitude + "," + latlng.latitude);
            // These tags mark the pick as a free map point rather than a station.
            mBtnLocationMsg.setTag(R.id.danger_item_type, POSITION_TYPE_MAPLOCATION);
            mBtnLocationMsg.setTag(R.id.danger_item_value, latlng);
            //地理逆编码


            getAddress(new LatLonPoint(latlng.latitude, latlng.longitude));

            mLastCenterLatlng = latlng;
            mLastZoom = cameraPosition.zoom;

        }


    }

    /**
     * Type markers written to mBtnLocationMsg's danger_item_type tag and to MapPointModel's
     * location type, which tell a station pick from a free map point.
     */
    public static String POSITION_TYPE_ENNM = "ENNM";
    public static String POSITION_TYPE_MAPLOCATION = "MAPLOCATION";

    private void getAddress(LatLonPoint latLonPoint) {

        // Asks AMap for the address within 200 metres of the point, in AMap coordinates; the
        // answer arrives later in onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);


    }

    /**
     * Builds a station-based point from the RSCD, STNM and EnnmType fields; optString gives empty
     * strings for missing keys.
     */
    private MapPointModel setEnnm(JSONObject selectObj) {
        MapPointModel mapPointModel = new MapPointModel();
        mapPointModel.setRSCD(selectObj.optString("RSCD"));
        mapPointModel.setLocation(selectObj.optString("STNM"));
        mapPointModel.setEnnmType(selectObj.optString("EnnmType"));
        mapPointModel.setLocationType(POSITION_TYPE_ENNM);
        return mapPointModel;
    }

    /**
     * The caller must make sure mSelectLatLng is set, as the OK branch does. Coordinates become
     * text through string concatenation, and the location text is whatever the button shows,
     * either coordinates or an address.
     */
    private MapPointModel setMapLocation() {
        MapPointModel mapPointModel = new MapPointModel();
        mapPointModel.setLocation(mBtnLocationMsg.getText().toString());
        mapPointModel.setLgtd(mSelectLatLng.longitude + "");
        mapPointModel.setLttd(mSelectLatLng.latitude + "");
        mapPointModel.setLocationType(POSITION_TYPE_MAPLOCATION);
        return mapPointModel;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibLeftButton:
                finish();
                break;
            case R.id.btnOK:
                // With no selection, OK is ignored and the screen stays open.
                if (mSelectLatLng == null) {
                    break;
                }
                EventData mData = new EventData("DISASTER_UPLOAD_REFRESHPOSITON");
                mData.put("VALUE", setMapLocation());
                EventData.post(mData);
                finish();
                break;
            case R.id.imgbtnLocation:
                if (mMapMarkCtrl != null) {
                    mMapMarkCtrl.moveToMyLocation();
                }
                break;

            case R.id.btnLoctionMsg:
                dialogShow();
                break;
            default:
                break;
        }
    }


    /**
     * The marker's object must be a station JSONObject. A missing LTTD or LGTD becomes 0, and
     * returning true consumes the click so AMap's default marker handling does not run.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        JSONObject station = (JSONObject) marker.getObject();
        mBtnLocationMsg.setText(station.optString("STNM", ""));
        mBtnLocationMsg.setTag(R.id.map_marker_value, station);
        mBtnLocationMsg.setTag(R.id.danger_item_type, POSITION_TYPE_ENNM);
        mSelectLatLng = new LatLng(station.optDouble("LTTD", 0), station.optDouble("LGTD", 0));
        return true;
    }

    /**
     * Stops location updates from MapMarkCtrl while the screen is not in front.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mMapMarkCtrl != null) {
            mMapMarkCtrl.deactivate();
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int i) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

        // Code 0 is the success path: the address gets a suffix and the tags are refreshed with
        // whatever mSelectLatLng holds when the reply arrives. Any other code only logs, which
        // leaves the coordinate text in place.
        if (rCode == 0) {
            LogUtils.d("show", "收到解析结果...");
            // 解析result获取地址描述信息
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                String addressName = result.getRegeocodeAddress().getFormatAddress() + "附近";

                mBtnLocationMsg.setText(addressName);
                mBtnLocationMsg.setTag(R.id.danger_item_type, POSITION_TYPE_MAPLOCATION);
                mBtnLocationMsg.setTag(R.id.danger_item_value, mSelectLatLng);

            }
        } else if (rCode == 27) {
            LogUtils.e("show", "地址逆编码 ，网络异常");
        } else if (rCode == 32) {
            LogUtils.e("show", "地址逆编码 ，key异常");
        } else {
            LogUtils.e("show", "地址逆编码。其他异常");
        }

    }

    /**
     * Toggles ennmDialog; while it is null, the click does nothing.
     */
    private void dialogShow() {
        if (ennmDialog != null) {
            if (ennmDialog.isShowing()) {
                ennmDialog.dismiss();
            } else {
                ennmDialog.show();
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending requests tagged with this activity.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    /**
     * Both callbacks act only on request code 107.
     */
    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            // 权限申请成功回调。

            // 这里的requestCode就是申请时设置的requestCode。
            if (requestCode == 107) {
                initAMap();
            }

        }


        // If the user has permanently denied the permission, a settings dialog appears and the
        // screen stays open; otherwise a toast is shown and the activity finishes.
        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // 权限申请失败回调。
            if (requestCode == 107) {

                // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权。
                if (AndPermission.hasAlwaysDeniedPermission(MapLocationActivity.this, deniedPermissions)) {
                    // 用默认的提示语。
                    AndPermission.defaultSettingDialog(MapLocationActivity.this, 107).show();
                } else {
                    ToastUtils.showShortToast(MapLocationActivity.this, R.string.permission_error);
                    // 用户拒绝权限，那么不能使用该功能。
                    MapLocationActivity.this.finish();
                }
            }

        }
    };

}
