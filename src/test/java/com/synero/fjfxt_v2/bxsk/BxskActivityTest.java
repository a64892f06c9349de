/*
 * Checks the reservoir table screen and the two screens behind it against the stub server's
 * readings, with the expected times worked out from the wall clock. The @Before builds the screen
 * from the menu intent and waits until the 山仔水库 cell appears. cell() finds a table child by its
 * texts, and row() gathers the children that share that cell's top edge. Each test then reads
 * views or follows the intents that a click starts.
 */
package com.synero.fjfxt_v2.bxsk;

import static com.synero.fjfxt_v2.Screens.awaitRows;
import static com.synero.fjfxt_v2.Screens.click;
import static com.synero.fjfxt_v2.Screens.text;
import static com.synero.fjfxt_v2.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.TestServer;
import com.synero.fjfxt_v2.common.entity.IntentBean;
import com.synero.fjfxt_v2.water.WaterDetailActivity;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 病险水库 (menu bxsk) started as the main menu starts it; the stub server's reservoirs are the water stations marked
 * bxsk (water_stations.csv, water_readings.csv): 山仔水库 (RR01) read 1 and 26 hours back, 62.4 and 61.5 m, its latest
 * 820 / 640 m³/s in and out, 125.3 million m³ (120.5 before); 汛限 62.0 m, 正常 65.0 m.
 */
@RunWith(RobolectricTestRunner.class)
public class BxskActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BxskActivity activity;
    /**
     * The current hour, from which readings one and 26 hours back are expected.
     */
    private LocalDateTime hour;
    /** 08:00 of today, or of yesterday before noon: where the table's rain and the default window start. */
    private LocalDateTime since;

    @Before
    public void start() throws Exception {
        // Waits out the last 30 seconds of an hour, so the hour taken below is still the one the
        // screen reads in the moments that follow.
        while (LocalDateTime.now().getMinute() == 59 && LocalDateTime.now().getSecond() >= 30) {
            Thread.sleep(1000);
        }
        hour = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS);
        // For example, at 10:40 hour is 10:00, which is before noon, so since is yesterday 08:00;
        // at 15:10 since is today 08:00.
        since = hour.toLocalDate().atTime(8, 0).minusDays(hour.getHour() >= 12 ? 0 : 1);
        Intent intent = TestServer.menuIntent(app, BxskActivity.class, "bxsk");
        activity = Robolectric.buildActivity(BxskActivity.class, intent).setup().get();
        assertTrue(TestServer.waitFor(() -> cell("山仔水库") != null));
    }

    @Test
    public void job22_tableShowsEachReservoirsLatestReadingAndRainSince8() throws Exception {
        // rain of the hours ending after 08:00 (of yesterday before noon): 12.5 and 3.0 mm
        double sum = 12.5 + (hour.minusHours(26).isAfter(since) ? 3.0 : 0);
        String time = hour.minusHours(1).format(DateTimeFormatter.ofPattern("MM-dd HH:mm"));
        // At 11:xx, since is yesterday 08:00 and 26 hours back is yesterday 09:00, which is after
        // it, so the rain is 15.5; at 15:xx, 26 hours back is yesterday 13:00, before today 08:00,
        // so the rain is 12.5.
        assertEquals("山仔水库|" + time + "|62.4|820.0|640.0|125.3|" + Math.round(sum * 10) / 10.0, row("山仔水库"));
        assertTrue(cell("惠女水库") != null);
    }

    @Test
    public void job23_detailChartsTheLevelWithItsLimitsStepsByDayAndOpensMore() throws Exception {
        cell("山仔水库").performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The station travels as a parcelable IntentBean under "PARCEL_VALUE" inside the "VALUE"
        // bundle.
        IntentBean bean = next.getBundleExtra("VALUE").getParcelable("PARCEL_VALUE");
        assertEquals("RR|RR01", bean.getType() + "|" + bean.getStationID());
        BxskDetailActivity detail = Robolectric.buildActivity(BxskDetailActivity.class, next).setup().get();
        ListView list = (ListView) detail.findViewById(R.id.lvYQlist);
        assertTrue(TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        assertEquals("山仔水库|地址：福建省福州市闽侯县", text(detail, R.id.tvTitle) + "|" + text(detail, R.id.tvAddress));
        assertEquals("汛限水位|62.00m|正常水位|65.00m|62.40m", text(detail, R.id.tvJinjie) + "|" + text(detail, R.id.tvJJValue)
                + "|" + text(detail, R.id.tvBaozhen) + "|" + text(detail, R.id.tvBaozhengValue) + "|" + text(detail, R.id.tvWaterValue));
        // The first 13 characters of the list's first row, yyyy-MM-dd HH, are the hour of the
        // newest reading.
        assertEquals(hour.minusHours(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH")),
                texts(list.getAdapter().getView(0, null, list)).substring(0, 13));
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.flchart)).getChildCount());

        // the window ends now; the next day ends in the future, and from there no further step is taken
        click(detail, R.id.ibTimeNext);
        String window = text(detail, R.id.tvTime);
        // No toast yet, so the first step forward was accepted.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        click(detail, R.id.ibTimeNext);
        assertEquals("已是最新时间", ShadowToast.getTextOfLatestToast());
        assertEquals(window, text(detail, R.id.tvTime));
        // the day before: 08 o'clock to 08 o'clock (minutes kept)
        click(detail, R.id.ibTimeBefore);
        // The text itself is the failure message, so a mismatch shows the window that was actually
        // displayed.
        assertTrue(text(detail, R.id.tvTime), text(detail, R.id.tvTime).matches("\\S+ 08:\\d\\d 至 \\S+ 08:\\d\\d"));

        click(detail, R.id.ibRightButton);
        Intent more = shadowOf(detail).getNextStartedActivity();
        assertEquals(WaterDetailActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("RR01", ((IntentBean) more.getBundleExtra("VALUE").getParcelable("PARCEL_VALUE")).getStationID());
        // 更多 shows the same reservoir's levels in the table's window, newest first
        WaterDetailActivity water = Robolectric.buildActivity(WaterDetailActivity.class, more).setup().get();
        DateTimeFormatter hh = DateTimeFormatter.ofPattern("yyyy-MM-dd HH时");
        // The level 26 hours back is listed when it falls at or after since, while its rain above
        // counts only when strictly after, since a rain amount covers the hour ending at its time.
        awaitRows((AbsListView) water.findViewById(R.id.lvYQlist), "[" + hour.minusHours(1).format(hh) + "|62.40|125.300"
                + (hour.minusHours(26).isBefore(since) ? "" : ", " + hour.minusHours(26).format(hh) + "|61.50|120.500") + "]");
    }

    @Test
    public void aReplyWithoutRowsLeavesOnlyTheHeader() throws Exception {
        // Feeds a reply straight to bindData without the server; the waitFor below lets any posted
        // table update run.
        activity.bindData("{\"msg\":\"error\"}");
        assertTrue(TestServer.waitFor(() -> cell("山仔水库") == null));
        assertTrue(cell("水库名称") != null);
    }

    private View cell(String text) {
        // Compares each direct child's whole text, so the match is exact and the first match wins;
        // returns null when nothing matches.
        ViewGroup table = (ViewGroup) activity.findViewById(R.id.table);
        for (int i = 0; i < table.getChildCount(); i++) {
            if (texts(table.getChildAt(i)).equals(text)) {
                return table.getChildAt(i);
            }
        }
        return null;
    }

    /** The cells on the same line as the cell showing this name, left to right. */
    private String row(String name) {
        ViewGroup table = (ViewGroup) activity.findViewById(R.id.table);
        // The name must be in the table, or first is null and getTop throws.
        View first = cell(name);
        java.util.List<View> cells = new java.util.ArrayList<View>();
        for (int i = 0; i < table.getChildCount(); i++) {
            // Cells on one line share a top edge, which only holds once layout has run.
            if (table.getChildAt(i).getTop() == first.getTop()) {
                cells.add(table.getChildAt(i));
            }
        }
        cells.sort(java.util.Comparator.comparingInt(View::getLeft));
        StringBuilder sb = new StringBuilder();
        for (View c : cells) {
            sb.append(sb.length() > 0 ? "|" : "").append(texts(c));
        }
        return sb.toString();
    }
}
