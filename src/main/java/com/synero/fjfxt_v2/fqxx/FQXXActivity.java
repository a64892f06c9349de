/*
 * Map screen for the same station data. It hosts one FQFragment in flBody, wires the unit check
 * boxes through FQActUnitStationSelectUtil, and draws loaded rows as map markers through
 * MapDrawBiz. The representative box state travels two ways: into the fragment's arguments, where
 * FQFragment.getData reads it, and into buildMark, where it decides how markers are drawn. Marker
 * info windows open FQXXDetailActivity for the tapped station. Camera changes redraw the markers
 * once each time the zoom crosses SCALELEVEL in either direction.
 */
package com.synero.fjfxt_v2.fqxx;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.Marker;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.RLBaseActivity;
import com.synero.fjfxt_v2.common.config.DateConfig;
import com.synero.fjfxt_v2.common.entity.FQItem;
import com.synero.fjfxt_v2.common.entity.IntentBean;
import com.synero.fjfxt_v2.common.fragment.DataLoadListener;
import com.synero.fjfxt_v2.fqxx.map.MapDrawBiz;
import com.synero.fjfxt_v2.widget.LegendView;

import it.sephiroth.slider.widget.MultiDirectionSlidingDrawer;

import net.synero.common.androidutils.LogUtils;

import org.json.JSONArray;

public class FQXXActivity extends RLBaseActivity implements
		View.OnClickListener, DataLoadListener,
		MultiDirectionSlidingDrawer.OnDrawerCloseListener,
		MultiDirectionSlidingDrawer.OnDrawerOpenListener {

	private MapDrawBiz mMapDrawBiz;

	@Override
	public int getViewResourceID() {
		return R.layout.fqxx;
	}

	@Override
	public void initView() {
		super.initView();
		LegendView legendView = (LegendView) findViewById(R.id.legendView);
		legendView.setImage(R.mipmap.icon_fq_tuli);
	}

	public void initAppData() {
		super.initAppData();
		showAreaSelectBtn(false);
	}

	@Override
	public void initFragmentsAndRadioButtons() {
		setUpFragment(null, 0);
	}

	@Override
	public void initActunitComponent() {
		// Initial box states come from the defaultAtcunit2 array in the app settings, and mActunit
		// is read back only after they are applied.
		JSONArray array = getAppExt().optJSONArray("defaultAtcunit2");
		mStationTypeSelectUtil = new FQActUnitStationSelectUtil(TempTimeView,
				checkChangedCallBack);
		mStationTypeSelectUtil.setCheckes(array);
		mActunit = mStationTypeSelectUtil.getCheckes();
		((FQActUnitStationSelectUtil) mStationTypeSelectUtil)
				.getRepresentative();
	}

	@Override
	public void setUpFragment(String group_id, int position) {
		// 1.创建新的具体模块Fragment
		mCurFragment = new FQFragment();
		// 2.导入数据
		Bundle bundle = new Bundle();
		bundle.putString("APP", getApp().toString());
		bundle.putSerializable("VALUE", initParams());
		// Captured when the fragment is created; setFragmentParams rewrites the same key so later
		// loads see the box's current state.
		bundle.putBoolean(
				"Representative",
				((FQActUnitStationSelectUtil) mStationTypeSelectUtil)
						.getRepresentative());
		mCurFragment.setArguments(bundle);
		// 3.事务提交
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		transaction.add(R.id.flBody, mCurFragment);
		// 4.提交事务
		transaction.commit();
	}

	@Override
	public void setFragmentParams() {
		super.setFragmentParams();
		// Edits the existing arguments bundle in place, so the value FQFragment.getData reads
		// matches the box as it is now.
		Bundle bundle = mCurFragment.getArguments();
		bundle.putBoolean(
				"Representative",
				((FQActUnitStationSelectUtil) mStationTypeSelectUtil)
						.getRepresentative());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ibLeftButton:
			finish();
			break;
		case R.id.ibRightButton:
			mShowTimeUtil.showOrHideTimeChoice();
			break;
		case R.id.btnCheLan:
			getSlidingMenu().showBehind();
			break;
		}
	}

	@Override
	public void buildMark(JSONArray array, String index) {
		super.buildMark(array, index);
		// Created on the first marker build and reused for every later redraw.
		if (mMapDrawBiz == null) {
			mMapDrawBiz = new MapDrawBiz(this, mAmap);
		}
		// The flag passed to drwaMarker is true only when the representative box is unchecked and
		// mActunit contains "18". For example, a selection containing "18" with the box off gives
		// true; turning the box on or dropping "18" gives false.
		boolean isAll = ((FQActUnitStationSelectUtil) mStationTypeSelectUtil)
				.getRepresentative()
				|| !mActunit.contains("18");
		mMapDrawBiz.drwaMarker(array, zoom, !isAll);
	}

	/**
	 * 点标记的点击事件执行动作
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		super.onMarkerClick(marker);
		return false;
	}

	/**
	 * 进行点标记的点击时弹出相应的详细信息
	 */
	@Override
	public View getInfoWindow(final Marker marker) {
		// The inflated layout's root is used directly as a TextView, and the marker's object must
		// be an FQItem for the cast to hold.
		View parent = View.inflate(getApplicationContext(),
				R.layout.tflj_pop_item, null);
		final FQItem item = (FQItem) marker.getObject();
		((TextView) parent).setText(item.getSnippet(item));
		parent.setTag(item);
		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item is set on the clicked view again because popClick reads the station
				// only from the view's tag.
				v.setTag(item);
				popClick(v);
			}
		});
		return parent;
	}

	public void popClick(View view) {
		FQItem item = (FQItem) view.getTag();
		Intent intent = new Intent(this, FQXXDetailActivity.class);
		IntentBean bean = new IntentBean();
		// Both times get DateConfig.END appended, with mTimes[0] as the start and mTimes[1] as the
		// end.
		bean.setStartTime(mTimes[0] + DateConfig.END);
		bean.setEndTime(mTimes[1] + DateConfig.END);
		bean.setStationID(item.id);
		bean.setStationName(item.name);
		bean.setStationAddress(item.address);
		Bundle bundle = new Bundle();
		bundle.putParcelable("PARCEL_VALUE", bean);
		intent.putExtra("VALUE", bundle);
		intent.putExtra("APP", getApp().toString());
		startActivity(intent);
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		super.onCameraChangeFinish(cameraPosition);
		// The new zoom is stored in the shared field that buildMark passes to drwaMarker, so a
		// redraw triggered below uses it.
		zoom = cameraPosition.zoom;
		LogUtils.i("zoom", "zoom--->" + zoom);
		LogUtils.i("zoom", "old_zoom--->" + zoomOld);
		/**
		 * 放大操作，如果当第一次进行图标的重绘完，就不再进行重绘； 全局变量isfirstzoomIn：表示只有第一次进行放大的时候才会进行重绘，
		 * 防止在某一级别进行重复绘图，而发生同名覆盖的现象
		 */
		if ((zoom - zoomOld) > 0 && zoom >= SCALELEVEL) {
			LogUtils.i("zoomin", "放大操作");
			if (!isfirstzoomIn) {
				LogUtils.i("zoomin", "第一次放大");
				onLoadedData(mJSONArray, strInfo, mType);
				isfirstzoomIn = true;// 第一次进行放大操作完成
				isFirstZoomOut = false;// 将缩小操作重绘标识恢复-表示可以进行缩小操作完成后的进行重绘
			}
		}
		/**
		 * 点位缩小操作，如果当第一次进行图标的重绘完，就不再进行重绘； 全局变量isFirstZoomOut：表示只有第一次进行缩小的时候才会进行重绘，
		 * 防止在某一级别进行重复绘图，而发生同名覆盖的现象
		 */
		if ((zoom - zoomOld) < 0 && zoom < SCALELEVEL) {
			LogUtils.i("zoomin", "缩小操作");
			if (!isFirstZoomOut) {
				LogUtils.i("zoomin", "第一次缩小");
				onLoadedData(mJSONArray, strInfo, mType);
				isFirstZoomOut = true;// 第一次进行缩小操作完成
				isfirstzoomIn = false;// 将放大操作重绘标识恢复-表示可以进行放大操作完成后的进行重绘
			}
		}
		// Saved last so the next camera change is compared with this zoom. Zooming in to
		// SCALELEVEL or above redraws once and clears the zoom-out flag, so a later zoom out below
		// SCALELEVEL can redraw again, and the reverse holds the same way.
		zoomOld = zoom;
	}
}
