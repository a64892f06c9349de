/*
 * Shows a single station's readings over a time window: it reads the IntentBean packed by the map
 * screen, fetches readings and draws them. initComponent binds the views first. initAppData then
 * reads the intent, calls init, showTime and initPopupWindow in that order, and requests data. The
 * reply's first element feeds drawChart, which draws a level series, two flat threshold lines and
 * a flow or storage series on a second axis. The same element's data array fills the list. The
 * previous and next buttons move the window by one day, anchored at hour 8, and refetch. The
 * right-hand popup menu is shown only for the TYPE_RR type.
 */
package com.synero.fjfxt_v2.water;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.synero.fjfxt_v2.gqxx.GQDetailActivity;
import com.synero.ui.other.LoadingUI;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.NumberUtil;
import net.synero.common.androidutils.StringUtils;
import net.synero.common.androidutils.TimeUtils;
import net.synero.common.androidutils.ToastUtils;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONObject;

public class WaterDetailActivity extends BaseActivity implements View.OnClickListener {
	TextView mTvTitle;
	TextView mTvJinjie;
	TextView mTvJJValue;
	TextView mTvBaozhengValue;
	TextView mTvWaterValue;
	TextView mTvTimeValue;
	LinearLayout mFlChart;
	ListView mList;

	private LoadingUI mLoadingUI;
	private PopupWindow mPopupWindow;
	private View menuView;

	/**
	 * These are the window bounds. The day-shift buttons replace them with clones, so start and
	 * end never share one Calendar.
	 */
	private Calendar mStartTime, mEndTime;

	private String mType;
	private String mStationId;

	TextView mTvTime;
	View mIbTimeBefore;
	View mIbTimeNext;

	TextView mTvBaozhen;
	TextView mTvOtherColumn;
	/**
	 * All three are set in isShuikuOrHeDao from the type. mColumn is the JSON key of the second
	 * series, mDanwei is its axis title, and mWarn is the legend of the ensure line.
	 */
	private String mColumn, mDanwei, mWarn;

	Button btnGQ;

	TextView tvAddress;

	@Override
	public void initComponent() {
		super.initComponent();
		setContentView(R.layout.sqfw_detail);
		initView();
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
		mTvBaozhen = (TextView) findViewById(R.id.tvBaozhen);
		mTvOtherColumn = (TextView) findViewById(R.id.tvOtherColumn);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		btnGQ = (Button) findViewById(R.id.btn_sq_detail);
	}

	@Override
	public void initAppData() {
		super.initAppData();
		mLoadingUI = new LoadingUI(this);
		// The loader's refresh reaches onClick, where the btnRefresh case calls getData again.
		mLoadingUI.setOnRefreshListener(this);

		setHeadTitle(getString(R.string.yqfw_detail));
		initButton();
		showLeftButton(R.drawable.title_icon_fh);
		getBtnLeft().setOnClickListener(this);
		showRightButton(R.drawable.btn_more_menu);
		getBtnRight().setOnClickListener(this);

		mIbTimeBefore.setOnClickListener(this);
		mIbTimeNext.setOnClickListener(this);

		btnGQ.setOnClickListener(this);

		Intent intent = getIntent();

		// With no intent or no "VALUE" bundle, an empty IntentBean is used in place of the parcel.
		Bundle bundle = intent == null ? null : intent.getBundleExtra("VALUE");
		intentBean = bundle == null ? new IntentBean() : (IntentBean) bundle
				.getParcelable("PARCEL_VALUE");
		init();
		showTime();
		// The right-hand menu button is visible only for TYPE_RR. Other types hide it entirely
		// (GONE).
		if (mType.equals(SQItem.TYPE_RR)) {
			getBtnRight().setVisibility(View.VISIBLE);
		} else {
			getBtnRight().setVisibility(View.GONE);
		}
		initPopupWindow();
		getData();
	}

	private IntentBean intentBean;

	private void init() {

		String sTime = intentBean.getStartTime();
		String eTime = intentBean.getEndTime();
		mType = intentBean.getType();

		mStartTime = Calendar.getInstance();
		mEndTime = Calendar.getInstance();
		// Both strings go through DateConfig.repalceTime before parsing, the same treatment
		// drawChart applies to the window bounds.
		mStartTime.setTime(TimeUtils.string2Date(DateConfig.repalceTime(sTime)));
		mEndTime.setTime(TimeUtils.string2Date(DateConfig.repalceTime(eTime)));

		mTvTitle.setText(intentBean.getStationName());
		mStationId = intentBean.getStationID();

		String address = intentBean.getStationAddress().trim();
		// A blank address or the literal text "null", in any case, is shown as an empty address.
		if (StringUtils.isEmpty(address) || address.equalsIgnoreCase("null")) {
			address = "";
		}
		tvAddress
				.setText(String.format(Locale.CHINESE,
						getResources().getString(R.string.string_address),
						address));

		isShuikuOrHeDao();
	}

	private void isShuikuOrHeDao() {
		// TYPE_RR picks the reservoir labels and the w_val column, and any other type picks
		// otq_val. The column title uses <sup> for the cubed unit, so it needs Html.fromHtml.
		boolean isShuiKu = mType.equals(SQItem.TYPE_RR);
		mTvJinjie
				.setText(getString(isShuiKu ? R.string.sqfw_xunxianshuiwei_1
						: R.string.sqfw_jinjieshuiwei_1));
		mTvBaozhen
				.setText(getString(isShuiKu ? R.string.sqfw_zhengchanshuiwei_1
						: R.string.sqfw_baozhenshuiwei_1));
		String columnTitle = isShuiKu ? "库容<br/>(百万m<sup>3</sup>)"
				: "流量<br/>(m<sup>3</sup>/s)";
		mTvOtherColumn.setText(Html.fromHtml(columnTitle));
		mColumn = isShuiKu ? "w_val" : "otq_val";
		mDanwei = getString(isShuiKu ? R.string.sqfw_kuru_1
				: R.string.sqfw_liuliang_1);
		mWarn = getString(isShuiKu ? R.string.sqfw_zhengchanshuiwei_1
				: R.string.sqfw_baozhenshuiwei_1);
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
		case R.id.ibLeftButton:
			finish();
			break;
		case R.id.ibRightButton:
			showPopupWindow();
			break;
		case R.id.ibTimeBefore:
			// Only the hour is set, so minutes carry over. For example, a start at 14:30 on day D
			// gives an end of 08:30 on D and a start of 08:30 on D−1, always a 24-hour window.
			// checkTimeRange runs here only to restore the next-arrow icon.
			mStartTime.set(Calendar.HOUR_OF_DAY, 8);
			mEndTime = (Calendar) mStartTime.clone();
			mStartTime.add(Calendar.DATE, -1);
			showTime();
			checkTimeRange();
			getData();
			break;
		case R.id.ibTimeNext:
			// The shift happens only when the current end is not after now. The end moves to hour
			// 8, the start becomes a clone of it, and the end then advances one day.
			if (checkTimeRange()) {
				mEndTime.set(Calendar.HOUR_OF_DAY, 8);
				mStartTime = (Calendar) mEndTime.clone();
				mEndTime.add(Calendar.DATE, 1);
				showTime();
				getData();
			}
			break;
		case R.id.btnRefresh:
			getData();
			break;
		case R.id.menu1:
			showPopupWindow();
			// Because the popup is open, calling showPopupWindow here dismisses it. The incoming
			// intent, "VALUE" bundle included, is reused and redirected to GQDetailActivity.
			Intent intent = getIntent();
			intent.setClass(this, GQDetailActivity.class);
			startActivity(intent);
			break;
		case R.id.menu2:
			showPopupWindow();
			ToastUtils.showShortToast(this, "模块正在建设中");
			break;
		case R.id.menu3:
			showPopupWindow();
			ToastUtils.showShortToast(this, "模块正在建设中");
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true when the end is at or before the current time, and sets the normal arrow.
	 * Otherwise it greys the next arrow, shows a toast and returns false.
	 */
	private boolean checkTimeRange() {
		Calendar current = Calendar.getInstance();
		if (mEndTime.after(current)) {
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

	private void getData() {
		String sTime = DateConfig.changeSQTime(mStartTime.getTime());
		String eTime = TimeUtils.date2String(mEndTime.getTime(),
				"yyyy-MM-dd HH:mm:ss");
		// The template comes from the app extras under "DETAIL", or "" if absent. replaceEach
		// fills @id@, @st@ and @et@ in one pass. The start is formatted by changeSQTime and the
		// end by the seconds pattern, and both then pass through doTime.
		String template = getAppExt().optString("DETAIL", "");
		String url = org.apache.commons.lang3.StringUtils
				.replaceEach(template, new String[] { "@id@", "@st@", "@et@" },
						new String[] { mStationId, DateConfig.doTime(sTime),
								DateConfig.doTime(eTime) });
		getNetData(url);
	}

	private void bindData(String res) {
		JSONArray arr = new JSONArray();
		JSONArray data = JsonUtil.toJSONArray(res);
		// The first array element carries warn_val, ensure_val and the data array. When the reply
		// is empty, drawChart receives null and only clears the chart, and the list gets an empty
		// JSONArray.
		JSONObject warnObj = data.optJSONObject(0);
		drawChart(warnObj);
		if (JsonUtil.getLength(data) != 0) {
			arr = data.optJSONObject(0).optJSONArray("data");
		}

		WaterDetailAdapter adapter = new WaterDetailAdapter(arr, mColumn);
		mList.setAdapter(adapter);
	}

	private void showDetail(double warnVal, double baozhengVal,
			double waterVal, Date timeVal) {

		// Double.MAX_VALUE marks a missing value and shows as blank. Any other value is shown to
		// two decimals followed by "m", so 3.5 becomes "3.50m".
		mTvJJValue
				.setText(warnVal == Double.MAX_VALUE ? "" : (NumberUtil.format(
						Double.valueOf(warnVal), "#0.00") + "m"));
		mTvBaozhengValue
				.setText(baozhengVal == Double.MAX_VALUE ? "" : (NumberUtil
						.format(Double.valueOf(baozhengVal), "#0.00") + "m"));
		mTvWaterValue
				.setText(waterVal == Double.MAX_VALUE ? "" : (NumberUtil
						.format(Double.valueOf(waterVal), "#0.00") + "m"));
		mTvTimeValue.setText(timeVal == null ? "" : TimeUtils.date2String(
				timeVal, "MM-dd HH:00"));
	}

	private void drawChart(JSONObject data) {
		mFlChart.removeAllViews();
		if (null == data) {
			return;
		}
		String sTime = TimeUtils.date2String(mStartTime.getTime(),
				"yyyy-MM-dd HH:mm:ss");
		String eTime = TimeUtils.date2String(mEndTime.getTime(),
				"yyyy-MM-dd HH:mm:ss");
		sTime = DateConfig.repalceTime(sTime);
		eTime = DateConfig.repalceTime(eTime);
		Date startDate = TimeUtils.string2Date(sTime);
		Date endDate = TimeUtils.string2Date(eTime);

		double jinjieVlal, baozhengVal, level, column;

		JSONArray dataArray = data.optJSONArray("data");

		// A missing threshold falls back to the MAX_VALUE marker. Its flat line is still added
		// from the window start to the window end.
		jinjieVlal = data.optDouble("warn_val", Double.MAX_VALUE);
		baozhengVal = data.optDouble("ensure_val", Double.MAX_VALUE);

		int length = JsonUtil.getLength(dataArray), i;

		JSONObject trObject;
		Date timeDate = null;

		// -Double.MAX_VALUE, Double.MIN_VALUE and Double.MAX_VALUE act as "no value seen yet"
		// markers, checked after the loop. The column axis starts at 0, so its maximum starts above 0.
		double levelMax = -Double.MAX_VALUE, columnMax = Double.MIN_VALUE;
		double levelMin = Double.MAX_VALUE, columnMin = Double.MAX_VALUE;
		double dLastheight = Double.MAX_VALUE, dTmp;

		int[] colors = new int[] {
				getResources().getColor(R.color.sqfw_water_color),
				getResources().getColor(R.color.sqfw_jinjie_color),
				getResources().getColor(R.color.sqfw_baozhen_color),
				getResources().getColor(R.color.sqfw_liuliang_color) };
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		TimeSeries tsLevel = new TimeSeries(
				getString(R.string.sqfw_shuiwei_3), 0);
		TimeSeries tsBaozheng = new TimeSeries(mWarn, 0);

		TimeSeries tsJinjie = new TimeSeries(getString(mType
				.equals(SQItem.TYPE_RR) ? R.string.sqfw_xunxianshuiwei_1
				: R.string.sqfw_jinjieshuiwei_1), 0);
		TimeSeries tsColumn = new TimeSeries(getString(mType
				.equals(SQItem.TYPE_RR) ? R.string.sqfw_kuru_1
				: R.string.sqfw_liuliang_1), 1);

		tsJinjie.add(startDate, jinjieVlal);
		tsJinjie.add(endDate, jinjieVlal);

		tsBaozheng.add(startDate, baozhengVal);
		tsBaozheng.add(endDate, baozhengVal);

		for (i = 0; i < length; i++) {
			trObject = dataArray.optJSONObject(i);

			level = trObject.optDouble("val", Double.MAX_VALUE);
			column = trObject.optDouble(mColumn, Double.MAX_VALUE);

			String t = DateConfig.repalceTime(trObject.optString("time", ""));
			Date d = TimeUtils.string2Date(t);
			// Only points with a level update the last height, the level range and timeDate.
			// showDetail therefore shows the last non-missing level and its time. Points missing
			// either value are still added to the series with the MAX_VALUE marker as y.
			if (level != Double.MAX_VALUE) {
				dLastheight = level;
				levelMax = Math.max(levelMax, level);
				levelMin = Math.min(levelMin, level);
				timeDate = d;
			}

			if (column != Double.MAX_VALUE) {
				columnMax = Math.max(columnMax, column);
				columnMin = Math.min(columnMin, column);
			}

			tsLevel.add(d, level);
			tsColumn.add(d, column);
		}

		showDetail(jinjieVlal, baozhengVal, dLastheight, timeDate);

		dTmp = baozhengVal;

		// The thresholds widen the level axis so their lines fit. For example, levels 3.2–4.1 with
		// a warn value of 5.0 give an axis of 3.2–5.0.
		if (jinjieVlal != Double.MAX_VALUE) {
			levelMax = Math.max(jinjieVlal, levelMax);
			levelMin = Math.min(jinjieVlal, levelMin);
		}
		if (dTmp != Double.MAX_VALUE) {
			levelMax = Math.max(dTmp, levelMax);
			levelMin = Math.min(dTmp, levelMin);
		}

		// If no level, threshold or column value was seen, the axes fall back to 0–10.
		if (levelMax == -Double.MAX_VALUE) {
			levelMax = 10;
		}
		if (levelMin == Double.MAX_VALUE) {
			levelMin = 0;
		}
		if (columnMax == Double.MIN_VALUE) {
			columnMax = 10;
		}
		if (columnMin == Double.MAX_VALUE) {
			columnMin = 0;
		}

		// The hour span between start and end sets the x-axis step through
		// ChartConfig.getStepHour.
		int fenge = DateConfig.getDifferHour(sTime, eTime);
		int unit = ChartConfig.getStepHour(fenge);

		int[] margins = new int[] {
				getResources()
						.getDimensionPixelSize(R.dimen.sqfw_chart_margin_top),
				getResources().getDimensionPixelSize(
						R.dimen.sqfw_chart_margin_left),
				getResources().getDimensionPixelSize(
						R.dimen.sqfw_chart_margin_bottom),
				getResources().getDimensionPixelSize(
						R.dimen.sqfw_chart_margin_right) };
		XYMultipleSeriesRenderer mRenderer = ChartConfig.buildLineRenderer(
				colors,
				"",
				new String[] { getString(R.string.sqfw_shuiwei_2), mDanwei },
				startDate.getTime(),
				endDate.getTime(),
				new double[] { levelMin, columnMin },
				new double[] { levelMax, columnMax },
				getResources().getDimension(R.dimen.yqfw_chart_txtsize),
				getResources().getDimension(R.dimen.yqfw_chart_axiesize),
				getResources().getColor(R.color.backcolor),
				getResources().getDimension(R.dimen.sqfw_detail_chartline),
				unit, margins);

		// The order here must match the colors array: level, jinjie, baozheng, then column. Only
		// tsColumn uses scale 1, which is the second y-axis.
		dataset.addSeries(tsLevel);
		dataset.addSeries(tsJinjie);
		dataset.addSeries(tsBaozheng);
		dataset.addSeries(tsColumn);

		GraphicalView gv = ChartFactory.getTimeChartView(this, dataset,
				mRenderer, "MM-dd\nHH时");
		mFlChart.addView(gv);
	}

	/**
	 * 网络请求
	 */
	private void getNetData(String url) {
		mLoadingUI.showLoading();

		// On success the loader is hidden before binding. On error the text is parsed as JSON and
		// its "message" is appended to the error string.
		UrlCache.getNetData(url, new IResponseCallBack() {
			@Override
			public void onResponse(String response) {
				mLoadingUI.hide();
				bindData(response);
			}

			@Override
			public void onError(String error) {
				JSONObject object = JsonUtil.toJSONObject(error);
				mLoadingUI.showError(getString(R.string.error) + "\n"
						+ object.optString("message"));
			}
		});
	}

	// 显示弹出框
	private void showPopupWindow() {

		if (!mPopupWindow.isShowing()) {
			// Shows the menu below the right-hand button, shifted right by the button's width and
			// 10 pixels down.
			mPopupWindow.showAsDropDown(getBtnRight(), getBtnRight()
					.getWidth(), 10);

		} else {
			mPopupWindow.dismiss();
		}
	}

	private void initPopupWindow() {

		initMenuView(); // 设置需展示的界面

		mPopupWindow = new PopupWindow(menuView, getResources()
				.getDimensionPixelSize(R.dimen.sqfw_popupwindow_width),
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// Being focusable and outside-touchable with a background set lets a touch outside the
		// popup dismiss it.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.login_box_bg));
	}

	private void initMenuView() {
		menuView = LayoutInflater.from(this).inflate(R.layout.sqfw_menu_item,
				new LinearLayout(this), false);
		TextView menu1 = (TextView) menuView.findViewById(R.id.menu1);
		TextView menu2 = (TextView) menuView.findViewById(R.id.menu2);
		TextView menu3 = (TextView) menuView.findViewById(R.id.menu3);
		menu1.setOnClickListener(this);
		menu2.setOnClickListener(this);
		menu3.setOnClickListener(this);
	}

}
