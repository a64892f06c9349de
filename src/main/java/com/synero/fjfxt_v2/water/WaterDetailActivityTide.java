/*
 * Shows one tide station's readings over a time window. The window and the station come from the
 * launching Intent. getData fills a URL template and fetches JSON, then bindData draws a time
 * chart of the readings plus two flat threshold lines, fills the latest-value summary and hands
 * the readings to WaterDetailAdapterTide as a reversed list. The previous and next buttons shift
 * the window by one day, anchored at hour 8, and fetch again. mStartTime and mEndTime are state
 * shared by showTime, drawChart, getData and checkTimeRange, so init must create them before any
 * of those run.
 */
package com.synero.fjfxt_v2.water;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.config.ChartConfig;
import com.synero.fjfxt_v2.common.config.DateConfig;
import com.synero.fjfxt_v2.common.entity.IntentBean;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.ui.other.LoadingUI;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.NumberUtil;
import net.synero.common.androidutils.StringUtils;
import net.synero.common.androidutils.TimeUtils;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 潮汐
 */
public class WaterDetailActivityTide extends BaseActivity implements
        View.OnClickListener {

    /**
     * X-axis label pattern: the month-day goes on the first line and the hour on the second.
     */
    private static final String DATE_FORMATE_CHART_X = "MM-dd\nHH时";

    LinearLayout mFlChart;
    ListView mList;
    TextView mTvJinjie;

    TextView mTvJJValue;
    TextView mTvBaozhengValue;
    TextView mTvWaterValue;
    TextView mTvTimeValue;
    TextView mTvAddress;
    TextView mTvTime;
    TextView mTvTitle;

    View mIbTimeBefore;
    View mIbTimeNext;
    
    private IntentBean intentBean;
    /**
     * Bounds of the shown window; onClick changes them in place, and both the chart axis and the
     * request read them.
     */
    private Calendar mStartTime;
    private Calendar mEndTime;

    private String mStationId;

    private LoadingUI mLoadingUI;

    @Override
    public void initComponent() {
        super.initComponent();
        setContentView(R.layout.sqfw_detail_cx);
        initView();
    }

    @Override
    public void initAppData() {
        super.initAppData();

        mLoadingUI = new LoadingUI(this);
        mLoadingUI.setOnRefreshListener(this);

        setHeadTitle(getString(R.string.yqfw_detail));
        initButton();
        showLeftButton(R.drawable.title_icon_fh);
        getBtnLeft().setOnClickListener(this);

        Intent intent = getIntent();
        Bundle data = null;
        if (null != intent) {
            data = intent.getBundleExtra("VALUE");
        }
        // With no Bundle extra an empty IntentBean is used instead of reading the parcel.
        intentBean = (null == data) ? new IntentBean() : (IntentBean) data.getParcelable("PARCEL_VALUE");

        // Order matters: init creates the calendars that showTime and getData read.
        init();
        showTime();

        getData();
    }

    private void initView() {
        mIbTimeBefore = findViewById(R.id.ibTimeBefore);
        mIbTimeNext = findViewById(R.id.ibTimeNext);

        mTvTime = (TextView) findViewById(R.id.tvTime);
        mTvTitle = (TextView) findViewById(R.id.tvTitle);
        mFlChart = (LinearLayout) findViewById(R.id.flchart);
        mList = (ListView) findViewById(R.id.lvYQlist);
        mTvJinjie = (TextView) findViewById(R.id.tvJinjie);

        mTvJJValue = (TextView) findViewById(R.id.tvJJValue);
        mTvBaozhengValue = (TextView) findViewById(R.id.tvBaozhengValue);
        mTvWaterValue = (TextView) findViewById(R.id.tvWaterValue);
        mTvTimeValue = (TextView) findViewById(R.id.tvTimeValue);
        mTvAddress = (TextView) findViewById(R.id.tvAddress);

        mIbTimeBefore.setOnClickListener(this);
        mIbTimeNext.setOnClickListener(this);
    }

    private void init() {

        // 接收传递的数据
        String startTime = intentBean.getStartTime();
        String endTime = intentBean.getEndTime();
        mStartTime = Calendar.getInstance();
        mEndTime = Calendar.getInstance();
        mStartTime.setTime(TimeUtils.string2Date(DateConfig
                .repalceTime(startTime)));
        mEndTime.setTime(TimeUtils.string2Date(DateConfig
                .repalceTime(endTime)));

        mTvTitle.setText(this.intentBean.getStationName());
        mStationId = this.intentBean.getStationID();

        String address = this.intentBean.getStationAddress();
        // A literal "null" string is treated like a missing address, so the label does not print
        // that word.
        if (StringUtils.isEmpty(address) || address.equalsIgnoreCase("null")) {
            address = "";
        }
        mTvAddress.setText(String.format(Locale.CHINESE,
                getResources().getString(R.string.string_address), address));

        mTvJinjie.setText(R.string.sqfw_jinjieshuiwei_1);
    }

    private void showTime() {
        String start = TimeUtils.date2String(mStartTime.getTime(),
                "yyyy-MM-dd HH:mm");
        String end = TimeUtils.date2String(mEndTime.getTime(),
                "yyyy-MM-dd HH:mm");
        mTvTime.setText(getString(R.string.showtime, start, end));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnRefresh:
            getData();
            break;
        case R.id.ibLeftButton:
            finish();
            break;
        case R.id.ibTimeBefore:
            // Shifts the window back one day ending at 8 o'clock of the old start day: a start at
            // day 2 14:30 gives end day 2 08:30 and start day 1 08:30, since minutes are not
            // reset.
            mStartTime.set(Calendar.HOUR_OF_DAY, 8);
            // Clone so the two fields are separate objects; otherwise the add below would move the
            // end as well.
            mEndTime = (Calendar) mStartTime.clone();
            mStartTime.add(Calendar.DAY_OF_MONTH, -1);
            showTime();
            // The result is not used; this only updates the next arrow and may show a toast, and
            // the fetch still runs.
            checkTimeRange();
            getData();
            break;
        case R.id.ibTimeNext:
            // Mirror of the previous case: the old end at hour 8 becomes the new start, and the
            // end moves one day later.
            mEndTime.set(Calendar.HOUR_OF_DAY, 8);
            mStartTime = (Calendar) mEndTime.clone();
            mEndTime.add(Calendar.DAY_OF_MONTH, +1);
            showTime();
            checkTimeRange();
            getData();
            break;
        default:
            break;
        }
    }

    /**
     * Only the first element of the response array feeds the chart and the list; with an empty
     * array the chart is cleared and the list gets an empty JSONArray.
     */
    private void bindData(String response) {
        JSONArray jArray = new JSONArray();
        JSONArray temp = JsonUtil.toJSONArray(response);
        // optJSONObject returns null for an empty array, which drawChart handles by only clearing
        // the chart.
        JSONObject firstObject = temp.optJSONObject(0);
        drawChart(firstObject);
        int size = JsonUtil.getLength(temp);
        if (size != 0) {
            JSONObject jb = temp.optJSONObject(0);
            jArray = jb.optJSONArray("data");
        }
        WaterDetailAdapterTide sdta = new WaterDetailAdapterTide(this, jArray);
        mList.setAdapter(sdta);
    }

    /**
     * Double.MAX_VALUE for a number, or null for the time, means "no value" and blanks that label;
     * otherwise the value is shown to two decimals with "m".
     */
    private void showDetail(double jinjie, double baozheng, double shuiwei,
            Date time) {
        mTvJJValue.setText(jinjie == Double.MAX_VALUE ? "" : NumberUtil.format(
                jinjie, "#0.00") + "m");

        mTvBaozhengValue.setText(baozheng == Double.MAX_VALUE ? ""
                : NumberUtil.format(baozheng,
                        "#0.00") + "m");

        mTvWaterValue.setText(shuiwei == Double.MAX_VALUE ? "" : NumberUtil
                .format(shuiwei, "#0.00") + "m");

        mTvTimeValue.setText(time == null ? "" : TimeUtils.date2String(time,
                "MM-dd HH时"));
    }

    private void drawChart(JSONObject object) {
        // Cleared first so each fetch replaces the previous chart instead of stacking a new one
        // below it.
        mFlChart.removeAllViews();
        if (object == null) {
            return;
        }
        // The window bounds go through the same repalceTime step as the point times, so the axis
        // limits and the points are parsed alike.
        String startTime = DateConfig.repalceTime(TimeUtils.date2String(
                mStartTime.getTime(), "yyyy-MM-dd HH:mm:ss"));
        String endTime = DateConfig.repalceTime(TimeUtils.date2String(
                mEndTime.getTime(), "yyyy-MM-dd HH:mm:ss"));

        Date xMinD = TimeUtils.string2Date(startTime);
        Date xMaxD = TimeUtils.string2Date(endTime);

        JSONArray values = object.optJSONArray("data");
        // A missing threshold becomes Double.MAX_VALUE; showDetail blanks it and the range code
        // below skips it.
        double jj = object.optDouble("warn_val", Double.MAX_VALUE);
        double bz = object.optDouble("ensure_val", Double.MAX_VALUE);
        int lengthChart = JsonUtil.getLength(values);

        int[] colors = new int[] { getResources().getColor(R.color.sqfw_water_color),
                getResources().getColor(R.color.sqfw_jinjie_color),
                getResources().getColor(R.color.sqfw_baozhen_color) };

        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        TimeSeries shuiwei = new TimeSeries(getString(R.string.sqfw_shuiwei_3),
                0);
        TimeSeries baozhenSeries = new TimeSeries(
                getString(R.string.sqfw_baozhenshuiwei_1), 0);
        TimeSeries jinjieSrries = new TimeSeries(
                getString(R.string.sqfw_jinjieshuiwei_1));

        // Each threshold is drawn as a horizontal line through two points at the window edges.
        jinjieSrries.add(xMinD, jj);
        jinjieSrries.add(xMaxD, jj);
        baozhenSeries.add(xMinD, bz);
        baozhenSeries.add(xMaxD, bz);
        // -Double.MAX_VALUE and Double.MAX_VALUE mean "no reading seen". tempYMax and tempYMin test
        // for exactly these values to fall back to 10 and 0.
        double valueMax = -Double.MAX_VALUE;
        double valueMin = Double.MAX_VALUE;
        double valueNewest = Double.MAX_VALUE;
        Date timeNewest = null;
        double tempYMax;
        double tempYMin;

        // Readings without "val" are still added to the series, but only real values update the
        // range and the latest reading; the latest reading is the last valid entry in array order.
        for (int i = 0; i < lengthChart; i++) {
            JSONObject itemObject = values.optJSONObject(i);
            double v;
            v = itemObject.optDouble("val", Double.MAX_VALUE);
            Date time = TimeUtils.string2Date(DateConfig
                    .repalceTime(itemObject.optString("time", "")));
            if (v != Double.MAX_VALUE) {
                // The three-argument max and min need a third value, so v is passed twice.
                valueMax = NumberUtils.max(valueMax, v, v);
                valueMin = NumberUtils.min(valueMin, v, v);
                timeNewest = time;
                valueNewest = v;
            }
            shuiwei.add(time, v);
        }
        showDetail(jj, bz, valueNewest, timeNewest);

        // 警戒、保证水位参与纵轴范围计算
        if (jj != Double.MAX_VALUE) {
            // Including 0.0 keeps the top of the axis at zero or above whenever a threshold is
            // present.
            valueMax = NumberUtils.max(jj, valueMax, 0.0d);
            valueMin = NumberUtils.min(jj, valueMin, valueMin);
        }

        if (bz != Double.MAX_VALUE) {
            valueMax = NumberUtils.max(bz, valueMax, 0.0d);
            valueMin = NumberUtils.min(bz, valueMin, valueMin);
        }
        // Pads the range by 30% of its size: a max of 4.0 gives 5.2, a min of 1.0 gives 0.7 and a
        // min of -2 gives -2.6. With no readings and no thresholds the axis falls back to 0..10.
        tempYMax = (valueMax == -Double.MAX_VALUE) ? 10 : valueMax
                + (0.3 * Math.abs(valueMax));
        tempYMin = (valueMin == Double.MAX_VALUE) ? 0 : valueMin
                - (0.3 * Math.abs(valueMin));

        // The window length in hours selects the step between x-axis labels.
        int numH = DateConfig.getDifferHour(startTime, endTime);
        int xInterval = ChartConfig.getStepHour(numH);
        // Margins are passed in top, left, bottom, right order.
        int[] edges = new int[] {
                getResources().getDimensionPixelSize(R.dimen.sqfw_chart_margin_top),
                getResources().getDimensionPixelSize(R.dimen.sqfw_chart_margin_left),
                getResources().getDimensionPixelSize(R.dimen.sqfw_chart_margin_bottom),
                getResources().getDimensionPixelSize(R.dimen.sqfw_chart_margin_right) };

        XYMultipleSeriesRenderer renderer = ChartConfig.buildLineRenderer(
                colors, "", new String[] { getString(R.string.sqfw_shuiwei_2) },
                xMinD.getTime(), xMaxD.getTime(), new double[] { tempYMin },
                new double[] { tempYMax },
                getResources().getDimension(R.dimen.yqfw_chart_txtsize),
                getResources().getDimension(R.dimen.yqfw_chart_axiesize),
                getResources().getColor(R.color.backcolor),
                getResources().getDimension(R.dimen.sqfw_detail_chartline),
                xInterval, edges);
        // The series order matches the colors array: water level, warning, guarantee.
        dataset.addSeries(shuiwei);
        dataset.addSeries(jinjieSrries);
        dataset.addSeries(baozhenSeries);

        GraphicalView mChartView = ChartFactory.getTimeChartView(this, dataset,
                renderer, DATE_FORMATE_CHART_X);
        mFlChart.addView(mChartView);
    }

    private void getData() {
        // Start and end are formatted by different helpers, then both go through doTime before
        // substitution.
        String start = DateConfig.changeSQTime(mStartTime.getTime());
        String end = TimeUtils.date2String(mEndTime.getTime(),
                "yyyy-MM-dd HH:mm:ss");
        // URL template from the app's extra config under "DETAIL"; it is empty if the key is
        // missing, and the @id@, @st@ and @et@ placeholders are filled.
        String url = getAppExt().optString("DETAIL", "");
        url = org.apache.commons.lang3.StringUtils.replaceEach(url, new String[] { "@id@", "@st@",
                "@et@" }, new String[] { mStationId, DateConfig.doTime(start),
                DateConfig.doTime(end) });
        getNetData(url);
    }

    private void getNetData(String url) {
        // The loading view stays up until the callback. On error it shows the "message" field
        // parsed from the error text, and its refresh button reaches onClick (btnRefresh) to call
        // getData again.
        mLoadingUI.showLoading();
        UrlCache.getNetData(url, new IResponseCallBack() {

            @Override
            public void onResponse(String response) {
                mLoadingUI.hide();
                bindData(response);
            }

            @Override
            public void onError(String message) {
                JSONObject result = JsonUtil.toJSONObject(message);
                mLoadingUI.showError(getString(R.string.error) + "\n"
                        + result.optString("message"));

            }
        });

    }

    /**
     * 
     * 时间范围越界检查
     * 
     * @return true时间在有效范围 false无效
     */
    private boolean checkTimeRange() {

        boolean isBound = false;// 时间是否在有效范围
        Calendar end = mEndTime;
        Calendar now = Calendar.getInstance();
        // 设置箭头是否是灰色:结束时间在当前时间之后箭头则显示灰色
        if (end.after(now)) {
            isBound = false;
            // 越界
            ((ImageButton) mIbTimeNext)
                    .setImageResource(R.mipmap.btn_right_arrow_gray);
            Toast.makeText(this, R.string.toast_time_is_out,
                    Toast.LENGTH_SHORT).show();
        } else {
            isBound = true;
            ((ImageButton) mIbTimeNext)
                    .setImageResource(R.drawable.btn_right_arrow);
        }
        return isBound;
    }
}
