/*
 * Hosts a set of data pages above a footer of radio buttons, plus a map. It keeps the query state
 * that every page reads: time range, area code and filter, checked station types and station
 * range. initAppData builds everything in a fixed order, from app-extension config and the
 * intent's scheme through the time picker and side menu, and adds the pages last in one
 * transaction. A change of time or area packs a fresh ParamBean into the current page's arguments
 * and reloads that page. The page reports back through onLoadedData, which updates the time label
 * and calls buildMark, and crossing SCALELEVEL on the map replays that last data.
 */
package com.synero.fjfxt_v2.common.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.config.DateConfig;
import com.synero.fjfxt_v2.common.entity.ParamBean;
import com.synero.fjfxt_v2.common.fragment.DataLoadListener;
import com.synero.fjfxt_v2.common.permission.PermissionRequest;
import com.synero.fjfxt_v2.common.scheme.SchemeBean;
import com.synero.fjfxt_v2.common.sliding.SlidingSelectBiz;
import com.synero.fjfxt_v2.common.util.ActUnitStationSelectUtil;
import com.synero.fjfxt_v2.common.util.CheckChangedCallBack;
import com.synero.fjfxt_v2.common.util.RLCheckBoxUtil;
import com.synero.fjfxt_v2.common.util.ShowTimeUtil;
import com.synero.fjfxt_v2.login.OAuth;
import com.synero.fjfxt_v2.rainfall.mvp.config.QuYuJiangYuConfig;
import com.synero.fjfxt_v2.rainfall.mvp.contract.RLContract;
import com.synero.fjfxt_v2.sp.AppShare;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import it.sephiroth.slider.widget.MultiDirectionSlidingDrawer;

import java.util.List;

import me.grantland.widget.AutofitTextView;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.LogUtils;
import net.synero.common.androidutils.TimeUtils;
import net.synero.common.androidutils.ToastUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("Registered")
public class RLBaseActivity extends BaseActivity implements View.OnClickListener, RLContract.IView,
        RadioGroup.OnCheckedChangeListener, MultiDirectionSlidingDrawer.OnDrawerCloseListener, MultiDirectionSlidingDrawer
        .OnDrawerOpenListener, DataLoadListener {
    protected RadioGroup mRgFooter;
    protected RLCheckBoxUtil mStationTypeSelectUtil;
    protected SlidingSelectBiz mSlidingSelectBiz;
    /**
     * Picks the app-extension filter template in filterData: DISHI reads F_AREA, LIUYU reads F_LY,
     * and any other value gives an empty filter.
     */
    protected String mFilterType = QuYuJiangYuConfig.DISHI;
    protected View TempTimeView;
    protected Button mBtnQuyu;
    /**
     * Set by initDefaultArea from saved preferences or the scheme, then overwritten by each
     * filterData call.
     */
    protected String mCode = "";
    protected String area_level = "";
    protected String mFilter = "";
    /**
     * Checked station types; click.onOK replaces it only when the new selection is non-empty.
     */
    protected String mActunit;
    /**
     * Index 0 is the start and index 1 the end, both in yyyy-MM-dd HH:mm form as showTime parses
     * them.
     */
    protected String[] mTimes;
    protected ShowTimeUtil mShowTimeUtil;
    protected FragmentTransaction fragmentTransaction;
    /**
     * Sent to pages as the station range; onCheckedChanged switches it between ALL and PROVINCE.
     */
    protected String mStationRange = "PROVINCE";
    protected String mSelectStatistics = "county";
    protected RadioGroup mRgStationRange;
    /**
     * Static, so the values read from the app extension in initAppData are shared by every
     * instance.
     */
    public static String stationRangePrefixAll;
    public static String stationRangePrefixProvince;
    protected MapView mMap;
    protected MultiDirectionSlidingDrawer mSlidingDrawer;
    protected ImageButton mIbMap;
    protected AutofitTextView mTvTime;
    protected AutofitTextView mTvMessage;
    protected SchemeBean schemeBean;
    /**
     * Only this page gets new params and reloads in notifyFragment; initFragment sets it to the
     * page added with index 0.
     */
    protected BaseFragment mCurFragment;
    /**
     * Zoom threshold read from the app extension, default 10.
     */
    public static int SCALELEVEL;
    protected float zoom;
    /**
     * The previous camera zoom; onCameraChangeFinish compares against it to tell zooming in from
     * zooming out.
     */
    protected float zoomOld = 0;
    /**
     * These two flags alternate so the replay happens once per crossing of SCALELEVEL in each
     * direction.
     */
    protected boolean isfirstzoomIn = false;
    protected boolean isFirstZoomOut = false;
    protected String strInfo;
    protected String mType;
    /**
     * Last data reported by the page, kept so a zoom crossing can replay it through onLoadedData.
     */
    protected JSONArray mJSONArray = null;


    public CheckChangedCallBack checkChangedCallBack = new CheckChangedCallBack() {

        @Override
        public void actUnitEmpty() {
            ToastUtils.showShortToast(RLBaseActivity.this, R.string.actunit_empty);
        }

        @Override
        public void DateChoiceDimiss() {
            mShowTimeUtil.DateChoiceDimiss();
        }
    };
    private ShowTimeUtil.TimeClick click = new ShowTimeUtil.TimeClick() {

        @Override
        public void onOK() {

            // If no station type is checked, a toast shows and the picker stays open with the old
            // times and types.
            String actunit = mStationTypeSelectUtil.getCheckes();
            if (checkActunitIsNull(actunit)) return;
            mActunit = actunit;
            mShowTimeUtil.showOrHideTimeChoice();
            mTimes = mShowTimeUtil.getTime();
            showTime("");
            // Times are read after the picker closes, then pushed into the current page and
            // reloaded.
            notifyFragment();
        }

        @Override
        public void onCancel() {
            mShowTimeUtil.showOrHideTimeChoice();
        }
    };
    private JSONArray mAppNodeArray;
    /**
     * Static, so the last area name set by any instance is the one shown.
     */
    public static String mShowArea = "全省";
    private PermissionRequest permissionRequest;

    @Override
    public int getViewResourceID() {
        return 0;
    }

    @Override
    public void initComponent() {
        super.initComponent();
        // The layout must be set before initView looks up views by id.
        setContentView(getViewResourceID());
        initView();
        permissionRequest = new PermissionRequest(this, listener);
        // A denied location permission is handled in listener.
        permissionRequest.requestLocationPermission();
    }

    @Override
    public void initAppData() {
        super.initAppData();
        mMapView = mMap;
        // This transaction stays open while subclasses add pages through setUpFragment;
        // initFragmentsAndRadioButtons commits it.
        fragmentTransaction = mFragmentManager.beginTransaction();
        JSONObject appext = getAppExt();
        SCALELEVEL = appext.optInt("SCALELEVEL", 10);
        stationRangePrefixAll = appext.optString("STATION_RANGE_PREFIX_ALL", OAuth.STATION_RANGE_PREFIX_ALL);
        stationRangePrefixProvince = appext.optString("STATION_RANGE_PREFIX_PROVINCE", OAuth.STATION_RANGE_PREFIX_PROVINCE);
        mAppNodeArray = JsonUtil.toJSONArray(getApp().optString("APPNODE"));
        Intent intent = getIntent();
        // With no intent or no VALUE bundle, schemeBean stays null and the saved area and default
        // page apply.
        Bundle extra = intent == null ? null : intent.getBundleExtra("VALUE");
        schemeBean = extra != null ? extra.getParcelable("SCHEME") : null;
        // 头部名称
        setHeadTitle();
        initButton();
        showLeftButton(R.drawable.title_icon_fh);
        showRightButton(R.drawable.title_icon_sjxz);
        getBtnLeft().setOnClickListener(this);
        getBtnRight().setOnClickListener(this);
        initDefaultArea();
        initMap();
        initTimeComponent();
        initActunitComponent();
        setUpSlideMenu();
        // This call needs mCode and mFilterType from initDefaultArea, and it calls showTime, which
        // needs mTimes from initTimeComponent; pages are built after it so their params carry the
        // filter.
        filterData(mCode, mFilterType);
        initFragmentsAndRadioButtons();
    }

    @Override
    public void initView() {
        // 获取布局组件的引用
        TempTimeView = findViewById(R.id.rlTimeChoice);
        mRgFooter = (RadioGroup) findViewById(R.id.rgfooter);
        mBtnQuyu = (Button) findViewById(R.id.btnCheLan);
        mSlidingDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.sdMap);
        mIbMap = (ImageButton) findViewById(R.id.ibmap);
        mTvTime = (AutofitTextView) findViewById(R.id.tvTime);
        mRgStationRange = (RadioGroup) findViewById(R.id.radioGroupStationRange);
        mMap = (MapView) findViewById(R.id.map);
        mSlidingDrawer.setOnDrawerCloseListener(this);
        mSlidingDrawer.setOnDrawerOpenListener(this);
        mBtnQuyu.setOnClickListener(this);
        mSlidingDrawer.setTouchableIds(new int[]{R.id.btnCheLan});
    }

    @Override
    public void initTimeComponent() {
        // The REQUEST_DATA_START_TIME_AT_8AM flag, default false, is passed to DateConfig to
        // choose the default range.
        String[] time = DateConfig.getDefaultTime(getAppExt().optBoolean(
                "REQUEST_DATA_START_TIME_AT_8AM", false));
        mTimes = time;
        mShowTimeUtil = new ShowTimeUtil(this, TempTimeView);
        mShowTimeUtil.setTime(time);
        mShowTimeUtil.setTimeClick(click);
    }


    /**
     * A scheme overrides the saved area's name and code. Its area type sets DISHI for "area" and
     * LIUYU for "basin", and mFilterType stays as it was for any other type.
     */
    public void initDefaultArea() {
        JSONObject jsonObject = AppShare.getValue(this, "curareacode");
        mShowArea = jsonObject.optString("area_name");
        mCode = jsonObject.optString("area_code");
        area_level = jsonObject.optString("area_level", "");
        if (schemeBean != null) {
            mShowArea = schemeBean.getAreaName();
            mCode = schemeBean.getAreaCode();
            if ("area".equals(schemeBean.getAreaType()))
                mFilterType = QuYuJiangYuConfig.DISHI;
            else if ("basin".equals(schemeBean.getAreaType())) {
                mFilterType = QuYuJiangYuConfig.LIUYU;
            }
        }
    }


    @Override
    public void filterData(String Code, String FilterType) {
        mCode = Code;
        mFilterType = FilterType;
        String filter = "";
        if (QuYuJiangYuConfig.DISHI.equals(FilterType)) {
            filter = getAppExt().optString("F_AREA", "");
        } else if (QuYuJiangYuConfig.LIUYU.equals(FilterType)) {
            filter = getAppExt().optString("F_LY", "");
        }
        // Example: template "x=@f@" with code 350100 gives "x=350100", while code 350000 gives
        // "x=". An empty template stays empty.
        mFilter = StringUtils.replace(filter, "@f@", "350000".equals(Code) ? "" : Code);
        showTime("");
    }

    @Override
    public void initActunitComponent() {
        JSONArray defaultAtcunit = getAppExt().optJSONArray("defaultAtcunit");
        // The check boxes sit inside the time-choice view; checkChangedCallBack reports an empty
        // selection.
        mStationTypeSelectUtil = new ActUnitStationSelectUtil(TempTimeView, checkChangedCallBack);
        mStationTypeSelectUtil.setCheckes(defaultAtcunit);
        mActunit = mStationTypeSelectUtil.getCheckes();
    }

    @Override
    public void setUpRadioButton(JSONObject node, String appCode, int index) {
        // The tag holds appCode so defaultShowPage can match the scheme's default page against it.
        RadioButton rb = (RadioButton) LayoutInflater.from(this).inflate(R.layout.sqfw_radio, null);
        rb.setText(node.optString("APPNAME"));
        rb.setTag(appCode);
        // Each button has weight 1 and the group's weightSum is set to the number of shown
        // buttons, so they share the width equally.
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        rb.setLayoutParams(params);
        mRgFooter.addView(rb);
    }

    @Override
    public void initFragmentsAndRadioButtons() {
        // With no APPNODE entries no page or button is added and nothing is checked.
        if (JsonUtil.getLength(mAppNodeArray) == 0) {
            return;
        }
        int len = mAppNodeArray.length();
        int realShow = 0;
        for (int i = 0; i < len && len > 0; i++) {
            JSONObject node = mAppNodeArray.optJSONObject(i);
            String appCode = node.optString("APPCODE");
            // 只为 APPSHOW 为 true 的节点创建页面和按钮
            if (node.optBoolean("APPSHOW")) {
                // realShow, not i, is the page index, so the first shown node gets 0 and becomes
                // the current page. Example: nodes [hidden, shown, shown] give page indexes 0 and
                // 1.
                setUpFragment(appCode, realShow);
                setUpRadioButton(node, appCode, i);
                realShow++;
            }
        }

        // Committed once, after every page has been added.
        fragmentTransaction.commit();
        mRgFooter.setWeightSum(realShow);
        defaultShowPage();
    }

    @Override
    public void setUpFragment(String appCode, int i) {
    }


    @Override
    public void defaultShowPage() {
        // Checks the button whose tag equals the scheme's default page; with no scheme or no
        // match, the first button is checked.
        String tag = schemeBean == null ? "" : schemeBean.getDefaultShow();
        int position = 0;
        for (int i = 0; i < mRgFooter.getChildCount(); i++) {
            if (mRgFooter.getChildAt(i).getTag().toString().equals(tag)) {
                position = i;
                break;
            }
        }
        RadioButton radioButton = (RadioButton) mRgFooter.getChildAt(position);
        radioButton.setChecked(true);
    }

    @Override
    public void setUpSlideMenu() {
        super.setupSlidemenu(R.layout.sqfw_diqu, 1, 1, false);
        mSlidingSelectBiz = new SlidingSelectBiz(this, mSlidingView);
        mSlidingSelectBiz.setCallback(mSelectCallback);
        // Loads the area and basin lists for the side menu from the CITY and LY config values.
        mSlidingSelectBiz.requestAreaAndBasin(getAppExt().optString("CITY", ""), getAppExt().optString("LY", ""));
    }


    @Override
    public void showTime(String info) {
        // The label reads start至end, then on a new line the area name, followed by a comma and
        // info when info is non-empty.
        String starttime = TimeUtils.changeDateFormat(mTimes[0], "yyyy-MM-dd HH:mm", "MM月dd日HH:mm");
        String endtime = TimeUtils.changeDateFormat(mTimes[1], "yyyy-MM-dd HH:mm", "MM月dd日HH:mm");
        info = StringUtils.isEmpty(info) ? "" : "," + info;
        mTvTime.setText(String.format("%s至%s\n%s%s", starttime, endtime, mShowArea, info));
    }

    @Override
    public void refreshData(String code, String filtertype) {
        // Rebuilds the filter, reloads the current page, then closes the side menu.
        filterData(code, filtertype);
        notifyFragment();
        getSlidingMenu().showAbove();
    }

    SlidingSelectBiz.SelectCallback mSelectCallback = new SlidingSelectBiz.SelectCallback() {
        @Override
        public void onQuanShengSelect() {
            // Uses the application's default area name, falling back to 全省 when it is empty.
            mShowArea = StringUtils.isEmpty(BaseApplication.mDefaultAreaName) ? "全省" : BaseApplication.mDefaultAreaName;
            refreshData(getAppExt().optString("DEFAULTCODE"), QuYuJiangYuConfig.DISHI);
        }

        @Override
        public void onLongLiuYuClick() {
            // Only updates the filter, with code "0" and LIUYU; the page is not reloaded and the
            // menu stays open.
            filterData("0", QuYuJiangYuConfig.LIUYU);
        }

        @Override
        public void onLiuYuSelect(String showArea, String code) {
            mShowArea = showArea;
            refreshData(code, QuYuJiangYuConfig.LIUYU);
        }

        @Override
        public void onDiShiSelect(String showArea, String code) {
            mShowArea = showArea;
            refreshData(code, QuYuJiangYuConfig.DISHI);
        }

        @Override
        public void onCurLocSelect(String showArea, String code) {
            mShowArea = showArea;
            refreshData(code, QuYuJiangYuConfig.DISHI);
        }
    };

    @Override
    public void setFragmentParams() {
        // Writes into the current page's existing argument bundle, where RLBaseFragment.changeData
        // reads it back, so initFragment must already have set that page's arguments.
        Bundle bundle = mCurFragment.getArguments();
        ParamBean paramBean = initParams();
        bundle.putSerializable("VALUE", paramBean);
    }

    /**
     * i is the position among shown pages: only index 0 gets LOADDATA true and stays visible, and
     * every other page is added hidden.
     */
    protected void initFragment(RLBaseFragment fragment, int i) {
        Bundle bundle = new Bundle();
        bundle.putString("APP", getApp().toString());
        bundle.putInt("MAPSIZE", 0);
        bundle.putBoolean("LOADDATA", i == 0);
        bundle.putSerializable("VALUE", initParams());
        fragment.setArguments(bundle);
        fragmentTransaction.add(R.id.flBody, fragment);
        if (i == 0)
            mCurFragment = fragment;
        else {
            fragmentTransaction.hide(fragment);
        }
    }

    /**
     * 初始化参数
     */
    protected ParamBean initParams() {
        ParamBean paramBean = new ParamBean();
        // Both ends get DateConfig.END appended before DateConfig.doTime converts them.
        paramBean.setStartTime(DateConfig.doTime(mTimes[0] + DateConfig.END));
        paramBean.setEndTime(DateConfig.doTime(mTimes[1] + DateConfig.END));
        paramBean.setFilter(mFilter);
        paramBean.setAtcunit(mActunit);
        // Code 350000 is sent as an empty code, matching how filterData treats it.
        paramBean.setCode("350000".equals(mCode) ? "" : mCode);
        paramBean.setStationRange(mStationRange);
        paramBean.setSelectStatistics(mSelectStatistics);
        paramBean.setFilterType(mFilterType);
        paramBean.setShowArea(mShowArea);
        return paramBean;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibLeftButton:
                finish();
                break;
            case R.id.ibRightButton:
                // The right title button toggles the time and station-type picker.
                mShowTimeUtil.showOrHideTimeChoice();
                break;
            case R.id.btnCheLan:
                // The area button opens the side menu behind the page.
                getSlidingMenu().showBehind();
                break;
        }
    }


    @Override
    public void notifyFragment() {
        setFragmentParams();
        // Only the visible page reloads here; a hidden page reloads with fresh params when it is
        // shown again, through RLBaseFragment.onHiddenChanged.
        mCurFragment.changeData();
    }

    /**
     * Hiding the area button also stops the side menu from being swiped open.
     */
    public void showAreaSelectBtn(boolean show) {
        mBtnQuyu.setVisibility(show ? View.VISIBLE : View.GONE);
        // 1: 全屏可滑动, 2: 不可滑动
        getSlidingMenu().setTouchModeAbove(show ? 1 : 2);
    }

    @Override
    public void onDrawerOpened() {
        mIbMap.setImageResource(R.mipmap.icon_list);
        // Swiping the side menu is blocked while the drawer is open and restored when it closes.
        getSlidingMenu().setTouchModeAbove(2);
    }

    @Override
    public void onDrawerClosed() {
        mIbMap.setImageResource(R.mipmap.icon_map);
        getSlidingMenu().setTouchModeAbove(1);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            // A new range is only stored and the picker closed; pages get it at the next
            // initParams.
            case R.id.radioBtnAll:
                mStationRange = "ALL";
                mShowTimeUtil.DateChoiceDimiss();
                break;
            case R.id.radioBtnProvince:
                mStationRange = "PROVINCE";
                mShowTimeUtil.DateChoiceDimiss();
                break;

        }
    }

    @Override
    public void onLoadedData(JSONArray mJsonArray, String info, String doTimeType) {
        // Cached before drawing so a later zoom crossing can replay the same data.
        mJSONArray = mJsonArray;
        strInfo = info;
        mType = doTimeType;
        showTime(info);
        buildMark(mJsonArray, doTimeType);

    }

    @Override
    public void buildMark(JSONArray mJsonArray, String type) {
        // The base version passes only the current zoom and mCode to drawArea.
        drawArea(zoom, mCode);
    }

    @Override
    public boolean checkActunitIsNull(String actunit) {
        // Returns true after showing a toast when the selection is empty; callers stop on true.
        if (StringUtils.isEmpty(actunit)) {
            ToastUtils.showShortToast(RLBaseActivity.this, R.string.actunit_empty);
            return true;
        } else {
            return false;
        }

    }


    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        super.onCameraChangeFinish(cameraPosition);

        zoom = cameraPosition.zoom;
        LogUtils.i("zoom", "zoom--->"+ zoom);
        LogUtils.i("zoom", "zoomOld--->" + zoomOld);

        // Example with SCALELEVEL 10: zooming from 9 to 11 replays the data and re-arms the
        // zoom-out branch. Going on to 12 does nothing. Dropping back to 9 replays again.
        if (zoom - zoomOld > 0 && zoom >= SCALELEVEL) {
            LogUtils.i("zoomin", "放大操作");

            if (!isfirstzoomIn) {
                LogUtils.i("zoomin", "第一次放大");
                onLoadedData(mJSONArray,strInfo,mType);
                isfirstzoomIn = true;
                isFirstZoomOut = false;
            }
        }

        if (zoom - zoomOld < 0 && zoom < SCALELEVEL) {
            LogUtils.i("zoomin", "缩小操作");

            if (!isFirstZoomOut) {
                LogUtils.i("zoomin", "第一次缩小");
                onLoadedData(mJSONArray,strInfo,mType);
                isFirstZoomOut = true;
                isfirstzoomIn = false;
            }
        }
        // Stored after both checks so the next camera change compares against this zoom.
        zoomOld = zoom;
    }

    // 动态权限申请监听
    private PermissionListener listener = new PermissionListener() {

        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {

        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // The location request (code 107) is handled. If the permission is permanently denied, the
            // settings dialog opens; otherwise a toast shows and the activity closes.
            if (requestCode == 107) {
                // 判断用户是否勾选了不再提示权限
                if (AndPermission.hasAlwaysDeniedPermission(RLBaseActivity.this, deniedPermissions)) {
                    // The same request code is passed to the settings dialog.
                    AndPermission.defaultSettingDialog(RLBaseActivity.this, 107).show();
                } else {
                    ToastUtils.showShortToast(RLBaseActivity.this, R.string.permission_error);
                    finish();
                }
            }
        }
    };

}
