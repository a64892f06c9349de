/*
 * Exercises TQYBCityListActivity as started for a result from the forecast screen's right title
 * button, with both screens live so that list changes can be checked on the forecast pages.
 * openBoth saves two cities, waits for the forecast's two pages, clicks the button, takes the
 * started intent from the Robolectric shadow and opens the list with it, then waits for two rows.
 * Each test then taps a row to send a result, or swipes a row left with swipeLeft and clicks the
 * delete item this reveals. It then checks the saved preference, the list and the forecast pager.
 */
package com.synero.fjfxt_v2.tqyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.TestServer;
import com.synero.fjfxt_v2.sp.AppShare;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The saved cities (TQYBCityListActivity, the + button of 天气预报) with the forecast screen behind it,
 * against the stub server. Saved: 福州市 350100, 厦门市 350200 (today 28℃~18℃, media_forecast.csv).
 */
@RunWith(RobolectricTestRunner.class)
public class TQYBCityListActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TQYBActivity forecast;
    private TQYBCityListActivity list;
    private Intent listIntent;

    @After
    public void close() {
        TestServer.closeAll();
    }

    @Before
    public void openBoth() throws Exception {
        Intent intent = TestServer.menuIntent(app, TQYBActivity.class, "tqyb");
        AppShare.setValue(app, "tqybsavecity", "350100,350200");
        forecast = TestServer.open(TQYBActivity.class, intent);
        assertTrue(TQYBActivityTest.pages(forecast, 2));
        forecast.getBtnRight().performClick();
        // getNextStartedActivityForResult proves the list was started for a result and keeps its
        // intent, which receiveResult later needs to route the result back.
        ShadowActivity.IntentForResult next = shadowOf(forecast).getNextStartedActivityForResult();
        assertEquals(TQYBCityListActivity.class.getName(), next.intent.getComponent().getClassName());
        // Kept so the last test can reopen the list with the same intent after changing the saved
        // cities.
        listIntent = next.intent;
        list = TestServer.open(TQYBCityListActivity.class, listIntent);
        assertTrue(TestServer.waitFor(() -> rows().getChildCount() == 2));
    }

    private ListView rows() {
        return (ListView) list.findViewById(R.id.list);
    }

    private String rowText(int i, int id) {
        // getChildAt indexes the list's laid-out child views, so i must be a row currently on
        // screen.
        return ((TextView) rows().getChildAt(i).findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowEachCityAndATapTurnsTheForecastToIt() throws Exception {
        assertEquals("福州市", rowText(0, R.id.tqybCityName));
        assertEquals("厦门市", rowText(1, R.id.tqybCityName));
        assertEquals("28℃~18℃", rowText(1, R.id.tqybTemp));

        rows().performItemClick(rows().getChildAt(1), 1, 0);
        assertTrue(list.isFinishing());
        assertEquals(TQYBActivity.RESULT_CODE_OK, shadowOf(list).getResultCode());
        // Robolectric does not deliver the result by itself: receiveResult hands the list's code
        // and intent to the forecast screen, which then moves its pager to the tapped city's index
        // 1.
        shadowOf(forecast).receiveResult(listIntent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals(1, TQYBActivityTest.pager(forecast).getCurrentItem());
    }

    @Test
    public void swipingARowAndTappingDeleteDropsTheCityAndItsPage() throws Exception {
        View row = rows().getChildAt(0);
        swipeLeft(row);
        // The swiped row is a ViewGroup whose second child is the menu the swipe reveals; the
        // menu's first child is the delete item.
        View menu = ((ViewGroup) row).getChildAt(1);
        assertEquals(View.VISIBLE, menu.getVisibility());
        ((ViewGroup) menu).getChildAt(0).performClick();

        // Deleting 福州市 at row 0 leaves only 350200 in the comma-separated preference, and the
        // forecast drops the matching page.
        assertEquals("350200", AppShare.getValue(app, "tqybsavecity", ""));
        assertEquals(1, rows().getAdapter().getCount());
        assertTrue(TQYBActivityTest.pages(forecast, 1));
    }

    @Test
    public void deletingEveryCityLeavesTheNoCityMessageOnBothScreens() throws Exception {
        // Each pass deletes whatever row is first now, since the earlier first row is already
        // gone.
        for (int i = 0; i < 2; i++) {
            View row = rows().getChildAt(0);
            swipeLeft(row);
            ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0).performClick();
        }
        assertEquals("", AppShare.getValue(app, "tqybsavecity", ""));
        // With every city deleted, both screens show the tqyb_no_city text in their loading
        // message and the pager has no pages.
        String noCity = app.getString(R.string.tqyb_no_city);
        assertEquals(noCity, ((TextView) list.findViewById(R.id.tvLoadingMsg)).getText().toString());
        assertEquals(0, TQYBActivityTest.pager(forecast).getAdapter().getCount());
        assertEquals(noCity, ((TextView) forecast.findViewById(R.id.tvLoadingMsg)).getText().toString());
    }

    @Test
    public void deletingARowRemovesItsOwnCityWhenAnEarlierSavedCityHasNoForecast() throws Exception {
        // 宁德市 350900 has no forecast, so it gets no row
        AppShare.setValue(app, "tqybsavecity", "350100,350900,350200");
        // Reopens the list with the kept intent so it reads the new three-city preference; 厦门市
        // sits at row 1 although it is the third saved code.
        list = TestServer.open(TQYBCityListActivity.class, listIntent);
        assertTrue(TestServer.waitFor(() -> rows().getChildCount() == 2));
        assertEquals("厦门市", rowText(1, R.id.tqybCityName));
        View row = rows().getChildAt(1);
        swipeLeft(row);
        ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0).performClick();
        // Row 1 must remove its own city 350200, not the preference's second entry 350900, which a
        // lookup by row index would hit.
        assertEquals("350100,350900", AppShare.getValue(app, "tqybsavecity", ""));
    }

    private void swipeLeft(View row) {
        // Swipes across the row's vertical middle, starting 10 pixels inside the list's right edge
        // and moving 200 pixels left in two 100-pixel steps 10 ms apart before lifting.
        int y = row.getTop() + row.getHeight() / 2;
        int right = rows().getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        // Every event goes to the ListView and shares the down time t, so the list handles them as
        // one horizontal drag.
        rows().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right, y, 0));
        rows().dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, right - 100, y, 0));
        rows().dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, right - 200, y, 0));
        rows().dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, right - 200, y, 0));
    }
}
