/*
 * Shows one monitoring station's readings over a time window as a chart, a table and a summary of
 * the latest value. The station, type and initial window come from a parcelled IntentBean. init
 * and isShuikuOrHeDao turn it into a calendar window plus type-specific labels, column and unit.
 * getData fills a URL template from that window, and the response flows through bindData into
 * drawChart (chart and summary) and the list adapter. The previous/next buttons shift the shared
 * mStartTime/mEndTime window by one day, then redraw the time label and refetch.
 */
package com.synero.fjfxt_v2.bxsk;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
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
import com.synero.fjfxt_v2.common.entity.SQItem;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.fjfxt_v2.water.WaterDetailActivity;
import com.synero.fjfxt_v2.water.WaterDetailAdapter;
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
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also listens for clicks on the title bar's left and right buttons and the two time-step buttons;
 * onClick dispatches on the view id.
 */
public class BxskDetailActivity extends BaseActivity implements
        View.OnClickListener {

    View mIbTimeBefore;
    View mIbTimeNext;
    TextView mTvTime;
    TextView mTvTitle;
    LinearLayout mFlChart;
    TextView mTvAddress;
    TextView mTvWaterValue;
    TextView mTvJJValue;
    TextView mTvBaozhengValue;
    TextView mTvTimeValue;
    TextView mTvJinjie;
    TextView mTvBaozhen;
    TextView mTvOtherColumn;

    ListView mList;
    /**
     * JSON key of the second data column: "w_val" for TYPE_RR stations, otherwise "otq_val". It is
     * read per record in drawChart and handed to WaterDetailAdapter.
     */
    private String mColumn;
    /**
     * Unit label for the second y-axis, chosen with mColumn.
     */
    private String mDanwei;
    /**
     * Label of the second threshold line. drawChart uses it as the name of the series that plots
     * "ensure_val".
     */
    private String mWarn;

    /**
     * Query window shared by showTime, getData, drawChart and the step buttons; the click handlers
     * replace or mutate these objects.
     */
    private Calendar mStartTime;
    private Calendar mEndTime;

    private String mStationId;
    /**
     * Compared against SQItem.TYPE_RR with mType.equals, so it must be non-null once init has run.
     */
    private String mType;

    private IntentBean intentBean;
    private LoadingUI mLoadingUI;

    /**
     * Inflates the layout and looks up the views; initAppData uses those view fields, so this
     * lookup must happen first.
     */
    @Override
    public void initComponent() {
        super.initComponent();
        setContentView(R.layout.bxsk_detail);

        initView();
    }

    @Override
    public void initAppData() {
        super.initAppData();
        mLoadingUI = new LoadingUI(this);

        setHeadTitle(getString(R.string.yqfw_detail));

        initButton();
        showLeftButton(R.drawable.title_icon_fh);
        showRightButton(R.drawable.btn_more_menu);

        getBtnLeft().setOnClickListener(this);
        getBtnRight().setOnClickListener(this);
        mIbTimeBefore.setOnClickListener(this);
        mIbTimeNext.setOnClickListener(this);

        // The caller is expected to put a Bundle under "VALUE" holding the parcel under
        // "PARCEL_VALUE". With no bundle, an empty IntentBean is used instead.
        Bundle bundle = (getIntent() == null ? null : getIntent()
                .getBundleExtra("VALUE"));
        if (bundle == null) {
            intentBean = new IntentBean();
        } else {
            intentBean = bundle.getParcelable("PARCEL_VALUE");
        }

        // Order matters: init builds the calendars that showTime formats, and getData reads the
        // calendars and the station id set by init.
        init();
        showTime();
        getData();
    }

    private void initView() {

        mIbTimeBefore = findViewById(R.id.ibTimeBefore);
        mIbTimeNext = findViewById(R.id.ibTimeNext);
        mTvTime = (TextView) findViewById(R.id.tvTime);
        mTvTitle = (TextView) findViewById(R.id.tvTitle);
        mTvAddress = (TextView) findViewById(R.id.tvAddress);
        mFlChart = (LinearLayout) findViewById(R.id.flchart);

        mList = (ListView) findViewById(R.id.lvYQlist);

        mTvJinjie = (TextView) findViewById(R.id.tvJinjie);
        mTvJJValue = (TextView) findViewById(R.id.tvJJValue);
        mTvBaozhengValue = (TextView) findViewById(R.id.tvBaozhengValue);
        mTvWaterValue = (TextView) findViewById(R.id.tvWaterValue);
        mTvTimeValue = (TextView) findViewById(R.id.tvTimeValue);
        mTvBaozhen = (TextView) findViewById(R.id.tvBaozhen);

        mTvOtherColumn = (TextView) findViewById(R.id.tvOtherColumn);
    }

    /**
     * Does nothing when intentBean is null. Otherwise it parses the start and end strings into
     * calendars, fills the title and address, and picks the type-specific labels.
     */
    private void init() {

        if (intentBean == null) {
            return;
        }

        String startTime = intentBean.getStartTime();
        String endTime = intentBean.getEndTime();
        mType = intentBean.getType();

        mStartTime = Calendar.getInstance();
        mEndTime = Calendar.getInstance();

        mStartTime.setTime(TimeUtils.string2Date(DateConfig
                .repalceTime(startTime)));
        mEndTime.setTime(TimeUtils.string2Date(DateConfig.repalceTime(endTime)));

        mTvTitle.setText(intentBean.getStationName());

        String address = intentBean.getStationAddress();
        // A missing address, or the literal text "null", is shown as an empty value inside the
        // address format string.
        if (StringUtils.isEmpty(address) || address.equalsIgnoreCase("null")) {
            address = "";
        }
        mTvAddress.setText(String.format(Locale.CHINESE,
                getResources().getString(R.string.string_address), address));

        mStationId = intentBean.getStationID();

        isShuikuOrHeDao();
    }

    /**
     * A single boolean picks every type-dependent piece: the two threshold captions, the HTML
     * column header (with a superscript cubic unit), the data column, the unit and the series
     * label.
     */
    private void isShuikuOrHeDao() {

        boolean isRr = mType.equals(SQItem.TYPE_RR);

        mTvJinjie.setText(getString(isRr ? R.string.sqfw_xunxianshuiwei_1
                : R.string.sqfw_jinjieshuiwei_1));
        mTvBaozhen.setText(getString(isRr ? R.string.sqfw_zhengchanshuiwei_1
                : R.string.sqfw_baozhenshuiwei_1));
        String html = isRr ? "库容<br/>(百万m<sup>3</sup>)"
                : "流量<br/>(m<sup>3</sup>/s)";
        mTvOtherColumn.setText(Html.fromHtml(html));

        mColumn = isRr ? "w_val" : "otq_val";
        mDanwei = getString(isRr ? R.string.sqfw_kuru_1 : R.string.sqfw_liuliang_1);
        mWarn = getString(isRr ? R.string.sqfw_zhengchanshuiwei_1
                : R.string.sqfw_baozhenshuiwei_1);

    }

    /**
     * Minute precision is enough for the header, so seconds in the window are not shown.
     */
    private void showTime() {
        String start = TimeUtils.date2String(mStartTime.getTime(),
                "yyyy-MM-dd HH:mm");
        String end = TimeUtils.date2String(mEndTime.getTime(),
                "yyyy-MM-dd HH:mm");

        mTvTime.setText(getString(R.string.showtime, start, end));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibLeftButton:
                finish();
                break;

            case R.id.ibRightButton:
                Intent intent = new Intent(BxskDetailActivity.this,
                        WaterDetailActivity.class);
                intent.putExtras(getIntent().getExtras());
                startActivity(intent);
                break;
            // Moves to the previous 08:00-to-08:00 day. Only the hour is reset, so minutes and
            // seconds carry over. Example: start at D 14:30 gives end D 08:30 and start D-1 08:30.
            case R.id.ibTimeBefore:
                mStartTime.set(Calendar.HOUR_OF_DAY, 8);
                mEndTime = (Calendar) mStartTime.clone();
                mStartTime.add(Calendar.DATE, -1);

                showTime();
                // The return value is ignored here. The call only refreshes the next-arrow icon
                // (and shows the toast if the new end is still later than now).
                checkTimeRange();
                getData();
                break;
            // The check runs on the end time before the step. So an end at or before now still
            // allows one more step, even if the new end then lies in the future; the press after
            // that is refused.
            case R.id.ibTimeNext:

                boolean canGo = checkTimeRange();
                if (!canGo) {
                    return;
                }
                mEndTime.set(Calendar.HOUR_OF_DAY, 8);
                mStartTime = (Calendar) mEndTime.clone();
                mEndTime.add(Calendar.DATE, 1);

                showTime();
                getData();
                break;
        }

    }

    /**
     * Returns false when the window end is later than the current time. In that case it greys the
     * next arrow and shows a toast; otherwise it restores the normal arrow.
     */
    private boolean checkTimeRange() {
        Calendar now = Calendar.getInstance();
        if (mEndTime.after(now)) {
            ((ImageButton) mIbTimeNext)
                    .setImageResource(R.mipmap.btn_right_arrow_gray);

            Toast.makeText(this, R.string.toast_time_is_out, Toast.LENGTH_SHORT)
                    .show();

            return false;
        } else {
            ((ImageButton) mIbTimeNext)
                    .setImageResource(R.drawable.btn_right_arrow);
            return true;
        }
    }

    /**
     * drawChart runs before the null check so an unparsable response still clears the old chart.
     * The list adapter is replaced only when the response parses.
     */
    private void bindData(String data) {

        JSONObject json = JsonUtil.toJSONObject(data);

        drawChart(json);

        if (json == null) {
            return;
        }

        JSONArray arr = json.optJSONArray("data");

        WaterDetailAdapter adapter = new WaterDetailAdapter(arr, mColumn);

        mList.setAdapter(adapter);
    }

    /**
     * Double.MAX_VALUE is the "no value" marker used by drawChart; such fields are shown empty.
     * All values are shown with two decimals and an "m" suffix. The time shows the hour with the
     * minutes fixed as "00".
     */
    private void showDetail(double warnVal, double withVal, double curVal,
                            Date curTime) {
        mTvJJValue
                .setText(warnVal == Double.MAX_VALUE ? ""
                        : NumberUtil.format(warnVal, "#0.00") + "m");

        mTvBaozhengValue.setText(withVal == Double.MAX_VALUE ? ""
                : NumberUtil.format(withVal, "#0.00") + "m");

        mTvWaterValue.setText(curVal == Double.MAX_VALUE ? "" : NumberUtil
                .format(curVal, "#0.00") + "m");

        mTvTimeValue.setText(curTime == null ? ""
                : TimeUtils.date2String(curTime, "MM-dd HH:00"));
    }

    private void drawChart(JSONObject json) {

        mFlChart.removeAllViews();

        if (json == null) {
            return;
        }

        // The window is turned back into a string and parsed again, so the chart's x-range matches
        // the times as DateConfig.repalceTime rewrites them.
        String start = DateConfig.repalceTime(TimeUtils.date2String(
                mStartTime.getTime(), "yyyy-MM-dd HH:mm:ss"));
        String end = DateConfig.repalceTime(TimeUtils.date2String(
                mEndTime.getTime(), "yyyy-MM-dd HH:mm:ss"));

        Date startTime = TimeUtils.string2Date(start, "yyyy-MM-dd HH:mm:ss");
        Date endTime = TimeUtils.string2Date(end, "yyyy-MM-dd HH:mm:ss");

        JSONArray arr = json.optJSONArray("data");
        // Missing thresholds default to Double.MAX_VALUE, which showDetail blanks and the range
        // widening below skips.
        double warnVal = json.optDouble("warn_val", Double.MAX_VALUE);
        double withVal = json.optDouble("ensure_val", Double.MAX_VALUE);

        int count = JsonUtil.getLength(arr);

        // Color order must match the dataset order below: water, warn, ensure, then the second
        // column.
        int []colors = new int[]{
                getResources().getColor(R.color.sqfw_water_color),
                getResources().getColor(R.color.sqfw_jinjie_color),
                getResources().getColor(R.color.sqfw_baozhen_color),
                getResources().getColor(R.color.sqfw_liuliang_color),
        };

        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        // Scale index 0 puts water and both threshold lines on the left y-axis; the second-column
        // series uses index 1 and the second axis.
        TimeSeries waterSeries = new TimeSeries(getString(R.string.sqfw_shuiwei_3), 0);
        TimeSeries withSeries = new TimeSeries(mWarn, 0);
        TimeSeries warnSeries = new TimeSeries(getString(mType
                .equals(SQItem.TYPE_RR) ? R.string.sqfw_xunxianshuiwei_1
                : R.string.sqfw_jinjieshuiwei_1), 0);
        TimeSeries othersSeries = new TimeSeries(getString(mType
                .equals(SQItem.TYPE_RR) ? R.string.sqfw_kuru_1
                : R.string.sqfw_liuliang_1), 1);

        // Each threshold is drawn as a flat line made of just two points, at the window start and
        // end.
        warnSeries.add(startTime, warnVal);
        warnSeries.add(endTime, warnVal);
        withSeries.add(startTime, withVal);
        withSeries.add(endTime, withVal);

        // Double.MIN_VALUE, -Double.MAX_VALUE and Double.MAX_VALUE are "nothing seen yet" markers
        // here; if they survive the loop, the axis range falls back to 0..10 below.
        double maxOhter = Double.MIN_VALUE;
        double maxWater = -Double.MAX_VALUE;
        double minOther = Double.MAX_VALUE;
        double minWater = Double.MAX_VALUE;

        double curVal = Double.MAX_VALUE;
        Date curTime = null;

        // 最近时间的值
        for (int i = 0; i < count; i++) {

            JSONObject data = arr.optJSONObject(i);

            // Records with a missing value get Double.MAX_VALUE, which keeps them out of the
            // min/max tracking.
            double val = data.optDouble("val", Double.MAX_VALUE);
            double otherVal = data.optDouble(mColumn, Double.MAX_VALUE);
            Date date = TimeUtils.string2Date(DateConfig.repalceTime(data
                    .optString("time", "")));

            // curTime/curVal end up as the last record, in array order, that has a water value.
            // That record is what the summary shows as the latest reading.
            if (val != Double.MAX_VALUE) {
                maxWater = Math.max(maxWater, val);
                minWater = Math.min(minWater, val);

                curTime = date;
                curVal = val;
            }

            if (otherVal != Double.MAX_VALUE) {
                maxOhter = Math.max(maxOhter, otherVal);
                minOther = Math.min(minOther, otherVal);
            }

            waterSeries.add(date, val);
            othersSeries.add(date, otherVal);
        }

        showDetail(warnVal, withVal, curVal, curTime);

        // Thresholds widen the water axis so their lines stay visible. Example: readings 12.3 to
        // 14.1 and warn 15.0 give an axis of 12.3 to 15.0.
        if (warnVal != Double.MAX_VALUE) {
            maxWater = Math.max(warnVal, maxWater);
            minWater = Math.min(warnVal, minWater);
        }

        if (withVal != Double.MAX_VALUE) {
            maxWater = Math.max(withVal, maxWater);
            minWater = Math.min(withVal, minWater);
        }

        maxWater = maxWater == -Double.MAX_VALUE ? 10 : maxWater;
        minWater = minWater == Double.MAX_VALUE ? 0 : minWater;

        maxOhter = maxOhter == Double.MIN_VALUE ? 10 : maxOhter;
        minOther = minOther == Double.MAX_VALUE ? 0 : minOther;

        // The label step is derived from the hour span of the window and passed to the renderer
        // along with the x-range.
        int differHour = DateConfig.getDifferHour(start, end);
        int stepHour = ChartConfig
                .getStepHour(differHour);

        // Padding order is top, left, bottom, right, taken from the matching dimens.
        int[] paddings = new int[]{
                getResources().getDimensionPixelSize(R.dimen.sqfw_chart_margin_top),
                getResources().getDimensionPixelSize(R.dimen.sqfw_chart_margin_left),
                getResources().getDimensionPixelSize(R.dimen.sqfw_chart_margin_bottom),
                getResources().getDimensionPixelSize(R.dimen.sqfw_chart_margin_right)
        };

        XYMultipleSeriesRenderer renderer = ChartConfig.buildLineRenderer(
                colors,
                "",
                new String[]{getString(R.string.sqfw_shuiwei_2), mDanwei},
                startTime.getTime(),
                endTime.getTime(),
                new double[]{minWater, minOther},
                new double[]{maxWater, maxOhter},
                getResources().getDimension(R.dimen.yqfw_chart_txtsize),
                getResources().getDimension(R.dimen.yqfw_chart_axiesize),
                getResources().getColor(R.color.backcolor),
                getResources().getDimension(R.dimen.sqfw_detail_chartline),
                stepHour,
                paddings);

        dataset.addSeries(waterSeries);
        dataset.addSeries(warnSeries);
        dataset.addSeries(withSeries);
        dataset.addSeries(othersSeries);
        // X-axis labels use two lines: month-day, then the hour with the 时 suffix.
        GraphicalView chart = ChartFactory.getTimeChartView(this, dataset,
                renderer, "MM-dd\nHH时");
        mFlChart.addView(chart);
    }

    private void getData() {
        // The start goes through DateConfig.changeSQTime while the end is formatted directly; both
        // then pass through DateConfig.doTime before substitution.
        String start = DateConfig.changeSQTime(mStartTime.getTime());
        String end = TimeUtils.date2String(mEndTime.getTime(),
                "yyyy-MM-dd HH:mm:ss");
        // If the app config has no "DETAIL_2" entry, the template is empty, so the URL requested
        // is empty too.
        String url = getAppExt().optString("DETAIL_2", "");

        String[] find = new String[]{"@id@", "@st@", "@et@"};
        String[] replace = new String[]{mStationId, DateConfig.doTime(start),
                DateConfig.doTime(end)};

        // replaceEach substitutes the station id, start and end for their placeholders in one pass
        // over the template.
        url = org.apache.commons.lang3.StringUtils.replaceEach(url, find,
                replace);

        getNetData(url);
    }

    private void getNetData(String url) {
        // The loading view is shown before the request. It is hidden on a response, or switched to
        // the error text on failure, in which case bindData is not called.
        mLoadingUI.showLoading();
        UrlCache.getNetData(url, new IResponseCallBack() {
            @Override
            public void onResponse(String response) {
                mLoadingUI.hide();

                bindData(response);
            }

            @Override
            public void onError(String error) {
                mLoadingUI.showError(error);
            }
        });
    }
}
