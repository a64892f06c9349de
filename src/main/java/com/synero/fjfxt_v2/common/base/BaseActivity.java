/*
 * Abstract base for the app's screens: a sliding-menu activity that also serves as the listener
 * for an optional AMap map. onCreate runs a fixed template: default behind menu, the onBeforeInit
 * hook, the custom-title request, initComponent, the title layout, lookup of the title buttons,
 * parsing of the APP intent extra into mApp and mAppExt, then onAfterInit. A subclass that shows a
 * map assigns mMapView and calls initMap; the lifecycle methods then forward resume, pause and
 * destroy to it. The rest builds dialogs, toggles title buttons and reads APPEXT values.
 */
package com.synero.fjfxt_v2.common.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.android.debug.hv.ViewServer;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.drawmapline.DrawMap;
import com.synero.ui.other.LoadingDialog;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;

import net.synero.common.androidutils.LogUtils;

import org.json.JSONObject;

public abstract class BaseActivity extends SlidingFragmentActivity implements AMap.OnMarkerClickListener, AMap.InfoWindowAdapter, AMap.OnMapClickListener,
		AMap.OnCameraChangeListener, AMap.OnMapLoadedListener,BaseInitial {
	protected AMap mAmap;
	protected MapView mMapView;
	protected UiSettings mUISetting;
	protected Marker mCurrentMarker;
	public static int SCALE = 10;
	protected View mSlidingView;
	protected FragmentManager mFragmentManager = getSupportFragmentManager();
	/**
	 * Saved state kept from onCreate so initMap can hand it to MapView.onCreate later; null on a
	 * fresh start.
	 */
	private Bundle mBundle;
	private JSONObject mApp;
	private JSONObject mAppExt;
	private ImageButton mBtnLeft = null;
	private ImageButton mBtnRight = null;
	private ImageButton mBtnSecondRight = null;
	/**
	 * Read by setCustomTitleFeature and setCustomTitle, so setNoTitle(true) must be called no
	 * later than onBeforeInit, the last hook before the title feature is requested.
	 */
	private boolean mNoTitle = false;
	
	/**
	 * The order matters: requestWindowFeature must precede any setContentView, which this order
	 * leaves to initComponent and later; setFeatureInt for the custom title must follow it; and
	 * initButton finds the title buttons only once both layouts exist. APPEXT exists only after
	 * initAppData, so map setup that centres from it belongs in onAfterInit.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mBundle = savedInstanceState;

		// 设置slidemenu样式
		setupSimpleSlidemenu();

		onBeforeInit(savedInstanceState);

		// 设置自定义窗口
		setCustomTitleFeature();
		// 初始化控件
		initComponent();
		// 设置自定义标题栏
		setCustomTitle();

		initButton();
		// 初始化应用数据
		initAppData();

		onAfterInit(savedInstanceState);
		
		ViewServer.get(this).addWindow(this);
	}
	
	@Override
	public void initAppData() {
		// A missing extra gives null and JSONObject then throws, as it does on malformed text; the
		// catch leaves an empty mApp, so getApp is never null after onCreate, while getAppExt is
		// null when APPEXT is absent.
		String appDataString = getIntent().getStringExtra("APP");
		try {
			mApp = new JSONObject(appDataString);
		} catch (Exception e) {
			e.printStackTrace();
			mApp = new JSONObject();
		}
		mAppExt = mApp.optJSONObject("APPEXT");
	}

	@Override
	public void onBackPressed() {
		// When a left title button was found, back finishes the activity outright and the
		// superclass handling is skipped.
		if(getBtnLeft() != null) {
			finish();
		}
		else {
			super.onBackPressed();
		}
	}


	/** 设置Slidemenu */
	private void setupSimpleSlidemenu() {
		setBehindContentView(R.layout.slidemenu);
		getSlidingMenu().setTouchModeAbove(2);
	}

	/**
	 * 设置Slidemenu
	 *
	 * @param layout
	 *            Slidemenu布局，不能为空
	 * @param mode
	 *            Slidemenu显示方式(SlidingMenu.LEFT,SlidingMenu.RIGHT,SlidingMenu
	 *            .LEFT_RIGHT)
	 * @param touchMode
	 *            Slidemenu触摸方式(SlidingMenu.TOUCHMODE_FULLSCREEN ,
	 *            SlidingMenu.TOUCHMODE_MARGIN,SlidingMenu.TOUCHMODE_NONE)
	 * @param isAttached
	 *            是否在Actionbar上附加内容显示（true:Actionbar与Slidemenu一起显示，false:单独显示）
	 */
	protected void setupSlidemenu(int layout, int mode, int touchMode, boolean isAttached) {
		// Replaces the behind view set in onCreate; mSlidingView keeps the inflated menu so
		// subclasses can look up its children.
		mSlidingView = View.inflate(this.getApplicationContext(), layout, null);
		setBehindContentView(mSlidingView);

		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.right_shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);

		sm.setMode(mode);
		sm.setTouchModeAbove(touchMode);

		setSlidingActionBarEnabled(isAttached);

	}

	@Override
	public void onResume() {
		// Map lifecycle calls are forwarded only when a subclass has assigned mMapView.
		if (mMapView != null) {
			mMapView.onResume();
		}
		MobclickAgent.onResume(this);
		super.onResume();
		ViewServer.get(this).setFocusedWindow(this);
	}

	@Override
	public void onPause() {
		if (mMapView != null) {
			mMapView.onPause();
		}
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Besides the map, cancelTag drops pending OkHttpUtils requests tagged with this activity,
		// so their callbacks do not reach a destroyed screen.
		super.onDestroy();

		if (mMapView != null) {
			mMapView.onDestroy();
		}
		//关闭okhttp请求
		OkHttpUtils.getInstance().cancelTag(this);
		ViewServer.get(this).removeWindow(this);
	}

	/**
	 * Registers this activity for all five map callbacks, then centres the camera from APPEXT;
	 * when mMapView is still null only the centring step runs.
	 */
	public void initMap() {
		if (mMapView != null) {
			mMapView.onCreate(mBundle);
			mAmap = mMapView.getMap();
			mAmap.setOnMarkerClickListener(BaseActivity.this);
			mAmap.setOnCameraChangeListener(BaseActivity.this);
			mAmap.setInfoWindowAdapter(BaseActivity.this);
			mAmap.setOnMapClickListener(BaseActivity.this);
			mAmap.setOnMapLoadedListener(BaseActivity.this);
			mUISetting = mAmap.getUiSettings();
			mUISetting.setZoomPosition(1);
			mUISetting.setScaleControlsEnabled(true);
		}
		mapChangeView();
	}

	/** 重置视角 */
	private void mapChangeView() {
		if (getAppExt() == null) {
			return;
		}
		// Zero in either coordinate means not configured: with LAT 26.0, LNG 119.3 and no SCALE,
		// the camera animates there at zoom SCALE, 10; with LAT 0 nothing moves.
		double lat = getAppExt().optDouble("LAT", 0);
		double lng = getAppExt().optDouble("LNG", 0);
		int scale = getAppExt().optInt("SCALE", SCALE);
		if (lat != 0 && lng != 0) {
			mapMovePoint(new LatLng(lat, lng), scale);
		}
	}

	/** 画行政区地图 */
	protected void drawArea(float val, String areaName) {
		// A new DrawMap is built on each call with the current mAmap, so call this only after
		// initMap has set it.
		DrawMap mDrawMap = new DrawMap(this, mAmap);
		mDrawMap.drawAreaMap(val, areaName);
	}

	/**
	 * 点图跳转且设置缩放等级
	 *
	 * @param latlng
	 *            目标点
	 * @param scale
	 *            缩放等级
	 */
	protected void mapMovePoint(LatLng latlng, float scale) {
		// One animated update: a second animateCamera would stop the pan of the first.
		mAmap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, scale));
	}

	/** 点位跳转 */
	protected void mapMovePoint(double lat, double lng) {
		// Without a zoom argument the camera jumps at the current zoom through moveCamera, with no
		// animation.
		mapMovePoint(new LatLng(lat, lng));
	}

	protected void mapMovePoint(LatLng latlng) {
		mAmap.moveCamera(CameraUpdateFactory.newLatLng(latlng));
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
	}

	@Override
	public void onMapLoaded() {

	}

	@Override
	public void onMapClick(LatLng latLng) {
		// Hides the info window of the last marker clicked, so tapping empty map closes it.
		if (mCurrentMarker != null)
			mCurrentMarker.hideInfoWindow();
		LogUtils.d("testMap", "onMapClick");
	}

	/** 点击事件 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Remembers the marker for onMapClick; returning false leaves the default marker handling
		// to the map.
		mCurrentMarker = marker;
		LogUtils.d("testMap", "onMarkerClick");
		return false;
	}

	/**
	 * Returning null from both adapter methods lets the map draw its default info window.
	 */
	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	@Override
	public JSONObject getApp() {
		return mApp;
	}

	@Override
	public JSONObject getAppExt() {
		return mAppExt;
	}

	@Override
	public ImageButton getBtnLeft() {
		return mBtnLeft;
	}

	@Override
	public ImageButton getBtnRight() {
		return mBtnRight;
	}

	@Override
	public ImageButton getBtnSecondRight() {
		return mBtnSecondRight;
	}

	@Override
	public void setCustomTitle() {
		if (!mNoTitle) {
			// 设置窗口样式
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.temp_winhead);
		}
	}

	@Override
	public void setCustomTitleFeature() {
		if (!mNoTitle) {
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		}	
	}

	@Override
	public void setNoTitle(boolean notitle) {
		this.mNoTitle = notitle;
	}

	@Override
	public void setHeadTitle(int resId) {
		View tView = findViewById(R.id.tvTitle);
		// A layout without tvTitle, as with setNoTitle(true), makes this a silent no-op.
		if (tView != null && tView instanceof TextView) {
			((TextView) tView).setText(resId);
		}
	}

	@Override
	public void setHeadTitle(String title) {
		View tView = findViewById(R.id.tvTitle);
		if (tView != null && tView instanceof TextView) {
			((TextView) tView).setText(title);
		}
	}

	@Override
	public void setHeadTitle() {
		// Shows the APPNAME field of the APP extra, or an empty title when it is absent.
		setHeadTitle(mApp.optString("APPNAME", ""));
	}

	@Override
	public void showLeftButton() {
		showLeftButton(R.mipmap.title_icon_xxts_normal);
	}

	@Override
	public void showLeftButton(int resid) {
		// Each show and hide method does nothing when initButton found no such button.
		if (mBtnLeft != null) {
			mBtnLeft.setVisibility(View.VISIBLE);
			mBtnLeft.setImageResource(resid);
		}
	}

	@Override
	public void showSecondRightButton(int resid) {
		if (mBtnSecondRight != null) {
			mBtnSecondRight.setVisibility(View.VISIBLE);
			mBtnSecondRight.setImageResource(resid);
		}
	}

	@Override
	public void hiddenSecondRightButton() {
		if (mBtnSecondRight != null) {
			mBtnSecondRight.setVisibility(View.GONE);
		}
	}

	@Override
	public void showRightButton() {
		showRightButton(R.drawable.title_icon_sz);
	}

	@Override
	public void showRightButton(int resid) {
		if (mBtnRight != null) {
			mBtnRight.setVisibility(View.VISIBLE);
			mBtnRight.setImageResource(resid);
		}
	}

	@Override
	public void hiddenRightButton() {
		if (mBtnRight != null) {
			mBtnRight.setVisibility(View.GONE);
		}
	}

	@Override
	public void hiddenLeftButton() {
		if (mBtnLeft != null) {
			mBtnLeft.setVisibility(View.GONE);
		}
	}

	@Override
	public void initButton() {
		// A button stays null when the layout lacks the id or the view is not an ImageButton; a
		// null left button also changes what onBackPressed does.
		View btnView = findViewById(R.id.ibRightButton);
		if (btnView != null && btnView instanceof ImageButton) {
			mBtnRight = (ImageButton) btnView;
		}
		btnView = findViewById(R.id.ibLeftButton);
		if (btnView != null && btnView instanceof ImageButton) {
			mBtnLeft = (ImageButton) btnView;
		}
		btnView = findViewById(R.id.ibSecondRightButton);
		if (btnView != null && btnView instanceof ImageButton) {
			mBtnSecondRight = (ImageButton) btnView;
		}
	}

	@Override
	public LoadingDialog createWaitingDialog() {
		// Builds a new dialog on each call; the caller shows and dismisses it.
		LoadingDialog loadingDialog = new LoadingDialog(this);
		loadingDialog.setMessage(getString(R.string.dataloading));
		return loadingDialog;
	}

	/**
	 * A null positive listener makes the back button finish the activity; the negative button
	 * takes its listener as given, so a null one just closes the dialog. Tapping outside does not
	 * close it.
	 */
	@Override
	public AlertDialog createMessageDialog(String message, DialogInterface.OnClickListener onPositiveListener, DialogInterface.OnClickListener onNegativeListener) {
		AlertDialog.Builder mAlbertDialog = new AlertDialog.Builder(this);
		mAlbertDialog.setTitle(R.string.tishi);
		mAlbertDialog.setMessage(message);
		mAlbertDialog.setPositiveButton(R.string.back, onPositiveListener == null ? new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		} : onPositiveListener);
		mAlbertDialog.setNegativeButton(R.string.resetDeal, onNegativeListener);
		AlertDialog dialog = mAlbertDialog.create();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * checkItem is the index shown as selected, -1 for none; the listener receives the tapped
	 * index.
	 */
	@Override
	public AlertDialog createMessageDialogWithItems(int titleResId, String[] items, int checkItem, DialogInterface.OnClickListener onItemClick) {
		return new AlertDialog.Builder(this).setTitle(titleResId).setSingleChoiceItems(items, checkItem, onItemClick).create();
	}

	/**
	 * Buttons are added only when their flag is true; unlike the message overload above, a null
	 * listener on either button finishes the activity.
	 */
	@Override
	public AlertDialog createMessageDialog(int resld, int resId, boolean positive, boolean negative, DialogInterface.OnClickListener onPositiveListener, DialogInterface.OnClickListener onNegativeListener,
										   int positiveNameId, int negativeNameId) {
		AlertDialog.Builder mAlbertDialog = new AlertDialog.Builder(this);
		mAlbertDialog.setTitle(R.string.tishi);
		mAlbertDialog.setMessage(resId);
		if (positive) {
			mAlbertDialog.setPositiveButton(positiveNameId, onPositiveListener == null ? new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			} : onPositiveListener);
		}
		if (negative) {
			mAlbertDialog.setNegativeButton(negativeNameId, onNegativeListener == null ? new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			} : onNegativeListener);
		}
		AlertDialog mBasicALbertDialog = mAlbertDialog.create();
		mBasicALbertDialog.setCanceledOnTouchOutside(false);
		return mBasicALbertDialog;
	}

	@Override
	public void initComponent() {

	}

	/**
	 * Empty hooks: onBeforeInit runs after the default menu is set and before the title feature is
	 * requested, onAfterInit after APP data is parsed, and initComponent between them.
	 */
	@Override
	public void onBeforeInit(Bundle savedInstanceState) {

	}

	@Override
	public void onAfterInit(Bundle savedInstanceState) {

	}

	/**
	 * 获取AppExt数据
	 */
	public String getAppExtString(String key, String defValue) {
		// mAppExt is null when APPEXT is missing, so the default comes back; a missing key also
		// gives the default.
		return mAppExt == null ? defValue : mAppExt.optString(key, defValue);
	}

	/**
	 * 获取AppExt数据
	 */
	public String getAppExtString(String key) {
		return getAppExtString(key, "");
	}
}
