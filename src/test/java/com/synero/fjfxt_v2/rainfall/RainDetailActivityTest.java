/*
 * Tests the rain detail screen for one station against the stub server, started with the extras a
 * rain list row would carry. Each test waits for the screen's asynchronous load before it checks
 * the list, title, chart or loading panel. currentHour fixes the hour that every expected time is
 * measured from. hoursAgo, fmt and row turn that hour into the exact texts the screen should show.
 * rowIntent builds the nested extra the screen reads. loaded polls until the list's adapter is
 * replaced, which is how each test knows a query has finished.
 */
package com.synero.fjfxt_v2.rainfall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.TestServer;
import com.synero.fjfxt_v2.common.entity.IntentBean;

import org.achartengine.GraphicalView;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 雨情详情 opened as a rain list row opens it (RLBaseFragment.onClick): station 上街 (FZ006), whose readings in
 * stubs/server/data/rain_readings.csv are 56.5, 18.0, 9.5, 3.0 mm for the hours ending 1, 2, 3, 4 hours before
 * the current hour (and none in the last 6 hours otherwise).
 */
@RunWith(RobolectricTestRunner.class)
public class RainDetailActivityTest {
    /**
     * Top of the current hour, set before each test; every expected label and window bound is
     * derived from it.
     */
    private Calendar hour;

    @Before
    public void currentHour() throws Exception {
        // the server counts readings from its current hour: stay clear of an hour change
        Calendar now = Calendar.getInstance();
        // Within the last ten seconds of an hour, sleeping 11 s moves past the hour change, so the
        // hour taken below matches the server's for the whole test. For example, at 10:59:55 the
        // test resumes at about 11:00:06.
        if (now.get(Calendar.MINUTE) == 59 && now.get(Calendar.SECOND) > 50) {
            Thread.sleep(11000);
        }
        // Minutes, seconds and milliseconds are zeroed so that hoursAgo yields exact hour
        // boundaries like those of the list rows.
        hour = Calendar.getInstance();
        hour.set(Calendar.MINUTE, 0);
        hour.set(Calendar.SECOND, 0);
        hour.set(Calendar.MILLISECOND, 0);
    }

    private Calendar hoursAgo(int h) {
        // Cloning keeps the shared hour unchanged. Adding negative hours crosses midnight as
        // needed: 01:00 minus 4 gives 21:00 of the previous day.
        Calendar c = (Calendar) hour.clone();
        c.add(Calendar.HOUR_OF_DAY, -h);
        return c;
    }

    private static String fmt(Calendar c, String pattern) {
        // Locale.CHINA keeps the formatted text independent of the device's default locale.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(c.getTime());
    }

    /** The intent of a list row for FZ006 with the list's window (paramBean times), APP = the yqfw menu entry. */
    private Intent rowIntent(Calendar st, Calendar et) throws Exception {
        Intent intent = TestServer.menuIntent(RuntimeEnvironment.getApplication(), RainDetailActivity.class, "yqfw");
        // The ismain extra is removed, so the screen sees only the row's extras.
        intent.removeExtra("ismain");
        IntentBean bean = new IntentBean();
        // The window bounds use a literal T between date and time, with the seconds fixed at 00.
        bean.setStartTime(fmt(st, "yyyy-MM-dd'T'HH:mm:00"));
        bean.setEndTime(fmt(et, "yyyy-MM-dd'T'HH:mm:00"));
        bean.setStationID("FZ006");
        bean.setStationName("上街");
        bean.setStationAddress("福建省福州市闽侯县上街镇");
        bean.setType("");
        Bundle bundle = new Bundle();
        // The bean is nested twice: a Bundle under PARCEL_VALUE, and that Bundle under the VALUE
        // extra. The screen finds the station only through both keys.
        bundle.putParcelable("PARCEL_VALUE", bean);
        intent.putExtra("VALUE", bundle);
        return intent;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The list as shown: "time value" per row, through the screen's adapter. */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        // A null adapter yields an empty list rather than failing, so a screen that has not loaded
        // yet simply compares unequal.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row, so the texts read are the
            // ones it renders for that position.
            View row = adapter.getView(i, null, list);
            out.add(text(row, R.id.tvcol1) + " " + text(row, R.id.tvcol2));
        }
        return out;
    }

    private static boolean loaded(final RainDetailActivity a, final ListAdapter before) throws Exception {
        final ListView list = (ListView) a.findViewById(R.id.lvYQlist);
        // A query counts as finished only when the list holds a non-null adapter different from
        // before. Passing null accepts any adapter, while passing the old one waits for the
        // reload. The result of waitFor is returned so the caller can assert on it.
        return TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter() != before);
    }

    private String row(int hoursAgo, String val) {
        // With hour at 14:00, row(1, "56.5") gives the 13时 label of the current day followed by "
        // 56.5".
        return fmt(hoursAgo(hoursAgo), "yyyy-MM-dd HH时") + " " + val;
    }

    @Test
    public void rowOpensStationWithHourlyListTotalAndChart() throws Exception {
        // The window runs from six hours before the current hour up to it, as the list screen
        // would pass it.
        RainDetailActivity a = Robolectric.buildActivity(RainDetailActivity.class, rowIntent(hoursAgo(6), hour))
                .setup().get();
        assertTrue(loaded(a, null));

        // The screen's title bar reads 详细信息, while the same id looked up from the content root
        // must give the station name.
        assertEquals("详细信息", ((TextView) a.findViewById(R.id.tvTitle)).getText().toString()); // title bar
        View content = a.findViewById(android.R.id.content);
        assertEquals("上街", text(content, R.id.tvTitle));
        assertEquals("地址：福建省福州市闽侯县上街镇", text(content, R.id.tvAddress));
        // The list checked next holds six hourly rows, h back to h-5, because the window (h-6, h]
        // is cut into hours labelled by their end. Its total is 56.5 + 18.0 + 9.5 + 3.0 = 87.0.
        assertEquals(fmt(hoursAgo(6), "yyyy-MM-dd HH:mm") + " 至 " + fmt(hour, "yyyy-MM-dd HH:mm"),
                text(content, R.id.tvTime));
        // newest first, one row per hour of the window, then the total
        assertEquals(Arrays.asList(row(0, "0.0"), row(1, "56.5"), row(2, "18.0"), row(3, "9.5"), row(4, "3.0"),
                row(5, "0.0"), "合计 87.0"), rows((ListView) a.findViewById(R.id.lvYQlist)));
        LinearLayout chart = (LinearLayout) a.findViewById(R.id.flchart);
        // Exactly one chart view, a GraphicalView, is expected inside the container.
        assertEquals(1, chart.getChildCount());
        assertTrue(chart.getChildAt(0) instanceof GraphicalView);
        // The loading panel must be hidden once the data is shown.
        assertEquals(View.GONE, a.findViewById(R.id.flloadingui).getVisibility());
    }

    @Test
    public void intervalChoiceRequeriesIntoWiderBuckets() throws Exception {
        RainDetailActivity a = Robolectric.buildActivity(RainDetailActivity.class, rowIntent(hoursAgo(6), hour))
                .setup().get();
        ListView list = (ListView) a.findViewById(R.id.lvYQlist);
        assertTrue(loaded(a, null));

        // Choosing the 3-hour interval starts a new query over the same window.
        a.findViewById(R.id.rbhour_3).performClick();
        // Passing the current adapter makes the wait last until the regrouped result replaces it.
        assertTrue(loaded(a, list.getAdapter()));
        // (h-6, h-3] = 0 + 3.0 + 9.5 and (h-3, h] = 18.0 + 56.5 + 0, each labelled by its end
        assertEquals(Arrays.asList(row(0, "74.5"), row(3, "12.5"), "合计 87.0"), rows(list));
        // After the requery the chart container still holds a single view, not one per load.
        assertEquals(1, ((LinearLayout) a.findViewById(R.id.flchart)).getChildCount());
    }

    @Test
    public void arrowsStepWholeSixOClockDaysAndStopPastNow() throws Exception {
        RainDetailActivity a = Robolectric.buildActivity(RainDetailActivity.class, rowIntent(hoursAgo(6), hour))
                .setup().get();
        ListView list = (ListView) a.findViewById(R.id.lvYQlist);
        ImageButton next = (ImageButton) a.findViewById(R.id.ibTimeNext);
        TextView time = (TextView) a.findViewById(R.id.tvTime);
        assertTrue(loaded(a, null));
        // D = the start's day; D 06:00 is before now and D+1 06:00 after it
        Calendar d = hoursAgo(6);
        // Only the hour is changed; minutes are already zero. With hour = 14:00 the start is
        // 08:00, so d is 06:00 that day, before is 06:00 the day before, and after is 06:00 the
        // next day.
        d.set(Calendar.HOUR_OF_DAY, 6);
        Calendar before = (Calendar) d.clone();
        before.add(Calendar.DATE, -1);
        Calendar after = (Calendar) d.clone();
        after.add(Calendar.DATE, 1);

        // The back arrow moves to the whole day that ends at d.
        a.findViewById(R.id.ibTimeBefore).performClick();
        assertTrue(loaded(a, list.getAdapter()));
        assertEquals(fmt(before, "yyyy-MM-dd HH:mm") + " 至 " + fmt(d, "yyyy-MM-dd HH:mm"), time.getText().toString());
        assertEquals(25, list.getAdapter().getCount()); // 24 hours + 合计
        // The forward arrow shows its normal icon while a later day can still be shown.
        assertEquals(R.drawable.btn_right_arrow, shadowOf(next.getDrawable()).getCreatedFromResId());

        // This step to d → d+1 is accepted even though its end lies after now.
        next.performClick();
        assertTrue(loaded(a, list.getAdapter()));
        String last = fmt(d, "yyyy-MM-dd HH:mm") + " 至 " + fmt(after, "yyyy-MM-dd HH:mm");
        assertEquals(last, time.getText().toString());

        // the end now lies ahead: refused, greyed, told, nothing reloaded
        next.performClick();
        // Runs the main looper's pending work so that the toast and icon change are recorded
        // before they are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("已是最新时间", ShadowToast.getTextOfLatestToast());
        // The greyed icon comes from the mipmap resources, unlike the normal arrow's drawable.
        assertEquals(R.mipmap.btn_right_arrow_gray, shadowOf(next.getDrawable()).getCreatedFromResId());
        assertEquals(last, time.getText().toString());
        // No loading panel appears, which shows that no query was started.
        assertEquals(View.GONE, a.findViewById(R.id.flloadingui).getVisibility());
    }

    @Test
    public void failedQueryShowsRefreshWhichQueriesAgain() throws Exception {
        Intent intent = rowIntent(hoursAgo(6), hour);
        // The APP extra is a JSON string; its APPEXT.DETAIL holds the address of the detail query.
        JSONObject app = new JSONObject(intent.getStringExtra("APP"));
        String detail = app.getJSONObject("APPEXT").getString("DETAIL");
        // Pointing DETAIL at a path the stub server does not serve makes the first query fail.
        app.getJSONObject("APPEXT").put("DETAIL", detail.replace("/rain/detail", "/rain/detail_gone"));
        intent.putExtra("APP", app.toString());
        RainDetailActivity a = Robolectric.buildActivity(RainDetailActivity.class, intent).setup().get();
        final View refresh = a.findViewById(R.id.btnRefresh);
        // The refresh button becomes visible only after the failure, so the test polls for it.
        assertTrue(TestServer.waitFor(() -> refresh.isShown()));
        assertEquals("加载失败，点击重试", text(a.findViewById(R.id.flloadingui), R.id.tvLoadingMsg));

        // the server answers again
        a.getAppExt().put("DETAIL", detail);
        // The good address is restored in the object the screen reads through getAppExt, not in
        // the intent, so the retry reaches the served path.
        refresh.performClick();
        // Null here accepts any adapter as the loaded result.
        assertTrue(loaded(a, null));
        assertEquals(View.GONE, a.findViewById(R.id.flloadingui).getVisibility());
        List<String> rows = rows((ListView) a.findViewById(R.id.lvYQlist));
        // The last row is the total, the same 87.0 as the first load.
        assertEquals("合计 87.0", rows.get(rows.size() - 1));
    }
}
