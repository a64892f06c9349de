/*
 * Shows typhoon tracks on an AMap: a fixed background of two dotted polylines plus an overlay,
 * then the markers drawn by MarkerTF from fetched JSON. initAppData configures the map and camera,
 * adds the list fragment, creates MarkerTF and loads the current typhoon with an empty number.
 * refreshTFData reloads one chosen typhoon by its number. Every load clears the map and redraws
 * the background before markers are added, and the last drawn item drives the camera and the
 * detail text. Marker popups show a TFItem's text, and tapping one opens TFDetailActivity. Camera
 * zoom decides whether the overlay's text markers are visible.
 */
package com.synero.fjfxt_v2.tflj;

import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.PolylineOptions;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.base.BaseMapFragment;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.ui.other.LoadingDialog;

import java.util.ArrayList;
import java.util.Calendar;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class TFLJActivity extends BaseActivity implements View.OnClickListener,
		AMap.OnCameraChangeListener {
	private int DIALOG_WAITING = 1;
	MapView mMap;
	TextView mTvMessage;
	ImageButton mIbljxx;
	TextView mTvLjxx;
	ImageButton mIbtl;
	ImageView mIvtl;
	FrameLayout mFlList;
	protected final String TAG = TFLJActivity.class.getSimpleName();

	private int mCurrentYear;
	private String mCurrentTfbh;
	private MarkerTF mMarkerTF;
	/**
	 * Vertices are given latitude first; this line has six and the other has four. Both are drawn
	 * dotted by restoreMap after every clear.
	 */
	private static ArrayList<LatLng> mPointJJ_24 = new ArrayList<LatLng>();

	static {
		mPointJJ_24.add(new LatLng(0, 105));//第一个点
		mPointJJ_24.add(new LatLng(4.5, 113));//第二个点
		mPointJJ_24.add(new LatLng(11, 119));//第3个点
		mPointJJ_24.add(new LatLng(18, 119));//第4个点
		mPointJJ_24.add(new LatLng(22, 127));//第5个点
		mPointJJ_24.add(new LatLng(34, 127));//第6个点
	}

	private static ArrayList<LatLng> mPointJJ_48 = new ArrayList<LatLng>();

	static {
		mPointJJ_48.add(new LatLng(0, 105));//第一个点
		mPointJJ_48.add(new LatLng(0, 120));//第二个点
		mPointJJ_48.add(new LatLng(15, 132));
		mPointJJ_48.add(new LatLng(34, 132));
	}

	/**
	 * Startup zoom; mapChangeView can replace it from the app's config "ZOOM".
	 */
	private int ZOOM = 6;
	//	绘制名称的放大比例
	private final int SCALE_TEXT = 7;
	private YuChangOverlay mYcChang = null;

	@Override
	public void initComponent() {
		super.initComponent();
		setContentView(R.layout.tflj);
		initView();
	}

	@Override
	public void initAppData() {
		super.initAppData();
		Calendar calendar = Calendar.getInstance();
		this.mCurrentYear = calendar.get(Calendar.YEAR);

		// The layout's MapView is handed to the base class. The map is set up before MarkerTF
		// takes mAmap and before the first fetch.
		mMapView = mMap;
		initMap();
		setHeadTitle();
		initButton();
		showLeftButton(R.drawable.title_icon_fh);

		showRightButton(R.drawable.title_icon_lstf);
		getBtnLeft().setOnClickListener(this);
		getBtnRight().setOnClickListener(this);

		mIbljxx.setOnClickListener(this);
		mIbtl.setOnClickListener(this);

		mapChangeView();
		setupFragment();

		mMarkerTF = new MarkerTF(this, mAmap);
		// An empty number loads the current typhoon from the "CURTF" URL.
		getNetData("");
	}

	private void initView() {
		mMap = (MapView) findViewById(R.id.tfljmap);
		mTvMessage = (TextView) findViewById(R.id.tvMessage);
		mIbljxx = (ImageButton) findViewById(R.id.ibljxx);
		mTvLjxx = (TextView) findViewById(R.id.tvLjxx);
		mIbtl = (ImageButton) findViewById(R.id.ibtl);
		mIvtl = (ImageView) findViewById(R.id.ivtl);
		mFlList = (FrameLayout) findViewById(R.id.flList);
	}

	private void setupFragment() {
		Bundle mBundle = new Bundle();
		mBundle.putString("APP", getApp().toString());
		mBundle.putInt("CURYEAR", mCurrentYear);
		// At startup no typhoon has been chosen, so this value is unset.
		mBundle.putString("CURTFBH", mCurrentTfbh);
		BaseMapFragment fragment = new TFListFragment();
		fragment.setArguments(mBundle);
		FragmentManager fm = this.getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.flList, fragment);
		ft.commit();
	}

	private void mapChangeView() {
		JSONObject ext = getAppExt();
		ZOOM = ext != null ? ext.optInt("ZOOM", ZOOM) : ZOOM;
		mapMovePoint(new LatLng(20.0, 120.0), ZOOM);
	}

	private void getNetData(String tfbh) {
		JSONObject ext = getAppExt();
		// Without app config there is no URL, so the map is reset to the no-typhoon state.
		if (ext == null) {
			typhoonNone();
			return;
		}

		String url = ext.optString("CURTF", "");
		String t = ext.optString("TF", "");
		getNetData(url, t, tfbh);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == DIALOG_WAITING) {
			return new LoadingDialog(this);
		}
		return super.onCreateDialog(id);
	}

	private void restoreMap() {
		// Clearing removes everything, so the background and overlay must be redrawn before any
		// new markers are added.
		mAmap.clear();
		//画经界线
		PolylineOptions pf = new PolylineOptions().addAll(mPointJJ_24)
				.color(this.getResources().getColor(R.color.tf_jinjie24))
				.width(3).setDottedLine(true);
		mAmap.addPolyline(pf);
		PolylineOptions pf1 = new PolylineOptions().addAll(mPointJJ_48)
				.color(this.getResources().getColor(R.color.tf_jinjie48))
				.width(3).setDottedLine(true);
		mAmap.addPolyline(pf1);

		drawYuchang();
	}

	// 没台风时，清除上次画的
	private void typhoonNone() {
		restoreMap();
		mTvLjxx.setText(R.string.tflj_notf);
		mTvMessage.setText(R.string.tflj_notf);
	}

	/**
	 * 获取网络数据，有台风编号时取该台风，否则取当前台风
	 */
	private void getNetData(String urls, String urlt, String tfbh) {
		String url = "";
		if (!StringUtils.isEmpty(tfbh)) {
			// The "TF" template gets the number substituted for "@tfbh@"; an empty number uses the
			// current-typhoon URL as it is.
			url = urlt.replace("@tfbh@", tfbh);
		}
		else {
			url = urls;
		}
		showDialog(DIALOG_WAITING);
		// The current-typhoon request may be answered from a 60 cache; a specific typhoon uses 0.
		int cacheTime = StringUtils.isEmpty(tfbh) ? 60 : 0;
		UrlCache.getNetData(url, cacheTime, new IResponseCallBack() {
			@Override
			public void onResponse(String s) {
				// A response that arrives after the activity is finishing is ignored.
				if (TFLJActivity.this.isFinishing()) {
					return;
				}
				removeDialog(DIALOG_WAITING);
				bindData(s);
			}

			@Override
			public void onError(String e) {
				removeDialog(DIALOG_WAITING);
				mTvLjxx.setText(R.string.tflj_notf);
				mTvMessage.setText(R.string.tflj_notf);
			}
		});
	}

	private void bindData(String s) {
		// Reset first so that an item from a previous load cannot be used when this response draws
		// nothing.
		mMarkerTF.lastItem = null;
		restoreMap();
		mTvMessage.setVisibility(View.VISIBLE);
		JSONArray datas = JsonUtil.toJSONArray(s);
		int length = JsonUtil.getLength(datas);
		for (int datai = 0; datai < length; datai++) {
			mMarkerTF.drawTF(datas.optJSONObject(datai));
		}
		// 设置地图中心点
		if (mMarkerTF.lastItem != null) {
			mapMovePoint(mMarkerTF.lastItem.getLatLng(), ZOOM);
			mTvMessage.setText(String.format("%s %s", mMarkerTF.lastItem.tfbh,
					mMarkerTF.lastItem.name));
			mTvLjxx.setText(Html.fromHtml(mMarkerTF.lastItem.showLjxx()));
		}
		else {
			mTvLjxx.setText(R.string.tflj_notf);
			mTvMessage.setText(R.string.tflj_notf);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ibLeftButton:
				this.finish();
				break;
			case R.id.ibRightButton:
				showHideBox();
				break;
			case R.id.ibljxx:
				showLjxx();
				break;
			case R.id.ibtl:
				showTl();
				break;
			default:
				break;
		}
	}

	private void showHideBox() {
		if (mFlList.getVisibility() == View.VISIBLE) {
			// The list panel toggles, animating out with up_out and in with up_in.
			Animation animation = AnimationUtils.loadAnimation(TFLJActivity.this, R.anim.up_out);
			mFlList.setAnimation(animation);
			animation.start();
			mFlList.setVisibility(View.GONE);
		}
		else {
			Animation animation = AnimationUtils.loadAnimation(TFLJActivity.this, R.anim.up_in);
			mFlList.setAnimation(animation);
			animation.start();
			mFlList.setVisibility(View.VISIBLE);
		}
	}

	private void showTl() {
		if (mIvtl.getVisibility() != ImageView.VISIBLE) {
			mIvtl.setVisibility(ImageView.VISIBLE);
			mIbtl.setImageResource(R.mipmap.tflj_gbx_down);
		}
		else {
			mIvtl.setVisibility(ImageView.GONE);
			mIbtl.setImageResource(R.mipmap.tflj_tl);
		}
	}

	private void showLjxx() {
		if (mTvLjxx.getVisibility() != TextView.VISIBLE) {
			mTvLjxx.setVisibility(TextView.VISIBLE);
			mIbljxx.setImageResource(R.mipmap.tflj_gbs_up);
		}
		else {
			mTvLjxx.setVisibility(TextView.GONE);
			mIbljxx.setImageResource(R.mipmap.tflj_ljxx);
		}
	}

	private void drawYuchang() {
		// A new overlay is made because mAmap.clear() removed the old one. Label visibility is
		// then applied for the configured zoom, since no camera change has happened yet.
		mYcChang = new YuChangOverlay(this, mAmap);
		mYcChang.draw();
		contrlYc(ZOOM);
	}

	public void refreshTFData(int cyear, String ctfbh) {
		// The list panel toggles when a typhoon is picked. Only the number decides what loads, and
		// an empty number clears the map.
		showHideBox();
		this.mCurrentTfbh = ctfbh;
		this.mCurrentYear = cyear;
		if (!StringUtils.isEmpty(mCurrentTfbh)) {
			getNetData(mCurrentTfbh);
		}
		else {
			typhoonNone();
		}
	}

	@Override
	public void onMapLoaded() {
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// The marker's object must be a TFItem. Showing a popup also replaces the detail text, and
		// the item travels in the view tag to popClick.
		View view = View.inflate(getApplicationContext(), R.layout.tflj_pop_item, null);
		TFItem tf = (TFItem) marker.getObject();
		mTvLjxx.setText(Html.fromHtml(tf.showLjxx()));
		TextView t = (TextView) view;
		t.setText(tf.showPopString());
		t.setTag(tf);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popClick(v);
			}
		});
		return view;
	}

	protected void popClick(View v) {
		TFItem tf = (TFItem) v.getTag();
		Intent intent = new Intent(this, TFDetailActivity.class);
		// The receiving activity reads these values by position, so this order (time through tfbh,
		// 13 entries) must match there.
		String[] tfitem = new String[] { tf.time, tf.lon, tf.lat, tf.power,
				tf.pressure, tf.speed, tf.move_dir, tf.move_speed,
				tf.radius7str, tf.radius10str, tf.forecasttype,
				tf.name, tf.tfbh };
		intent.putExtra("CURTFITEM", tfitem);
		startActivity(intent);
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cp) {
		float b = cp.zoom;
		Log.d(TAG, "倍数：" + b);
		contrlYc(b);
	}

	private void contrlYc(float b) {
		//		大于等于7才显示
		if (b >= SCALE_TEXT) {
			if (mYcChang != null) {
				mYcChang.controlTextMakerVisible(true);
			}
			else {
				Log.d(TAG, "mYcChang!=null" + "数：" + b);
			}
		}
		else {
			if (mYcChang != null) {
				mYcChang.controlTextMakerVisible(false);
			}
		}
	}
}
