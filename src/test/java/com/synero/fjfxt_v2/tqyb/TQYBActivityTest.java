/*
 * Drives TQYBActivity, opened as the main menu opens it, against the stub server and checks the
 * pages it builds, one for each city code saved under tqybsavecity. open seeds that preference
 * before the screen starts. pages waits until the adapter count matches and the last page's view
 * exists, and page and text read fields through the adapter's fragments. The @After hook closes
 * every screen TestServer opened after each test.
 */
package com.synero.fjfxt_v2.tqyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.TestServer;
import com.synero.fjfxt_v2.sp.AppShare;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 天气预报 (menu tqyb) against the stub server. Forecast points of 福州市 350100 (media_forecast.csv), today:
 * 08 h 28℃ 小雨 2-3级, 14 h 31℃ 晴 3-4级 东南风, 20 h 25℃ 多云; tomorrow 02 h 21℃ 晴. So today's card reads
 * 小雨转多云, 东南风 3-4级, 31℃~21℃; three days are forecast.
 */
@RunWith(RobolectricTestRunner.class)
public class TQYBActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A null savedCities leaves the preference as it is, which is how the first-run test starts
     * without a saved city.
     */
    private TQYBActivity open(String savedCities) throws Exception {
        Intent intent = TestServer.menuIntent(app, TQYBActivity.class, "tqyb");
        if (savedCities != null) {
            // Written after the intent is built but before the activity starts, so the screen
            // finds the cities when it opens.
            AppShare.setValue(app, "tqybsavecity", savedCities);
        }
        return TestServer.open(TQYBActivity.class, intent);
    }

    static ViewPager pager(TQYBActivity a) {
        return (ViewPager) a.findViewById(R.id.viewPager);
    }

    static boolean pages(TQYBActivity a, int n) throws Exception {
        // Checking the last page's view as well matters because the count can already be right
        // before the pager has created that page.
        return TestServer.waitFor(() -> pager(a).getAdapter().getCount() == n
                && page(a, n - 1) != null);
    }

    /** Page i's root view, once the pager has made it. */
    static View page(TQYBActivity a, int i) {
        TQYBAdapter adapter = (TQYBAdapter) pager(a).getAdapter();
        // Gives null for an index past the count, and through getView also for a fragment whose
        // view is not created yet.
        return i < adapter.getCount() ? adapter.getItem(i).getView() : null;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @After
    public void close() {
        TestServer.closeAll();
    }

    @Test
    public void firstRunSavesLoginAreaAndShowsItsForecast() throws Exception {
        TQYBActivity a = open(null);
        assertTrue(pages(a, 1));
        // the login area 350000 (the province) stands for 福州市
        assertEquals("350100", AppShare.getValue(a, "tqybsavecity", ""));
        View page = page(a, 0);
        assertEquals("福州市", text(page, R.id.tvcity));
        assertEquals("小雨转多云", text(page, R.id.tvweather));
        assertEquals("东南风", text(page, R.id.tvfenxiang));
        assertEquals("3-4级", text(page, R.id.tvfenli));
        assertEquals("31℃~21℃", text(page, R.id.tvtemp));
        // Locale.CHINA makes EEEE produce the Chinese weekday, so the expected text matches
        // whatever the JVM's default locale is.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd EEEE", Locale.CHINA).format(new Date()), text(page, R.id.tvdate));
        assertTrue(text(page, R.id.tvTime).startsWith("发布时间："));
        // ll has one child per forecast day, and the stub forecasts three days.
        assertEquals(3, ((ViewGroup) page.findViewById(R.id.ll)).getChildCount());
        assertEquals("天气预报", ((TextView) a.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void savedCitiesGiveOnePageEachInTheirOrder() throws Exception {
        // The pages follow the saved order, not the code order: 厦门市 350200 comes first.
        TQYBActivity a = open("350200,350100");
        assertTrue(pages(a, 2));
        assertEquals("厦门市", text(page(a, 0), R.id.tvcity));
        pager(a).setCurrentItem(1);
        assertEquals("福州市", text(page(a, 1), R.id.tvcity));
        // Once the pages exist, the loading overlay is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.flloadingui).getVisibility());
    }

    @Test
    public void cityWithoutForecastShowsNoDataAndNoPage() throws Exception {
        // 宁德市 350900 has no forecast points
        TQYBActivity a = open("350900");
        TextView msg = (TextView) a.findViewById(R.id.tvLoadingMsg);
        // Waits until the loading text reads 暂无数据 and is also shown, not merely set on a hidden
        // view.
        assertTrue(TestServer.waitFor(() -> "暂无数据".equals(msg.getText().toString()) && msg.isShown()));
        // A city without forecast points adds no page at all.
        assertEquals(0, pager(a).getAdapter().getCount());
    }
}
