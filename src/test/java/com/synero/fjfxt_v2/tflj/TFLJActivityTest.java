/*
 * Tests the typhoon path screen against the stub server. It covers the current typhoon with its
 * forecast and panels, a track point's info window leading to details, choosing a year's typhoons
 * and searching them, the selection limit, empty searches, and a menu entry without APPEXT. open
 * edits the menu entry's APPEXT (LIMIT and the TF address) before building the screen. It then
 * waits until the banner names the current typhoon. markers and points read the drawn points back
 * from map markers that carry TFItem objects, sorted by time, so expectations compare as one
 * string.
 */
package com.synero.fjfxt_v2.tflj;

import static com.synero.fjfxt_v2.water.Views.awaitRows;
import static com.synero.fjfxt_v2.water.Views.rows;
import static com.synero.fjfxt_v2.water.Views.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.TestServer;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 台风路径 (menu tflj) against the stub server (tf_typhoons.json): 海葵 is active, numbered the current year + "05",
 * its points 12 hours and 0 hours before the current hour with a 中国 forecast 24 and 48 hours ahead; 2018 had
 * 摩羯 (201814) and 温比亚 (201818).
 */
@RunWith(RobolectricTestRunner.class)
public class TFLJActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The current year, from which the active typhoon's number year + "05" is built.
     */
    private final String year = String.valueOf(LocalDateTime.now().getYear());
    private TFLJActivity activity;

    private void open(String limit, String tfTemplate) throws Exception {
        Intent intent = TestServer.menuIntent(app, TFLJActivity.class, "tflj");
        JSONObject entry = new JSONObject(intent.getStringExtra("APP"));
        if (limit != null) {
            // LIMIT is stored as a JSON integer, parsed from the string argument.
            entry.getJSONObject("APPEXT").put("LIMIT", Integer.parseInt(limit));
        }
        if (tfTemplate != null) {
            // TF is replaced by the stub server's address followed by the given template path.
            entry.getJSONObject("APPEXT").put("TF", TestServer.url() + tfTemplate);
        }
        intent.putExtra("APP", entry.toString());
        activity = Robolectric.buildActivity(TFLJActivity.class, intent).setup().get();
        // Loading counts as finished once the banner shows the current typhoon.
        awaitBanner(year + "05 海葵");
    }

    @Test
    public void job10_currentTyphoonIsDrawnWithItsForecastAndPanels() throws Exception {
        open(null, null);
        // Points are expected 12 hours before this hour, at it, and 24 and 48 hours after it. With
        // hour = 14:00 they fall at 02:00 and 14:00 today, then 14:00 on each of the next two
        // days.
        LocalDateTime hour = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS);
        assertEquals("[海葵 " + time(hour.minusHours(12)) + " 历史, 海葵 " + time(hour) + " 当前, 海葵 "
                + time(hour.plusHours(24)) + " 中国, 海葵 " + time(hour.plusHours(48)) + " 中国]", points().toString());
        String info = ((TextView) view(R.id.tvLjxx)).getText().toString();
        // The info text is passed as the assertion message, so a failure shows it in full.
        assertTrue(info, info.startsWith("海葵(" + year + "05)") && info.contains("中心风力:14级"));
        view(R.id.ibljxx).performClick();
        assertEquals(View.VISIBLE, view(R.id.tvLjxx).getVisibility());
        view(R.id.ibtl).performClick();
        assertEquals(View.VISIBLE, view(R.id.ivtl).getVisibility());
    }

    @Test
    public void job12_aTrackPointsInfoWindowOpensItsDetails() throws Exception {
        open(null, null);
        // After sorting by time, index 1 is the current point, which comes after the one history
        // point.
        Marker current = markers().get(1);
        // The screen's info-window builder is called directly; the test treats its result as a
        // TextView.
        View window = activity.getInfoWindow(current);
        assertTrue(((TextView) window).getText().toString().startsWith("台风名称：海葵 \n"));
        // Clicking the window starts TFDetailActivity, which the test then builds from that
        // intent.
        window.performClick();
        Intent next = started(activity, TFDetailActivity.class);
        TFDetailActivity detail = Robolectric.buildActivity(TFDetailActivity.class, next).setup().get();
        assertEquals("海葵(" + year + "05)", ((TextView) detail.findViewById(R.id.tvTitle)).getText().toString());
        ListView list = (ListView) detail.findViewById(R.id.gqxx_listview);
        assertEquals("[时间|" + time(LocalDateTime.now().truncatedTo(ChronoUnit.HOURS)) + ", 经度|125.90°E, 纬度|22.60°N, "
                + "中心风力(级)|14, 中心气压(百帕)|955, 中心风速(米/秒)|42, 移动方向|西北, 移动速度(公里/小时)|18, "
                + "7级风圈(公里)|320, 10级风圈(公里)|120, 类型|当前]", rows(list).toString());
    }

    @Test
    public void job11_aYearsTyphoonsChosenFromTheListAreSearchedAndDrawn() throws Exception {
        open(null, null);
        ListView list = typhoonList();
        // The list first shows the current year's typhoons, here only 海葵.
        awaitRows(list, "[海葵" + year + "05]");
        // The right-hand button opens the typhoon list panel.
        activity.findViewById(R.id.ibRightButton).performClick();
        assertEquals(View.VISIBLE, view(R.id.flList).getVisibility());
        pickYear(2018);
        assertEquals("2018年", ((TextView) view(R.id.tvyear)).getText().toString());
        awaitRows(list, "[摩羯201814, 温比亚201818]");
        // Both 2018 typhoons are checked before searching.
        check(list, 0);
        check(list, 1);
        view(R.id.btnSearch).performClick();
        // After the search the banner names 温比亚, the later of the two chosen typhoons, and the
        // list panel closes.
        awaitBanner("201818 温比亚");
        assertEquals(View.GONE, view(R.id.flList).getVisibility());
        assertEquals("[摩羯 2018-08-11 08:00:00 历史, 摩羯 2018-08-12 20:00:00 历史, "
                + "温比亚 2018-08-15 14:00:00 历史, 温比亚 2018-08-16 04:00:00 历史]", points().toString());
    }

    @Test
    public void moreTyphoonsThanTheLimitAreRefused() throws Exception {
        // With LIMIT 1, checking the second typhoon is refused: a toast appears and the row stays
        // unchecked.
        open("1", null);
        ListView list = typhoonList();
        pickYear(2018);
        awaitRows(list, "[摩羯201814, 温比亚201818]");
        check(list, 0);
        check(list, 1);
        assertEquals("最多只能选择1个台风", ShadowToast.getTextOfLatestToast());
        assertEquals("[true, false]", "[" + list.isItemChecked(0) + ", " + list.isItemChecked(1) + "]");
    }

    @Test
    public void aSearchWithoutTyphoonsClearsTheBanner() throws Exception {
        // no typhoon chosen: the map is reset without a request
        open(null, null);
        // Searching with nothing chosen resets the map and banner.
        view(R.id.btnSearch).performClick();
        assertEquals("当前无台风", ((TextView) view(R.id.tvMessage)).getText().toString());

        // a chosen number the server does not know: an empty answer after the current typhoon was drawn
        open(null, "/tf/tracks?tfbh=@tfbh@9");
        ListView list = typhoonList();
        awaitRows(list, "[海葵" + year + "05]");
        // The current typhoon is chosen and searched with the template whose number the server
        // does not know.
        check(list, 0);
        view(R.id.btnSearch).performClick();
        awaitBanner("当前无台风");
        // The empty answer removes the current typhoon's points that were drawn before.
        assertEquals(0, points().size());
    }

    @Test
    public void aMenuEntryWithoutAppExtOpensWithNoTyphoon() throws Exception {
        Intent intent = TestServer.menuIntent(app, TFLJActivity.class, "tflj");
        JSONObject entry = new JSONObject(intent.getStringExtra("APP"));
        // APPEXT is removed entirely from the menu entry.
        entry.remove("APPEXT");
        intent.putExtra("APP", entry.toString());
        activity = Robolectric.buildActivity(TFLJActivity.class, intent).setup().get();
        // The banner then shows the tflj_notf string.
        awaitBanner(app.getString(R.string.tflj_notf));
    }

    // --- helpers ---

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void awaitBanner(String text) throws Exception {
        // The result of waitFor is not asserted; the assertion that follows reports the actual
        // banner text if the wait ran out.
        TestServer.waitFor(() -> text.equals(((TextView) view(R.id.tvMessage)).getText().toString()));
        assertEquals(text, ((TextView) view(R.id.tvMessage)).getText().toString());
    }

    private ListView typhoonList() throws Exception {
        ListView list = (ListView) view(R.id.listtf);
        // Waits until the list has an adapter with at least one typhoon.
        assertTrue(TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        return list;
    }

    /** Year label → wheel → 确定. */
    private void pickYear(int y) {
        view(R.id.tvyear).performClick();
        ((WheelView) view(R.id.wvyear)).setCurrentItem(y - 1900);
        view(R.id.btnOK).performClick();
        // Runs the main looper's posted work so that the year change takes effect before the test
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void check(ListView list, int position) {
        // The row is rendered fresh from the adapter and clicked at its position with id 0, as a
        // tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The track and forecast markers (their TFItem objects), by time. */
    private List<Marker> markers() throws Exception {
        // the camera's animation does not run here: look at the sea east of Fujian, as a person pans there
        ((MapView) view(R.id.tfljmap)).getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(25, 122), 5));
        List<Marker> out = new ArrayList<Marker>();
        // Only markers on the visible screen are returned, which is why the camera was moved
        // first. Markers without a TFItem object are skipped.
        for (Marker m : ((MapView) view(R.id.tfljmap)).getMap().getMapScreenMarkers()) {
            if (m.getObject() instanceof TFItem) {
                out.add(m);
            }
        }
        // Sorted by the items' time values, so history points come before the current one and
        // before the forecasts.
        out.sort((a, b) -> ((TFItem) a.getObject()).time.compareTo(((TFItem) b.getObject()).time));
        return out;
    }

    private List<String> points() throws Exception {
        List<String> out = new ArrayList<String>();
        for (Marker m : markers()) {
            TFItem item = (TFItem) m.getObject();
            // Each point reads as name, time and forecast type, for example 海葵 <time> 当前.
            out.add(item.name + " " + item.time + " " + item.forecasttype);
        }
        return out;
    }

    private static String time(LocalDateTime t) {
        // Uses the same yyyy-MM-dd HH:mm:ss form as the TFItem times compared above.
        return t.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
