/*
 * Shows one station's wind readings for a time window. The launching intent supplies the station
 * id, name, address and start and end times; the window is shown as text, and a URL template from
 * the app config is filled in and fetched. The JSON reply drives two views: a wind-speed time
 * chart, with the latest power, speed, direction and time beside it, and a list of readings
 * through FQXXDetailAdapter. The previous and next buttons move the window by a day, anchored at
 * 08:00, and fetch again; the retry button fetches the same window.
 */
package com.synero.fjfxt_v2.fqxx;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.config.ChartConfig;
import com.synero.fjfxt_v2.common.config.DateConfig;
import com.synero.fjfxt_v2.common.entity.FQItem;
import com.synero.fjfxt_v2.common.entity.IntentBean;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.ui.other.LoadingUI;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.StringUtils;
import net.synero.common.androidutils.TimeUtils;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONObject;

public class FQXXDetailActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private IntentBean intentBean; // 传递过来用于查询的base数据
	View mIbTimeBefore; // 上一个时间点
	View mIbTimeNext; // 下一个时间点
	TextView mTvTime; // 现在显示的时间区间
	private Calendar mStartTime; // 开始统计时间
	private Calendar mEndTime; // 结束统计时间
	TextView mTvTitle; // 站名
	TextView mTvAddress; // 地址

	LinearLayout mFlChart; // 图表
	ListView mList; // 列表值
	TextView mTvNewFengli;
	TextView mTvNewFengsu;
	TextView mTvNewFengxiang;
	TextView mTvTimeValue;

	private LoadingUI mLoadingUI;
	private String mStationId; // 站id

	@Override
	public void initComponent() {
		super.initComponent();
		setContentView(R.layout.fqxx_detail);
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
		// 初始化控件的监听
		getBtnLeft().setOnClickListener(this);
		mIbTimeBefore.setOnClickListener(this);
		mIbTimeNext.setOnClickListener(this);

		Intent intent = getIntent();
		// The IntentBean is read from the bundle extra "VALUE" under the key "PARCEL_VALUE"; when
		// there is no intent or bundle, a blank IntentBean is used instead.
		Bundle bundle = intent == null ? null : intent.getBundleExtra("VALUE");
		intentBean = bundle == null ? new IntentBean() : (IntentBean) bundle
				.getParcelable("PARCEL_VALUE");
		// The order matters: init sets mStartTime and mEndTime, and both showTime and getData
		// format those calendars.
		init();
		showTime();
		getData();
	}

	// 绑定页面的控件
	private void initView() {
		mIbTimeBefore = findViewById(R.id.ibTimeBefore);
		mIbTimeNext = findViewById(R.id.ibTimeNext);
		mTvTime = (TextView) findViewById(R.id.tvTime);
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mTvAddress = (TextView) findViewById(R.id.tvAddress);
		mFlChart = (LinearLayout) findViewById(R.id.flchart);
		mList = (ListView) findViewById(R.id.lvList);
		mTvNewFengli = (TextView) findViewById(R.id.tvNewFengli);
		mTvNewFengsu = (TextView) findViewById(R.id.tvNewFengsu);
		mTvNewFengxiang = (TextView) findViewById(R.id.tvNewFengxiang);
		mTvTimeValue = (TextView) findViewById(R.id.tvTimeValue);
	}

	// 初始化自己想要显示的值
	private void init() {


		// Without a bean, the calendars and the station id stay unset.
		if (intentBean == null) {
			return;
		}

		// 开始时间字符串
		String startTimeString = intentBean.getStartTime();
		// 结束时间字符串
		String endTimeString = intentBean.getEndTime();

		// 初始化时间值
		mStartTime = Calendar.getInstance();
		mEndTime = Calendar.getInstance();
		mStartTime.setTime(TimeUtils.string2Date(DateConfig
				.repalceTime(startTimeString)));
		mEndTime.setTime(TimeUtils.string2Date(DateConfig
				.repalceTime(endTimeString)));
		mTvTitle.setText(intentBean.getStationName());

		String address = intentBean.getStationAddress().trim();
		// An empty address, or the literal text "null" in any letter case, is shown as an empty
		// value inside the address format string.
		address = StringUtils.isEmpty(address)
				|| address.equalsIgnoreCase("null") ? "" : address;

		mTvAddress.setText(String.format(Locale.CHINESE, getResources()
				.getString(R.string.string_address), address));

		mStationId = intentBean.getStationID();


	}

	// 显示统计时间区间的文字
	private void showTime() {

		String startTime = TimeUtils.date2String(mStartTime.getTime(),
				"yyyy-MM-dd HH:mm");
		String endTime = TimeUtils.date2String(mEndTime.getTime(),
				"yyyy-MM-dd HH:mm");

		mTvTime.setText(getString(R.string.showtime, startTime, endTime));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ibLeftButton:// 退出当前页面
			finish();
			break;

		case R.id.ibTimeBefore:// 选择前一个时间段
			// Only the hour is set, so minutes and seconds carry over. Example: for 03-10 08:00 to
			// 03-11 08:00, the end becomes a copy of 03-10 08:00 and the start moves to 03-09
			// 08:00. Cloning keeps the two calendars separate, so the add that follows moves only
			// the start.
			mStartTime.set(Calendar.HOUR_OF_DAY, 8);
			mEndTime = (Calendar) mStartTime.clone();
			mStartTime.add(Calendar.DATE, -1);
			showTime();
			getData();
			break;

		case R.id.ibTimeNext:// 选择后一个时间段
			// This mirrors the previous button. Example: for 03-10 08:00 to 03-11 08:00, the start
			// becomes 03-11 08:00 and the end moves to 03-12 08:00.
			mEndTime.set(Calendar.HOUR_OF_DAY, 8);
			mStartTime = (Calendar) mEndTime.clone();
			mEndTime.add(Calendar.DATE, 1);
			showTime();
			getData();
			break;
		case R.id.btnRefresh:// 重试
			getData();
			break;
		default:
			break;
		}
	}

	// 填充数据
	private void bindData(String strReadJson) {

		JSONArray data = new JSONArray();

		JSONArray rootArr = JsonUtil.toJSONArray(strReadJson);

		// With an empty reply, optJSONObject(0) gives null, so drawChart only clears the chart and
		// the detail fields.
		drawChart(rootArr.optJSONObject(0));// 画图表

		if (JsonUtil.getLength(rootArr) != 0) {

			data = rootArr.optJSONObject(0).optJSONArray("data");// 有数据

		}

		// The list gets the first element's "data" array, or an empty array when the reply has no
		// elements.
		FQXXDetailAdapter adapter = new FQXXDetailAdapter(this, data);
		mList.setAdapter(adapter);

	}

	private void showDetail(int newFengli, double newFengsu,
			String newFengxiang, Date time) {

		// The sentinels -99, Double.MAX_VALUE and null each stand for "no value" and show as empty
		// text.
		mTvNewFengli.setText(newFengli == -99 ? "" : newFengli + "级");
		mTvNewFengsu.setText(newFengsu == Double.MAX_VALUE ? "" : newFengsu
				+ "m/s");
		mTvNewFengxiang.setText(FQItem.getWindDir(newFengxiang));
		mTvTimeValue.setText(time == null ? "" : TimeUtils.date2String(time,
				"yyyy-MM-dd HH时"));
	}

	private void drawChart(JSONObject object) {

		mFlChart.removeAllViews();
		// Clears any values left from the previous window before the new data is read.
		showDetail(-99, Double.MAX_VALUE, "", null);

		if (object == null) {
			return;
		}

		// The x-axis range comes from begin_time and end_time in the reply, falling back to the
		// current window when those keys are absent.
		String strStartTime = DateConfig.repalceTime(object.optString(
				"begin_time", TimeUtils.date2String(mStartTime.getTime(),
						"yyyy-MM-dd HH:mm:ss")));
		String strEndTime = DateConfig.repalceTime(object.optString("end_time",
				TimeUtils.date2String(mEndTime.getTime(),
						"yyyy-MM-dd HH:mm:ss")));

		java.util.Date start = TimeUtils.string2Date(strStartTime,
				"yyyy-MM-dd HH:mm:ss");
		java.util.Date end = TimeUtils.string2Date(strEndTime,
				"yyyy-MM-dd HH:mm:ss");

		JSONArray data = object.optJSONArray("data");// 获取到data

		int dataLength = JsonUtil.getLength(data);

		int[] colors = new int[] { getResources().getColor(
				R.color.sqfw_water_color) };

		XYMultipleSeriesDataset xyMultipleSeriesDataset = new XYMultipleSeriesDataset();

		TimeSeries timeSeries1 = new TimeSeries(
				getString(R.string.fqxx_fengsu_3), 0);

		// Double.MIN_VALUE is the smallest positive double, so if every speed is zero, maxFs is
		// unchanged and the fallback below sets it to 10.
		double maxFs = Double.MIN_VALUE; // 最大风速
		double minFs = Double.MAX_VALUE; // 最小风速

		Date lastTime = null;// 最后一个有值的时间点

		for (int i = 0; i < dataLength; i++) {

			JSONObject jobject = data.optJSONObject(i);

			// A missing wind_speed gives Double.MAX_VALUE, and a missing wind_power gives -99,
			// matching the sentinels in showDetail.
			double avg = jobject.optDouble("wind_speed", Double.MAX_VALUE); // 风速
			int newFengli = jobject.optInt("wind_power", -99); // 最新风力
			String newFengxiang = jobject.optString("wind_dir", ""); // 最新风向

			Date date = TimeUtils.string2Date(
					DateConfig.repalceTime(jobject.optString("time", "")),
					"yyyy-MM-dd HH:mm:ss");

			// Only readings that carry a speed update the y-range and lastTime.
			if (avg != Double.MAX_VALUE) {
				maxFs = Math.max(maxFs, avg);
				minFs = Math.min(minFs, avg);
				lastTime = date;// 记录下有值的最后一个时间点
			}

			// 如果是最后一次的值
			if (i == dataLength - 1) {
				showDetail(newFengli, avg, newFengxiang, lastTime);
			}

			timeSeries1.add(date, avg);
		}

		// When no reading had a speed, the y-axis falls back to the range 0 to 10.
		maxFs = maxFs == Double.MIN_VALUE ? 10 : maxFs;
		minFs = minFs == Double.MAX_VALUE ? 0 : minFs;

		// ChartConfig turns the span in hours between the two axis bounds into the hour step
		// between x-axis ticks.
		int stepHour = ChartConfig.getStepHour(DateConfig.getDifferHour(
				strStartTime, strEndTime)); // 步长
		int[] margins = new int[] {
				getResources().getDimensionPixelSize(
						R.dimen.sqfw_chart_margin_top),
				getResources().getDimensionPixelSize(
						R.dimen.sqfw_chart_margin_left),
				getResources().getDimensionPixelSize(
						R.dimen.sqfw_chart_margin_bottom),
				getResources().getDimensionPixelSize(
						R.dimen.sqfw_chart_margin_right) };

		String[] titles = new String[] { getString(R.string.fqxx_fengsu_3) };

		XYMultipleSeriesRenderer buildLineRenderer = ChartConfig
				.buildLineRenderer(
						colors,
						"",
						titles,
						start.getTime(),
						end.getTime(),
						new double[] { minFs },
						new double[] { maxFs },
						getResources().getDimension(R.dimen.yqfw_chart_txtsize),
						getResources().getDimension(
								R.dimen.yqfw_chart_axiesize),
						getResources().getColor(R.color.backcolor),
						getResources().getDimension(
								R.dimen.sqfw_detail_chartline), stepHour,
						margins);

		xyMultipleSeriesDataset.addSeries(timeSeries1);
		GraphicalView timeChartView = ChartFactory.getTimeChartView(this,
				xyMultipleSeriesDataset, buildLineRenderer, "MM-dd\nHH时");
		// This replaces the chart view removed at the start of drawChart.
		mFlChart.addView(timeChartView);

	}

	// 获得数据
	private void getData() {

		String strST = TimeUtils.date2String(mStartTime.getTime(),
				"yyyy-MM-dd HH:mm:ss");
		String strET = TimeUtils.date2String(mEndTime.getTime(),
				"yyyy-MM-dd HH:mm:ss");

		// The "DETAIL" entry of the app config is a URL template. replaceEach substitutes @id@,
		// @st@ and @et@ with the station id and the two times passed through DateConfig.doTime. If
		// the entry is missing, an empty URL is requested.
		String fullDateUrl = this.getAppExt().optString("DETAIL", "");

		fullDateUrl = org.apache.commons.lang3.StringUtils
				.replaceEach(
						fullDateUrl,
						new String[] { "@id@", "@st@", "@et@" },
						new String[] { mStationId, DateConfig.doTime(strST),
								DateConfig.doTime(strET) });
		this.getNetData(fullDateUrl); // 获得网络上的数据
	}

	// 处理网络环节
	private void getNetData(String url) {

		// On success, the loading view is hidden and the reply is bound. On error, LoadingUI shows
		// the message; its refresh listener is this activity, whose btnRefresh case runs getData
		// again.
		mLoadingUI.showLoading();

		UrlCache.getNetData(url, new IResponseCallBack() {

			@Override
			public void onResponse(String strData) {

				mLoadingUI.hide();

				bindData(strData);
			}

			@Override
			public void onError(String errInfo) {
				mLoadingUI.showError(errInfo);
			}

		});

	}
}
