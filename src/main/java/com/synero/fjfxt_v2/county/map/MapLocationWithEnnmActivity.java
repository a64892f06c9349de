/*
 * Lets the user pick a position on a map and sends it back as an event before closing. The choice
 * is either a nearby station loaded from a server or the plain map center. MapMarkCtrl supplies
 * location fixes and a marker pinned to the screen center. Its first fix triggers the first
 * station request. Each finished camera move then updates the pending choice, may reload stations
 * and starts a reverse-geocode lookup. The pending choice lives only in two tags on
 * mBtnLocationMsg: a type (ENNM or MAPLOCATION) and a value (station JSON or LatLng). Marker
 * clicks, list clicks and geocode results overwrite them, and the OK button reads them.
 */
package com.synero.fjfxt_v2.county.map;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.county.dangerreport.DangerDialogAdapter;
import com.synero.fjfxt_v2.county.dangerreport.entity.MapPointModel;
import com.synero.ui.other.LoadingUI;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import net.synero.common.androidutils.LogUtils;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地图相关
 */


public class MapLocationWithEnnmActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Tag values stored under danger_item_type on mBtnLocationMsg and copied into
     * MapPointModel.setLocationType; onClick and onRegeocodeSearched compare against them with
     * equals.
     */
    public static String POSITION_TYPE_ENNM = "ENNM";
    public static String POSITION_TYPE_MAPLOCATION = "MAPLOCATION";

    private MapMarkCtrl mMapMarkCtrl = null;


    /**
     * Substituted into the request URL; the value "O" turns off station loading and the station
     * dialog, leaving only map-center selection.
     */
    private String ennmType = "";                                                    //加载点类型值，O为地址式选择
    /**
     * Coordinate written into a MAPLOCATION result; overwritten by finished camera moves, by each
     * station request (with the center marker position) and by marker clicks.
     */
    private LatLng mSelectLatLng = null;
    /**
     * Starts true, so camera moves before the first station response cannot start a request. It is
     * set true while a request is pending and false on response or error, so onCameraChangeFinish
     * does not start a second request on top of a pending one.
     */
    private boolean isRequestNet = true;
    /**
     * Rebuilt from each station response; dialogShow toggles it.
     */
    private Dialog ennmDialog;
    /**
     * Last station response; a body that fails to parse is replaced with an empty array.
     */
    private JSONArray mEnnmArray;
    /**
     * 输入参数
     */
    private String ennmURL;
    /**
     * Station type label from the TEXT extra, used only in the empty-result message.
     */
    private String ennmTypeText;
    /**
     * 对应控件
     */


    protected ImageView imgLocation;                                               //重新定位图标
    protected Button mBtnLocationMsg;                                              //定位信息框
    protected Button mBtnOK;                                                       //确定按钮
    private LoadingUI mLoadingUI;                                                  //加载过程统一交给mLoadingUI
    private GeocodeSearch geocoderSearch;

    /**
     * Runs once, on MapMarkCtrl's first successful fix: centers the camera on the user and loads
     * stations around the center marker unless ennmType is "O".
     */
    MapMarkCtrl.MapSelectCallback mMapMarkCallback = new MapMarkCtrl.MapSelectCallback() {
        @Override
        public void onFristLoc() {
            mMapMarkCtrl.moveToMyLocation();
            if (!ennmType.equals("O")) {
                getEnnmPostionByRSCD();
            }
        }
    };

    @Override
    public void initComponent() {
        super.initComponent();
        // The layout must be set before initView looks up the map and button views.
        setContentView(R.layout.danger_map_positon_layout);
        initView();
    }

    /**
     * 初始化定位-----地图部分始
     */
    protected MapView mMap;
    /**
     * Center and zoom of the previous finished camera move; a reload is considered only when the
     * zoom is unchanged, so zoom-only gestures do not reload stations.
     */
    private LatLng mLastCenterLatlng;
    private double mLastZoom = 0;
    private MapPointModel mapPointModel;
    /**
     * Meters, compared with AMapUtils.calculateLineDistance: a 620 m pan reloads stations, a 300 m
     * pan does not.
     */
    private double MIN_DITANCE = 500;   //中心点变化的距离阀值

    @Override
    public void initAppData() {
        super.initAppData();
        setHeadTitle("位置选择");
        // The inherited map field must point at this layout's MapView before initAMap hands it to
        // MapMarkCtrl.
        mMapView = mMap;
        initAMap();
        initButton();
        showLeftButton(R.drawable.title_icon_fh);
        this.getBtnLeft().setOnClickListener(this);
        this.imgLocation.setOnClickListener(this);
        mBtnLocationMsg.setOnClickListener(this);
        mBtnOK.setOnClickListener(this);
        mLoadingUI = new LoadingUI(this);
        mLoadingUI.setOnRefreshListener(this);

        mapPointModel = new MapPointModel();
        Intent intent = this.getIntent();
        if (intent != null) {
            // URL template whose @LGTD@, @LTTD@ and @EnnmType@ placeholders are filled in by
            // getEnnmPostionByRSCD.
            ennmURL = getAppExt().optString("GETSTATION");                  //从正确配置找水利工程点的url

            ennmType = intent.getStringExtra("VALUE");
            ennmTypeText = intent.getStringExtra("TEXT");
        }
    }

    private void initView() {
        mMap = (MapView) findViewById(R.id.map);
        mBtnOK = (Button) findViewById(R.id.btnOK);
        imgLocation = (ImageView) findViewById(R.id.imgbtnLocation);
        mBtnLocationMsg = (Button) findViewById(R.id.btnLoctionMsg);
    }

    private void initAMap() {
        super.initMap();
        // Created only once; the controller's constructor also registers it as the location
        // source.
        if (null == mMapMarkCtrl) {
            mMapMarkCtrl = new MapMarkCtrl(mMapView, mAmap);
            mMapMarkCtrl.setOnCameraChangeListener(this);
            mMapMarkCtrl.setMapSelCallbackListener(mMapMarkCallback);
        }
        mAmap.setLocationSource(mMapMarkCtrl);// 设置定位监听
        mAmap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        mAmap.getUiSettings().setZoomControlsEnabled(true); // 显示缩放按钮
        CameraUpdate update = CameraUpdateFactory.zoomTo(15); //设置放大层级15
        mAmap.moveCamera(update);
        // Reverse-geocode results arrive asynchronously in onRegeocodeSearched.
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);

    }

    @Override
    public void onCameraChange(CameraPosition position) {
        // Forwarded so the center marker switches to its moving icon while the map is dragged.
        if (mMapMarkCtrl != null) {
            mMapMarkCtrl.onCameraChange(position);
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition position) {
        super.onCameraChangeFinish(position);
        if (mMapMarkCtrl != null) {
            mMapMarkCtrl.onCameraChangeFinish(position);
            LatLng latLng = position.target;
            // The new center becomes the pending MAPLOCATION choice at once, replacing any picked
            // station; the coordinate text set here is later replaced by the geocoded address.
            mSelectLatLng = latLng;
            mBtnLocationMsg.setText("经度纬度" + latLng.longitude + "," + latLng.latitude);
            mBtnLocationMsg.setTag(R.id.danger_item_type, POSITION_TYPE_MAPLOCATION);
            mBtnLocationMsg.setTag(R.id.danger_item_value, latLng);
            // Reload only when no request is pending, the zoom stayed the same and stations are in
            // use. The distance is measured from the previous finished move, not from where
            // stations were last loaded, so several 300 m pans in a row never trigger a reload.
            if (!isRequestNet && (mLastZoom == position.zoom) && !ennmType.equals
                    ("O"))

            {
                if (null == mLastCenterLatlng) {
                    getEnnmPostionByRSCD();
                } else {
                    double distances = AMapUtils.calculateLineDistance(latLng,
                            mLastCenterLatlng);
                    if (distances > MIN_DITANCE) {
                        getEnnmPostionByRSCD();
                    }
                }

            }
            // 请求附近地址
            getAddress(new LatLonPoint(latLng.latitude, latLng.longitude));
            // Updated after every finished move, including moves that skipped the reload.
            mLastCenterLatlng = latLng;
            mLastZoom = position.zoom;

        }

    }

    @Override
    /**
     * 地理编码查询回调
     */
    public void onGeocodeSearched(GeocodeResult result, int rCode) {

    }

    /**
     * 响应逆地理编码
     */
    private void getAddress(final LatLonPoint latLonPoint) {


        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求


    }




    /**
     * 有eNNM变化通知，地图获取站点id 通过接口从基于当前中心位置获取最新eNNM
     */
    private void getEnnmPostionByRSCD() {
        // Uses the center marker's position, which is null until the first fix; in that case
        // nothing is requested.
        mSelectLatLng = mMapMarkCtrl.getCurChoseLatlng();
        if (mSelectLatLng == null) {
            return;
        }
        isRequestNet = true;
        mLoadingUI.showLoading();
        // 根据当前位置和类型拼接接口地址
        String requrl = ennmURL.replace("@LGTD@", mSelectLatLng.longitude + "").replace("@LTTD@", mSelectLatLng.latitude + "").replace
                ("@EnnmType@", ennmType);
        OkHttpUtils
                .get()
                .tag(this)
                .url(requrl)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String arg0, int arg1) {
                        mLoadingUI.hide();
                        // Cleared before parsing, so a later camera move can reload even if this
                        // body turns out to be bad.
                        isRequestNet = false;

                        try {
                            // The body must be a top-level JSON array of station objects carrying
                            // LTTD, LGTD and STNM; anything else ends as an empty list.
                            mEnnmArray = new JSONArray(arg0);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            mEnnmArray = new JSONArray();
                        }
                        if (null == mEnnmArray || mEnnmArray.length() == 0) {
                            mLoadingUI.showMsg(String.format(getResources().getString(R.string.ennmType_empty),
                                    ennmTypeText));
                        }

                        // The old dialog is dismissed before being replaced, so it cannot stay on
                        // screen with no reference left to it.
                        if (null != ennmDialog && ennmDialog.isShowing()) {
                            ennmDialog.dismiss();
                        }
                        ennmDialog = createDialog(mEnnmArray);
                        // Markers are redrawn even for an empty list, which removes the previous
                        // set from the map.
                        markSkData(mEnnmArray);
                    }

                    @Override
                    public void onError(Call arg0, Exception arg1, int arg2) {
                        // Markers and dialog from the previous response are left as they were.
                        isRequestNet = false;
                        mLoadingUI.hide();
                        mLoadingUI.showError(R.string.error_msg);
                    }
                });

    }

    private ArrayList<Marker> ennmList = new ArrayList<Marker>();

    /**
     * 添加点到地图中
     *
     * @param jsonArray
     */
    private void markSkData(JSONArray jsonArray) {
        // Removes the earlier station markers from the map before the new set is added.
        for (Marker marker : ennmList) {
            marker.remove();
        }

        if (null == jsonArray || jsonArray.length() == 0) {
            mLoadingUI.showMsg("");

        } else {
            int length = jsonArray.length();
            for (int i = 0; i < length; ++i) {
                JSONObject jsobj = jsonArray.optJSONObject(i);
                buildMarker(jsobj);
            }
        }
    }

    private void buildMarker(JSONObject jsarrayobj) {
        // optDouble yields NaN when the field is missing.
        double lttd = jsarrayobj.optDouble("LTTD");//纬度
        double lgtd = jsarrayobj.optDouble("LGTD"); // 经度
        LatLng latLng = new LatLng(lttd, lgtd);
        MarkerOptions markerOption = new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory
                        .fromView(createMarkerText(jsarrayobj)))
                .title("");
        // Centers the label view on the station coordinate.
        markerOption.anchor(0.5f, 0.5f);
        Marker marker = mAmap.addMarker(markerOption);
        // The station JSON is attached to the marker so onMarkerClick can turn it into the pending
        // choice.
        marker.setObject(jsarrayobj);
        ennmList.add(marker);
    }

    private View createMarkerText(JSONObject jsobj) {
        View view = null;

        // The view only serves to build the marker bitmap, so it is inflated without a parent.
        view = View.inflate(this, R.layout.map_overlay,
                null);

        TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
        ImageView img = (ImageView) view.findViewById(R.id.img_icon);
        tvMsg.setText(jsobj.optString("STNM"));              //站点名称
        img.setImageResource(R.mipmap.icon_xc_map_tag);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long
            id) {
        // The clicked row's tag is read as that row's station JSON object.
        JSONObject jsObj = (JSONObject) view.getTag();
        mBtnLocationMsg.setText(jsObj.optString("STNM", ""));
        mBtnLocationMsg.setTag(R.id.danger_item_value, jsObj);
        mBtnLocationMsg.setTag(R.id.danger_item_type, POSITION_TYPE_ENNM);
        // The dialog is showing when a row is clicked, so this toggle closes it.
        dialogShow();
    }

    /**
     * Builds an ENNM result from station JSON; missing fields become empty strings through
     * optString.
     */
    private MapPointModel setEnnm(JSONObject obj) {
        MapPointModel position = new MapPointModel();
        position.setRSCD(obj.optString("RSCD")); //站点ID
        position.setLocation(obj.optString("STNM"));//站点地址名称
        position.setEnnmType(obj.optString("EnnmType")); //站点类型
        position.setLocationType(POSITION_TYPE_ENNM);
        return position;
    }

    /**
     * Builds a MAPLOCATION result from the shown text (geocoded address or raw coordinates) and
     * mSelectLatLng; the type is fixed to "O" whatever ennmType is.
     */
    private MapPointModel setMapLocation() {
        MapPointModel position = new MapPointModel();
        position.setLocation(mBtnLocationMsg.getText().toString());//地址描述
        position.setLgtd(mSelectLatLng.longitude + "");//地址经度
        position.setLttd(mSelectLatLng.latitude + "");//地址纬度
        position.setLocationType(POSITION_TYPE_MAPLOCATION);
        position.setEnnmType("O");
        return position;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibLeftButton:
                finish();
                break;
            // Retries the station request; the activity is registered as LoadingUI's refresh
            // listener.
            case R.id.btnRefresh:
                getEnnmPostionByRSCD();
                break;
            case R.id.btnLoctionMsg:
                // In address-only mode there is no station list to open.
                if (!ennmType.equals("O")) {
                    dialogShow();
                }
                break;
            case R.id.imgbtnLocation:
                if (mMapMarkCtrl != null) {
                    mMapMarkCtrl.moveToMyLocation();
                }

                break;
            case R.id.btnOK:
                // Stays an empty model if the type tag matches neither constant.
                MapPointModel positionInfo = new MapPointModel();
                // Every path sets both tags together, so a missing tag means nothing has been
                // chosen yet, for example before the first camera move finishes.
                if ((mBtnLocationMsg == null) || mBtnLocationMsg.getTag(R.id
                        .danger_item_type) == null || mBtnLocationMsg.getTag(R.id.danger_item_value) == null) {
                    Toast toast = Toast.makeText(this, "未选择任何位置", Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    EventData pEvent = new EventData("DANGER_UPLOAD_REFRESHPOSITION");
                    String tagType = mBtnLocationMsg.getTag(R.id
                            .danger_item_type).toString();
                    Object tagValue = mBtnLocationMsg.getTag(R.id
                            .danger_item_value);
                    if (tagType.equals(POSITION_TYPE_ENNM)) {
                        positionInfo = setEnnm((JSONObject) tagValue);
                    } else if (tagType.equals(POSITION_TYPE_MAPLOCATION)) {
                        positionInfo = setMapLocation();
                    }

                    pEvent.put("VALUE", positionInfo);
                    // Listeners for DANGER_UPLOAD_REFRESHPOSITION receive the model under VALUE;
                    // the activity closes right after posting.
                    EventData.post(pEvent);
                    finish();
                }
                break;

        }

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        /**
         * 把点击的站点设置为选中位置
         */
        JSONObject markObject = (JSONObject) marker.getObject();
        mBtnLocationMsg.setText(markObject.optString("STNM", ""));
        mBtnLocationMsg.setTag(R.id.danger_item_value, markObject);
        mBtnLocationMsg.setTag(R.id.danger_item_type, POSITION_TYPE_ENNM);
        // Keeps mSelectLatLng on the station; missing coordinates fall back to 0.
        mSelectLatLng = new LatLng(markObject.optDouble("LTTD", 0), markObject.optDouble("LGTD", 0));
        // Returning true consumes the click, so the map's own marker handling does not run.
        return true;
    }


    @Override
    public void onPause() {
        super.onPause();
        if (mMapMarkCtrl != null) {
            // Stops and destroys the location client while the activity is paused.
            mMapMarkCtrl.deactivate();
        }


    }


    /**
     * 解析地址结果回调
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Only code 0 updates the UI; 27 and 32 are logged as network and key errors, and every
        // other code gets a generic log.
        if (rCode == 0) {
            LogUtils.d("show", "收到解析结果...");
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                // A station picked after this lookup started takes priority over the address. A
                // finished camera move sets the type back to MAPLOCATION before the lookup, so
                // this check normally passes.
                if (POSITION_TYPE_ENNM.equals(mBtnLocationMsg.getTag(R.id.danger_item_type))) {
                    return;
                }
                String shortAddress = result.getRegeocodeAddress().getFormatAddress() + "附近";
                mBtnLocationMsg.setText(shortAddress);
                mBtnLocationMsg.setTag(R.id.danger_item_type, POSITION_TYPE_MAPLOCATION);
                // Stores the latest mSelectLatLng, which can differ from the point that was looked
                // up if the map moved again meanwhile.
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
     * 创建站点选择对话框
     */
    private Dialog createDialog(JSONArray json) {
        // Lists the stations by name; row clicks go to onItemClick.
        Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.danger_list_ennmtype_dialog_layout, new LinearLayout(this), false);
        ListView mLVEnnmType = (ListView) view.findViewById(R.id.lvEnnmType);
        DangerDialogAdapter cp = new DangerDialogAdapter(this, json, "STNM");
        mLVEnnmType.setAdapter(cp);
        mLVEnnmType.setOnItemClickListener(this);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // With CENTER gravity, x is an offset from the centered position.
            lp.x = 20; // 新位置X坐标
            dialogWindow.setAttributes(lp);
        }
        return dialog;
    }

    private void dialogShow() {
        // A toast replaces the dialog when the last response had no stations.
        if (null == mEnnmArray || mEnnmArray.length() == 0) {
            Toast toast = Toast.makeText(this, "附近5公里没有水利工程点", Toast.LENGTH_LONG);
            toast.show();
        } else {
            // Toggles, so a second tap on the location button closes the list.
            if (null != ennmDialog) {
                if (ennmDialog.isShowing()) {
                    ennmDialog.dismiss();
                } else {
                    ennmDialog.show();
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged with this activity so their callbacks do not touch destroyed
        // views.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
