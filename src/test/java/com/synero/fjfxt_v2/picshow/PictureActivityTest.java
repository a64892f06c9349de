/*
 * Opens PictureActivity for a monitoring point through TestServer and checks the play tab, the
 * list tab, the time-filter panel, the error page with retry, and the no-network page. clock()
 * fixes now to the current minute before each test, and photo(n) formats now minus n minutes with
 * LABEL. This lets the expected labels match the times the server derives from its own clock.
 * Every time label carries an "(index/count)" suffix.
 */
package com.synero.fjfxt_v2.picshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.TestServer;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import uk.co.senab.photoview.PhotoView;

/**
 * Photos of a monitoring point (PictureActivity, opened from 图像监控 with the spjk entry and the point id)
 * against the stub server. P001 took photos 30, 150, 400 and 1500 minutes ago (media_photos.csv); the default
 * window (the next whole hour and the 24 hours before it) holds the first three.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureActivityTest {
    /**
     * The same pattern serves the photo labels and the begin/end fields of the filter panel.
     */
    private static final DateTimeFormatter LABEL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set once per test in clock(), and the base for photo() and for the filter's hour arithmetic.
     */
    private LocalDateTime now;

    @After
    public void close() {
        TestServer.closeAll();
    }

    @Before
    public void clock() throws Exception {
        // the server computes the photo times from its clock a moment later: keep away from a minute's end
        while (LocalDateTime.now().getSecond() >= 50) {
            Thread.sleep(1000);
        }
        // Seconds are dropped so that photo(n) yields the server's minute. For example, at
        // 10:17:42 now becomes 10:17, and photo(30) formats 09:47.
        now = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES);
    }

    /**
     * Adds the point id to the spjk menu intent and lets TestServer open the screen.
     */
    private PictureActivity open(String id) throws Exception {
        Intent intent = TestServer.menuIntent(app, PictureActivity.class, "spjk").putExtra("id", id);
        return TestServer.open(PictureActivity.class, intent);
    }

    private String photo(int minutesAgo) {
        return now.minusMinutes(minutesAgo).format(LABEL);
    }

    private static String text(PictureActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * getChildAt reads laid-out rows, so i is a position on screen, not an adapter index.
     */
    private static String rowLabel(ListView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.tvTime)).getText().toString();
    }

    @Test
    public void playTabShowsTheNewestPhotoAndStepsThroughAll() throws Exception {
        PictureActivity a = open("P001");
        // The play tab opens on the newest of the three photos, so it shows photo(30) as 3/3.
        assertTrue(TestServer.waitFor(() -> (photo(30) + "(3/3)").equals(text(a, R.id.tvTime))));
        PhotoView pv = (PhotoView) a.findViewById(R.id.pvPhoto);
        // The photo must be loaded into the PhotoView before the arrows are used.
        assertTrue(TestServer.waitFor(() -> pv.getDrawable() != null));
        // One step left from the newest shows the previous photo, 2/3.
        a.findViewById(R.id.ibPicLeft).performClick();
        assertEquals(photo(150) + "(2/3)", text(a, R.id.tvTime));

        // A set ignores order: the check only needs the three clicks to reach all three labels
        // between them.
        Set<String> seen = new HashSet<String>();
        for (int i = 0; i < 3; i++) {
            a.findViewById(R.id.ibPicRight).performClick();
            seen.add(text(a, R.id.tvTime));
        }
        assertTrue(seen.toString(), seen.contains(photo(400) + "(1/3)") && seen.contains(photo(150) + "(2/3)")
                && seen.contains(photo(30) + "(3/3)"));
    }

    @Test
    public void listTabShowsThePhotosOldestFirst() throws Exception {
        PictureActivity a = open("P001");
        a.findViewById(R.id.btnList).performClick();
        // Rows are laid out only after the list loads, so more than one child on screen signals
        // the data has arrived.
        assertTrue(TestServer.waitFor(() -> ((ListView) a.findViewById(R.id.lvPicList)).getChildCount() > 1));
        ListView list = (ListView) a.findViewById(R.id.lvPicList);
        // The adapter holds every photo in the default window: three, because the one from 1500
        // minutes ago lies outside it.
        assertEquals(3, list.getAdapter().getCount());
        // Oldest first: the 400-minute photo is row 0, labelled 1/3.
        assertEquals(photo(400) + "(1/3)", rowLabel(list, 0));
        assertEquals(photo(150) + "(2/3)", rowLabel(list, 1));
    }

    @Test
    public void timeFilterRefusesAnEndBeforeTheStartAndReloadsACheckedRange() throws Exception {
        PictureActivity a = open("P001");
        assertTrue(TestServer.waitFor(() -> text(a, R.id.tvTime).endsWith("(3/3)")));
        // Example: with now at 10:17, hour is 10:00, the default end is 11:00 and the begin is
        // 11:00 the day before, a 24-hour window.
        LocalDateTime hour = now.truncatedTo(ChronoUnit.HOURS);
        View panel = a.findViewById(R.id.rlTimeChoice);
        EditText begin = (EditText) a.findViewById(R.id.editBegin);
        EditText end = (EditText) a.findViewById(R.id.editEnd);
        assertEquals(hour.plusHours(1).format(LABEL), end.getText().toString());
        assertEquals(hour.minusHours(23).format(LABEL), begin.getText().toString());

        // The title bar's right button opens the time-choice panel.
        a.getBtnRight().performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        begin.setText(hour.minusHours(3).format(LABEL));
        // The end is five hours before the begin, a backward range.
        end.setText(hour.minusHours(8).format(LABEL));
        a.findViewById(R.id.btnCx).performClick();
        // Runs the main looper's pending work so the toast is posted before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("查询时间范围不正确", ShadowToast.getTextOfLatestToast());
        // After a rejected range the panel stays open for correction.
        assertEquals(View.VISIBLE, panel.getVisibility());

        // only the photo of 400 minutes ago lies between 8 and 3 hours before the current hour
        begin.setText(hour.minusHours(8).format(LABEL));
        end.setText(hour.minusHours(3).format(LABEL));
        a.findViewById(R.id.btnCx).performClick();
        // A valid range closes the panel at once, before the reload completes.
        assertEquals(View.GONE, panel.getVisibility());
        // 400 minutes ago lies between hour-8 and hour-3 whatever the minute, while 150 minutes
        // ago is always after hour-3, so one photo remains, shown as 1/1.
        assertTrue(TestServer.waitFor(() -> (photo(400) + "(1/1)").equals(text(a, R.id.tvTime))));
    }

    @Test
    public void unknownPointShowsTheServerErrorAndRetryAsksAgain() throws Exception {
        // P999 is unknown to the server, which answers 404 with a message. The screen shows both
        // and reveals the refresh button.
        PictureActivity a = open("P999");
        View refresh = a.findViewById(R.id.btnRefresh);
        assertTrue(TestServer.waitFor(() -> refresh.isShown()));
        assertEquals("错误代码:404\nno monitoring point P999", text(a, R.id.tvLoadingMsg));

        // Refresh resets the text to the loading message at once, then asks again and ends at the
        // error with the button shown.
        refresh.performClick();
        assertEquals("数据加载中...", text(a, R.id.tvLoadingMsg));
        assertTrue(TestServer.waitFor(() -> refresh.isShown()));
    }

    @Test
    public void withoutNetworkThePlayTabShowsTheNoNetworkTextAndRetry() throws Exception {
        // With no active network info, the connectivity manager reports no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PictureActivity a = open("P002"); // a point the other cases leave uncached
        View refresh = a.findViewById(R.id.btnRefresh);
        assertTrue(TestServer.waitFor(() -> refresh.isShown()));
        // The page shows the nonetwork string resource instead of loading photos.
        assertEquals(app.getString(R.string.nonetwork), text(a, R.id.tvLoadingMsg));
    }
}
