/*
 * Shows the duty roster for one Monday-to-Sunday week as a seven-column grid, and lets the user
 * page one week back or forward. initTime turns the shared calendar into the startTime and endTime
 * strings and the header labels. getData puts those strings into the request URL, and the response
 * goes to ZBXXGridViewAdapter, whose cell clicks open ZBXXDetailActivity for the tapped person.
 * initTime therefore has to run before any getData call. The header's right button slides an
 * ItemFragment panel in and out of the flList frame.
 */
package com.synero.fjfxt_v2.zbxx;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.fjfxt_v2.widget.ExGridView;
import com.synero.ui.other.LoadingUI;
import com.synero.fjfxt_v2.login.OAuth;

import java.util.ArrayList;
import java.util.Calendar;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.TimeUtils;

import org.json.JSONObject;

/**
 * 值班信息 
 */
public class ZBXXActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 日志
	 */
	private final String TAG = this.getClass().getSimpleName();

	private LoadingUI mLoadingUI;

	// 控件初始化
	TextView tvyear;
	TextView tvtime;
	Button btnlastweek;
	Button btnnextweek;
	ExGridView mGridView;
	public FrameLayout mFlList;

	/**
	 * First and last day of the week on show, as yyyy-MM-dd; set only by initTime and read by
	 * getData and timeChange.
	 */
	private String startTime;
	private String endTime;
	private ArrayList<String> timeList = new ArrayList<String>();
	/**
	 * Shared cursor for date arithmetic; after initTime it rests on the Sunday, not the Monday, so
	 * callers reset it from startTime before moving it.
	 */
	Calendar calendar;

	@Override
	public void initComponent() {
		super.initComponent();
		setContentView(R.layout.zbxx_main);
		initView();
	}

	/**
	 * 加载具体业务 异步加载业务数据
	 */
	@Override
	public void initAppData() {
		super.initAppData();
		SharedPreferences sp = getSharedPreferences("HXZX", MODE_PRIVATE);
		// When the stored flag is 0, which is also the default when it was never saved, the screen
		// hands over to ZBXXHActivity with the same APP extra and finishes.
		int IWT = sp.getInt("IWT", 0);

		if (IWT==0) {
			Intent intent = new Intent(getApplicationContext(), ZBXXHActivity.class);
			intent.putExtra("APP", getApp().toString());
            startActivity(intent);
            finish();
		}
		
		mLoadingUI = new LoadingUI(this);
		mLoadingUI.setOnRefreshListener(this);

		setHeadTitle();

		initButton();
		calendar = Calendar.getInstance();

		showLeftButton(R.drawable.title_icon_fh);// 通用头部的左边图标（返回按钮）
		showRightButton(R.drawable.title_icon_tyxz);//通用头部的右边图标（通用选择）
		btnlastweek.setOnClickListener(this);
		btnnextweek.setOnClickListener(this);
		getBtnLeft().setOnClickListener(this);
		getBtnRight().setOnClickListener(this);
		// Order matters: initTime fills startTime and endTime, which getData substitutes into the
		// URL.
		initTime();
		getData();
		setupFragment();
	}

	private void initView() {
		tvyear = (TextView) findViewById(R.id.zbxx_tv_year);
		tvtime = (TextView) findViewById(R.id.zbxx_tv_time);
		btnlastweek = (Button) findViewById(R.id.zbxx_btn_lastweek);
		btnnextweek = (Button) findViewById(R.id.zbxx_btn_nextweek);
		mGridView = (ExGridView) findViewById(R.id.gridview);
		mFlList = (FrameLayout) findViewById(R.id.flList);
	}

	private void setupFragment() {
		Bundle bundle = new Bundle();
		bundle.putString("APP", getApp().toString());
		ItemFragment info = new ItemFragment();
		info.setArguments(bundle);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.flList, info);
		ft.commit();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.zbxx_btn_lastweek:// 上一周
			timeChange(false);
			break;
		case R.id.zbxx_btn_nextweek:// 下一周
			timeChange(true);
			break;
		case R.id.ibLeftButton:// 头部的左箭头
			finish();
			break;
		case R.id.ibRightButton:// 头部的上箭头（点击弹出具体内容）
			showHideBox();
			break;
		case R.id.btnRefresh:
			getData();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取当前时间范围
	 */
	private void getData() {
		// The @st@ and @et@ placeholders become the week bounds, so the query carries the range as
		// time=[start,end] with both ends in yyyy-MM-dd form, sorted by time.
		String url = OAuth.SERVER + "/basic/common-data?key=select_comapi_duty_person_list&time=[@st@,@et@]&orderby=time";
		url = url.replace("@st@", startTime).replace("@et@", endTime);

		getNetData(url);
	}

	/**
	 * 访问网络获取数据
	 */
	private void getNetData(String url) {
		mLoadingUI.showLoading();
		UrlCache.getNetData(url, new IResponseCallBack() {

			@Override
			public void onResponse(String response) {
				mLoadingUI.hide();
				bindData(response);
			}

			@Override
			public void onError(String message) {
				mLoadingUI.showError(message);
			}
		});
	}

	/**
	 * 绑定数据到UI
	 */
	private void bindData(String result) {
		final JSONObject json = JsonUtil.toJSONObject(result);
		ZBXXGridViewAdapter adapter = new ZBXXGridViewAdapter(this, json,
				new ZBXXGridViewAdapter.onGridViewItemClickListener() {
					@Override
					public void onViewItemClickListener(String tag, String name) {
						// 点击表格跳出单个信息界面
						if (tag != null && !tag.equals("null") && !tag.equals("") && !name.equals("-")) {
							Intent intent = new Intent(ZBXXActivity.this,ZBXXDetailActivity.class);
							intent.putExtra("TXL_PERSON", tag);
							intent.putExtra("APP", getApp().toString());
							startActivity(intent);
						}
					}

				});

		mGridView.setAdapter(adapter);
		setGridView();
	}

	/**
	 * 设置表格
	 */
	@SuppressWarnings("deprecation")
	private void setGridView() {
		int cellWidth = getResources().getDimensionPixelSize(R.dimen.zbxx_table_body_item_width);
		// Fixing the width at seven cell widths gives exactly one column per weekday, e.g. a 100px
		// cell gives a 700px grid.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(cellWidth * 7, LinearLayout.LayoutParams.WRAP_CONTENT);
		mGridView.setLayoutParams(layoutParams);
		mGridView.setNumColumns(7);
		mGridView.setColumnWidth(cellWidth);
		mGridView.setClickable(false);
		mGridView.setFocusable(false);
	}

	// 获取当前时间是第几周
	public void initTime() {
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so after subtracting 1, Sunday is
		// 0 and Monday is 1.
		int year = calendar.get(Calendar.YEAR);
		int todayWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		//当前时间为周一
		if (todayWeek == 1) {
			todayWeek = 0;
		}else if (todayWeek == 0) {
			// Sunday is the last day of the Monday-to-Sunday week, six days after its Monday.
			todayWeek = -6;
		}else {
			// This is the offset back to Monday: Wednesday gives 1-3 = -2.
			todayWeek = 1 - todayWeek;
		}
		
		calendar.add(Calendar.DATE, todayWeek);
		// The week number is read on the Monday, so the label names the week shown.
		int week = calendar.get(Calendar.WEEK_OF_YEAR);
		startTime = TimeUtils.date2String(calendar.getTime(), "yyyy-MM-dd");
		// Six more days lands on Sunday, the week's last day, which is where calendar stays
		// afterwards.
		calendar.add(Calendar.DATE, 6);
		endTime = TimeUtils.date2String(calendar.getTime(), "yyyy-MM-dd");
		tvyear.setText(String.format(getString(R.string.zbxx_tv_time_show),week + ""));
		tvtime.setText(String.format(getString(R.string.zbxx_tv_date_show),startTime, endTime));
	}

	/**
	 * 改变当前时间
	 * 
	 * @param next
	 *            true下一周；false上一周
	 */
	private void timeChange(boolean next) {
		timeList.clear();
		int changeTime = next ? 7 : -7;

		// The calendar sits on Sunday after initTime, so it is reset to the stored Monday first;
		// adding 7 or -7 then gives the Monday of the neighbouring week, which initTime keeps as
		// offset 0.
		calendar.setTime(TimeUtils.string2Date(startTime, "yyyy-MM-dd")); // 设置为当前周的开始日期
		calendar.add(Calendar.DAY_OF_YEAR, changeTime);

		initTime();
		getData();
	}

	private void showHideBox() {
		// The panel's visibility is the only toggle state: VISIBLE slides it out, and anything
		// else slides it in.
		if (mFlList.getVisibility() == View.VISIBLE) {
			hideBox();
		} else {
			showBox();
		}
	}

	private void showBox() {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.up_in);
		mFlList.setAnimation(animation);
		animation.start();
		mFlList.setVisibility(View.VISIBLE);
	}

	private void hideBox() {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.up_out);
		mFlList.setAnimation(animation);
		animation.start();
		mFlList.setVisibility(View.GONE);
	}
}
