/*
 * Tests the duty-roster screens of menu zbxx: the days-across grid ZBXXActivity, the days-down
 * table ZBXXHActivity, the person detail screen and ZBXXATableAdapter. The "IWT" int in the "HXZX"
 * preferences selects the layout. start writes it before launching; with 1 days-across stays, with
 * 0 days-down is opened directly, and with nothing written days-across forwards to days-down.
 * Expected names follow the parity of the date's epoch day, so they are computed from the Monday
 * the screen shows rather than from a fixed date.
 */
package com.synero.fjfxt_v2.zbxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.TestServer;

import java.time.LocalDate;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 值班信息 as the main menu opens it (menu "zbxx"). The stub server's roster (report_duty_rota.csv) gives each role
 * on a date the person ids[epochDay mod count]: 带班 alternates 张伟 (11, even days) and 李娜 (12), 白天加强班 is empty on
 * even days and 陈静 (23) on odd days.
 */
@RunWith(RobolectricTestRunner.class)
public class ZBXXTest {

    private static String leader(LocalDate d) {
        // The 带班 name expected for a date: the first roster person on even epoch days, the second
        // on odd ones. For example, 2025-06-15 is epoch day 20254, which is even.
        return d.toEpochDay() % 2 == 0 ? "张伟" : "李娜";
    }

    private static <T extends Activity> T start(Class<T> screen, int iwt) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A negative iwt writes nothing, leaving the screen to its behaviour without a saved
        // choice.
        if (iwt >= 0) {
            // commit() writes synchronously, so the value is in place before setup reads it.
            app.getSharedPreferences("HXZX", Context.MODE_PRIVATE).edit().putInt("IWT", iwt).commit();
        }
        Intent intent = TestServer.menuIntent(app, screen, "zbxx");
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The Monday shown in "yyyy-MM-dd 至 yyyy-MM-dd". */
    private static LocalDate monday(Activity a) {
        String range = ((TextView) a.findViewById(R.id.zbxx_tv_time)).getText().toString();
        // The first ten characters are the Monday's yyyy-MM-dd date.
        return LocalDate.parse(range.substring(0, 10));
    }

    private static TextView cell(GridView grid, int position, int id) {
        // Each call builds a fresh cell from the adapter, so the texts and click listeners checked
        // are the ones the adapter sets for that position.
        return (TextView) grid.getAdapter().getView(position, null, grid).findViewById(id);
    }

    @Test
    public void daysAcrossShowsTheWeekAndStepsForward() throws Exception {
        final ZBXXActivity a = start(ZBXXActivity.class, 1);
        final GridView grid = (GridView) a.findViewById(R.id.gridview);
        // The roster arrives asynchronously. The grid is ready once its adapter holds seven day
        // columns.
        assertTrue(TestServer.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 7));
        LocalDate mon = monday(a);
        // Offset 13 skips the ten-character date plus " 至 ", leaving the Sunday, six days after
        // the Monday.
        assertEquals(mon.plusDays(6) + "", ((TextView) a.findViewById(R.id.zbxx_tv_time)).getText().toString().substring(13));
        for (int i = 0; i < 7; i++) {
            LocalDate d = mon.plusDays(i);
            // Weekday labels run from 一 to 日, Monday first.
            assertEquals("一二三四五六日".substring(i, i + 1), cell(grid, i, R.id.zbxx_table_row1).getText().toString());
            // Day numbers are zero-padded to two digits, so day 5 shows as "05".
            assertEquals(String.format("%02d", d.getDayOfMonth()), cell(grid, i, R.id.zbxx_table_row2).getText().toString());
            assertEquals(leader(d), cell(grid, i, R.id.zbxx_table_row3).getText().toString());
            // Row 6 is the 白天加强班 slot: "-" on even epoch days, a name on odd ones.
            assertEquals(d.toEpochDay() % 2 == 0 ? "-" : "陈静", cell(grid, i, R.id.zbxx_table_row6).getText().toString());
        }
        // a tap on a name opens that person; an empty slot ("-") opens nothing
        int even = mon.toEpochDay() % 2 == 0 ? 0 : 1;
        cell(grid, even, R.id.zbxx_table_row6).performClick();
        // An empty slot starts no activity.
        assertNull(shadowOf(a).getNextStartedActivity());
        cell(grid, 0, R.id.zbxx_table_row3).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(ZBXXDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The person id travels in extra TXL_PERSON: 11 for the even-day leader, 12 for the
        // odd-day one.
        assertEquals(mon.toEpochDay() % 2 == 0 ? "11" : "12", detail.getStringExtra("TXL_PERSON"));

        a.findViewById(R.id.zbxx_btn_nextweek).performClick();
        final LocalDate next = mon.plusDays(7);
        // The shown range moves on at once, while the roster for it arrives later, so the cell
        // text is waited for.
        assertEquals(next, monday(a));
        assertTrue(TestServer.waitFor(() -> cell(grid, 0, R.id.zbxx_table_row2).getText().toString()
                .equals(String.format("%02d", next.getDayOfMonth()))));
        assertEquals(leader(next), cell(grid, 0, R.id.zbxx_table_row3).getText().toString());
    }

    @Test
    public void onASundayTheWeekShownIsTheOneEndingThatSunday() throws Exception {
        ZBXXActivity a = start(ZBXXActivity.class, 1);
        awaitRoster(a);
        // Sets the screen's calendar to Sunday 2025-06-15 and recomputes the shown week.
        a.calendar.set(2025, Calendar.JUNE, 15);
        a.initTime();
        // The week shown is Monday 06-09 to that Sunday, so Sunday counts as the last day of its
        // week.
        assertEquals("2025-06-09 至 2025-06-15", ((TextView) a.findViewById(R.id.zbxx_tv_time)).getText().toString());
        // The result agrees with ISO numbering: week 1 starts 2024-12-30, and 2025-06-09 lies 161
        // days, or 23 weeks, later.
        assertEquals("第24周", ((TextView) a.findViewById(R.id.zbxx_tv_year)).getText().toString());
    }

    @Test
    public void daysAcrossForwardsToDaysDownByDefault() throws Exception {
        ZBXXActivity a = start(ZBXXActivity.class, -1);
        Intent next = shadowOf(a).getNextStartedActivity();
        // Without a saved choice, days-across starts days-down with the same APP extra and
        // finishes itself.
        assertEquals(ZBXXHActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("zbxx", new org.json.JSONObject(next.getStringExtra("APP")).getString("APPCODE"));
        assertTrue(a.isFinishing());
        // The finishing screen's roster request is still awaited here.
        awaitRoster(a);
    }

    /** The roster the screen asked for has arrived (no answer is left to reach the next test). */
    private static void awaitRoster(Activity a) throws Exception {
        final GridView grid = (GridView) a.findViewById(R.id.gridview);
        assertTrue(TestServer.waitFor(() -> grid.getAdapter() != null));
    }

    @Test
    public void daysDownShowsTheWeekAndStepsBack() throws Exception {
        final ZBXXHActivity a = start(ZBXXHActivity.class, 0);
        final GridView grid = (GridView) a.findViewById(R.id.gridview);
        assertTrue(TestServer.waitFor(() -> grid.getAdapter() != null));
        LocalDate mon = monday(a);
        // In days-down the seven day numbers sit in header views row21 to row27, Monday first.
        int[] days = {R.id.zbxx_table_row21, R.id.zbxx_table_row22, R.id.zbxx_table_row23, R.id.zbxx_table_row24,
            R.id.zbxx_table_row25, R.id.zbxx_table_row26, R.id.zbxx_table_row27};
        for (int i = 0; i < 7; i++) {
            assertEquals(String.format("%02d", mon.plusDays(i).getDayOfMonth()),
                    ((TextView) a.findViewById(days[i])).getText().toString());
        }
        // Eight rows, one per duty role, matching the eight headings used in the adapter test.
        assertEquals(8, grid.getAdapter().getCount());
        assertEquals("带班", cell(grid, 0, R.id.zbxx_table_row0).getText().toString());
        assertEquals(leader(mon), cell(grid, 0, R.id.zbxx_table_row1).getText().toString());
        // Column 7 is Sunday, six days after Monday and so of the same parity.
        assertEquals(leader(mon.plusDays(6)), cell(grid, 0, R.id.zbxx_table_row7).getText().toString());
        assertEquals("值班司机", cell(grid, 7, R.id.zbxx_table_row0).getText().toString());
        // The 值班司机 row alternates between two other people by the same parity.
        assertEquals(mon.toEpochDay() % 2 == 0 ? "黄磊" : "周杰", cell(grid, 7, R.id.zbxx_table_row1).getText().toString());
        cell(grid, 0, R.id.zbxx_table_row2).performClick();
        // Column 2 is Tuesday, one day after Monday, so it opens the other leader: "12" when
        // Monday's epoch day is even.
        assertEquals(mon.toEpochDay() % 2 == 0 ? "12" : "11",
                shadowOf(a).getNextStartedActivity().getStringExtra("TXL_PERSON"));

        a.findViewById(R.id.zbxx_btn_lastweek).performClick();
        final LocalDate last = mon.minusDays(7);
        final TextView r21 = (TextView) a.findViewById(R.id.zbxx_table_row21);
        // The days-down header changes only when the earlier week's roster arrives, so the
        // Monday's day number is polled.
        assertTrue(TestServer.waitFor(() -> r21.getText().toString().equals(String.format("%02d", last.getDayOfMonth()))));
        assertEquals(last, monday(a));
        assertEquals(leader(last), cell(grid, 0, R.id.zbxx_table_row1).getText().toString());
    }

    @Test
    public void chooserSavesHorizontalAndOpensDaysAcross() throws Exception {
        ZBXXHActivity a = start(ZBXXHActivity.class, 0);
        awaitRoster(a);
        View box = a.findViewById(R.id.flList);
        a.findViewById(R.id.ibRightButton).performClick();
        assertEquals(View.VISIBLE, box.getVisibility());
        ListView types = (ListView) box.findViewById(R.id.listType);
        // The type list opens with position 0 checked, matching the saved IWT of 0.
        assertEquals(0, types.getCheckedItemPosition());
        assertEquals("横向显示时间", ((TextView) types.getAdapter().getView(1, null, types)).getText().toString());
        types.setItemChecked(1, true);
        // Choosing position 1, 横向显示时间, and confirming saves IWT 1, starts days-across and finishes
        // this screen.
        box.findViewById(R.id.btnSearch).performClick();

        assertEquals(1, a.getSharedPreferences("HXZX", Context.MODE_PRIVATE).getInt("IWT", 0));
        assertEquals(ZBXXActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void personDetailCallsAndTexts() throws Exception {
        Intent intent = TestServer.menuIntent(RuntimeEnvironment.getApplication(), ZBXXDetailActivity.class, "zbxx");
        intent.putExtra("TXL_PERSON", "21");
        final ZBXXDetailActivity a = Robolectric.buildActivity(ZBXXDetailActivity.class, intent).setup().get();
        final TextView name = (TextView) a.findViewById(R.id.tvUsername);
        // The person's details load asynchronously, so the name is polled until it is non-empty.
        assertTrue(TestServer.waitFor(() -> name.getText().length() > 0));
        assertEquals("王强", name.getText().toString());
        assertEquals("省防汛办", ((TextView) a.findViewById(R.id.tvDanwei)).getText().toString());
        assertEquals("科长", ((TextView) a.findViewById(R.id.tvZhiwu)).getText().toString());
        assertEquals("13800000021", ((TextView) a.findViewById(R.id.tvMobile)).getText().toString());

        a.findViewById(R.id.ibMobile).performClick();
        // The mobile button dials the mobile number, the SMS button opens smsto: for it, and the
        // phone button dials the office number.
        assertEquals("tel:13800000021", shadowOf(a).getNextStartedActivity().getDataString());
        a.findViewById(R.id.ibSms).performClick();
        assertEquals("smsto:13800000021", shadowOf(a).getNextStartedActivity().getDataString());
        a.findViewById(R.id.ibTelPhone).performClick();
        assertEquals("tel:0591-87000021", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void unknownPersonShowsNothingAndDialsNothing() throws Exception {
        Intent intent = TestServer.menuIntent(RuntimeEnvironment.getApplication(), ZBXXDetailActivity.class, "zbxx");
        intent.putExtra("TXL_PERSON", "99");
        ZBXXDetailActivity a = Robolectric.buildActivity(ZBXXDetailActivity.class, intent).setup().get();
        final View loading = a.findViewById(R.id.flloadingui);
        // For an unknown id loading still ends: the overlay hides and the fields stay empty.
        assertTrue(TestServer.waitFor(() -> loading.getVisibility() == View.GONE));
        assertEquals("", ((TextView) a.findViewById(R.id.tvUsername)).getText().toString());
        a.findViewById(R.id.ibMobile).performClick();
        // With no number loaded, the dial button starts nothing.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void aTableBodyCellShowsThePersonItsClickOpensUnderItsHeading() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The row maps each role key to a name and the matching key with the suffix _id to the
        // person id.
        org.json.JSONObject row = new org.json.JSONObject().put("day_duty_second", "王芳").put("day_duty_second_id", "21")
                .put("night_duty_first", "刘洋").put("night_duty_first_id", "31");
        java.util.ArrayList<String> heads = new java.util.ArrayList<String>(java.util.Arrays.asList(
                "带班", "白天主班", "白天副班", "白天加强班", "晚上主班", "晚上副班", "晚上加强班", "值班司机"));
        ZBXXATableAdapter adapter = new ZBXXATableAdapter(app, new org.json.JSONArray().put(row), heads);
        // A one-element array lets the lambda store the id, since a captured local must be
        // effectively final.
        String[] opened = new String[1];
        adapter.setCellOnClickLiterner(id -> opened[0] = id);
        android.widget.FrameLayout parent = new android.widget.FrameLayout(app);
        // getView takes a row index and then a column; column 1 is the second heading, 白天副班.
        View cell = adapter.getView(0, 1, null, parent);
        // The column tag is set to 1 by hand before the click, the same column the cell was built
        // for.
        cell.setTag(R.id.tag_column, 1);
        cell.performClick();
        // Row index -1 gives the heading cell, so column 1 maps heading 白天副班 to key
        // day_duty_second.
        assertEquals("白天副班", ((TextView) adapter.getView(-1, 1, null, parent).findViewById(R.id.tvValue)).getText().toString());
        assertEquals("王芳", ((TextView) cell.findViewById(R.id.tvValue)).getText().toString());
        // The click listener receives the _id value of the role, not the name.
        assertEquals("21", opened[0]);
    }
}
