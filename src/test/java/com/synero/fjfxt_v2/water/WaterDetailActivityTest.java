/*
 * Opens each station detail screen directly with the intent a 水情服务 row builds, then reads its
 * title, threshold labels, chart and newest-first rows, and pages the time window with ◀ and ▶.
 * Every expected time is derived from hour, the current hour fixed before each test, so rows and
 * window labels line up with the stub's readings relative to that hour. The helpers build that
 * intent, read label texts under the content view, and format times in the patterns the screens
 * use.
 */
package com.synero.fjfxt_v2.water;

import static com.synero.fjfxt_v2.water.Views.awaitRows;
import static com.synero.fjfxt_v2.water.Views.rows;
import static com.synero.fjfxt_v2.water.Views.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.TestServer;
import com.synero.fjfxt_v2.common.entity.IntentBean;
import com.synero.fjfxt_v2.gqxx.GQDetailActivity;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.GraphicalView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The station details opened as a 水情服务 row opens them (RLBaseFragment.onClick), with the list's window of the
 * 20 hours up to the current hour, and the engineering record the reservoir menu opens. Readings
 * (water_readings.csv, hours before the current hour): 竹岐 30 h 9.2, 6 h 9.6, 2 h 10.1, 1 h 10.3 m (flow 3100,
 * 3600, 4200, 4400); 山仔水库 26 h 61.5, 1 h 62.4 m (storage 120.5, 125.3); 琯头 3 h 3.8, 1 h 4.7 m.
 */
@RunWith(RobolectricTestRunner.class)
public class WaterDetailActivityTest {
    private LocalDateTime hour;

    @Before
    public void currentHour() throws Exception {
        // In the last half minute of an hour the loop waits into the next hour, so hour is
        // unlikely to change while the test runs.
        while (LocalDateTime.now().getMinute() == 59 && LocalDateTime.now().getSecond() >= 30) {
            Thread.sleep(1000);
        }
        hour = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS);
    }

    @Test
    public void job7_riverDetailShowsThresholdsChartAndNewestFirstReadingsAndPagesByDay() throws Exception {
        WaterDetailActivity a = start(WaterDetailActivity.class, "ZQ01", "竹岐", "ZQ", "福建省福州市闽侯县竹岐乡");
        AbsListView list = (AbsListView) a.findViewById(R.id.lvYQlist);
        // Only the 1, 2 and 6 h readings fall in the 20-hour window, newest first; the 30 h one
        // lies outside. Levels carry two decimals and flows three.
        awaitRows(list, "[" + hh(hour.minusHours(1)) + "|10.30|4400.000, " + hh(hour.minusHours(2)) + "|10.10|4200.000, "
                + hh(hour.minusHours(6)) + "|9.60|3600.000]");
        assertEquals("竹岐|地址：福建省福州市闽侯县竹岐乡", text(a, R.id.tvTitle) + "|" + text(a, R.id.tvAddress));
        assertEquals(window(hour.minusHours(20), hour), text(a, R.id.tvTime));
        // River stations label 警戒 and 保证 levels; the latest value and its time come from the 1 h
        // reading.
        assertEquals("警戒水位|9.50m|保证水位|11.00m|10.30m|" + fmt(hour.minusHours(1), "MM-dd HH:00"),
                String.join("|", text(a, R.id.tvJinjie), text(a, R.id.tvJJValue), text(a, R.id.tvBaozhen),
                        text(a, R.id.tvBaozhengValue), text(a, R.id.tvWaterValue), text(a, R.id.tvTimeValue)));
        assertTrue(((LinearLayout) a.findViewById(R.id.flchart)).getChildAt(0) instanceof GraphicalView);
        // The right-hand menu button is hidden for a river station but shown for the reservoir
        // below.
        assertEquals(View.GONE, a.findViewById(R.id.ibRightButton).getVisibility());

        // ◀: the day up to 08:00 of the window's first day
        a.findViewById(R.id.ibTimeBefore).performClick();
        // E.g. at hour 10:00 the window starts at 14:00 yesterday, so end is 08:00 yesterday and
        // the new window starts at 08:00 the day before.
        LocalDateTime end = hour.minusHours(20).withHour(8);
        assertEquals(window(end.minusDays(1), end), text(a, R.id.tvTime));
        List<String> expected = new ArrayList<String>();
        for (int h : new int[]{1, 2, 6, 30}) {
            LocalDateTime t = hour.minusHours(h);
            // Keeps the readings inside the new window, with the start made inclusive by a
            // minute's margin. At hour 10:00 only the 30 h reading, at 04:00 yesterday, stays.
            if (!t.isBefore(end.minusDays(1).minusMinutes(1)) && !t.isAfter(end)) {
                expected.add(hh(t));
            }
        }
        // The reload is polled for; the assertion that follows reports the rows if they never
        // matched.
        TestServer.waitFor(() -> firstColumn(list).equals(expected));
        assertEquals(expected, firstColumn(list));
    }

    @Test
    public void nextDayIsRefusedOnceTheWindowEndsAfterNow() throws Exception {
        WaterDetailActivity a = start(WaterDetailActivity.class, "ZQ01", "竹岐", "ZQ", "");
        a.findViewById(R.id.ibTimeNext).performClick();
        // ▶ moves to the day from 08:00 on the current hour's date to 08:00 the next day.
        LocalDateTime start = hour.withHour(8);
        assertEquals(window(start, start.plusDays(1)), text(a, R.id.tvTime));
        // A further ▶ is checked only while that window ends after now: it must toast and leave
        // the window unchanged.
        if (start.plusDays(1).isAfter(LocalDateTime.now())) {
            ShadowToast.reset();
            a.findViewById(R.id.ibTimeNext).performClick();
            assertEquals("已是最新时间", ShadowToast.getTextOfLatestToast());
            assertEquals(window(start, start.plusDays(1)), text(a, R.id.tvTime));
        }
    }

    @Test
    public void job7_reservoirDetailShowsStorageAndItsMenuOpensTheEngineeringRecord() throws Exception {
        WaterDetailActivity a = start(WaterDetailActivity.class, "RR01", "山仔水库", "RR", "福建省福州市闽侯县");
        AbsListView list = (AbsListView) a.findViewById(R.id.lvYQlist);
        // Only the 1 h reading lies in the window; its third column is storage, 125.3, shown with
        // three decimals.
        awaitRows(list, "[" + hh(hour.minusHours(1)) + "|62.40|125.300]");
        // Reservoirs label 汛限 and 正常 levels instead, and the third column header names storage.
        assertEquals("汛限水位|62.00m|正常水位|65.00m|库容\n(百万m3)",
                String.join("|", text(a, R.id.tvJinjie), text(a, R.id.tvJJValue), text(a, R.id.tvBaozhen),
                        text(a, R.id.tvBaozhengValue), text(a, R.id.tvOtherColumn)));

        a.findViewById(R.id.ibRightButton).performClick();
        // The right button shows a PopupWindow, which is read as the latest one the shadow
        // application tracked.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        // menu1 opens the engineering record of the same station, while menu2 only toasts.
        menu.getContentView().findViewById(R.id.menu1).performClick();
        Intent next = started(a, GQDetailActivity.class);
        assertEquals("RR01", ((IntentBean) next.getBundleExtra("VALUE").getParcelable("PARCEL_VALUE")).getStationID());
        menu.getContentView().findViewById(R.id.menu2).performClick();
        assertEquals("模块正在建设中", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void job9_engineeringRecordAtTheWindowStart() throws Exception {
        // the record with the level and storage of the latest reading up to the window start (26 h ago)
        GQDetailActivity a = start(GQDetailActivity.class, "RR01", "山仔水库", "RR", "");
        AbsListView list = (AbsListView) a.findViewById(R.id.gqxx_listview);
        assertTrue(TestServer.waitFor(() -> list.getCount() == 12));
        // The record takes the 26 h reading's level and storage, the latest not after the window
        // start 20 h ago; the 1 h reading is later.
        assertEquals("[站名|山仔水库, 市县|闽侯县, 工程等别|Ⅱ, 水位(m)|61.5, 汛限水位(m)|62.0, 当前库容(百万m³)|120.5]",
                rows(list).subList(0, 6).toString());
        // Item 11, the last of 12, carries the reading time as a KEY/VALUE JSON string.
        assertEquals("{\"KEY\":\"水位时间\",\"VALUE\":\"" + fmt(hour.minusHours(26), "yyyy-MM-dd HH:mm:ss") + "\"}",
                list.getAdapter().getItem(11).toString());
    }

    @Test
    public void engineeringRecordOfAStationWithoutOneSaysSo() throws Exception {
        GQDetailActivity a = start(GQDetailActivity.class, "ZQ01", "竹岐", "ZQ", "");
        // A river station has no record, and the no-data text is polled for until the request
        // returns.
        TestServer.waitFor(() -> "暂无工情数据".equals(text(a, R.id.tvNodata)));
        assertEquals("暂无工情数据", text(a, R.id.tvNodata));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvNodata).getVisibility());
    }

    @Test
    public void job8_tideDetailShowsLevelsNewestFirst() throws Exception {
        WaterDetailActivityTide a = start(WaterDetailActivityTide.class, "TT01", "琯头", "CX", "福建省福州市鼓楼区");
        AbsListView list = (AbsListView) a.findViewById(R.id.lvYQlist);
        // Tide rows have a single value column, the level, newest first.
        awaitRows(list, "[" + hh(hour.minusHours(1)) + "|4.70, " + hh(hour.minusHours(3)) + "|3.80]");
        // Tide time labels end in 时 where river labels end in :00.
        assertEquals("警戒水位|4.50m|5.50m|4.70m|" + fmt(hour.minusHours(1), "MM-dd HH时"),
                String.join("|", text(a, R.id.tvJinjie), text(a, R.id.tvJJValue), text(a, R.id.tvBaozhengValue),
                        text(a, R.id.tvWaterValue), text(a, R.id.tvTimeValue)));
        a.findViewById(R.id.ibTimeBefore).performClick();
        // The tide detail pages back in the same way as the river detail.
        LocalDateTime end = hour.minusHours(20).withHour(8);
        assertEquals(window(end.minusDays(1), end), text(a, R.id.tvTime));
    }

    // --- helpers ---

    /** The intent of a list row with the list's window, APP = the sqfw menu entry. */
    private <T extends Activity> T start(Class<T> screen, String id, String name, String type, String address) throws Exception {
        Intent intent = TestServer.menuIntent(RuntimeEnvironment.getApplication(), screen, "sqfw");
        // Removed so the screen starts as it does from a list row rather than from the main menu.
        intent.removeExtra("ismain");
        IntentBean bean = new IntentBean();
        // The same window as the list, 20 hours up to the current hour, with seconds zeroed.
        bean.setStartTime(fmt(hour.minusHours(20), "yyyy-MM-dd'T'HH:mm:00"));
        bean.setEndTime(fmt(hour, "yyyy-MM-dd'T'HH:mm:00"));
        bean.setStationID(id);
        bean.setStationName(name);
        bean.setStationAddress(address);
        bean.setType(type);
        Bundle bundle = new Bundle();
        bundle.putParcelable("PARCEL_VALUE", bean);
        intent.putExtra("VALUE", bundle);
        T a = Robolectric.buildActivity(screen, intent).setup().get();
        // Runs the work posted during setup before the test reads any views.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static List<String> firstColumn(AbsListView list) {
        List<String> out = new ArrayList<String>();
        for (String row : rows(list)) {
            // Keeps the time column of each row.
            out.add(row.split("\\|")[0]);
        }
        return out;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(android.R.id.content).findViewById(id)).getText().toString();
    }

    private static String window(LocalDateTime st, LocalDateTime et) {
        // The tvTime label's form: start 至 end, both to the minute.
        return fmt(st, "yyyy-MM-dd HH:mm") + " 至 " + fmt(et, "yyyy-MM-dd HH:mm");
    }

    private static String hh(LocalDateTime t) {
        return fmt(t, "yyyy-MM-dd HH时");
    }

    private static String fmt(LocalDateTime t, String pattern) {
        return t.format(DateTimeFormatter.ofPattern(pattern));
    }
}
