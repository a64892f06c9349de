/*
 * Shows stations as map markers and switches among one cached list fragment per station-type tag.
 * setUpFragment creates each fragment once, and onCheckedChanged later hides the current one and
 * shows the chosen one. buildMark hands each marker array to a MapDrawBiz built on first use, and
 * zoom and type decide whether info windows appear. A marker tap, an info-window tap and a ctv
 * view tap all end in goToActivity. It packs the station into an IntentBean and starts a detail
 * activity.
 */
package com.synero.fjfxt_v2.water;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.maps2d.model.Marker;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.RLBaseActivity;
import com.synero.fjfxt_v2.common.base.RLBaseFragment;
import com.synero.fjfxt_v2.common.config.DateConfig;
import com.synero.fjfxt_v2.common.entity.IntentBean;
import com.synero.fjfxt_v2.common.entity.SQItem;
import com.synero.fjfxt_v2.water.map.MapDrawBiz;
import com.synero.fjfxt_v2.widget.LegendView;

import net.synero.common.androidutils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class WaterActivity extends RLBaseActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * Created on the first buildMark and reused afterwards. The marker type and info-window flag
	 * are set again before every draw, so the previous call's settings never carry over.
	 */
	private MapDrawBiz mMapDrawBiz;
	/**
	 * These fragments stay null until setUpFragment receives their tag. onCheckedChanged skips a
	 * tag whose fragment is still null.
	 */
	private WarnFragment mChaojingFragment;
	private TideFragment mTideFragment;
	private ReservoirFragment mReservoirFragment;
	private AllStationFragment mAllStationFragment;
	private ImportFragment mImportFragment;

	@Override
	public void initAppData() {
		super.initAppData();
		showAreaSelectBtn(true);
	}

	@Override
	public void setUpFragment(String type, int id) {
		// Each known tag maps to exactly one fragment, created once and reused on later calls. An
		// unknown tag does nothing.
		switch (type) {
		case "sqfw$tide":
			if (mTideFragment == null) {
				mTideFragment = new TideFragment();
			}
			initFragment(mTideFragment, id);
			break;
		case "sqfw$reservoir":
			if (mReservoirFragment == null) {
				mReservoirFragment = new ReservoirFragment();
			}
			initFragment(mReservoirFragment, id);
			break;
		case "sqfw$warn":
			if (mChaojingFragment == null) {
				mChaojingFragment = new WarnFragment();
			}
			initFragment(mChaojingFragment, id);
			break;
		case "sqfw$all":
			if (mAllStationFragment == null) {
				mAllStationFragment = new AllStationFragment();
			}
			initFragment(mAllStationFragment, id);
			break;
		case "sqfw$major":
			if (mImportFragment == null) {
				mImportFragment = new ImportFragment();
			}
			initFragment(mImportFragment, id);
			break;

		default:
			break;
		}
	}

	/*
	 * 图层业务 (non-Javadoc)
	 * 
	 * @see
	 * com.synero.fjfxt_v2.common.base.RLBaseActivity#buildMark(org.json
	 * .JSONArray, java.lang.String)
	 */
	@Override
	public void buildMark(JSONArray array, String type) {
		super.buildMark(array, type);
		if (mMapDrawBiz == null) {
			mMapDrawBiz = new MapDrawBiz(this, mAmap);
		}
		mMapDrawBiz.setMarkerType(type);
		// 判断站类型 如果为市市级站  则不创建infowindow
		// 高于级别的县市级站 创建infowindow
		boolean createInfoWindow = !type.equals(SQItem.SQ_ALL)
				&& zoom >= SCALELEVEL;
		// Info windows are enabled only for a non-SQ_ALL type at zoom SCALELEVEL or above. At any
		// lower zoom, or for SQ_ALL, markers get no info window.
		mMapDrawBiz.setShowInfoWindow(createInfoWindow);
		mMapDrawBiz.drawMarker(array);
	}

	/*
	 * 获取 infowindow 视图
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		LogUtils.i("windowClick", "windowClick");
		// The layout root is used directly as the TextView. The SQItem goes into the view's tag so
		// the click handler reads the item from the clicked view.
		View view = View.inflate(getApplicationContext(),
				R.layout.tflj_pop_item, null);
		SQItem item = (SQItem) marker.getObject();
		TextView tv = (TextView) view;
		tv.setText(item.showPopString());
		tv.setTag(item);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clicked) {
				goToActivity((SQItem) clicked.getTag());
			}
		});
		return view;
	}

	/*
	 * 标记点击 达到分界级别且非全部站时直接打开详情页 否则交由默认处理
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.synero.fjfxt_v2.common.base.RLBaseActivity#onMarkerClick(com
	 * .amap.api.maps2d.model.Marker)
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		super.onMarkerClick(marker);

		// This is the same zoom/type test buildMark uses, but it reads mType. Returning false lets
		// the map's default marker handling run, and returning true consumes the click after
		// opening the detail page.
		if (zoom < SCALELEVEL || mType.equals(SQItem.SQ_ALL)) {
			LogUtils.i("inforwindow", marker.isInfoWindowShown() ? "show"
					: "is not show");
			return false;
		} else {
			goToActivity((SQItem) marker.getObject());
		}

		return true;
	}

	private void goToActivity(SQItem item) {

		JSONObject infoData = item.data;
		// SQ_CX opens WaterDetailActivityTide, and every other type opens WaterDetailActivity. The
		// "VALUE" and "PARCEL_VALUE" keys must match what the detail activity reads back.
		Intent intent = new Intent(this, mType.equals(SQItem.SQ_CX) ? WaterDetailActivityTide.class
				: WaterDetailActivity.class);
		Bundle bundle = new Bundle();
		IntentBean bean = new IntentBean();
		bean.setType(item.type);
		// Both ends take DateConfig.END as a suffix. The detail page then runs these strings
		// through DateConfig.repalceTime before parsing them.
		bean.setStartTime(mTimes[0] + DateConfig.END);
		bean.setEndTime(mTimes[1] + DateConfig.END);
		// A missing _id or name becomes an empty string rather than null.
		bean.setStationID(infoData.optString("_id", ""));
		bean.setStationName(infoData.optString("name", ""));
		bean.setStationAddress(item.address);
		bundle.putParcelable("PARCEL_VALUE", bean);
		intent.putExtra("VALUE", bundle);
		intent.putExtra("APP", getApp().toString());
		startActivity(intent);
	}

	/*
	 * 选中切换事件
	 * 
	 * @see
	 * android.widget.RadioGroup.OnCheckedChangeListener#onCheckedChanged
	 * (android.widget.RadioGroup, int)
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The two range buttons set mStationRange and close the time chooser. Every other id is
		// treated as a footer button whose tag names a fragment.
		switch (checkedId) {
		case R.id.radioBtnProvince:
			mStationRange = "PROVINCE";
			mShowTimeUtil.DateChoiceDimiss();
			break;
		case R.id.radioBtnAll:
			mStationRange = "ALL";
			mShowTimeUtil.DateChoiceDimiss();
			break;
		default:
			// When checkActunitIsNull reports true for the current checks, the switch is
			// abandoned.
			if (checkActunitIsNull(mStationTypeSelectUtil.getCheckes())) {
				return;
			}
			RadioButton btn = (RadioButton) group.findViewById(checkedId);
			String type = btn.getTag().toString();
			RLBaseFragment fragment = null;
			switch (type) {
			case "sqfw$tide":
				fragment = mTideFragment;
				break;
			case "sqfw$reservoir":
				fragment = mReservoirFragment;
				break;
			case "sqfw$warn":
				fragment = mChaojingFragment;
				break;
			case "sqfw$all":
				fragment = mAllStationFragment;
				break;
			case "sqfw$major":
				fragment = mImportFragment;
				break;
			}
			if (fragment != null) {
				// The fragment is hidden and shown in one transaction. mCurFragment is updated
				// afterwards, so the next switch hides the fragment shown here.
				mFragmentManager.beginTransaction().hide(mCurFragment)
						.show(fragment).commit();

				mCurFragment = fragment;

				setFragmentParams();
			}
			break;
		}

	}

	/*
	 * 点击事件监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibLeftButton:
			finish();
			break;
		case R.id.ibRightButton:
			mShowTimeUtil.showOrHideTimeChoice();
			break;
		case R.id.btnCheLan:
			getSlidingMenu().showBehind();
			break;
		// Views with this id carry an SQItem in their tag, just like the info-window view.
		case R.id.ctv:
			goToActivity((SQItem) v.getTag());
			break;
		}
	}

	/*
	 * 获取视图 (non-Javadoc)
	 * 
	 * @see
	 * com.synero.fjfxt_v2.common.base.RLBaseActivity#getViewResourceID()
	 */
	@Override
	public int getViewResourceID() {
		return R.layout.sqfw_shi;
	}

	/*
	 * 视图初始化 (non-Javadoc)
	 * 
	 * @see com.synero.fjfxt_v2.common.base.RLBaseActivity#initView()
	 */
	@Override
	public void initView() {
		super.initView();
		LegendView legendView = (LegendView) findViewById(R.id.legendView);
		legendView.setImage(R.mipmap.tuli_sq);
		// Both radio groups share this listener, which is why onCheckedChanged handles ids from
		// both.
		mRgFooter.setOnCheckedChangeListener(this);
		mRgStationRange.setOnCheckedChangeListener(this);
	}
}
