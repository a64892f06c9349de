/*
 * Rainfall map screen that hosts five panel fragments, keyed by tag strings such as "yqfw$ljtj",
 * and switches between them. setUpFragment creates and places each fragment lazily, and
 * onCheckedChanged later shows one according to the tag on the chosen footer button. A key that
 * was never set up leaves its field null, so its tab switches nothing. The same listener also
 * records the station-range and area choices into inherited state. Markers are drawn through
 * MapDrawBiz, and tapping a marker or its info window opens RainDetailActivity with an IntentBean
 * built from the marker's YQItem and the inherited time range.
 */
package com.synero.fjfxt_v2.rainfall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.maps2d.model.Marker;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.RLBaseActivity;
import com.synero.fjfxt_v2.common.base.RLBaseFragment;
import com.synero.fjfxt_v2.common.config.DateConfig;
import com.synero.fjfxt_v2.common.entity.IntentBean;
import com.synero.fjfxt_v2.common.entity.YQItem;
import com.synero.fjfxt_v2.rainfall.map.MapDrawBiz;
import com.synero.fjfxt_v2.widget.LegendView;

import net.synero.common.androidutils.LogUtils;

import org.json.JSONArray;

/**
 * 面板控制类
 */
public class RainActivity extends RLBaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    private View mLLTimeMsg;
    private View mViewLine;
    private RadioGroup mRgArea;

    @Override
    public void initAppData() {
        super.initAppData();
        showAreaSelectBtn(true);// 显示区域列表点按钮
    }

    @Override
    public void setUpFragment(String fragment, int resID) {
        // Each key creates its fragment only the first time and passes it to the inherited
        // initFragment with the given container id. Keys outside these five are ignored. These
        // keys must match the footer button tags read in onCheckedChanged.
        switch (fragment) {
            case "yqfw$ljtj":// 累计统计
                if (mMagnitudeFragment == null) {
                    mMagnitudeFragment = new MagnitudeFragment();
                }
                initFragment(mMagnitudeFragment, resID);
                break;
            case "yqfw$jzyl":// 极值雨量
                if (mExtremeFragment == null) {
                    mExtremeFragment = new ExtremeFragment();
                }
                initFragment(mExtremeFragment, resID);
                break;
            case "yqfw$dsqy":// 短历时降雨
                if (mDuanLiShiJiangYuFrageFragment == null) {
                    mDuanLiShiJiangYuFrageFragment = new ShortTimeRainfallFragment();
                }
                initFragment(mDuanLiShiJiangYuFrageFragment, resID);
                break;
            case "yqfw$qyjy":// 区域降雨
                if (mDistributionFragment == null) {
                    mDistributionFragment = new DistributionFragment();
                }
                initFragment(mDistributionFragment, resID);
                break;
            case "yqfw$all":// 全部雨情
                if (mAllStationFragment == null) {
                    mAllStationFragment = new AllStationFragment();
                }
                initFragment(mAllStationFragment, resID);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // One listener serves the three groups wired in initView: station range, area and footer.
        // Range and area ids only update filter state and close the time picker, and every other
        // id is taken as a footer tab.
        RLBaseFragment showFragment = null;
        switch (checkedId) {
            case R.id.radioBtnAll:
                mStationRange = "ALL";
                mShowTimeUtil.DateChoiceDimiss();// 切换监测站后隐藏时间选择弹出框
                break;
            case R.id.radioBtnProvince:
                mStationRange = "PROVINCE";
                mShowTimeUtil.DateChoiceDimiss();// 切换监测站后隐藏时间选择弹出框
                break;
            case R.id.radioBtnCounty:
                mSelectStatistics = "county";
                mShowTimeUtil.DateChoiceDimiss();// 切换监测站后隐藏时间选择弹出框
                break;
            case R.id.radioBtnTown:
                mSelectStatistics = "town";
                mShowTimeUtil.DateChoiceDimiss();// 切换监测站后隐藏时间选择弹出框
                break;
            default:// 默认选中的不能为空，必须有一个选中的
                // Leaves the current panel showing when checkActunitIsNull reports true for the
                // selected station types.
                if (checkActunitIsNull(mStationTypeSelectUtil.getCheckes())) {
                    return;
                }
                RadioButton checkRadioBtn = (RadioButton) group.findViewById(checkedId);
                // The tag strings are the same keys used by setUpFragment, so each tab maps to the
                // fragment created for it.
                switch (checkRadioBtn.getTag().toString()) {
                    case "yqfw$ljtj":// 累计统计
                        showFragment = mMagnitudeFragment;
                        break;
                    case "yqfw$jzyl":// 极值雨量
                        showFragment = mExtremeFragment;
                        break;
                    case "yqfw$dsqy":// 短历时降雨
                        showFragment = mDuanLiShiJiangYuFrageFragment;
                        break;
                    case "yqfw$qyjy":// 区域降雨
                        showFragment = mDistributionFragment;
                        break;
                    case "yqfw$all":// 全部雨情
                        showFragment = mAllStationFragment;
                        break;
                }
                if (showFragment != null) {
                    // mCurFragment is assigned before contrlMapUseable runs, because that method
                    // decides the map controls from it.
                    mFragmentManager.beginTransaction().hide(mCurFragment).show(showFragment).commit();
                    mCurFragment = showFragment;
                    setFragmentParams();
                    contrlMapUseable();
                }
                // Runs even when no fragment matched, and then just reflects the unchanged current
                // panel. Only the cumulative statistics panel shows the statistics-mode selector.
                showOrHideStatisticsSelect(mCurFragment instanceof MagnitudeFragment);//是否显示统计方式选择
        }
    }

    private LinearLayout mLinearSelectStatistics;

    /**
     * 是否显示统计方式选择
     */
    private void showOrHideStatisticsSelect(boolean show) {
        mLinearSelectStatistics.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void contrlMapUseable() {
        // The distribution panel hides the map button and its divider line. It also makes the time
        // bar touchable inside the drawer, which lets the ll_time_msg click in onClick close the
        // drawer. Every other panel keeps only the side-menu button touchable.
        if (mCurFragment instanceof DistributionFragment) {
            mIbMap.setVisibility(View.GONE);
            mViewLine.setVisibility(View.GONE);
            mSlidingDrawer.setTouchableIds(new int[]{R.id.btnCheLan,
                    R.id.ll_time_msg});
        } else {
            mIbMap.setVisibility(View.VISIBLE);
            mViewLine.setVisibility(View.VISIBLE);
            mSlidingDrawer.setTouchableIds(new int[]{R.id.btnCheLan});
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCheLan:
                getSlidingMenu().showBehind(); // 显示左侧测栏
                break;
            case R.id.ibRightButton:
                mShowTimeUtil.showOrHideTimeChoice();
                break;
            case R.id.ibLeftButton:
                finish();
                break;
            case R.id.ll_time_msg:
                // Closing the drawer from the time bar applies only to the distribution panel,
                // matching the touchable ids set in contrlMapUseable.
                if (mCurFragment instanceof DistributionFragment) {
                    mSlidingDrawer.close();
                }
                break;
        }
    }

    /**
     * 覆盖mDrawBiz的绘制方法
     */
    private MapDrawBiz mMapDrawBiz;

    @Override
    public void buildMark(JSONArray markers, String type) {
        // The inherited marker handling runs first. The drawing helper is then created once on the
        // inherited map and draws the markers at the current zoom with the given type.
        super.buildMark(markers, type);
        if (mMapDrawBiz == null) {
            mMapDrawBiz = new MapDrawBiz(this, mAmap);
        }
        mMapDrawBiz.drwaMarker(markers, zoom, type);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        super.onMarkerClick(marker);
        // Below SCALELEVEL zoom, or for the all-stations type, the click is left unconsumed so the
        // map's default handling applies. Otherwise the tap opens the detail screen at once and is
        // consumed.
        if (zoom < SCALELEVEL || mType.equals(YQItem.YQ_ALL)) {
            LogUtils.i("inforwindow", marker.isInfoWindowShown() ? "show" : "can't show");
            return false;
        } else {
            goToActivity((YQItem) marker.getObject());
            return true;
        }
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // The item layout's root is used directly as a TextView. Its text is the marker's YQItem
        // snippet for the field that getJsonKey picks, and tapping it opens the same detail screen
        // as a direct marker tap.
        View view = View.inflate(getApplicationContext(), R.layout.tflj_pop_item, null);
        TextView textView = ((TextView) view);
        final YQItem item = (YQItem) marker.getObject();
        textView.setText(item.getSnippet(item, getJsonKey()));
        textView.setTag(item);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToActivity(item);
            }
        });
        return view;
    }

    private void goToActivity(YQItem item) {
        // Both ends of the inherited mTimes range get DateConfig.END appended. RainDetailActivity
        // reads the bean back through the "VALUE" bundle and its "PARCEL_VALUE" entry.
        Intent intent = new Intent(this, RainDetailActivity.class);
        intent.putExtra("APP", getApp().toString());
        IntentBean bean = new IntentBean();
        bean.setStartTime(mTimes[0] + DateConfig.END);
        bean.setEndTime(mTimes[1] + DateConfig.END);
        // Items in the cumulative statistics panel carry station_id and station_name, while the
        // other panels use id and name. The address field is the same in both.
        if (this.mCurFragment instanceof MagnitudeFragment) {
            bean.setStationID(item.station_id);
            bean.setStationName(item.station_name);
            bean.setStationAddress(item.address);
        } else {
            bean.setStationID(item.id);
            bean.setStationName(item.name);
            bean.setStationAddress(item.address);
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("PARCEL_VALUE", bean);
        intent.putExtra("VALUE", bundle);
        startActivity(intent);
    }

    private String getJsonKey() {
        // Short-duration, distribution and all-station panels label markers with "sum_val".
        // Cumulative statistics, extreme rainfall and any other current fragment use "val".
        if (this.mCurFragment instanceof ShortTimeRainfallFragment) {
            return "sum_val";
        } else if (this.mCurFragment instanceof DistributionFragment) {
            return "sum_val";
        } else if (this.mCurFragment instanceof AllStationFragment) {
            return "sum_val";
        } else {
            return "val";
        }
    }

    @Override
    public void initView() {
        super.initView();
        mLLTimeMsg = findViewById(R.id.ll_time_msg);
        mLLTimeMsg.setOnClickListener(this);
        mViewLine = findViewById(R.id.lineleft);
        mRgArea = (RadioGroup) findViewById(R.id.radioGroupArea);
        mLinearSelectStatistics = (LinearLayout) findViewById(R.id.linearSelectStatistics);
        LegendView legendView = (LegendView) findViewById(R.id.legendView);
        legendView.setImage(R.mipmap.tuli_yq);
        mRgStationRange.setOnCheckedChangeListener(this);
        mRgArea.setOnCheckedChangeListener(this);
        mRgFooter.setOnCheckedChangeListener(this);
    }

    @Override
    public int getViewResourceID() {
        return R.layout.yqfw;
    }
    /******* 放置fragment **********/

    private MagnitudeFragment mMagnitudeFragment;//累积统计
    /**
     * Each field is created lazily in setUpFragment and stays null until its key is set up.
     */
    private ExtremeFragment mExtremeFragment;//极值雨量
    private ShortTimeRainfallFragment mDuanLiShiJiangYuFrageFragment;//短历时降雨
    private DistributionFragment mDistributionFragment;//区域降雨
    private AllStationFragment mAllStationFragment;// 全部雨情
}
