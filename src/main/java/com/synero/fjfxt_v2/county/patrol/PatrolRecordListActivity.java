/*
 * Lists patrol records for a time window beside a map, and runs a patrol session that collects a
 * route and uploads it. initAppData reads the record and upload URLs from the app's extension
 * config, wires the listeners, sets a default window and queries the records; each response is
 * parsed into a JSONArray and bound to a DisasterRecordAdapter. Pressing the patrol button plays a
 * countdown whose callback sets mIsRecording and starts route collection. A PATROL_RECORD_ID event
 * supplies XCID, which must be set before the route can be uploaded. A successful upload stops and
 * clears collection, resets XCID and reloads the list.
 */
package com.synero.fjfxt_v2.county.patrol;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.MapView;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.base.BaseApplication;
import com.synero.fjfxt_v2.common.entity.LatLngItem;
import com.synero.fjfxt_v2.common.permission.PermissionRequest;
import com.synero.fjfxt_v2.county.disaster.DisasterRecordAdapter;
import com.synero.fjfxt_v2.county.map.RouterCollectCtrl;
import com.synero.fjfxt_v2.push.LogUtils;
import com.synero.fjfxt_v2.widget.NumberViewPlay;
import com.synero.ui.other.EditTimeListener;
import com.synero.ui.other.LoadingUI;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import it.sephiroth.slider.widget.MultiDirectionSlidingDrawer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import net.synero.common.androidutils.StringUtils;
import net.synero.common.androidutils.TimeUtils;
import net.synero.common.androidutils.ToastUtils;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, list item and drawer listener, so init passes this for each of
 * them.
 */
public class PatrolRecordListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		MultiDirectionSlidingDrawer.OnDrawerOpenListener,
		MultiDirectionSlidingDrawer.OnDrawerCloseListener {

	/* 数据 */
	protected ImageView mIbMap;
	protected MultiDirectionSlidingDrawer mSlidingDrawer;
	protected ListView mLvDangerRecord;
	protected EditText mEditStartTime;
	protected EditText mEditEndTime;
	protected Button mBtnOK;
	protected Button mBtnCancel;
	protected Button mBtnPatrol;
	protected TextView mTvTimeShow; // 时间段
	protected View mTimeBox; // 弹出时间选择框
	protected TextView mTvEmpty;
	protected LoadingUI mLoadingUI; // 加载loading

	/**
	 * Base query URL from the app ext key RECORDURL; fillUrl returns an empty URL while this is
	 * empty.
	 */
	private String mDangerRecordListUrl = "";
	private String mEnnmTypeUrl = "";

	/**
	 * Query filters; fillUrl leaves any empty one out of the URL.
	 */
	private String mStartTime = "";
	private String mEndTime = "";
	private String mEnnmType = "";
	private String mStnm = "";
	/**
	 * Shows the time box when either time field gets focus; onClick asks it to validate the range
	 * before querying.
	 */
	private EditTimeListener mEditTimeListener;
	/**
	 * Replaced on each response; a parse failure gives an empty array, so the list shows its empty
	 * view.
	 */
	private JSONArray mRecordArray;
	private DisasterRecordAdapter mDisasterRecordAdapter;

	/**
	 * Built in initContrl, which initAppData calls after initMap.
	 */
	private RouterCollectCtrl mRouterCollectCtr = null; // 路由采集上报moduler
	private NumberViewPlay mNumberViewPlay = null; // 倒序3语音提示开始巡查

	/**
	 * True from the end of the countdown until an upload succeeds or the no-data dialog is
	 * confirmed; it gates the add button, the patrol button and leaving the screen.
	 */
	private boolean mIsRecording = false;

	/**
	 * Empty means nothing has been reported yet, and patrolOp then refuses to end the patrol; it
	 * is cleared after a successful upload.
	 */
	private String XCID = ""; // 当前巡查的ID 用于把路由坐标带过去

	/**
	 * Created once in init and reused for every prompt; onDestroy dismisses each with
	 * superDismiss.
	 */
	NormalDialog uploadDialog;
	NormalDialog uploadJWDDialog;
	NormalDialog backDialog;
	NormalDialog errorDialog;
	NormalDialog msgDialog;
	NormalDialog nodataDialog;
	private PermissionRequest permissionRequest;

	@Override
	public void initComponent() {
		super.initComponent();
		// The layout must be set before initView, or every findViewById returns null.
		setContentView(R.layout.patrol_record_list_layout);
		initView();
		permissionRequest = new PermissionRequest(this, listener);
		permissionRequest.requestLocationPermission();

	}

	@Override
	public void initAppData() {
		super.initAppData();
		// Must exist before init, which registers the refresh listener on it.
		mLoadingUI = new LoadingUI(this);
		EventData.register(this);
		mDangerRecordListUrl = getAppExt().optString("RECORDURL");
		mEnnmTypeUrl = getAppExt().optString("ENNMTYPE");
		setHeadTitle();
		initButton();
		initMap();
		showLeftButton(R.drawable.title_icon_fh);
		showRightButton(R.drawable.title_icon_sjxz);
		showSecondRightButton(R.drawable.title_icon_add);
		mNumberViewPlay = new NumberViewPlay(this);
		mNumberViewPlay.setCallback(mNumberPlayCallback);

		// init runs before initTime and queryData, so the listeners and dialogs are ready before
		// the first response arrives.
		init();
		// Sets the default window that the first queryData call reads.
		initTime();

		initContrl();
		queryData();
	}

	private void initView() {
		// mMapView is inherited; initMap works with it later.
		mMapView = (MapView) findViewById(R.id.map);
		mIbMap = (ImageView) findViewById(R.id.ibmap);
		mSlidingDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.slidingDrawer);
		mLvDangerRecord = (ListView) findViewById(R.id.lvDangerRecord);
		mEditStartTime = (EditText) findViewById(R.id.editBegin);
		mEditEndTime = (EditText) findViewById(R.id.editEnd);
		mBtnOK = (Button) findViewById(R.id.btnCx);
		mBtnCancel = (Button) findViewById(R.id.btnQx);
		mTvTimeShow = (TextView) findViewById(R.id.tvTimeShow);
		mTimeBox = findViewById(R.id.rlTimeChoice);
		mTvEmpty = (TextView) findViewById(R.id.tvEmpty);
		// The list shows tvEmpty whenever the adapter has no rows.
		mLvDangerRecord.setEmptyView(mTvEmpty);

		mBtnPatrol = (Button) findViewById(R.id.btnPatrol);
	}

	private void init() {
		mEditTimeListener = new EditTimeListener(this, mTimeBox);
		mEditStartTime.setOnFocusChangeListener(mEditTimeListener);
		mEditEndTime.setOnFocusChangeListener(mEditTimeListener);
		mBtnOK.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
		mBtnPatrol.setOnClickListener(this);

		getBtnRight().setOnClickListener(this);
		getBtnLeft().setOnClickListener(this);
		getBtnSecondRight().setOnClickListener(this);

		mLoadingUI.setOnRefreshListener(this);
		mLvDangerRecord.setOnItemClickListener(this);
		mSlidingDrawer.setOnDrawerCloseListener(this);
		mSlidingDrawer.setOnDrawerOpenListener(this);
		// Applies the opened-drawer icon and touch mode once at start-up, without waiting for a
		// drawer event.
		onDrawerOpened();
		uploadDialog = new NormalDialog(this);
		uploadJWDDialog = new NormalDialog(this);
		backDialog = new NormalDialog(this);
		errorDialog = new NormalDialog(this);
		msgDialog = new NormalDialog(this);
		nodataDialog = new NormalDialog(this);
	}

	private void initTime() {
		// Example: at 14:25 the window starts at 08:00 three days earlier and ends at 15:00 today.
		// The HH:00 pattern drops the minutes, so a time of 23:xx rolls the end over to 00:00 the
		// next day.
		Calendar startCalendar = Calendar.getInstance();
		Calendar endCalendar = Calendar.getInstance();
		startCalendar.add(Calendar.DATE, -3);
		startCalendar.set(Calendar.HOUR_OF_DAY, 8);
		mStartTime = TimeUtils.date2String(startCalendar.getTime(),
				"yyyy-MM-dd HH:00");
		endCalendar.add(Calendar.HOUR_OF_DAY, 1);
		mEndTime = TimeUtils.date2String(endCalendar.getTime(),
				"yyyy-MM-dd HH:00");
		mEditStartTime.setText(mStartTime);
		mEditEndTime.setText(mEndTime);

		mTvTimeShow.setText(mStartTime + "~" + mEndTime);
	}

	/**
	 * 拼装查询地址：params 列出参数名，其后逐个附加参数值
	 */
	private String fillUrl() {
		// Builds a comma list of the non-empty filter names, then appends each name with its
		// value. With only the times set it gives base&params=start,end&start=...&end=... The
		// value of EnnmType alone is wrapped in single quotes.
		String url = "";
		HashMap<String, String> map = new HashMap<String, String>();
		StringBuilder sb = new StringBuilder();
		if (!StringUtils.isEmpty(mStartTime)) {
			sb.append("start");
			sb.append(",");
			map.put("start", mStartTime);
		}
		if (!StringUtils.isEmpty(mEndTime)) {
			sb.append("end");
			sb.append(",");
			map.put("end", mEndTime);
		}
		if (!StringUtils.isEmpty(mEnnmType)) {
			sb.append("EnnmType");
			sb.append(",");
			map.put("EnnmType", mEnnmType);
		}
		if (!StringUtils.isEmpty(mStnm)) {
			sb.append("STNM");
			sb.append(",");
			map.put("STNM", mStnm);
		}

		String params = sb.toString();
		// Removes the single trailing comma left by the last appended name.
		if (params.endsWith(",")) {
			params = params.substring(0, params.lastIndexOf(","));
		}
		// With no base URL or no filters the result stays empty.
		if (!StringUtils.isEmpty(params)
				&& !StringUtils.isEmpty(mDangerRecordListUrl)) {
			url = mDangerRecordListUrl + "&params=" + params;
			String keys[];
			keys = params.split(",");
			for (String key : keys) {
				if (key.equals("EnnmType")) {
					url += "&" + key + "='" + map.get(key) + "'";
				} else {
					url += "&" + key + "=" + map.get(key);
				}
			}
		}

		return url;
	}

	private void queryData() {
		mLoadingUI.showLoading();
		String url = fillUrl();
		LogUtils.i("show", "url--->" + url);
		// Tagged with this so onDestroy can cancel it through cancelTag.
		OkHttpUtils.get().tag(this).url(url).build()
				.execute(new StringCallback() {

					@Override
					public void onResponse(String response, int id) {
						mLoadingUI.hide();
						try {
							// Any body that is not a JSON array falls to the catch and shows an
							// empty list.
							mRecordArray = new JSONArray(response);
						} catch (JSONException e) {
							e.printStackTrace();
							mRecordArray = new JSONArray();
						}
						blindData();
					}

					@Override
					public void onError(Call call, Exception e, int id) {
						mLoadingUI.hide();
						// On error mRecordArray and the adapter are left as they were.
						mLoadingUI.showError(R.string.error_msg);
					}
				});
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	// 在UI线程中执行
	public void onEventMainThread(EventData event) {

		if (event.getOp().equals("PATROL_RECORD_ID")) {
			// The default is 0, so an event that has no UPLOAD_ID sets XCID to "0", which counts
			// as reported.
			int upload_id = (Integer) event.get("UPLOAD_ID", Integer.valueOf(0));
			XCID = upload_id + "";

		}
	}

	private void blindData() {
		// A new adapter is built on each load rather than refreshing the old one.
		mDisasterRecordAdapter = new DisasterRecordAdapter(this, mRecordArray);
		mLvDangerRecord.setAdapter(mDisasterRecordAdapter);
	}

	@Override
	public void onDrawerOpened() {

		mIbMap.setImageResource(R.mipmap.icon_list);
		getSlidingMenu().setTouchModeAbove(2); // 禁止滑出菜单
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels pending requests tagged with this activity.
		OkHttpUtils.getInstance().cancelTag(this);
		EventData.unregister(this);
		// Route collection and location run only while this activity lives, so they are shut down
		// here.
		if (mRouterCollectCtr != null) {
			mRouterCollectCtr.stopRouter(); // 停止采集
			mRouterCollectCtr.destoryLocation(); // 销毁定位模块
		}

		if (uploadDialog != null) {
			uploadDialog.superDismiss();
		}
		if (uploadJWDDialog != null) {
			uploadJWDDialog.superDismiss();
		}
		if (backDialog != null) {
			backDialog.superDismiss();
		}
		if (errorDialog != null) {
			errorDialog.superDismiss();
		}
		if (msgDialog != null) {
			msgDialog.superDismiss();
		}
		if (nodataDialog != null) {
			nodataDialog.superDismiss();
		}

	}

	private void showHideTimeChoice() {
		// Any state other than GONE, including INVISIBLE, counts as shown and is hidden.
		if (mTimeBox.getVisibility() != View.GONE) {
			Animation translateAnimation = AnimationUtils.loadAnimation(this,
					R.anim.up_out);
			mTimeBox.setAnimation(translateAnimation);
			translateAnimation.start();
			mTimeBox.setVisibility(View.GONE);
		} else {
			Animation translateAnimation = AnimationUtils.loadAnimation(this,
					R.anim.up_in);
			mTimeBox.setAnimation(translateAnimation);
			translateAnimation.start();
			mTimeBox.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCx:
			// An invalid range keeps the previous window and leaves the box open.
			if (!mEditTimeListener.checkTimeVerify()) {
				Toast.makeText(this, R.string.choicetime_range_error,
						Toast.LENGTH_SHORT).show();
				return;
			}
			mStartTime = mEditStartTime.getText().toString();
			mEndTime = mEditEndTime.getText().toString();
			mTvTimeShow.setText(mStartTime + "~" + mEndTime);
			queryData();
			showHideTimeChoice();
			break;
		case R.id.btnQx:
			// Cancel restores the fields to the window last applied.
			mEditStartTime.setText(mStartTime);
			mEditEndTime.setText(mEndTime);
			showHideTimeChoice();
			break;
		case R.id.ibSecondRightButton:
			// A new record can be added only during a patrol; the upload screen opens in new mode
			// with the app config.
			if (mIsRecording) {
				Intent intent = new Intent(this, PatrolUploadActivity.class);
				intent.putExtra("UPLOAD_TYPE", PatrolUploadActivity.EDIT_TYPE_NEW);
				intent.putExtra("APP", getApp().toString());
				startActivity(intent);
			} else {
				msgDialog.content("请先开始巡查~").btnNum(1)
						.btnText("确定").show();
				msgDialog.setOnBtnClickL(new OnBtnClickL() {

					@Override
					public void onBtnClick() {
						msgDialog.dismiss();
					}
				});
			}
			break;
		case R.id.ibRightButton:
			showHideTimeChoice();
			break;
		case R.id.ibLeftButton:
			back();
			break;
		// Reached through the LoadingUI refresh listener set in init.
		case R.id.btnRefresh:
			queryData(); // 刷新数据
			break;
		case R.id.btnPatrol:
			patrolOp(); // 倒序3语音提示开始巡查
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Expects each row view to carry its record as a JSONObject under the tag
		// danger_item_value; the record is opened read-only.
		JSONObject object = (JSONObject) view
				.getTag(R.id.danger_item_value);
		Intent intent = new Intent(this, PatrolUploadActivity.class);
		intent.putExtra("UPLOAD_TYPE", PatrolUploadActivity.EDIT_TYPE_READONLY);
		intent.putExtra("data", object.toString());
		intent.putExtra("APP", getApp().toString());
		startActivity(intent);

	}

	@Override
	public void onDrawerClosed() {
		mIbMap.setImageResource(R.mipmap.icon_map);
		getSlidingMenu().setTouchModeAbove(0); // 仅边缘可滑出菜单
	}

	private void initContrl() {
		mRouterCollectCtr = new RouterCollectCtrl(this, mAmap);
	}

	private void patrolOp() {
		// During a patrol the button ends it, but only after a record has supplied XCID; otherwise
		// it starts the countdown.
		if (mIsRecording) {

			if (XCID.isEmpty()) {
				Toast.makeText(this, "请先上报！", Toast.LENGTH_SHORT).show();
				return;
			}
			if (mRouterCollectCtr != null) {
				showUploadDailg(getResources().getString(
						R.string.danger_isupload_latlngs));

			}
		} else {
			if (mNumberViewPlay != null) {
				mNumberViewPlay.play();
			}
		}
	}

	/**
	 * 显示上传对话框
	 */
	private void showUploadDailg(String content) {
		// Reads the shared route list kept on BaseApplication, not the controller's own list.
		ArrayList<LatLngItem> mRouterLatlngList = BaseApplication.mRouterLatlngList;

		if (mRouterLatlngList != null && mRouterLatlngList.size() > 0) {
			uploadJWDDialog.content("是否上传轨迹信息?")
					.show();
			// The first button only closes the dialog; the second uploads the route.
			uploadJWDDialog.setOnBtnClickL(new OnBtnClickL() {

				@Override
				public void onBtnClick() {
					uploadJWDDialog.dismiss();
				}
			}, new OnBtnClickL() {

				@Override
				public void onBtnClick() {
					uploadLatlngs();
					uploadJWDDialog.dismiss();
				}
			});

		} else {
			nodataDialog.content("没有采集到上报的经纬度信息")
					.btnNum(1)
					.btnText(getResources().getString(R.string.ok)).show();

			nodataDialog.setOnBtnClickL(new OnBtnClickL() {

				@Override
				public void onBtnClick() {
					nodataDialog.dismiss();
					// With no points collected the patrol ends without an upload, and XCID is
					// kept.
					mRouterCollectCtr.stopRouter(); // 停止采集
					mIsRecording = false;
					refreshPatrolBtn(mIsRecording);
				}
			});
		}

	}

	/**
	 * 上传坐标
	 */
	private void uploadLatlngs() {
		// The upload URL carries the placeholders @XCID@ and @JWD@, which are replaced by the
		// record ID and the collected point string.
		String url = getAppExt().optString("XC_INFO_URL", "");
		// 拼装经纬度
		String latlngs = mRouterCollectCtr.getLatlngStr();
		List<LatLngItem> latlngList = mRouterCollectCtr.getLatlngList();
		LatLngItem latlngItem = null;
		if (latlngList != null && latlngList.size() > 0) {
			latlngItem = latlngList.get(latlngList.size() - 1);
		}
		url = url.replace("@XCID@", XCID);
		url = url.replace("@JWD@", latlngs);
		LogUtils.i("show", "url--->" + url);
		OkHttpUtils.get().tag(this).url(url).build()
				.execute(new StringCallback() {

					@Override
					public void onResponse(String response, int id) {

						uploadDialog.content("上传成功").btnNum(1).btnText("确定")
								.show();
						uploadDialog.setOnBtnClickL(new OnBtnClickL() {

							@Override
							public void onBtnClick() {
								// Stops collection, clears the stored route and resets XCID so the
								// next patrol starts clean, then reloads the list.
								uploadDialog.dismiss();
								mRouterCollectCtr.stopRouter(); // 停止采集

								mIsRecording = false;
								refreshPatrolBtn(mIsRecording);
								mRouterCollectCtr.clearRouter();
								XCID = ""; // 清空id
								queryData(); // 查询最新的巡查点表
							}
						});

					}

					@Override
					public void onError(Call call, Exception e, int id) {

						errorDialog.content("上传失败，是否重新上传？").btnNum(2)
								.btnText("取消", "确定").show();
						errorDialog.setOnBtnClickL(new OnBtnClickL() {

							@Override
							public void onBtnClick() {

								errorDialog.dismiss();
							}
						}, new OnBtnClickL() {

							@Override
							public void onBtnClick() {

								// Retrying calls uploadLatlngs again with the same XCID and the
								// current points.
								errorDialog.dismiss();
								uploadLatlngs();
							}
						});

					}
				});
	}

	private NumberViewPlay.PlayCallback mNumberPlayCallback = new NumberViewPlay.PlayCallback() {

		@Override
		public void onPlayend() {
			// Runs when the countdown ends; recording starts here, not when the button is pressed.
			mIsRecording = true;
			mRouterCollectCtr.startRouter(); // 开始采集数据
			refreshPatrolBtn(mIsRecording);
		}
	};

	private void refreshPatrolBtn(boolean isRecord) {
		// The button reads end and turns red while recording, and reads begin and turns blue
		// otherwise.
		if (isRecord) {
			mBtnPatrol.setText(R.string.upload_xc_router_end);
			mBtnPatrol.setBackgroundResource(R.drawable.btn_xc_query_red_selector);
		} else {
			mBtnPatrol.setText(R.string.upload_xc_router_begin);
			mBtnPatrol.setBackgroundResource(R.drawable.btn_xc_upload_blue_selector);
		}
	}

	private void back() {
		// While recording, leaving is blocked: the tip is shown and the drawer is closed, but the
		// activity stays.
		if (mIsRecording) {
			backDialog.content(
					getResources().getString(R.string.danger_back_tip))
					.btnNum(1)
					.btnText(getResources().getString(R.string.ok)).show();
			backDialog.setOnBtnClickL(new OnBtnClickL() {

				@Override
				public void onBtnClick() {
					backDialog.dismiss();
				}
			});
			if (mSlidingDrawer.isOpened()) {
				mSlidingDrawer.animateClose();
			}
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Routes the back key through the same recording check as the left title button.
			back();
			// handled: the key-up would otherwise reach onBackPressed, which finishes
			return true;
		}
		return super.onKeyDown(keyCode, event);
	};

	private PermissionListener listener = new PermissionListener() {
		@Override
		public void onSucceed(int requestCode, List<String> grantPermissions) {
			// 权限申请成功回调。
		}

		@Override
		public void onFailed(int requestCode, List<String> deniedPermissions) {
			// 权限申请失败回调。
			if (requestCode == 107) {

				if (AndPermission.hasAlwaysDeniedPermission(PatrolRecordListActivity.this, deniedPermissions)) {
					// 用AndPermission默认的提示语。
					AndPermission.defaultSettingDialog(PatrolRecordListActivity.this, 107)
							.show();
				}else {
					ToastUtils.showShortToast(PatrolRecordListActivity.this, R.string.permission_error);
					finish();
				}
			}
		}
	};

}
