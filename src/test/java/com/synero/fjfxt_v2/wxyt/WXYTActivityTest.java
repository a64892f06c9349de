/*
 * Opens WXYTActivity for several menu codes against the stub server and checks the times labelled
 * on its play tab, list tab and grid. It also checks ◀/▶ and autoplay stepping, the product
 * chooser, and where PhotoView places a picture for each ALIGN. Expected labels come from now,
 * fixed to the minute before each test, through issue() and lastSlot(), which rebuild the stub's
 * slot times. Tests poll while pictures load, and play() advances the main looper's clock for
 * timed autoplay.
 */
package com.synero.fjfxt_v2.wxyt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.TestServer;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.senab.photoview.PhotoView;

/**
 * 卫星云图 and its kin against the stub server (media_products.csv): sat_ir hourly, the last 6 hours
 * (menu wxyt, LIST_ORDER DESC); sat_vis every 30 min, the last 4; nwp every 3 h, 5 steps from the latest
 * 08:00/20:00 issue (menu szyb, FORECAST); tqt_sfc the latest issue day's 08:00 and 20:00 (menu tqt, grid).
 */
@RunWith(RobolectricTestRunner.class)
public class WXYTActivityTest {
    /**
     * The pattern of every time label on this screen.
     */
    private static final DateTimeFormatter LABEL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalDateTime now;

    @After
    public void close() {
        TestServer.closeAll();
    }

    @Before
    public void clock() throws Exception {
        // the server's slots are computed from its clock a moment later: keep away from a minute's end
        while (LocalDateTime.now().getSecond() >= 50) {
            Thread.sleep(1000);
        }
        now = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES);
    }

    private WXYTActivity open(String menu) throws Exception {
        return TestServer.open(WXYTActivity.class, TestServer.menuIntent(app, WXYTActivity.class, menu));
    }

    /** The latest 08:00 or 20:00 at or before now. */
    private LocalDateTime issue() {
        LocalDateTime day = now.truncatedTo(ChronoUnit.DAYS);
        // E.g. 07:15 gives 20:00 yesterday, 14:30 gives 08:00 today, and 21:05 gives 20:00 today.
        return now.getHour() >= 20 ? day.withHour(20) : now.getHour() >= 8 ? day.withHour(8) : day.minusDays(1).withHour(20);
    }

    /** The latest slot of a product taken every step minutes. */
    private LocalDateTime lastSlot(int step) {
        // Minutes since midnight modulo step: at 14:47 with step 30, 887 % 30 = 17 gives 14:30;
        // with step 60 it gives 14:00.
        return now.minusMinutes((now.getHour() * 60 + now.getMinute()) % step);
    }

    private static String label(WXYTActivity a) {
        return ((TextView) a.findViewById(R.id.tvTime)).getText().toString();
    }

    /** Runs the looper (its clock too, for the player's 500 ms steps) until the condition holds. */
    private static boolean play(Callable<Boolean> condition) throws Exception {
        // At most 200 rounds of 100 ms looper time, 20 s in all; the short real sleep gives
        // loading threads time between rounds.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    private static String rowLabel(AbsListView list, int i) {
        // Reads on-screen children, so callers wait until the list has laid out rows.
        return ((TextView) list.getChildAt(i).findViewById(R.id.tvTime)).getText().toString();
    }

    @Test
    public void playTabStepsBothWaysAndAutoplayStopsAtTheLastImage() throws Exception {
        WXYTActivity a = open("szyb");
        String first = issue().format(LABEL);
        String last = issue().plusHours(12).format(LABEL);
        // The 数值预报 tab opens at its first step, the issue time itself.
        assertTrue(TestServer.waitFor(() -> first.equals(label(a))));
        PhotoView photo = (PhotoView) a.findViewById(R.id.pvPhoto);
        assertTrue(TestServer.waitFor(() -> photo.getDrawable() != null));

        a.findViewById(R.id.ibPicRight).performClick();
        // ▶ moves 3 hours forward.
        assertEquals(issue().plusHours(3).format(LABEL), label(a));
        a.findViewById(R.id.ibPicLeft).performClick();
        assertEquals(first, label(a));
        a.findViewById(R.id.ibPicLeft).performClick();
        // ◀ from the first step wraps to the last of the five, issue + 12 h, and ▶ from there
        // wraps back.
        assertEquals(last, label(a));
        a.findViewById(R.id.ibPicRight).performClick();
        assertEquals(first, label(a));

        ImageButton middle = (ImageButton) a.findViewById(R.id.ibPicMiddle);
        middle.performClick();
        // While playing, the middle button shows the stop icon.
        assertEquals(R.drawable.btn_pic_stop, shadowOf(middle.getDrawable()).getCreatedFromResId());
        // Autoplay halts on the last picture and restores the play icon.
        assertTrue(play(() -> last.equals(label(a))
                && shadowOf(middle.getDrawable()).getCreatedFromResId() == R.drawable.btn_pic_play));
        assertEquals("数值预报", ((TextView) a.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void firstStepBackShowsThePictureBeforeTheNewest() throws Exception {
        WXYTActivity a = open("wxyt");
        String newest = lastSlot(60).format(LABEL);
        // The hourly product opens on its newest slot.
        assertTrue(TestServer.waitFor(() -> newest.equals(label(a))));
        a.findViewById(R.id.ibPicLeft).performClick();
        // ◀ steps one slot older, the previous hour.
        assertEquals(lastSlot(60).minusHours(1).format(LABEL), label(a));
        a.findViewById(R.id.ibPicRight).performClick();
        assertEquals(newest, label(a));
    }

    /** Picks the chooser's entry i on the play tab; true once its newest picture is drawn with its ALIGN applied. */
    private static boolean pick(WXYTActivity a, int i, String newest, Callable<Boolean> aligned) throws Exception {
        a.getBtnRight().performClick();
        ListView types = (ListView) a.findViewById(R.id.listType);
        // The chooser offers two products: entry 0 is 红外云图 and entry 1 is 可见光云图.
        assertTrue(TestServer.waitFor(() -> types.getChildCount() == 2));
        types.performItemClick(types.getChildAt(i), i, 0);
        a.findViewById(R.id.btnSearch).performClick();
        return TestServer.waitFor(() -> newest.equals(label(a)) && aligned.call());
    }

    @Test
    public void alignRightAndLeftCoverTheViewFromThatEdge() throws Exception {
        WXYTActivity a = open("wxyt");
        PhotoView p = (PhotoView) a.findViewById(R.id.pvPhoto);
        // 可见光云图 ALIGN RIGHT: the picture's right edge at the view's right, the view covered
        assertTrue(pick(a, 1, lastSlot(30).format(LABEL), () -> Math.abs(p.getDisplayRect().right - p.getWidth()) < 1));
        RectF right = p.getDisplayRect();
        // With left below 0 and top and bottom reaching the view's edges, the picture covers the
        // view and overflows on the left.
        assertTrue(right.toString(), right.left < 0 && right.top <= 0 && right.bottom >= p.getHeight());
        // 红外云图 ALIGN LEFT: its left edge at the view's left
        assertTrue(pick(a, 0, lastSlot(60).format(LABEL), () -> Math.abs(p.getDisplayRect().left) < 1));
        RectF left = p.getDisplayRect();
        // The mirror case: the picture overflows on the right.
        assertTrue(left.toString(), left.right > p.getWidth() && left.top <= 0 && left.bottom >= p.getHeight());
    }

    @Test
    public void jsybtTakesItsProductUrlAsItIs() throws Exception {
        // LIST_NEW names the whole URL of rain24 (daily steps from the latest issue); FORECAST starts at the first
        WXYTActivity a = open("jsybt");
        assertTrue(TestServer.waitFor(() -> issue().format(LABEL).equals(label(a))));
        a.findViewById(R.id.ibPicLeft).performClick();
        // The left step from the first picture lands two daily steps after the issue.
        assertEquals(issue().plusDays(2).format(LABEL), label(a));
    }

    @Test
    public void listTabShowsTheProductNewestFirst() throws Exception {
        WXYTActivity a = open("wxyt");
        a.findViewById(R.id.btnList).performClick();
        assertTrue(TestServer.waitFor(() -> ((ListView) a.findViewById(R.id.lvPicList)).getChildCount() > 1));
        ListView list = (ListView) a.findViewById(R.id.lvPicList);
        // 6 = the last six hourly slots, newest first.
        assertEquals(6, list.getAdapter().getCount());
        assertEquals(lastSlot(60).format(LABEL), rowLabel(list, 0));
        assertEquals(lastSlot(60).minusHours(1).format(LABEL), rowLabel(list, 1));
    }

    @Test
    public void smallModelShowsAGridWithTheWeatherMapHours() throws Exception {
        WXYTActivity a = open("tqt");
        a.findViewById(R.id.btnList).performClick();
        // The tqt menu shows a grid rather than a list, with two cells.
        assertTrue(TestServer.waitFor(() -> ((AbsListView) a.findViewById(R.id.gridview)).getChildCount() == 2));
        AbsListView grid = (AbsListView) a.findViewById(R.id.gridview);
        String day = issue().toLocalDate().toString();
        // Both cells fall on the issue day, 08:00 then 20:00.
        assertEquals(day + " 08:00", rowLabel(grid, 0));
        assertEquals(day + " 20:00", rowLabel(grid, 1));
    }

    @Test
    public void chooserPicksAnotherProductAndTheTabReloadsIt() throws Exception {
        WXYTActivity a = open("wxyt");
        a.findViewById(R.id.btnList).performClick();
        assertTrue(TestServer.waitFor(() -> ((ListView) a.findViewById(R.id.lvPicList)).getChildCount() > 1));

        View box = a.findViewById(R.id.flList);
        a.getBtnRight().performClick();
        // The right button shows the chooser box.
        assertEquals(View.VISIBLE, box.getVisibility());
        ListView types = (ListView) a.findViewById(R.id.listType);
        assertTrue(TestServer.waitFor(() -> types.getChildCount() == 2));
        assertEquals("可见光云图", ((TextView) types.getChildAt(1)).getText().toString());
        types.performItemClick(types.getChildAt(1), 1, 0);
        a.findViewById(R.id.btnSearch).performClick();
        // Search hides the box and reloads the open tab with the chosen product.
        assertEquals(View.GONE, box.getVisibility());

        ListView list = (ListView) a.findViewById(R.id.lvPicList);
        // 4 = the last four half-hourly 可见光云图 slots, the newest being lastSlot(30).
        assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() == 4 && list.getChildCount() > 1));
        assertEquals(lastSlot(30).format(LABEL), rowLabel(list, 0));
    }
}
