/*
 * Shows danger records for a time range and type filter, both as a list and as map markers, with a
 * sliding drawer switching between the two. initAppData reads the list and type URLs from the app
 * extension data, sets the default range, then loads the type list. Only when that response
 * arrives is the type dialog built and the first record query sent. Each record query rebuilds the
 * list adapter and every marker from one JSONArray. A row, a marker's info window or the add
 * button opens DangerUploadActivity, and pending requests, all tagged with the activity, are
 * cancelled in onDestroy.
 */
package com.synero.fjfxt_v2.county.dangerreport;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.push.LogUtils;
import com.synero.ui.other.EditTimeListener;
import com.synero.ui.other.LoadingUI;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import it.sephiroth.slider.widget.MultiDirectionSlidingDrawer;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import net.synero.common.androidutils.StringUtils;
import net.synero.common.androidutils.TimeUtils;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DangerRecordListActivity extends BaseActivity implements View.OnClickListener, AdapterView
        .OnItemClickListener,
        MultiDirectionSlidingDrawer.OnDrawerOpenListener, MultiDirectionSlidingDrawer.OnDrawerCloseListener {

    protected LoadingUI mLoadingUI;

    /**
     * Filled from the DANGER_RECORDLIST key of getAppExt in initAppData; it stays empty when there
     * is no extension data, so fillUrl then starts from an empty base.
     */
    private String mDangerRecordListUrl = "";
    private String mEnnmTypeUrl = "";

    protected ImageView mIbMap;
    protected MapView mMap;


    protected ListView mLvDangerRecord;
    protected EditText mEditStartTime;
    protected EditText mEditEndTime;
    protected TextView mTvEnnmType;
    protected Button mBtnOK;
    protected Button mBtnCancel;
    protected TextView mTvEmpty;
    private DangerRecordAdapter mDangerRecordAdapter;
    protected TextView mTvTimeShow;

    private EditTimeListener mEditTimeListener;

    private Dialog mEnnmTypeAlertDialog;

    /**
     * The last applied range, in yyyy-MM-dd HH:00 form; the edit boxes can differ from it until OK
     * commits them, and Cancel puts these values back.
     */
    private String mStartTime = "";
    private String mEndTime = "";
    /**
     * The VALUE of the type chosen in the dialog; empty means no EnnmType filter is sent.
     */
    private String mEnnmType = "";
    private String mStnm = "";
    /**
     * The last record query result, shared by the list adapter and the marker builder; a response
     * that is not a JSON array becomes an empty array.
     */
    JSONArray mRecordArray;

    MultiDirectionSlidingDrawer mSlidingDrawer;

    View mTimeBox;

    @Override
    public void initComponent() {
        super.initComponent();
        setContentView(R.layout.danger_list_layout);
        initView();
    }

    @Override
    public void initAppData() {
        super.initAppData();
        // Gives the base class field this layout's map view; it is set before initMap and
        // mapChangeView run.
        mMapView = mMap;
        mLoadingUI = new LoadingUI(this);

        // Registered here and unregistered in onDestroy, so refresh events reach onEventMainThread
        // only while the activity lives.
        EventData.register(this);


        JSONObject appExt = getAppExt();
        mDangerRecordListUrl = appExt == null ? "" : appExt.optString("DANGER_RECORDLIST");
        mEnnmTypeUrl = appExt == null ? "" : appExt.optString("ENNMTYPE");
        setHeadTitle();
        initButton();
        initMap();
        showLeftButton(R.drawable.title_icon_fh);
        showRightButton(R.drawable.title_icon_sjxz);
        showSecondRightButton(R.drawable.title_icon_add);
        // init must follow initView and LoadingUI creation because it wires listeners on those
        // objects; queryEnnmType comes last and in turn starts the first record query.
        init();
        initTime();
        mapChangeView();
        queryEnnmType();
    }


    private void initView() {
        mMap = (MapView) findViewById(R.id.map);
        mIbMap = (ImageView) findViewById(R.id.ibmap);
        mSlidingDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.slidingDrawer);
        mLvDangerRecord = (ListView) findViewById(R.id.lvDangerRecord);
        mEditStartTime = (EditText) findViewById(R.id.editBegin);
        mEditEndTime = (EditText) findViewById(R.id.editEnd);
        mTvEnnmType = (TextView) findViewById(R.id.tvEnnmType);
        mBtnOK = (Button) findViewById(R.id.btnOK);
        mBtnCancel = (Button) findViewById(R.id.btnCancel);
        mTvTimeShow = (TextView) findViewById(R.id.tvTimeShow);
        mTimeBox = findViewById(R.id.rlTimeChoice);
        mTvEmpty = (TextView) findViewById(R.id.tvEmpty);
        // With the empty view set, tvEmpty shows whenever the list has no adapter or no rows,
        // including before the first response.
        mLvDangerRecord.setEmptyView(mTvEmpty);
    }


    private void init() {
        // One listener serves both time fields and the time box; the OK button later asks it to
        // check the range.
        mEditTimeListener = new EditTimeListener(this, mTimeBox);
        mEditStartTime.setOnFocusChangeListener(mEditTimeListener);
        mEditEndTime.setOnFocusChangeListener(mEditTimeListener);

        mBtnOK.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        getBtnRight().setOnClickListener(this);
        getBtnLeft().setOnClickListener(this);
        getBtnSecondRight().setOnClickListener(this);
        mTvEnnmType.setOnClickListener(this);
        mLoadingUI.setOnRefreshListener(this);
        mLvDangerRecord.setOnItemClickListener(this);
        mSlidingDrawer.setOnDrawerCloseListener(this);
        mSlidingDrawer.setOnDrawerOpenListener(this);

        // Applies the open-drawer icon and sliding-menu touch mode once at setup, before any
        // drawer event has fired.
        onDrawerOpened();
    }

    /**
     * The default range runs from 08:00 three days back to the next whole hour. At 14:35 the start
     * is three days earlier at 08:00 and the end is 15:00 today, because the HH:00 pattern drops
     * the minutes left on both calendars.
     */
    private void initTime() {
        Calendar nowCal = Calendar.getInstance();
        Calendar endCal = Calendar.getInstance();
        nowCal.add(Calendar.DAY_OF_MONTH, -3);
        nowCal.set(Calendar.HOUR_OF_DAY, 8);
        mStartTime = TimeUtils.date2String(nowCal.getTime(), "yyyy-MM-dd HH:00");
        endCal.add(Calendar.HOUR_OF_DAY, 1);
        mEndTime = TimeUtils.date2String(endCal.getTime(), "yyyy-MM-dd HH:00");

        mEditStartTime.setText(mStartTime);
        mEditEndTime.setText(mEndTime);
        mTvTimeShow.setText(mStartTime + "~" + mEndTime);
    }

    /**
     * Builds base + "&params=" + a comma list of the filters that are set, then one key=value per
     * filter. For example, with start and EnnmType set, the result is
     * base&params=start,EnnmType&start=…&EnnmType='…'. With no filter set, it returns an empty
     * string, not the bare base URL.
     */
    private String fillUrl() {
        String url = "";
        Map<String, String> pMap = new HashMap<String, String>();
        StringBuilder params = new StringBuilder();
        if (!StringUtils.isEmpty(mStartTime)) {
            params.append("start");
            params.append(",");
            pMap.put("start", mStartTime);
        }
        if (!StringUtils.isEmpty(mEndTime)) {
            params.append("end");
            params.append(",");
            pMap.put("end", mEndTime);
        }
        if (!StringUtils.isEmpty(mEnnmType)) {
            params.append("EnnmType");
            params.append(",");
            pMap.put("EnnmType", mEnnmType);
        }

        if (!StringUtils.isEmpty(mStnm)) {
            params.append("STNM");
            params.append(",");
            pMap.put("STNM", mStnm);
        }

        String p = params.toString();
        // Every appended key ends with a comma, so the last comma is cut before the list is split
        // back into keys.
        if (p.endsWith(",")) {
            p = p.substring(0, p.lastIndexOf(","));
        }

        if (!StringUtils.isEmpty(p)) {
            url = mDangerRecordListUrl + "&params=" + p;
            // Keys come back in append order, so parameters always follow start, end, EnnmType,
            // STNM, with any unset one skipped.
            String pArrays[] = p.split(",");
            for (String key : pArrays) {
                // EnnmType is sent as a quoted value
                if (key.equals("EnnmType")) {
                    url += "&" + key + "='" + pMap.get(key) + "'";
                } else {
                    url += "&" + key + "=" + pMap.get(key);
                }

            }
        }
        return url;
    }

    /**
     * Fetches the type list. Whatever comes back gets one fixed extra entry with VALUE O, and an
     * unparsable body becomes an empty array first. Then the dialog is built and the first record
     * query runs. On failure only a message is shown, so neither the dialog nor that startup query
     * happens.
     */
    private void queryEnnmType() {
        mLoadingUI.showLoading();
        OkHttpUtils.get().tag(this).url(mEnnmTypeUrl).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                mLoadingUI.hide();
                mLoadingUI.showMsg(R.string.error_msg);

            }

            @Override
            public void onResponse(String response, int id) {
                mLoadingUI.hide();
                JSONArray array;
                try {
                    array = new JSONArray(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    array = new JSONArray();
                }
                try {
                    JSONObject object = new JSONObject();
                    object.put("VALUE", "O");
                    object.put("TEXT", "自定义点");
                    array.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                createDialogEnnmType(array);
                queryData();
            }
        });
    }

    /**
     * Each call re-reads the filter fields through fillUrl, so changes made by OK or by the type
     * dialog take effect on the next query.
     */
    private void queryData() {
        mLoadingUI.showLoading();
        String url = fillUrl();
        LogUtils.i("show", "url--->" + url);
        OkHttpUtils.get().tag(this).url(url).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                mLoadingUI.hide();
                mLoadingUI.showError(R.string.error_msg);
            }

            @Override
            public void onResponse(String response, int id) {
                mLoadingUI.hide();
                try {
                    mRecordArray = new JSONArray(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    mRecordArray = new JSONArray();
                }
                // The list and the map are both rebuilt from mRecordArray, keeping rows and
                // markers in step.
                blindData();
                buildMarker(mRecordArray);
            }
        });
    }


    /**
     * Clears the map before the empty check, so an empty result also removes the previous query's
     * markers.
     */
    private void buildMarker(JSONArray jsonArray) {
        mAmap.clear();
        if (jsonArray == null || jsonArray.length() == 0) {
            return;
        }

        int i, size = jsonArray.length();
        for (i = 0; i < size; i++) {
            JSONObject row = jsonArray.optJSONObject(i);
            buildTextMarker(row);
        }
    }

    private void buildTextMarker(JSONObject row) {
        LatLng latLng = new LatLng(row.optDouble("LTTD"), row.optDouble("LGTD"));
        MarkerOptions options = new MarkerOptions().position(latLng);

        options.icon(BitmapDescriptorFactory.fromResource(R
                .mipmap.icon_xc_map_tag))
                .title("");

        options.anchor(0.5f, 0.5f);
        Marker marker = mAmap.addMarker(options);
        // The row is kept on the marker so getInfoWindow can read its fields and pass it on.
        marker.setObject(row);
    }


    /**
     * A fresh adapter is made on each query instead of updating the old one, so the list reflects
     * the latest array.
     */
    private void blindData() {
        mDangerRecordAdapter = new DangerRecordAdapter(this, mRecordArray);
        mLvDangerRecord.setAdapter(mDangerRecordAdapter);
    }

    /**
     * Toggles from the current visibility: a box that is not GONE (visible or invisible) slides
     * out and becomes GONE, while a GONE box slides in and becomes VISIBLE.
     */
    private void showHideTimeChoice() {

        Animation animation;
        if (mTimeBox.getVisibility() != View.GONE) {
            animation = AnimationUtils.loadAnimation(this, R.anim.up_out);
            mTimeBox.setAnimation(animation);
            animation.start();
            mTimeBox.setVisibility(View.GONE);
        } else {
            animation = AnimationUtils.loadAnimation(this, R.anim.up_in);
            mTimeBox.setAnimation(animation);
            animation.start();
            mTimeBox.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.ibRightButton:
                showHideTimeChoice();
                break;
            case R.id.ibLeftButton:
                finish();
                break;
            case R.id.btnRefresh:
                queryData();
                break;
            case R.id.tvEnnmType:
                showEnnmType();
                break;
            case R.id.ibSecondRightButton:
                // The add button opens the upload screen in new mode with only the app JSON; a row
                // or marker opens it read-only and also passes the record as data.
                intent = new Intent(this, DangerUploadActivity.class);
                intent.putExtra("UPLOAD_TYPE", DangerUploadActivity.EDIT_TYPE_NEW);
                intent.putExtra("APP", getApp().toString());
                startActivity(intent);
                break;
            case R.id.btnCancel:
                // Cancel discards edits by restoring the last applied range before hiding the box.
                mEditStartTime.setText(mStartTime);
                mEditEndTime.setText(mEndTime);
                showHideTimeChoice();
                break;
            case R.id.btnOK:
                // If the range check fails, the box stays open and no filter changes.
                if (!mEditTimeListener.checkTimeVerify()) {
                    Toast.makeText(this, R.string.choicetime_range_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                mStartTime = mEditStartTime.getText().toString();
                mEndTime = mEditEndTime.getText().toString();
                mTvTimeShow.setText(mStartTime + "~" + mEndTime);
                queryData();
                showHideTimeChoice();
                break;
            default:
                break;
        }
    }

    /**
     * Centers the map from the LAT, LNG and SCALE extension values. A zero in either coordinate,
     * including a missing key, counts as unset and leaves the map where it is.
     */
    private void mapChangeView() {
        if (getAppExt() == null) {
            return;
        }
        double lat = getAppExt().optDouble("LAT", 0d);
        double lng = getAppExt().optDouble("LNG", 0d);
        int scale = getAppExt().optInt("SCALE", SCALE);
        if (lat == 0 || lng == 0)
            return;
        LatLng mapCenterPoint = new LatLng(lat, lng);
        mapMovePoint(mapCenterPoint, scale);
    }

    private void createDialogEnnmType(JSONArray array) {

        // Built from the type response; showEnnmType only toggles this dialog and never rebuilds
        // it, so it stays null if that request failed.
        mEnnmTypeAlertDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.danger_list_ennmtype_dialog_layout,
                new LinearLayout(this), false);

        ListView lvEnnmType = (ListView) contentView.findViewById(R.id.lvEnnmType);
        DangerDialogAdapter dangerDialogAdapter = new DangerDialogAdapter(this, array, "TEXT");
        lvEnnmType.setAdapter(dangerDialogAdapter);
        // The activity handles clicks for both lists and tells them apart by parent id in
        // onItemClick.
        lvEnnmType.setOnItemClickListener(this);

        mEnnmTypeAlertDialog.setContentView(contentView);
        Window dialogWindow = mEnnmTypeAlertDialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.x = 20;
            dialogWindow.setAttributes(lp);
        }

    }

    private void showEnnmType() {
        // the dialog only exists once the type list has been loaded
        if (mEnnmTypeAlertDialog == null) {
            return;
        }
        if (mEnnmTypeAlertDialog.isShowing()) {
            mEnnmTypeAlertDialog.dismiss();
        } else {
            mEnnmTypeAlertDialog.show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JSONObject object;
        Intent intent;
        switch (parent.getId()) {
            case R.id.lvDangerRecord:
                // The record was stored under this key by DangerRecordAdapter.getView, separate
                // from the ViewHolder held in the plain tag.
                object = (JSONObject) view.getTag(R.id.danger_item_value);
                intent = new Intent(this, DangerUploadActivity.class);
                intent.putExtra("UPLOAD_TYPE", DangerUploadActivity.EDIT_TYPE_READONLY);
                intent.putExtra("data", object.toString());
                intent.putExtra("APP", getApp().toString());
                startActivity(intent);
                break;
            case R.id.lvEnnmType:
                // Expects the dialog row's plain tag to be a JSONObject with TEXT and VALUE. The
                // choice only sets the filter and closes the open dialog, and records are not
                // fetched again until the next query.
                object = (JSONObject) view.getTag();
                mTvEnnmType.setText(object.optString("TEXT"));
                mEnnmType = object.optString("VALUE");
                showEnnmType();
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData data) {
        // An EventData with op OP_ZQSB_REFRESH_LIST reloads the records with the current filters;
        // other ops are ignored.
        if (data.getOp().equals("OP_ZQSB_REFRESH_LIST")) {
            queryData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the requests that queryEnnmType and queryData tagged with this activity.
        OkHttpUtils.getInstance().cancelTag(this);
        EventData.unregister(this);
    }

    /**
     * An open drawer shows the list icon and disables touch on the sliding menu; onDrawerClosed
     * reverses both.
     */
    @Override
    public void onDrawerOpened() {
        mIbMap.setImageResource(R.mipmap.icon_list);
        // sliding menu touch mode: 2 = none
        getSlidingMenu().setTouchModeAbove(2);
    }

    @Override
    public void onDrawerClosed() {
        mIbMap.setImageResource(R.mipmap.icon_map);
        // sliding menu touch mode: 0 = margin
        getSlidingMenu().setTouchModeAbove(0);
    }


    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        super.onCameraChangeFinish(cameraPosition);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return super.onMarkerClick(marker);
    }

    /**
     * Uses the inflated layout root directly as the TextView, so tflj_pop_item must have a
     * TextView root; its text lists the record's CXTM, CXNM, XqType and Remark.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        View markerView = View.inflate(getApplicationContext(), R.layout.tflj_pop_item, null);
        final JSONObject obj = (JSONObject) marker.getObject();
        TextView textView = (TextView) markerView;
        textView.setText("出险时间:" + obj.optString("CXTM") + "\n出险位置:" + obj.optString("CXNM") + "" +
                "\n险情类别:" + obj.optString("XqType") +
                "\n备注:" + obj.optString("Remark"));
        textView.setTag(obj);
        // Clicking the info window opens the same read-only upload screen as a list row, with the
        // marker's record as data.
        markerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DangerRecordListActivity.this, DangerUploadActivity
                        .class);
                intent.putExtra("UPLOAD_TYPE", DangerUploadActivity.EDIT_TYPE_READONLY);
                intent.putExtra("data", obj.toString());
                intent.putExtra("APP", getApp().toString());
                startActivity(intent);
            }
        });

        return markerView;
    }
}
