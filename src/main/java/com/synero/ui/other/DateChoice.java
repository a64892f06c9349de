/*
 * Bottom popup date and time picker built from WheelView columns for year, month, day, hour and an
 * optional minute. Each wheel item index maps to a value: year = index + 1900, month and day =
 * index + 1, hour and minute = index. Whenever a wheel stops, the day wheel is resized to the
 * chosen month's length and the day is clamped. The listener then receives the selection as a
 * Date; OK sends it once more and closes the popup. initData and initEvent rely on the wheels that
 * initLayout finds, so the constructor's order matters.
 */
package com.synero.ui.other;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import kankan.wheel.widget.OnWheelStopListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class DateChoice {
	/**
	 * Receives the selection as a Date; it is called on every wheel stop and again on OK.
	 */
	public interface OnFinisthListener {
		public void choiceFinish(Date date);
	}

	/**
	 * Inclusive year range; year index 0 is 1900, so 2024 is index 124.
	 */
	public final static int START_YEAR = 1900;
	public final static int END_YEAR = 2100;
	private static final String DATE_FORMAT = "%02d";
	private WheelView mWheelDay;
	private WheelView mWheelMonth;
	private WheelView mWheelYear;
	private WheelView mWheelHour;
	private WheelView mWheelMinute;
	private TextView mTvhour;
	private TextView mTvMinute;
	private Button mOk;
	private Button mClose;
	private LinearLayout mLinearBtn;
	private PopupWindow mPopWindow;
	/**
	 * Months with 31 and 30 days; getDays treats any month in neither list as February.
	 */
	private ArrayList<Integer> mBigMonth;
	private ArrayList<Integer> mSmallMonth;
	private OnFinisthListener mFinisthListener;
	private Context mContext;
	/**
	 * When false, the minute wheel and its label are hidden and the returned Date has minute 0.
	 */
	private boolean mShowMinute = false;

	public DateChoice(Context context, boolean showMinute) {
		mContext = context;
		mShowMinute = showMinute;
		initLayout();
		initData();
		initEvent();
	}

	public void setOnFinisthListener(OnFinisthListener finisthListener) {
		mFinisthListener = finisthListener;
	}

	/**
	 * Inflates the popup at full width and wrap-content height and finds all wheels and buttons.
	 * Every wheel is cyclic, so scrolling past 2100 wraps to 1900 and past 12 wraps to 1.
	 */
	private void initLayout() {
		View popView = View.inflate(mContext, R.layout.datechoice, null);
		PopupWindow popWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popWindow.setAnimationStyle(R.style.datechoice_anim);
		mPopWindow = popWindow;

		mWheelDay = (WheelView) popView.findViewById(R.id.day);
		mWheelYear = (WheelView) popView.findViewById(R.id.year);
		mWheelMonth = (WheelView) popView.findViewById(R.id.month);
		mWheelHour = (WheelView) popView.findViewById(R.id.hour);
		mWheelMinute = (WheelView) popView.findViewById(R.id.minute);
		mTvhour = (TextView) popView.findViewById(R.id.tv_hour);
		mTvMinute = (TextView) popView.findViewById(R.id.tv_minute);
		mOk = (Button) popView.findViewById(R.id.btnOK);
		mClose = (Button) popView.findViewById(R.id.btnClose);
		mLinearBtn = (LinearLayout) popView.findViewById(R.id.linearBtn);

		mWheelDay.setCyclic(true);
		mWheelYear.setCyclic(true);
		mWheelMonth.setCyclic(true);
		mWheelHour.setCyclic(true);
		mWheelMinute.setCyclic(true);

		mOk.setOnClickListener(mOkClick);
		mClose.setOnClickListener(mCancelClick);
	}

	/**
	 * Shows or removes the OK/close button row.
	 */
	public void setBtnVisible(boolean isVisible) {
		mLinearBtn.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	public void setDate(int year, int month, int day, int hour) {
		setDate(year, month, day, hour, false);
	}

	/**
	 * Moves each wheel to the index for the given value; month and day are 1-based and hour runs
	 * 0-23. The day wheel is not resized here; its length comes from the last getDays call, and
	 * the minute wheel is left unchanged.
	 */
	public void setDate(int year, int month, int day, int hour, boolean animated) {
		mWheelYear.setCurrentItem(year - START_YEAR, animated);
		mWheelMonth.setCurrentItem(month - 1, animated);
		mWheelHour.setCurrentItem(hour, animated);
		mWheelDay.setCurrentItem(day - 1, animated);
	}

	public void setDate(int year, int month, int day, int hour, int minute) {
		setDate(year, month, day, hour,minute, false);
	}
	
	public void setDate(int year, int month, int day, int hour, int minute,boolean animated) {
		mWheelYear.setCurrentItem(year - START_YEAR, animated);
		mWheelMonth.setCurrentItem(month - 1, animated);
		mWheelHour.setCurrentItem(hour, animated);
		mWheelDay.setCurrentItem(day - 1, animated);
		mWheelMinute.setCurrentItem(minute, animated);
	}


	/**
	 * Sets up the month-length lists and value adapters, sizes the day wheel for the current
	 * month, then selects the present date and hour, plus the minute if shown. getDays must
	 * precede setDate so that the day wheel has an adapter of the right length when its item is
	 * chosen.
	 */
	private void initData() {
		mBigMonth = new ArrayList<Integer>();
		mSmallMonth = new ArrayList<Integer>();
		Integer[] arrB = new Integer[] { 1, 3, 5, 7, 8, 10, 12 };
		Integer[] arrS = new Integer[] { 4, 6, 9, 11 };
		mBigMonth.addAll(Arrays.asList(arrB));
		mSmallMonth.addAll(Arrays.asList(arrS));
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int monty = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		mWheelYear.setViewAdapter(new NumericWheelAdapter(mContext, START_YEAR, END_YEAR));
		mWheelMonth.setViewAdapter(new NumericWheelAdapter(mContext, 1, 12, DATE_FORMAT));
		mWheelHour.setViewAdapter(new NumericWheelAdapter(mContext, 0, 23, DATE_FORMAT));
		mWheelMinute.setViewAdapter(new NumericWheelAdapter(mContext, 0, 59, DATE_FORMAT));
		getDays(year, monty);
		if (mShowMinute) {
			setDate(year, monty, day, hour, minute);
			mWheelMinute.setVisibility(View.VISIBLE);
			mTvMinute.setVisibility(View.VISIBLE);
		} else {
			setDate(year, monty, day, hour);
			mWheelMinute.setVisibility(View.GONE);
			mTvMinute.setVisibility(View.GONE);
		}

	}

	/**
	 * Shared stop handler for all five wheels. It recomputes the day column for the selected year
	 * and month and clamps the day. Example: day index 30 (the 31st) after switching to February
	 * 2023 leaves 28 items and maxDayIndex 27, so the 28th is selected. It then reports the
	 * selection, so the listener fires on every wheel stop.
	 */
	private OnWheelStopListener mWheelChange = new OnWheelStopListener() {

		@Override
		public void onStoped(WheelView wv, int scroll, View centerView) {
			int year = mWheelYear.getCurrentItem() + START_YEAR;
			int montyIndex = mWheelMonth.getCurrentItem();
			getDays(year, montyIndex + 1);
			int maxDayIndex = mWheelDay.getViewAdapter().getItemsCount() - 1;
			if (mWheelDay.getCurrentItem() > maxDayIndex) {
				mWheelDay.setCurrentItem(maxDayIndex);
			}
			dispatchFinishListener();
		}
	};

	private void initEvent() {
		mWheelYear.addStopListener(mWheelChange);
		mWheelMonth.addStopListener(mWheelChange);
		mWheelDay.addStopListener(mWheelChange);
		mWheelHour.addStopListener(mWheelChange);
		mWheelMinute.addStopListener(mWheelChange);
	}

	/**
	 * Replaces the day wheel's adapter for the 1-based month: 1..31 or 1..30, or for February
	 * 1..29 in leap years (divisible by 4 but not 100, or by 400; 2000 and 2024 qualify, 1900 does
	 * not) and 1..28 otherwise.
	 */
	private void getDays(int year, int month) {
		if (mBigMonth.contains(month)) {
			mWheelDay.setViewAdapter(new NumericWheelAdapter(mContext, 1, 31, DATE_FORMAT));
		} else if (mSmallMonth.contains(month)) {
			mWheelDay.setViewAdapter(new NumericWheelAdapter(mContext, 1, 30, DATE_FORMAT));
		} else {
			// 判断闰年
			if (((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0)) {
				mWheelDay.setViewAdapter(new NumericWheelAdapter(mContext, 1, 29, DATE_FORMAT));
			} else {
				mWheelDay.setViewAdapter(new NumericWheelAdapter(mContext, 1, 28, DATE_FORMAT));
			}
		}
	}

	// 取消点击
	private OnClickListener mCancelClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			hide();
		}
	};

	// 点击完成
	private OnClickListener mOkClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			dispatchFinishListener();
			hide();
		}
	};

	public PopupWindow getPopWindow() {
		return mPopWindow;
	}

	/**
	 * Shows the popup at the bottom of the activity window; mContext must be an Activity or the
	 * cast throws. Calling it while the popup is already showing does nothing.
	 */
	public void show() {

		if (!mPopWindow.isShowing()) {
			mPopWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * Builds a Date from the wheel indices only when a listener is set. The month index goes
	 * straight to Calendar.set because Calendar months are 0-based: index 2 is March, which is
	 * Calendar.MARCH. Seconds are set to 0, and so are minutes when the minute wheel is hidden.
	 */
	private void dispatchFinishListener() {
		if (mFinisthListener != null) {
			int year = mWheelYear.getCurrentItem() + START_YEAR;
			int month = mWheelMonth.getCurrentItem();
			int day = mWheelDay.getCurrentItem() + 1;
			int hour = mWheelHour.getCurrentItem();
			int minute = mWheelMinute.getCurrentItem();
			Calendar calendar = Calendar.getInstance();
			if (mShowMinute) {
				calendar.set(year, month, day, hour, minute, 0);
			} else {
				calendar.set(year, month, day, hour, 0, 0);
			}
			mFinisthListener.choiceFinish(calendar.getTime());
		}
	}

	public void hide() {
		if (mPopWindow.isShowing()) {
			mPopWindow.dismiss();
		}
	}
}
