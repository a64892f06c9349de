/*
 * Draws rainfall station rows on an AMap as markers. drwaMarker clears the map, stores the data
 * type in mType and hands each group's "data" array to drawMarkerList, which wraps every row in a
 * YQItem and calls buildTextMarker. That builder filters by type, inflates map_overlay with an
 * icon from YQItem.getDrawableByDrp and a value label, and attaches the item to the marker. The
 * label is shown only for types other than YQ_ALL at or above RainActivity.SCALELEVEL. Because
 * mType is shared state, the builders depend on drwaMarker having set it first.
 */
package com.synero.fjfxt_v2.rainfall.map;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.entity.YQItem;
import com.synero.fjfxt_v2.common.util.IMapDraw;
import com.synero.fjfxt_v2.rainfall.RainActivity;

import java.util.ArrayList;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.LogUtils;
import net.synero.common.androidutils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapDrawBiz implements IMapDraw<YQItem> {

	private AMap mAmap;
	private Context mContext;
	/**
	 * Holds the markers made by the station-name label builder so they can be reached later; the
	 * other builders keep no list.
	 */
	private ArrayList<Marker> mTextlist;
	/**
	 * Type of the current draw, set by drwaMarker and read by both view builders to choose the
	 * filtering, label visibility, value key and icon.
	 */
	private String mType;
	private final String TAG = MapDrawBiz.class.getSimpleName();

	public MapDrawBiz(Context context, AMap map) {
		mContext = context;
		this.mAmap = map;
		mTextlist = new ArrayList<Marker>();
	}

	/**
	 * The map is cleared on every call, so empty input leaves it blank. mType is updated only
	 * after the empty check. For every type, listdata is an array of groups, each holding "data".
	 */
	public void drwaMarker(JSONArray listdata, float scale, String type) {
		mAmap.clear();
		if (JsonUtil.getLength(listdata) == 0) {
			return;
		}
		mType = type;
		int size = listdata.length();
		for (int i = 0; i < size; i++) {
			JSONObject itemsJson = listdata.optJSONObject(i);
			drawMarkerList(itemsJson == null ? null : itemsJson
					.optJSONArray("data"), scale);
		}

	}

	private void drawMarkerList(JSONArray itemsJson, float scale) {

		int count = 0;
		int size = itemsJson == null ? 0 : itemsJson.length();
		// The count covers every row reached and is logged once per group.
		for (int j = 0; j < size; j++) {
			JSONObject json = itemsJson.optJSONObject(j);
			YQItem item = new YQItem(json);
			buildTextMarker(item, scale);
			count++;
		}
		LogUtils.d(TAG, "地图上绘制点总个数=" + count);

	}

	private void buildTextMarker(YQItem item, float scale) {
		if (mType.equals(YQItem.YQ_ALL)) {
			// For YQ_ALL, a row whose sum_val is 0 or Double.MAX_VALUE gets no marker at all.
			if (item.sum_val == Double.MAX_VALUE || item.sum_val == 0) {
				return;
			}
		}
		boolean isFalg = false;
		// 非全部类型且缩放级别达到阈值时显示文字
		if (!mType.equals(YQItem.YQ_ALL) && scale >= RainActivity.SCALELEVEL) {
			isFalg = true;
		}
		View view = createTextMarkerView(item, isFalg);

		LatLng latlng = item.getLatlng();
		MarkerOptions ops = new MarkerOptions().draggable(true).position(latlng)
				.icon(BitmapDescriptorFactory.fromView(view)).title("");
		// Anchor (0.5, 1) puts the bottom centre of the icon view on the station, so the pin tip
		// marks the spot; the YQItem is attached so it can be read back from the marker.
		ops.anchor(0.5f, 1);
		Marker mark = mAmap.addMarker(ops);
		mark.setObject(item);

	}

	private View createTextMarkerView(YQItem item, boolean falg) {
		View view = View.inflate(mContext, R.layout.map_overlay, null);
		TextView tv_msg = (TextView) view.findViewById(R.id.tv_msg);
		ImageView img_icon = (ImageView) view.findViewById(R.id.img_icon);

		// The value key is sum_val for YQ_QY, YQ_DLS and YQ_ALL and val for every other type;
		// getSnippet uses that key to build the label.
		String xValue = "val";
		if (mType.equals(YQItem.YQ_QY) || mType.equals(YQItem.YQ_DLS)
				|| mType.equals(YQItem.YQ_ALL)) {
			xValue = "sum_val";
		}
		String text = item.getSnippet(item, xValue);
		tv_msg.setText(text);
		img_icon.setImageResource(YQItem.getDrawableByDrp(item, mType));

		// BitmapDescriptorFactory.fromView turns the view into a bitmap, so a GONE label leaves
		// just the icon in the marker image.
		tv_msg.setVisibility(falg ? View.VISIBLE : View.GONE);
		return view;
	}

	/**
	 * 绘制点
	 * 
	 * @param item
	 * @param index
	 */
	private void buildMarker(YQItem item, int index) {
		LatLng latlng = item.getLatlng();
		MarkerOptions ops = new MarkerOptions().position(latlng)
				.icon(BitmapDescriptorFactory.fromResource(R.mipmap.yq_1))
				.title("");

		// This variant uses the fixed yq_1 icon centred on the point instead of a bottom anchor.
		ops.anchor(0.5f, 0.5f);
		Marker mark = mAmap.addMarker(ops);

		mark.setObject(item);
	}

	/**
	 * 绘制文字标签
	 * 
	 * @param item
	 * @param index
	 */
	private void buildTextMarker(YQItem item, int index) {
		LatLng latlng = item.getLatlng();

		// The label shows station_name and falls back to name when that is empty; these markers
		// are not draggable and carry no YQItem.
		String text = StringUtils.isEmpty(item.station_name) ? item.name : item.station_name;

		MarkerOptions ops = new MarkerOptions().draggable(false).position(latlng)
				.icon(BitmapDescriptorFactory.fromView(createTextMarkerView(text)));
		ops.anchor(0.5f, 1);

		Marker mark = mAmap.addMarker(ops);
		mTextlist.add(mark);

	}

	private TextView createTextMarkerView(String text) {
		TextView textView = new TextView(mContext);
		textView.setTextColor(Color.BLUE);
		textView.setText(text);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		return textView;
	}

	@Override
	public void drawMarker(JSONArray jsonArray) {
		
	}

	@Override
	public View createView(YQItem t) {
		return null;
	}

	@Override
	public void buildMarker(YQItem t) {
		
	}

	@Override
	public boolean isDrawValueEqualZero(YQItem t) {
		return false;
	}

}
