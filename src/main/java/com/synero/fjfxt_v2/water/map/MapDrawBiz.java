/*
 * Turns a JSON array of station rows into map markers. drawMarker first wipes every overlay on the
 * map. It then wraps each element in an SQItem tagged with the current marker type and skips any
 * item that isDrawValueEqualZero rejects. Each remaining item goes through buildMarker, which
 * renders the view from createView into the marker icon. The setters change how later draws
 * behave, so call them before drawMarker.
 */
package com.synero.fjfxt_v2.water.map;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.MarkerOptions;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.entity.SQItem;
import com.synero.fjfxt_v2.common.util.IMapDraw;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.LogUtils;

import org.json.JSONArray;

/**
 * 地图业务类，负责地图清空，地图绘制等
 * 
 */
public class MapDrawBiz implements IMapDraw<SQItem> {

	private final String TAG = MapDrawBiz.class.getSimpleName();

	// -------成员变量-------
	private String mMarkerType; // 界面类型，根据界面类型设置(雨情，汛情...)
	private boolean isTextMarker = false;// 非根据雨量等值改变Marker图标
	private boolean isShowInfoWindow = false;// 显示详细数据

	private Context mContext;
	private AMap mAmap;

	/**
	 * The map comes from the caller, and every draw clears it, so this class should be the only
	 * one placing overlays on it.
	 */
	public MapDrawBiz(Context context, AMap amap) {
		mContext = context;
		mAmap = amap;
	}

	@Override
	public void drawMarker(JSONArray data) {
		// Clearing first means each call fully replaces what is on the map rather than adding to
		// it.
		mAmap.clear();// 清除所有覆盖物

		int dataCount = JsonUtil.getLength(data);

		for (int i = 0; i < dataCount; i++) {
			SQItem item = new SQItem(data.optJSONObject(i));
			item.setPageType(mMarkerType);

			if (!isDrawValueEqualZero(item)) {
				buildMarker(item);
			}
		}

		// The count is the number of array elements, skipped items included, not the number of
		// markers actually added.
		LogUtils.d(TAG, "地图上绘制点总个数=" + dataCount);
	}

	@Override
	public void buildMarker(SQItem bean) {
		MarkerOptions opts = new MarkerOptions().draggable(true)
				.position(bean.getLatLng())
				.icon(BitmapDescriptorFactory.fromView(createView(bean)))
				.title("");
		// 底部坐标
		opts.anchor(0.5f, 1f);
		// 在地图上添加一个marker
		mAmap.addMarker(opts).setObject(bean);
	}

	@Override
	public View createView(SQItem bean) {
		View v = View.inflate(mContext.getApplicationContext(),
				R.layout.map_overlay, null);

		TextView tvMsg = (TextView) v.findViewById(R.id.tv_msg);
		ImageView imgIcon = (ImageView) v.findViewById(R.id.img_icon);

		tvMsg.setText(bean.showPopString().toString());

		imgIcon.setImageResource(bean.getBitmap());
		// The label shows only if setShowInfoWindow(true) was called before drawing. The view is
		// rendered into a bitmap icon, so changing the flag later leaves existing markers
		// unchanged.
		tvMsg.setVisibility(isShowInfoWindow ? View.VISIBLE : View.GONE);

		return v;
	}

	/**
	 * 全部测站类型下，数值为 Double.MAX_VALUE 时不绘制
	 */
	@Override
	public boolean isDrawValueEqualZero(SQItem bean) {
		// mMarkerType must be set through setMarkerType before any draw, because equals is called
		// on it here. In any mode other than SQ_ALL, every item is drawn.
		return mMarkerType.equals(SQItem.SQ_ALL) && bean.val == Double.MAX_VALUE;
	}

	public void setMarkerType(String markerType) {
		mMarkerType = markerType;
	}

	public void setTextMarker(boolean isTextMarker) {
		this.isTextMarker = isTextMarker;
	}

	public void setShowInfoWindow(boolean isShowInfoWindow) {
		this.isShowInfoWindow = isShowInfoWindow;
	}

}
