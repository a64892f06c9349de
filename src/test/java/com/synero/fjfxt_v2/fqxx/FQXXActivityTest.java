/*
 * Robolectric tests for the wind-information screen, built on RLScreenTest. The base class
 * supplies activity, hour, query, openMap, click and bar. Each test starts the screen from its
 * menu key, queries the 20 hours up to hour, and waits on the time bar through the overridden
 * awaitBar. Tests then read the station list, the map markers and their info windows, or the
 * detail screen built from the intent a marker's info window starts.
 */
package com.synero.fjfxt_v2.fqxx;

import static com.synero.fjfxt_v2.Screens.rows;
import static com.synero.fjfxt_v2.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.RLScreenTest;
import com.synero.fjfxt_v2.Screens;
import com.synero.fjfxt_v2.TestServer;
import com.synero.fjfxt_v2.common.entity.IntentBean;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * 风情信息 (menu fqxx) started as the main menu starts it; each test queries the 20 hours up to the current
 * hour. Strongest readings in that window (info_wind_readings.csv, 1–5 hours back): 东山 26.0 m/s (10级,
 * 预警站), 平潭 22.6 (9级, 代表站), 崇武 16.5 (7级, 代表站), 长乐 10.9 (6级), 石狮 6.1 (4级, 预警站);
 * 连江 has no reading.
 */
@RunWith(RobolectricTestRunner.class)
public class FQXXActivityTest extends RLScreenTest<FQXXActivity> {

    @Before
    public void start() throws Exception {
        // Runs before every test, so each test begins with a freshly started screen.
        start(FQXXActivity.class, "fqxx");
    }

    @Test
    public void job16_stationsListedStrongestFirstAndMappedByForce() throws Exception {
        query();
        awaitBar("共5个风情站");
        ListView list = (ListView) activity.findViewById(R.id.lvSQlist);
        // Rows are "rank|area|station|speed|force|direction", sorted by speed from strongest down.
        // 连江 has no reading, so it is absent.
        assertEquals("[1|漳州・东山|东山|26.0|10|东南, 2|福州・平潭|平潭|22.6|9|东北, 3|泉州・惠安|崇武|16.5|7|东, "
                + "4|福州・长乐|长乐|10.9|6|东东北, 5|泉州・石狮|石狮|6.1|4|东东南]", rows(list).toString());
        openMap();
        // The map holds one marker per listed station, and each info window lists name, speed,
        // force and direction on separate lines.
        assertEquals(5, markers().size());
        assertTrue(infoTexts().contains("站名：东山\n风速：26.0(m/s)\n风力：10(级)\n风向：东南"));
    }

    /**
     * Native graphics lets the TextView really lay out its text. More than one line means the area
     * name wraps, and a height at least the layout's plus padding means no line is cut off.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void job16_rowsShowTwoWordAreaNamesWhole() throws Exception {
        query();
        awaitBar("共5个风情站");
        ListView list = (ListView) activity.findViewById(R.id.lvSQlist);
        assertTrue(TestServer.waitFor(() -> list.getChildCount() > 0));
        TextView area = (TextView) list.getChildAt(0).findViewById(R.id.tvcol2);
        assertEquals("漳州・东山", area.getText().toString());
        assertTrue(area.getLineCount() > 1);
        assertTrue(area.getHeight() >= area.getLayout().getHeight() + area.getTotalPaddingTop() + area.getTotalPaddingBottom());
    }

    @Test
    public void job17_typePanelQueriesTheTickedTypesAndRefusesNone() throws Exception {
        // Ticking only chb_qxdb while chb_qx stays unticked limits the query to 代表站: 平潭 and 崇武.
        click(R.id.ibRightButton);
        ((CheckBox) activity.findViewById(R.id.chb_qxdb)).setChecked(true);
        assertEquals(false, ((CheckBox) activity.findViewById(R.id.chb_qx)).isChecked());
        query();
        awaitBar("共2个风情站");
        assertEquals("[1|福州・平潭|平潭|22.6|9|东北, 2|泉州・惠安|崇武|16.5|7|东]",
                rows((ListView) activity.findViewById(R.id.lvSQlist)).toString());

        click(R.id.ibRightButton);
        ((CheckBox) activity.findViewById(R.id.chb_yj)).setChecked(true);
        query();
        awaitBar("共2个风情站");
        assertEquals("[1|漳州・东山|东山|26.0|10|东南, 2|泉州・石狮|石狮|6.1|4|东东南]",
                rows((ListView) activity.findViewById(R.id.lvSQlist)).toString());
        click(R.id.ibRightButton);
        ((CheckBox) activity.findViewById(R.id.chb_yj)).setChecked(false);
        assertEquals("请至少选择一个测站单位", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void job18_markersAreRedrawnOncePerCrossingOfTheScaleLevel() throws Exception {
        query();
        awaitBar("共5个风情站");
        openMap();
        List<String> first = markerIds();
        LatLng at = new LatLng(25.5, 118.9);
        // Zoom 11 crosses the scale level, so all 5 markers are redrawn with new ids. Zoom 12
        // stays on the same side and keeps them, and zoom 9 crosses back and redraws them again.
        activity.onCameraChangeFinish(new CameraPosition(at, 11, 0, 0));
        List<String> zoomedIn = markerIds();
        assertEquals(5, zoomedIn.size());
        assertTrue(!zoomedIn.equals(first));
        activity.onCameraChangeFinish(new CameraPosition(at, 12, 0, 0));
        assertEquals(zoomedIn, markerIds());
        activity.onCameraChangeFinish(new CameraPosition(at, 9, 0, 0));
        assertTrue(!markerIds().equals(zoomedIn));
    }

    @Test
    public void job19_detailChartsTheStationsReadingsAndStepsByDay() throws Exception {
        query();
        awaitBar("共5个风情站");
        openMap();
        // Keeps the marker whose info starts with "站名：平潭", falling back to the first marker.
        Marker dongShan = markers().get(0);
        for (Marker m : markers()) {
            if (infoText(m).startsWith("站名：平潭")) {
                dongShan = m;
            }
        }
        activity.getInfoWindow(dongShan).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The started intent carries the station in an IntentBean under "VALUE"/"PARCEL_VALUE".
        IntentBean bean = next.getBundleExtra("VALUE").getParcelable("PARCEL_VALUE");
        assertEquals("W001", bean.getStationID());
        // The detail is built from that intent, as the marker click would start it.
        FQXXDetailActivity detail = Robolectric.buildActivity(FQXXDetailActivity.class, next).setup().get();
        assertEquals("平潭|地址：福建省福州市平潭县潭城镇", text(detail, R.id.tvTitle) + "|" + text(detail, R.id.tvAddress));
        ListView readings = (ListView) detail.findViewById(R.id.lvList);
        // The three readings 1 to 3 hours back are listed newest first, and the chart container
        // holds one view.
        assertTrue(TestServer.waitFor(() -> readings.getAdapter() != null && readings.getAdapter().getCount() == 3));
        assertEquals("[" + fmt(hour.minusHours(1)) + "|22.6, " + fmt(hour.minusHours(2)) + "|18.4, " + fmt(hour.minusHours(3)) + "|15.0]",
                rows(readings).toString());
        assertEquals("9级|22.6m/s|东北", text(detail, R.id.tvNewFengli) + "|" + text(detail, R.id.tvNewFengsu)
                + "|" + text(detail, R.id.tvNewFengxiang));
        assertEquals(1, ((android.view.ViewGroup) detail.findViewById(R.id.flchart)).getChildCount());

        // the day before: 08 o'clock aligned, only the reading 30 hours back falls into it when it is
        // between 08:00 yesterday and 08:00 today
        Screens.click(detail, R.id.ibTimeBefore);
        // Say hour is 14:00. Then hour minus 20 is 18:00 yesterday, and withHour(8) gives an end
        // of 08:00 yesterday. The reading 30 hours back is also 08:00 yesterday, which lies inside
        // the inclusive window, so expected is 1.
        LocalDateTime end = hour.minusHours(20).withHour(8);
        assertEquals(fmt(end.minusDays(1)) + " 至 " + fmt(end), text(detail, R.id.tvTime));
        LocalDateTime old = hour.minusHours(30);
        int expected = !old.isBefore(end.minusDays(1)) && !old.isAfter(end) ? 1 : 0;
        assertTrue(TestServer.waitFor(() -> readings.getAdapter().getCount() == expected));
    }

    private static String fmt(LocalDateTime t) {
        return t.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    @Override
    protected void awaitBar(String info) throws Exception {
        // The bar's first line is the window "MM月dd日HH:mm至MM月dd日HH:mm", from hour minus 20 to
        // hour, followed by info.
        String expected = bar(hour.minusHours(20), "MM月dd日HH:mm") + "至" + bar(hour, "MM月dd日HH:mm") + "\n" + info;
        TextView time = (TextView) activity.findViewById(R.id.tvTime);
        // The wait's result is ignored, so a timeout surfaces as the assertEquals mismatch below.
        TestServer.waitFor(() -> time.getText().toString().endsWith(info));
        // The regex drops everything from the line break up to the last comma on the second line,
        // so only the trailing count is compared.
        assertEquals(expected, time.getText().toString().replaceAll("\n.*,", "\n"));
    }

    private List<Marker> markers() {
        // Only markers currently on the map screen are returned.
        return ((MapView) activity.findViewById(R.id.map)).getMap().getMapScreenMarkers();
    }

    private List<String> markerIds() {
        List<String> out = new ArrayList<String>();
        for (Marker m : markers()) {
            out.add(m.getId());
        }
        return out;
    }

    private String infoText(Marker m) {
        // A marker's info window is a single TextView holding all its lines.
        return ((TextView) activity.getInfoWindow(m)).getText().toString();
    }

    private List<String> infoTexts() {
        List<String> out = new ArrayList<String>();
        for (Marker m : markers()) {
            out.add(infoText(m));
        }
        return out;
    }

}
