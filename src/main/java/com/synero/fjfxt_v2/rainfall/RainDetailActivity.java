/*
 * Rainfall detail screen for one station over a time window. initComponent sets the layout and
 * binds the views. initAppData then reads the IntentBean from the "VALUE" bundle, turns its start
 * and end strings into mStartTime and mEndTime, shows them and fetches data. Every fetch fills the
 * DETAIL URL template with the station id, the window and the interval mHour. bindData then feeds
 * element 0 of the response to both the bar chart and the list. The day-step buttons and the
 * interval buttons change that shared state and fetch again.
 */
package com.synero.fjfxt_v2.rainfall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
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
import java.util.Locale;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.LogUtils;
import net.synero.common.androidutils.StringUtils;
import net.synero.common.androidutils.TimeUtils;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class RainDetailActivity extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    ListView mList;
    TextView mTvTitle;
    TextView mTvTime;
    RadioGroup mRgHours;
    View mIbTimeBefore;
    View mIbTimeNext;
    LinearLayout mFlChart;
    private Calendar mStartTime;
    private Calendar mEndTime;
    TextView mTvAddress;
    private LoadingUI mLoadingUI;

    @Override
    public void initComponent() {
        // initView can only find its views after setContentView has set this layout.
        super.initComponent();
        setContentView(R.layout.yqfw_detail);
        initView();
    }

    /**
     * 窗口控件初始化后赋值
     */
    @Override
    public void initAppData() {
        super.initAppData();
        mLoadingUI = new LoadingUI(this);
        mLoadingUI.setOnRefreshListener(this);
        this.setHeadTitle(getString(R.string.yqfw_detail));
        this.initButton();
        this.showLeftButton(R.drawable.title_icon_fh);
        getBtnLeft().setOnClickListener(this);
        Intent intent = getIntent();
        Bundle bundle = null;
        if (intent != null) {
            bundle = intent.getBundleExtra("VALUE");
        }
        // Without an extras bundle, an empty IntentBean is used instead.
        intentBean = bundle == null ? new IntentBean() : (IntentBean) bundle.getParcelable("PARCEL_VALUE");
        // init must run before showTime and getData, because both read the calendars it sets.
        init();
        showTime();
        getData();
    }

    private void initView() {
        mRgHours = (RadioGroup) findViewById(R.id.rgHours);
        mIbTimeBefore = findViewById(R.id.ibTimeBefore);
        mIbTimeNext = findViewById(R.id.ibTimeNext);
        mTvTime = (TextView) findViewById(R.id.tvTime);
        mTvTitle = (TextView) findViewById(R.id.tvTitle);
        mTvAddress = (TextView) findViewById(R.id.tvAddress);
        mFlChart = (LinearLayout) findViewById(R.id.flchart);
        mList = (ListView) findViewById(R.id.lvYQlist);
        mIbTimeBefore.setOnClickListener(this);
        mIbTimeNext.setOnClickListener(this);
        mRgHours.setOnCheckedChangeListener(this);
    }

    private void init() {
        String startTime = intentBean.getStartTime();
        String endTime = intentBean.getEndTime();
        mStartTime = Calendar.getInstance();
        mEndTime = Calendar.getInstance();
        // The passed strings go through DateConfig.repalceTime before parsing, the same step the
        // list and chart apply to server times.
        mStartTime.setTime(TimeUtils.string2Date(DateConfig.repalceTime(startTime)));
        mEndTime.setTime(TimeUtils.string2Date(DateConfig.repalceTime(endTime)));
        mTvTitle.setText(intentBean.getStationName());
        String address = intentBean.getStationAddress().trim();
        // A blank address, or the literal text "null" in any letter case, is shown as an empty
        // address.
        if (StringUtils.isEmpty(address) || address.equalsIgnoreCase("null")) {
            address = "";
        }
        mTvAddress.setText(String.format(Locale.CHINESE,
                getResources().getString(R.string.string_address), address));
    }

    private void showTime() {
        String d1 = TimeUtils.date2String(mStartTime.getTime(), "yyyy-MM-dd HH:mm");
        String d2 = TimeUtils.date2String(mEndTime.getTime(), "yyyy-MM-dd HH:mm");
        mTvTime.setText(getString(R.string.showtime, d1, d2));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibTimeBefore:
                // 将时间调整到06点
                mStartTime.set(Calendar.HOUR_OF_DAY, 6);
                // The new window is the day ending at 06:00 on the old start's date. Only the hour
                // is set, so minutes and seconds carry over: a start of D 08:30 gives an end of D
                // 06:30 and a start of D-1 06:30. The range check then only refreshes the
                // next-arrow icon, and its result is not used here.
                mEndTime = (Calendar) mStartTime.clone();
                mStartTime.add(Calendar.DATE, -1);
                showTime();
                checkTimeRange();
                getData();
                break;
            case R.id.ibTimeNext:
                // Moving forward is refused while the current end is later than now. Otherwise the
                // window starts at 06:00 on the old end's date and ends a day later, so an end of
                // D 09:00 becomes D 06:00 to D+1 06:00. That new end may lie in the future, and
                // the next press is then refused.
                if (!checkTimeRange())
                    return;
                mEndTime.set(Calendar.HOUR_OF_DAY, 6);
                mStartTime = (Calendar) mEndTime.clone();
                mEndTime.add(Calendar.DATE, 1);
                showTime();
                getData();
                break;
            case R.id.ibLeftButton:
                finish();
                break;
            // This activity is also registered as the LoadingUI refresh listener.
            case R.id.btnRefresh:
                getData();
                break;
        }
    }

    /**
     * 短历时降雨间隔改变 1,3,6,12,24
     */
    private int mHour = 1;

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // mHour is reset to 1 first, so an unmatched id falls back to one hour. The value becomes
        // the @interval@ URL parameter and is also passed to the chart renderer.
        mHour = 1;
        switch (checkedId) {
            case R.id.rbhour_1:
                mHour = 1;
                break;
            case R.id.rbhour_3:
                mHour = 3;
                break;
            case R.id.rbhour_6:
                mHour = 6;
                break;
            case R.id.rbhour_12:
                mHour = 12;
                break;
            case R.id.rbhour_24:
                mHour = 24;
                break;
        }
        getData();
    }

    private boolean checkTimeRange() {
        // 判断结束时间是否超出了当前时间
        if (mEndTime.after(Calendar.getInstance())) {
            ((ImageButton) mIbTimeNext).setImageResource(R.mipmap.btn_right_arrow_gray);
            Toast.makeText(this, R.string.toast_time_is_out, Toast.LENGTH_SHORT).show();
            return false;
        }
        ((ImageButton) mIbTimeNext).setImageResource(R.drawable.btn_right_arrow);
        return true;
    }


    /**
     * Set once in initAppData. init and getData read the station id, name, address and times from
     * it.
     */
    private IntentBean intentBean;

    /**
     * 绑定返回的数据
     */
    private void bindData(String response) {
        // Only the first element of the response is used: it drives the chart, and its "data"
        // array fills the list. An empty response gives an empty list, without the total row that
        // RainDetailAdapter adds to non-empty data.
        JSONArray temp = new JSONArray();
        JSONArray array = JsonUtil.toJSONArray(response);
        drawChart(array.optJSONObject(0));
        JSONArray data = JsonUtil.getLength(array) != 0 ? array.optJSONObject(0)
                .optJSONArray("data") : temp;
        RainDetailAdapter plAdapter = new RainDetailAdapter(data);
        mList.setAdapter(plAdapter);
    }

    private void drawChart(JSONObject jobj) {
        // The old chart is removed first, so each fetch replaces the view rather than stacking a
        // new one. With no object or no points, the area stays empty.
        mFlChart.removeAllViews();
        if (jobj == null) {
            return;
        }
        // When the response lacks begin_time or end_time, the x-axis bounds fall back to the
        // window widened by an hour on each side, e.g. 06:00–06:00 becomes 05:00 to 07:00.
        Calendar cStartTime = (Calendar) mStartTime.clone();
        Calendar cEndTime = (Calendar) mEndTime.clone();
        cStartTime.add(Calendar.HOUR_OF_DAY, -1);
        cEndTime.add(Calendar.HOUR_OF_DAY, 1);
        String STime = DateConfig.repalceTime(jobj.optString("begin_time",
                TimeUtils.date2String(cStartTime.getTime(), "yyyy-MM-dd HH:mm:ss")));
        String ETime = DateConfig.repalceTime(jobj.optString("end_time",
                TimeUtils.date2String(cEndTime.getTime(), "yyyy-MM-dd HH:mm:ss")));
        JSONArray array = jobj.optJSONArray("data");
        int num = JsonUtil.getLength(array);
        if (num == 0) {
            return;
        }
        int color[] = {getResources().getColor(R.color.yqfw_bar_color)};
        String chartname = getString(R.string.yqfw_yuliang_2);
        XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
        TimeSeries series = new TimeSeries(chartname);
        double ymax = 0;
        for (int i = 0; i < num; i++) {
            JSONObject json = array.optJSONObject(i);
            // A missing or non-numeric val reads as Double.MAX_VALUE and is kept out of ymax.
            // Passing 0 to NumberUtils.max also keeps ymax from dropping below zero.
            double val = json.optDouble("val", Double.MAX_VALUE);
            String time = json.optString("time", "");
            if (val != Double.MAX_VALUE) {
                ymax = NumberUtils.max(ymax, val, 0);
            }
            series.add(TimeUtils.string2Date(DateConfig.repalceTime(time)), val);
        }
        // The y-axis top gets 10% headroom over the largest value, so 20 gives 22. With no
        // positive value, it defaults to 10.
        ymax = ymax == Double.MAX_VALUE || ymax == 0 ? 10 : ymax + 0.1
                * ymax;
        // The hour span between the axis bounds picks the x-label step through
        // ChartConfig.getStepHour.
        int hour = DateConfig.getDifferHour(STime, ETime);
        int xlabhour = ChartConfig.getStepHour(hour);
        // These are pixel margins in the order top, left, bottom, right.
        int padding[] = {
                getResources()
                        .getDimensionPixelSize(R.dimen.yqfw_chart_margin_top),
                getResources()
                        .getDimensionPixelSize(R.dimen.yqfw_chart_margin_left),
                getResources().getDimensionPixelSize(
                        R.dimen.yqfw_chart_margin_bottom),
                getResources().getDimensionPixelSize(
                        R.dimen.yqfw_chart_margin_right)};
        XYMultipleSeriesRenderer mRenderer = ChartConfig.buildBarRenderer(color,
                "", chartname, TimeUtils.string2Date(STime).getTime(),
                TimeUtils.string2Date(ETime).getTime(), 0, ymax,
                getResources().getDimension(R.dimen.yqfw_chart_txtsize),
                getResources().getDimension(R.dimen.yqfw_chart_axiesize),
                getResources().getColor(R.color.backcolor), mHour, xlabhour,
                padding);
        mDataset.addSeries(series);
        GraphicalView mChartView = ChartFactory.getTimeBarChartView(this,
                mDataset, mRenderer, BarChart.Type.DEFAULT, "MM-dd\nHH时");
        mFlChart.addView(mChartView);
    }

    private void getData() {

        String STCD = intentBean.getStationID();
        String stime = TimeUtils.date2String(mStartTime.getTime(),
                "yyyy-MM-dd HH:mm:ss");
        String etime = TimeUtils.date2String(mEndTime.getTime(),
                "yyyy-MM-dd HH:mm:ss");
        // The placeholders @id@, @st@, @et@ and @interval@ in the app's DETAIL template are
        // replaced by the station id, the two window ends passed through DateConfig.doTime, and
        // mHour.
        String url = org.apache.commons.lang3.StringUtils.replaceEach(getAppExt().optString("DETAIL", ""),
                new String[]{"@id@", "@st@", "@et@",
                        "@interval@"},
                new String[]{STCD,
                        DateConfig.doTime(stime), DateConfig.doTime(etime), mHour + ""});
        LogUtils.e("YQ", "url" + url);
        getNetData(url);
    }

    private void getNetData(String url) {
        // The loading view stays up until a reply arrives. Success hides it and binds the data,
        // and failure switches it to its error state.
        mLoadingUI.showLoading();
        UrlCache.getNetData(url, new IResponseCallBack() {
            @Override
            public void onResponse(String response) {
                mLoadingUI.hide();
                bindData(response);
            }

            @Override
            public void onError(String response) {
                mLoadingUI.showError();
            }
        });
    }

}
