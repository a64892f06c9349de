/*
 * Robolectric tests of the 防汛抗旱 news screen, opened with the stub server's menu intent for "fxkh".
 * Before each test, start() builds the activity and blocks until the first page of ten rows has
 * loaded, so every test begins from a filled list held in the activity and list fields.
 * scrollToEnd imitates a finger drag to trigger paging. The tests cover paging to the end on each
 * tab, the empty-tab message, and the article screen with its share sheet.
 */
package com.synero.fjfxt_v2.fxkh;

import static com.synero.fjfxt_v2.Screens.awaitRows;
import static com.synero.fjfxt_v2.Screens.click;
import static com.synero.fjfxt_v2.Screens.rows;
import static com.synero.fjfxt_v2.Screens.tapRow;
import static com.synero.fjfxt_v2.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.TestServer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * 防汛抗旱 (menu fxkh) started as the main menu starts it; the stub server pages info_news.json ten at a
 * time, more than the screen shows: 防汛 全省防汛工作动态1..12 (created 2025-06-N), 抗旱 a deployment and
 * 全省抗旱工作动态1..11, 市县 福州市 and 泉州市 articles and 漳州市防汛工作动态1..10.
 */
@RunWith(RobolectricTestRunner.class)
public class FXKHActivityTest {
    /**
     * Left without its closing bracket so it can be checked alone (with "]" added) or followed by
     * the next page's rows; rows read title|time, newest first, 12 down to 3.
     */
    private static final String FIRST_PAGE = "[全省防汛工作动态12|06月12日21时, 全省防汛工作动态11|06月11日20时, "
            + "全省防汛工作动态10|06月10日19时, 全省防汛工作动态9|06月09日18时, 全省防汛工作动态8|06月08日17时, "
            + "全省防汛工作动态7|06月07日16时, 全省防汛工作动态6|06月06日15时, 全省防汛工作动态5|06月05日14时, "
            + "全省防汛工作动态4|06月04日13时, 全省防汛工作动态3|06月03日12时";
    private final Application app = RuntimeEnvironment.getApplication();
    private FXKHActivity activity;
    private ListView list;

    @Before
    public void start() throws Exception {
        Intent intent = TestServer.menuIntent(app, FXKHActivity.class, "fxkh");
        activity = Robolectric.buildActivity(FXKHActivity.class, intent).setup().get();
        list = (ListView) activity.findViewById(R.id.list);
        // Setup finishes only once the rows equal the whole first page, so no test sees a
        // half-loaded list.
        awaitRows(list, FIRST_PAGE + "]");
    }

    @Test
    public void job20_tabsShowTheirNewsAndScrollingAppendsTheNextPageUntilTheEnd() throws Exception {
        // the first page fills more than the screen: scrolling down to its last row loads page 2 below it
        assertTrue(list.getLastVisiblePosition() < 9);
        // Reaching the last of the ten rows is what requests page 2.
        scrollToEnd();
        // Page 2 holds only the last two articles, so the list grows from 10 to 12 rows.
        awaitRows(list, FIRST_PAGE + ", 全省防汛工作动态2|06月02日11时, 全省防汛工作动态1|06月01日10时]");
        // the empty page after the last one ends the paging and leaves the list as it is
        scrollToEnd();
        // The second scroll asks for page 3; the loading view shows while that request is open.
        View loading = activity.findViewById(R.id.flloadingui);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // The result of waitFor is not asserted here; the next line checks the same condition.
        TestServer.waitFor(() -> loading.getVisibility() == View.GONE);
        assertEquals(View.GONE, loading.getVisibility());
        // The empty page adds nothing: 10 + 2 rows stay 12.
        assertEquals(12, list.getAdapter().getCount());

        // Switching tabs reloads from the first page, and each row is prefixed with its city in
        // brackets.
        click(activity, R.id.rbShixian);
        awaitFirstRows("[[福州市]福州市启动防汛IV级应急响应|06月05日16时, [泉州市]泉州市开展水库安全检查|06月03日11时, "
                + "[漳州市]漳州市防汛工作动态10|05月10日10时, ");
        scrollToEnd();
        // 市县 has 2 city articles plus 漳州市 1..10, so 12 rows once the second page is appended.
        assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() == 12));
        click(activity, R.id.rbKanghang);
        // 抗旱 is one deployment plus 动态1..11, again 12 in all.
        awaitFirstRows("[抗旱保供水工作部署|08月02日10时, 全省抗旱工作动态11|07月11日10时, ");
        scrollToEnd();
        assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() == 12));
    }

    /** Waits until the list's rows begin with these, then checks that they fill a page of ten. */
    private void awaitFirstRows(String first) throws Exception {
        // Matches only the prefix, because the caller names just the first few rows of the page.
        assertTrue(TestServer.waitFor(() -> rows(list).toString().startsWith(first)));
        // Ten is the page size the server uses for this feed.
        assertEquals(10, list.getAdapter().getCount());
    }

    /** Drags the list up by a finger, given to the screen's window, until its last row shows and the list rests. */
    private void scrollToEnd() {
        // At most five drags; the condition is checked again after each one because appended pages
        // raise getCount.
        for (int i = 0; i < 5 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            int[] at = new int[2];
            list.getLocationInWindow(at);
            // The drag runs along the list's vertical centre line, from 10 px above its bottom to
            // 10 px below its top.
            float x = at[0] + list.getWidth() / 2f, bottom = at[1] + list.getHeight() - 10, top = at[1] + 10;
            long t = SystemClock.uptimeMillis();
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bottom, 0));
            // Ten moves, 20 ms apart, spread the drag evenly; step 5 is halfway between bottom and
            // top.
            for (int step = 1; step <= 10; step++) {
                // Advancing the main looper clock gives each move a later event time, so the list
                // sees a real velocity.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                activity.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                        x, bottom - (bottom - top) * step / 10, 0));
            }
            activity.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, top, 0));
            // Three idle seconds let the fling settle and let any page load post its rows.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
    }

    @Test
    public void aTabWithoutNewsShowsNoData() throws Exception {
        Intent intent = TestServer.menuIntent(app, FXKHActivity.class, "fxkh");
        org.json.JSONObject entry = new org.json.JSONObject(intent.getStringExtra("APP"));
        // Points the 防汛 feed at a type with no news, with page size 5 and the @pi@ page
        // placeholder kept.
        entry.getJSONObject("APPEXT").put("FANGXUN", TestServer.url() + "/info/news?type=none&ps=5&pi=@pi@");
        intent.putExtra("APP", entry.toString());
        FXKHActivity empty = Robolectric.buildActivity(FXKHActivity.class, intent).setup().get();
        // The no-data text appears inside the loading view instead of the list.
        assertTrue(TestServer.waitFor(() -> com.synero.fjfxt_v2.Screens.texts(empty.findViewById(R.id.flloadingui)).startsWith("暂无数据")));
    }

    @Test
    public void job21_articleShowsItsContentAndTheShareSheetSendsItsText() throws Exception {
        // Tapping the row starts the detail screen, whose intent is then built into an activity by
        // hand.
        tapRow(list, "全省防汛工作动态7|06月07日16时");
        FXKHDetailActivity detail = Robolectric.buildActivity(FXKHDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("全省防汛工作动态7|06月07日16时", text(detail, R.id.tvTitle) + "|" + text(detail, R.id.tvTime));
        org.robolectric.shadows.ShadowWebView web = shadowOf((WebView) detail.findViewById(R.id.web));
        // The body is loaded into the WebView as data, wrapped in a content div.
        assertTrue(web.getLastLoadData().data.contains("<div id=\"content\"><p>防汛动态7:各地加强巡查。</p></div>"));

        // The right title button opens the share sheet as a dialog.
        click(detail, R.id.ibRightButton);
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        java.util.ArrayList<View> found = new java.util.ArrayList<View>();
        // The sheet's options are found by their visible text; 发送短信 is the one sent as text.
        sheet.findViewsWithText(found, "发送短信", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        // The share goes through a chooser that wraps the ACTION_SEND intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is title, time and the body without its markup, one per line.
        assertEquals("全省防汛工作动态7\n06月07日16时\n防汛动态7:各地加强巡查。", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
