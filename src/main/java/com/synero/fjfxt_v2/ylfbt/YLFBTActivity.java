/*
 * Shows a server-rendered map image for a selectable time window, with a legend bitmap in a
 * separate ImageView. initAppData wires the listeners, reads the area code, sets the default
 * window with initTime, and then calls showTime and getDate. getDate fills a configured URL
 * template; getNetData fetches JSON, draws the legend into legendBitmap and chains to
 * downLoadFile, whose image goes to createPic. The picker box and the previous and next buttons
 * all change mStartTime/mEndTime and then call getDate. initAppData uses the views found by
 * initView, so initComponent must run first.
 */
package com.synero.fjfxt_v2.ylfbt;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.config.DateConfig;
import com.synero.fjfxt_v2.sp.AppShare;
import com.synero.ui.other.EditTimeListener;
import com.synero.ui.other.LoadingUI;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Calendar;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.TimeUtils;

import okhttp3.Call;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;

public class YLFBTActivity extends BaseActivity implements
		View.OnClickListener {

	View mIbTimeBefore, mIbTimeNext;
	TextView mTvTime;
	/**
	 * Start and end of the query window; requests and the displayed range both read them, and the
	 * day-step buttons move them or replace them with clones.
	 */
	private Calendar mStartTime, mEndTime;

	// 图片区-------------------------------------------
	private Bitmap legendBitmap;
	private final String PIC_NAME = "fbt.png";
	private String mCode;
	PhotoView mPhotoView;
	/**
	 * Crop rectangle config (keys X, Y, WIDTH, HEIGHT) from the app extension, read only in
	 * createPic for area code "350000".
	 */
	private JSONObject mImagerect;

	// 时间选择框
	View mTimeBox;
	EditText mEtStartTime, mEtEndTime;
	Button mBtnCx, mBtnQx;
	private EditTimeListener mEditTimeListener;

	// 图例
	ImageView mIvLegend;

	private LoadingUI mLoadingUI;

	@Override
	public void initComponent() {
		super.initComponent();
		setContentView(R.layout.ylfbt);
		initView();
	}

	@Override
	public void initAppData() {
		super.initAppData();

		mLoadingUI = new LoadingUI(this);
		// The loading UI's refresh control reports to onClick, where its id triggers a new
		// request.
		mLoadingUI.setOnRefreshListener(this);

		setHeadTitle();
		initButton();
		showLeftButton(R.drawable.title_icon_fh);
		showRightButton(R.drawable.title_icon_sjxz);
		getBtnLeft().setOnClickListener(this);
		getBtnRight().setOnClickListener(this);
		mIbTimeBefore.setOnClickListener(this);
		mIbTimeNext.setOnClickListener(this);
		mBtnCx.setOnClickListener(this);
		mBtnQx.setOnClickListener(this);

		mEditTimeListener = new EditTimeListener(this, mTimeBox);
		mEditTimeListener.setBtnVisible(false);
		mEtStartTime.setOnFocusChangeListener(mEditTimeListener);
		mEtEndTime.setOnFocusChangeListener(mEditTimeListener);

		// Area code substituted for @code@ in the request URL and compared with "350000" in
		// createPic.
		mCode = AppShare.getValue(this, "curareacode")
				.optString("area_code");

		initTime();
		showTime();
		getDate();

		// Assigned after getDate has started the request; only createPic, reached from the
		// response callbacks, reads it.
		mImagerect = getAppExt().optJSONObject("RECT");
	}

	private void initView() {
		mIbTimeBefore = findViewById(R.id.ibTimeBefore);
		mIbTimeNext = findViewById(R.id.ibTimeNext);
		mTvTime = (TextView) findViewById(R.id.tvTime);
		mPhotoView = (PhotoView) findViewById(R.id.pvPhoto);

		mTimeBox = findViewById(R.id.rlTimeChoice);
		mEtStartTime = (EditText) findViewById(R.id.editBegin);
		mEtEndTime = (EditText) findViewById(R.id.editEnd);
		mBtnCx = (Button) findViewById(R.id.btnCx);
		mBtnQx = (Button) findViewById(R.id.btnQx);
		mIvLegend = (ImageView) findViewById(R.id.ivLegend);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ibLeftButton) {
			finish();
		} else if (id == R.id.ibRightButton) {
			showHideTimeBox();
		} else if (id == R.id.btnQx) {
			showHideTimeBox();
		} else if (id == R.id.btnCx) {
			// Only a range accepted by mEditTimeListener closes the box and replaces the window
			// with the typed times, parsed with the same minute pattern showTime writes.
			if (mEditTimeListener.checkTimeVerify()) {
				showHideTimeBox();

				String startTime = mEtStartTime.getText().toString();
				mStartTime.setTime(TimeUtils.string2Date(startTime,
						"yyyy-MM-dd HH:mm"));

				String endTime = mEtEndTime.getText().toString();
				mEndTime.setTime(TimeUtils.string2Date(endTime,
						"yyyy-MM-dd HH:mm"));

				showTime();
				getDate();
			} else {
				Toast.makeText(this, R.string.choicetime_range_error, Toast.LENGTH_SHORT)
						.show();
			}
		} else if (id == R.id.ibTimeBefore) {
			// Steps one day back: only the hour of the start is set to 8 (minutes are kept), the
			// end becomes that instant, and the start moves a day earlier. Example: start at 06:00
			// on day D gives D-1 08:00 to D 08:00.
			mStartTime.set(Calendar.HOUR_OF_DAY, 8);
			mEndTime = (Calendar) mStartTime.clone();
			mStartTime.add(Calendar.DAY_OF_MONTH, -1);
			showTime();
			// The return value is ignored; the call refreshes the next-arrow icon, which turns
			// gray while the end lies in the future.
			checkTimeRange();
			getDate();
		} else if (id == R.id.ibTimeNext) {
			// Stepping forward is refused, with a toast, when the current end is already after
			// now; otherwise the window becomes the end's day at 08:00 to the next day at 08:00.
			if (checkTimeRange()) {
				mEndTime.set(Calendar.HOUR_OF_DAY, 8);
				mStartTime = (Calendar) mEndTime.clone();
				mEndTime.add(Calendar.DAY_OF_MONTH, 1);
				showTime();
				getDate();
			}
		} else if (id == mLoadingUI.getRefreshId()) {
			getDate();
		}
	}

	private void initTime() {

		// getDefaulDate is used when REQUEST_DATA_START_TIME_AT_8AM is true in the app extension;
		// otherwise, including when there is no extension, getTimeAt6AM is used. Both give [start,
		// end] strings that DateConfig.END completes before parsing.
		String[] strTime = null;
		if (getAppExt() != null) {
			if (getAppExt().optBoolean(
					"REQUEST_DATA_START_TIME_AT_8AM", false)) {
				strTime = DateConfig.getDefaulDate();
			} else {
				strTime = DateConfig.getTimeAt6AM();
			}
		} else {
			strTime = DateConfig.getTimeAt6AM();
		}

		mStartTime = Calendar.getInstance();
		mEndTime = Calendar.getInstance();
		mStartTime.setTime(TimeUtils.string2Date(strTime[0]
				+ DateConfig.END));
		mEndTime.setTime(TimeUtils.string2Date(strTime[1]
				+ DateConfig.END));

	}

	private void showTime() {
		// Writes the window to the header text and to both picker fields, so reopening the picker
		// starts from the current window.
		String startTime = TimeUtils.date2String(mStartTime.getTime(),
				"yyyy-MM-dd HH:mm");
		String endTime = TimeUtils.date2String(mEndTime.getTime(),
				"yyyy-MM-dd HH:mm");
		mTvTime.setText(getString(R.string.showtime, startTime, endTime));
		mEtStartTime.setText(startTime);
		mEtEndTime.setText(endTime);
	}

	/** 显示/隐藏时间选择框 */
	private void showHideTimeBox() {
		// Any state other than GONE counts as shown, so INVISIBLE also leads to the hide
		// animation.
		if (mTimeBox.getVisibility() != View.GONE) {
			Animation upOut = AnimationUtils.loadAnimation(this, R.anim.up_out);
			mTimeBox.setAnimation(upOut);
			upOut.start();
			mTimeBox.setVisibility(View.GONE);
		} else {
			Animation upIn = AnimationUtils.loadAnimation(this, R.anim.up_in);
			mTimeBox.setAnimation(upIn);
			upIn.start();
			mTimeBox.setVisibility(View.VISIBLE);
			mEtStartTime.requestFocus();
		}
	}

	private void getDate() {
		// Replaces @st@, @et@ and @code@ in the MYLTJ_FBT_NEW template, after DateConfig.doTime
		// has adjusted both times; the yqLvlHour result is passed on as the hours string for the
		// legend.
		String startTime = TimeUtils.date2String(mStartTime.getTime(),
				"yyyy-MM-dd HH:mm");
		String endTime = TimeUtils.date2String(mEndTime.getTime(),
				"yyyy-MM-dd HH:mm");
		startTime = DateConfig.doTime(startTime);
		endTime = DateConfig.doTime(endTime);
		getNetData(StringUtils.replaceEach(
				getAppExt().optString("MYLTJ_FBT_NEW", ""),
				new String[] { "@st@", "@et@", "@code@" }, new String[] { startTime,
						endTime, mCode }), DateConfig.yqLvlHour(startTime, endTime) + "");
	}

	public void createPic(Bitmap[] bs) {
		// bs[0] is the map and bs[1] the legend; either may be null. A null map leaves the photo
		// view unchanged, while a non-null legend is shown either way. Only for "350000" is a
		// mutable ARGB_8888 copy made and cropped; other codes show bs[0] as received.
		Bitmap bitmap = null;
		int flag = -1;
		if (bs[0] != null) {
			bitmap = bs[0].copy(Bitmap.Config.ARGB_8888, true);
			flag = 0;
		}

		if (bs[1] != null) {
			mIvLegend.setImageBitmap(bs[1]);
		}

		if (flag != -1) {
			if (mCode.equals("350000")) {
				// For "350000" the map is cropped to the RECT config. An offset at or past the
				// bitmap edge resets to 0, and the size is capped at what remains of the bitmap
				// past the offset. Example: an 800x600 bitmap with X=900 and WIDTH=1000 gives
				// x=0 and width=800.
				int x = mImagerect.optInt("X", 0);
				int y = mImagerect.optInt("Y", 0);
				int width = mImagerect.optInt("WIDTH", bitmap.getWidth());
				int height = mImagerect.optInt("HEIGHT", bitmap.getHeight());
				x = x >= bitmap.getWidth() ? 0 : x;
				y = y >= bitmap.getHeight() ? 0 : y;
				width = width > bitmap.getWidth() - x ? bitmap.getWidth() - x : width;
				height = height > bitmap.getHeight() - y ? bitmap.getHeight() - y
						: height;
				bitmap = Bitmap.createBitmap(bitmap, x, y, width, height);

				mPhotoView.setImageBitmap(bitmap);
			} else {
				mPhotoView.setImageBitmap(bs[0]);
			}
		}

	}

	private void getNetData(String url, final String hours) {
		// First of two chained requests: the JSON reply gives the image URL under
		// data.isoline_path and the legend grades under data.grade_data. The legend is drawn and
		// stored before the image download starts, so createPic receives it.
		mLoadingUI.showLoading();
		OkHttpUtils.get().tag(this).url(url).build().execute(new StringCallback() {

			@Override
			public void onError(Call call, Exception e, int id) {
				mLoadingUI.showError(R.string.error);
			}

			@Override
			public void onResponse(String response, int id) {
				mLoadingUI.hide();
				JSONObject json = JsonUtil.toJSONObject(response);
				// A reply that is not JSON, or has no data object, ends in the error state.
				json = json == null ? null : json.optJSONObject("data");
				if (json == null) {
					mLoadingUI.showError(R.string.error);
					return;
				}

				String picUrl = json.optString("isoline_path");
				legendBitmap = drawLegend(json, hours);
				downLoadFile(picUrl);
			}
		});
	}

	private Bitmap drawLegend(JSONObject json, String hours) {
		JSONArray jsonArray = json.optJSONArray("grade_data");
		YQLegend_xqzy legend = new YQLegend_xqzy(this, jsonArray, hours, getResources()
				.getDisplayMetrics().density);
		legend.drawLegend();
		return legend.getBitmap();
	}

	private void downLoadFile(String url) {
		// An empty URL ends in the error state without any request.
		if (net.synero.common.androidutils.StringUtils.isEmpty(url)) {
			mLoadingUI.showError(R.string.error);
			return;
		}

		mLoadingUI.showLoading();
		OkHttpUtils.get().tag(this).url(url).build().execute(new BitmapCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				mLoadingUI.showError(R.string.error);
			}

			@Override
			public void onResponse(Bitmap response, int id) {
				mLoadingUI.hide();
				Bitmap[] bs = new Bitmap[] { response, legendBitmap };
				createPic(bs);
			}
		});
	}

	private boolean checkTimeRange() {
		// Returns false when the end is after the current time, graying the next arrow and showing
		// a toast; otherwise it restores the normal arrow and returns true. Example: an end at
		// 08:00 today checked at 09:00 returns true.
		if (mEndTime.after(Calendar.getInstance())) {
			ImageButton iv = (ImageButton) mIbTimeNext;
			iv.setImageResource(R.mipmap.btn_right_arrow_gray);
			Toast.makeText(this, R.string.toast_time_is_out, Toast.LENGTH_SHORT)
					.show();
			return false;
		} else {
			ImageButton iv = (ImageButton) mIbTimeNext;
			iv.setImageResource(R.drawable.btn_right_arrow);
			return true;
		}
	}
}
