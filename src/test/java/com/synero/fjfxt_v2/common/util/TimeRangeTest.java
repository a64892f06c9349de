/*
 * Tests, under Robolectric, the query-time rules: DateConfig.getDefaultTime's default window is
 * checked in two forced time zones, and ShowTimeUtil is attached to a hand-built panel whose views
 * carry the app's own ids (editBegin, editEnd, btnCx, btnQx). setUp must run before each test. It
 * builds the activity and panel, idles the main looper so the views are attached, then focuses a
 * spacer view. The query test sets pairs with setTime, clicks query and cancel, and counts
 * TimeClick callbacks and toasts. The picker test moves focus to the end field to open the popup,
 * then works its hour wheel.
 */
package com.synero.fjfxt_v2.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.config.DateConfig;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The query-time rules: the default window, and the start/end check of the time panel and its picker. */
@RunWith(RobolectricTestRunner.class)
public class TimeRangeTest {
    /**
     * Rebuilt by setUp before each test, so no test sees another test's views, text or focus.
     */
    private Activity activity;
    private LinearLayout panel;
    private EditText begin;
    private EditText end;
    private Button query;
    private Button cancel;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it is ready to take a
        // content view.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        // holds the first focus, as the screen above the panel does
        View top = new View(activity);
        top.setFocusable(true);
        top.setFocusableInTouchMode(true);
        panel.addView(top, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        // ShowTimeUtil is handed only the panel, so the fields and buttons can reach it only
        // through these R.id values.
        begin = add(new EditText(activity), R.id.editBegin);
        end = add(new EditText(activity), R.id.editEnd);
        query = add(new Button(activity), R.id.btnCx);
        cancel = add(new Button(activity), R.id.btnQx);
        activity.setContentView(panel);
        // Running the main looper's pending work attaches and lays out the panel before focus is
        // requested on the spacer.
        shadowOf(Looper.getMainLooper()).idle();
        top.requestFocus();
    }

    /**
     * Sets the id and appends the view in call order. It returns the view with the type it was
     * passed in, so setUp keeps it in a field without a cast.
     */
    private <T extends View> T add(T view, int id) {
        view.setId(id);
        panel.addView(view);
        return view;
    }

    @Test
    public void defaultWindowStartsAtEightOrSixTodayFromNoonAndYesterdayBefore() throws Exception {
        // The loop changes the default zone. Saving it here and restoring it in finally keeps
        // later tests on the real zone even when an assertion fails.
        TimeZone saved = TimeZone.getDefault();
        SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        try {
            // The hours 10 and 15 lie on either side of noon, so both branches of the start-day
            // rule are checked.
            for (int hour : new int[]{10, 15}) {
                TimeZone.setDefault(zoneWhereItIsNow(hour));
                minute.setTimeZone(TimeZone.getDefault());
                // now is read before getDefaultTime runs. The returned end may therefore fall in
                // the same minute or the next one, hence the 0 or 60000 ms tolerance below.
                Calendar now = Calendar.getInstance();
                String[] eight = DateConfig.getDefaultTime(true);
                String[] six = DateConfig.getDefaultTime(false);

                Calendar startDay = (Calendar) now.clone();
                // Before noon the window starts on the previous day. At 10:00 on day D the
                // expected starts are 08:00 and 06:00 of D-1; at 15:00 they fall on D itself.
                if (hour < 12) {
                    startDay.add(Calendar.DAY_OF_YEAR, -1);
                }
                String day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(startDay.getTime());
                assertEquals("at " + hour, day + " 08:00", eight[0]);
                assertEquals("at " + hour, day + " 06:00", six[0]);
                for (String[] range : new String[][]{eight, six}) {
                    // Sixteen characters is exactly the yyyy-MM-dd HH:mm shape, so an end with
                    // seconds or another pattern fails here before it is parsed.
                    assertEquals(16, range[1].length());
                    // now is first formatted and re-parsed through the same pattern, dropping its
                    // seconds, so both sides are whole minutes.
                    long lag = minute.parse(range[1]).getTime() - minute.parse(minute.format(now.getTime())).getTime();
                    assertTrue(range[1], lag == 0 || lag == 60000);
                }
            }
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    /** A zone in which the local hour is now the given one. */
    private static TimeZone zoneWhereItIsNow(int hour) {
        // The offset is derived from the current UTC hour. For hour 10 at 22 UTC, (10 - 22) % 24
        // is -12, adding 24 gives 12, and % 24 keeps 12, so the zone is GMT+12:00.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The double modulo maps any difference, negative ones included, into 0..23.
        int offset = ((hour - utcHour) % 24 + 24) % 24;
        // Offsets above 12 become negative, keeping the result between -11 and +12. For hour 15 at
        // 01 UTC, 14 becomes -10: in GMT-10:00 it is 15:00 of the previous UTC day.
        if (offset > 12) {
            offset -= 24;
        }
        // %+03d always writes a sign and two digits, as in GMT+05:00 or GMT-10:00, which
        // TimeZone.getTimeZone reads as a custom offset zone.
        return TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%+03d:00", offset));
    }

    @Test
    public void queryButtonRefusesAnEndNotAfterTheStartAndPassesAGoodRange() {
        // The util takes the panel built in setUp; its TimeClick receives the query and cancel
        // outcomes.
        ShowTimeUtil util = new ShowTimeUtil(activity, panel);
        // clicks[0] counts onOK and clicks[1] counts onCancel. It is an array because the
        // anonymous class can only capture effectively final locals.
        final int[] clicks = new int[2];
        util.setTimeClick(new ShowTimeUtil.TimeClick() {
            @Override
            public void onCancel() {
                clicks[1]++;
            }

            @Override
            public void onOK() {
                clicks[0]++;
            }
        });

        String refused = activity.getString(R.string.choicetime_range_error);
        // An end two hours before the start is refused with the range-error toast.
        util.setTime(new String[]{"2024-06-01 10:00", "2024-06-01 08:00"});
        query.performClick();
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        // An end equal to the start is refused too, giving two toasts in all and no onOK, so the
        // rule is strictly after.
        util.setTime(new String[]{"2024-06-01 10:00", "2024-06-01 10:00"});
        query.performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(0, clicks[0]);

        // A range across midnight passes: 23:00 before 10:00 of the next day is accepted, so the
        // comparison uses date and time, not the hour alone. No new toast is shown, and getTime
        // returns the pair as set.
        util.setTime(new String[]{"2024-05-31 23:00", "2024-06-01 10:00"});
        query.performClick();
        assertEquals(1, clicks[0]);
        assertEquals(2, ShadowToast.shownToastCount());
        assertArrayEquals(new String[]{"2024-05-31 23:00", "2024-06-01 10:00"}, util.getTime());
        cancel.performClick();
        assertEquals(1, clicks[1]);
    }

    @Test
    public void pickingAnEndNotAfterTheStartMarksTheEndFieldUntilALaterHourIsPicked() {
        // The util is not kept; constructing it is enough for the focus change below to open the
        // picker.
        new ShowTimeUtil(activity, panel);
        begin.setText("2024-06-01 10:00");
        end.setText("2024-06-01 10:30");

        // Moving focus from the spacer to the end field shows the picker popup once the main
        // looper has run.
        end.requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow picker = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        picker.getContentView().findViewById(R.id.btnOK).performClick();
        // the picker works in whole hours: 10:30 comes back as 10:00, the start itself
        assertEquals("2024-06-01 10:00", end.getText().toString());
        // The end now equals the start, so the end field carries the choicetime_error message
        // while the start is left as typed.
        assertEquals(activity.getString(R.string.choicetime_error), String.valueOf(end.getError()));
        assertEquals("2024-06-01 10:00", begin.getText().toString());

        // the hour wheel stopping on 12 picks 12:00
        ((WheelView) picker.getContentView().findViewById(R.id.hour)).setCurrentItem(12);
        assertEquals("2024-06-01 12:00", end.getText().toString());
        // A later hour clears the marking completely: getError is null, not an empty text.
        assertNull(end.getError());
    }
}
