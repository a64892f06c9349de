package com.synero.fjfxt_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.synero.fjfxt_v2.common.base.BaseActivity;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The station screens on RLBaseActivity (rainfall, water, wind) as a person uses them: the 查询 panel over the
 * 20 hours up to the current hour, the drawer's map button and its time bar, the footer's pages.
 */
public abstract class RLScreenTest<A extends BaseActivity> {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected A activity;
    protected LocalDateTime hour;

    /** Starts the screen as the main menu starts it, location allowed, with the current hour noted. */
    protected void start(Class<A> screen, String appCode) throws Exception {
        // a window that is computed just before the hour turns would no longer match the server's
        while (LocalDateTime.now().getMinute() == 59 && LocalDateTime.now().getSecond() >= 30) {
            Thread.sleep(1000);
        }
        hour = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        Intent intent = TestServer.menuIntent(app, screen, appCode);
        activity = Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** 查询 panel: the 20 hours up to the current hour. */
    protected void query() {
        if (view(R.id.rlTimeChoice).getVisibility() != View.VISIBLE) {
            click(R.id.ibRightButton);
        }
        ((EditText) view(R.id.editBegin)).setText(bar(hour.minusHours(20), "yyyy-MM-dd HH:mm"));
        ((EditText) view(R.id.editEnd)).setText(bar(hour, "yyyy-MM-dd HH:mm"));
        click(R.id.btnCx);
    }

    /** Taps the map button on the drawer's handle bar. */
    protected void openMap() throws Exception {
        Screens.touch(activity, view(R.id.ibmap));
        assertTrue(TestServer.waitFor(() -> view(R.id.map).isShown()));
    }

    protected void click(int id) {
        view(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    protected View view(int id) {
        return activity.findViewById(id);
    }

    /** The time bar of the drawer's handle (the 区域降雨 page has a tvTime of its own). */
    protected String barText() {
        return ((TextView) view(R.id.sdMap).findViewById(R.id.tvTime)).getText().toString();
    }

    /** Waits until the time bar shows the queried window and this info line. */
    protected void awaitBar(String info) throws Exception {
        final String expected = bar(hour.minusHours(20), "MM月dd日HH:mm") + "至" + bar(hour, "MM月dd日HH:mm") + "\n" + info;
        TestServer.waitFor(() -> expected.equals(barText()));
        assertEquals(expected, barText());
    }

    protected View page(Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** The page's grouped list once it shows rows. */
    protected ExpandableListView list(Class<? extends Fragment> type, int id) throws Exception {
        final ExpandableListView list = (ExpandableListView) page(type).findViewById(id);
        assertTrue(TestServer.waitFor(() -> list.getChildCount() > 1));
        return list;
    }

    protected static String bar(LocalDateTime t, String pattern) {
        return t.format(DateTimeFormatter.ofPattern(pattern));
    }
}
