/*
 * Turns one typhoon JSON object into AMap overlays. drawTF builds a TFItem per track point, joins
 * the points with a red polyline and adds a marker for each one. From the last point it then draws
 * dotted forecast lines coloured by their sets value, and two filled wind-radius polygons. Nothing
 * here removes overlays, so repeated calls stack on the map.
 */
package com.synero.fjfxt_v2.tflj;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolygonOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.synero.fjfxt_v2.common.config.J;
import com.synero.fjfxt_v2.tflj.util.GeographicPoint;
import com.synero.fjfxt_v2.tflj.util.GeographyHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Draws one typhoon on the map: its track, a marker per point (the TFItem as the marker's object),
 * the forecasts from its last point as dotted lines and the 7/10 wind circles around that point.
 * lastItem is the last observed point of the typhoon drawn last.
 */
public class MarkerTF {
	private Context mContext;
	private AMap mAmap;
	public TFItem lastItem;

	public MarkerTF(Context ctx, AMap amap) {
		mContext = ctx;
		mAmap = amap;
	}

	public void drawTF(JSONObject typhoon) {
		if (typhoon == null) {
			return;
		}
		// Falls back to ename, then "", when name is missing.
		String name = typhoon.optString("name", typhoon.optString("ename", ""));
		String tfbh = typhoon.optString(J.JSON_tfbh, "");
		JSONArray points = typhoon.optJSONArray(J.JSON_points);
		// A missing or empty points array draws nothing and leaves lastItem unchanged.
		int length = points == null ? 0 : points.length();
		if (length == 0) {
			return;
		}
		boolean current = typhoon.optBoolean("is_current", false);
		PolylineOptions track = new PolylineOptions().color(Color.RED).width(3);
		TFItem item = null;
		for (int i = 0; i < length; i++) {
			// Only the final point of a current typhoon gets the flag; with 5 points and
			// is_current true, only i == 4 passes true.
			item = new TFItem(points.optJSONObject(i), name, tfbh, current && i == length - 1);
			track.add(item.getLatLng());
			addMarker(item);
		}
		mAmap.addPolyline(track);
		// item is non-null here because length is at least 1.
		lastItem = item;

		// Forecasts come from the last point's JSON; each one becomes a dashed line that starts at
		// that last observed position.
		JSONArray forecasts = points.optJSONObject(length - 1).optJSONArray("forecast");
		for (int i = 0; forecasts != null && i < forecasts.length(); i++) {
			TFItem.TFForecast f = item.createForecastPoint(i);
			PolylineOptions line = new PolylineOptions().add(item.getLatLng())
					.color(forecastColor(f.sets)).width(3).setDottedLine(true);
			for (TFItem p : f.points) {
				line.add(p.getLatLng());
				addMarker(p);
			}
			mAmap.addPolyline(line);
		}
		drawWindCircle(item.getLatLng(), item.radius7, Color.argb(60, 255, 153, 0));
		drawWindCircle(item.getLatLng(), item.radius10, Color.argb(80, 255, 0, 0));
	}

	private void addMarker(TFItem item) {
		MarkerOptions opts = new MarkerOptions().position(item.getLatLng())
				.icon(BitmapDescriptorFactory.fromResource(item.getBitmap()))
				.anchor(0.5f, 0.5f).title("");
		// Storing the TFItem on the marker lets code that holds the Marker get the point back
		// through getObject.
		mAmap.addMarker(opts).setObject(item);
	}

	private int forecastColor(String sets) {
		if (TFItem.TYPE_China.equals(sets)) {
			return Color.RED;
		} else if (TFItem.TYPE_Japan.equals(sets)) {
			return Color.MAGENTA;
		} else if (TFItem.TYPE_American.equals(sets)) {
			return Color.BLUE;
		} else if (TFItem.TYPE_Hongkong.equals(sets)) {
			return Color.GREEN;
		} else if (TFItem.TYPE_Taiwan.equals(sets)) {
			return Color.CYAN;
		} else if (TFItem.TYPE_Hanguo.equals(sets)) {
			return Color.YELLOW;
		}
		// Unknown or null sets values draw black; equals on the constant is null-safe.
		return Color.BLACK;
	}

	/** A polygon of the four quadrant radii (km): NE 0–90°, SE 90–180°, SW 180–270°, NW 270–360°. */
	private void drawWindCircle(LatLng center, TFItem.WindScope scope, int fill) {
		int[] radii = {scope.ne, scope.se, scope.sw, scope.nw};
		// All four radii being zero means there is no wind data, so no polygon is added.
		if (radii[0] + radii[1] + radii[2] + radii[3] == 0) {
			return;
		}
		GeographicPoint start = new GeographicPoint(center.latitude, center.longitude);
		PolygonOptions polygon = new PolygonOptions().fillColor(fill).strokeColor(fill).strokeWidth(1);
		// Walks every 5 degrees from 0 to 360 inclusive, giving 73 vertices that close the ring.
		// angle/90 picks the quadrant radius, so 135 gives 1, the SE radius. Math.min maps 360
		// (360/90 = 4) to the NW radius at index 3.
		for (int angle = 0; angle <= 360; angle += 5) {
			GeographicPoint p = GeographyHelper.GetGeographicPoint(start, radii[Math.min(angle / 90, 3)], angle);
			polygon.add(new LatLng(p.latitude, p.longitude));
		}
		mAmap.addPolygon(polygon);
	}
}
