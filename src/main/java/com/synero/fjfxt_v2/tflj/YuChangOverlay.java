/*
 * Draws fishing-ground boundary lines and name labels onto an AMap map. The constructor fills
 * fixed tables of label positions and two-point segments, and draw adds both to the map. Only the
 * label markers are kept in mTextlist, so controlTextMakerVisible can show or hide the names while
 * the lines stay. Each draw call adds a fresh set of lines and markers.
 */
package com.synero.fjfxt_v2.tflj;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.synero.fjfxt_v2.R;

import java.util.ArrayList;
import java.util.HashMap;

public class YuChangOverlay {

    private AMap mAmap;
    /**
     * Markers created by drawYCName; empty until draw runs, so toggling visibility before that
     * does nothing.
     */
    private ArrayList<Marker> mTextlist = new ArrayList<Marker>();
    private ArrayList<LatLng[]> pointYC;
    private Context mContext;
    /**
     * Label text mapped to its anchor point; HashMap keys have no fixed order, so markers are
     * added in no particular sequence.
     */
    private HashMap<String, LatLng> yuchangName;

    public YuChangOverlay(Context context, AMap amap) {
        mContext = context;
        mAmap = amap;
        initData();
    }

    private void initData() {
        yuchangName = new HashMap<String, LatLng>();

        yuchangName.put("闽中渔场", new LatLng(25.075117, 120.058594));
        yuchangName.put("闽东渔场", new LatLng(26.449223, 122.57249));
        yuchangName.put("闽南渔场", new LatLng(23.700424, 118.97644));
        yuchangName.put("闽外渔场", new LatLng(26.450223, 125.783223));
        yuchangName.put("台湾浅滩渔场", new LatLng(22.306107, 119.196167));


        // 渔场划分线点集合
        pointYC = new ArrayList<LatLng[]>();
        // Each array holds exactly the two ends of one straight boundary segment; drawYCLine reads
        // only indexes 0 and 1.
        pointYC.add(new LatLng[]{new LatLng(27.1667, 120.395801),
                new LatLng(27.1667, 126.5)});
        pointYC.add(new LatLng[]{new LatLng(26, 126.5),
                new LatLng(27.1667, 126.5)});
        pointYC.add(new LatLng[]{new LatLng(27.1667, 125),
                new LatLng(26, 125)});
        pointYC.add(new LatLng[]{new LatLng(26, 126.5),
                new LatLng(26, 119.713007)});
        pointYC.add(new LatLng[]{new LatLng(25.283451, 121.5),
                new LatLng(26, 121.5)});
        pointYC.add(new LatLng[]{new LatLng(24.5, 120.668654),
                new LatLng(24.5, 118.058697)});
        pointYC.add(new LatLng[]{new LatLng(23.612173, 117.1667),
                new LatLng(23, 117.1667)});
        pointYC.add(new LatLng[]{new LatLng(23, 120.132462),
                new LatLng(23, 117.1667)});
        pointYC.add(new LatLng[]{new LatLng(22, 120.692261),
                new LatLng(22, 117.5)});
        pointYC.add(new LatLng[]{new LatLng(23, 117.5),
                new LatLng(22, 117.5)});
    }

    public void draw() {
        drawYCLine();
        drawYCName();
    }

    // 绘制渔场划分线
    private void drawYCLine() {
        for (LatLng[] pos : pointYC) {
            PolylineOptions lineOpt = new PolylineOptions();
            // Opaque blue; the width comes from a dimension resource converted to pixels by the
            // resource system.
            lineOpt.color(Color.parseColor("#FF0000FF"));
            lineOpt.width(mContext.getResources().getDimensionPixelSize(
                    R.dimen.yuchang_line_width));

            lineOpt.add(pos[0]);
            lineOpt.add(pos[1]);

            // 在地图上画折线
            mAmap.addPolyline(lineOpt);
        }
    }

    private void drawYCName() {
        for (String name : yuchangName.keySet()) {
            LatLng pos = yuchangName.get(name);
            // The label TextView is rendered into the marker's bitmap icon, so the name appears as
            // an image on the map rather than a live view.
            MarkerOptions markerOpt = new MarkerOptions().position(pos)
                    .icon(BitmapDescriptorFactory
                            .fromView(createTextMarkerView(name)));

            // Horizontally centred; a vertical anchor of 1.1 puts the point a tenth of the label's
            // height below its bottom edge, so the name sits just above its position.
            markerOpt.anchor(0.5f, 1.1f);

            Marker marker = mAmap.addMarker(markerOpt);
            mTextlist.add(marker);
        }
    }

    private TextView createTextMarkerView(String text) {
        TextView tv = new TextView(mContext);
        tv.setTextColor(Color.BLUE);
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

        return tv;
    }

    public void controlTextMakerVisible(boolean isVisible) {
        int size = mTextlist.size();
        for (int i = 0; i < size; i++) {
            mTextlist.get(i).setVisible(isVisible);
        }
    }

}
