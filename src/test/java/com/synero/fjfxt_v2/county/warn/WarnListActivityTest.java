/*
 * Robolectric tests for the warning table and its detail screen. The table is read as a flat run
 * of cells. cells keeps the texts of those cells that equal any given text, in cell order, and
 * cell finds the first cell with a given text. The list test checks which areas fall into the
 * default and a custom window and their order. The detail test reads the detail's labelled rows as
 * "label|value" strings.
 */
package com.synero.fjfxt_v2.county.warn;

import static com.synero.fjfxt_v2.county.Screens.await;
import static com.synero.fjfxt_v2.Screens.texts;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.county.Screens;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 预警信息 (menu warn$county) for the login's area 350000, against stubs/server/data/county_warnings.json:
 * 鼓楼区 山洪灾害预警 since 6 hours ago (open), 闽侯县 暴雨预警 50 to 40 hours ago, 南安市 120 to 100 hours
 * ago (before the default window), 东湖区 (360102, outside 福建).
 */
@RunWith(RobolectricTestRunner.class)
public class WarnListActivityTest {

    private static String hoursAgo(int h, String pattern) {
        return LocalDateTime.now().minusHours(h).format(DateTimeFormatter.ofPattern(pattern));
    }

    /** The texts of the table's cells that are one of the given texts, in cell order. */
    private static List<String> cells(ViewGroup table, String... of) {
        // The result follows cell order, not argument order. Cells [闽侯县, x, 鼓楼区] with of = (鼓楼区,
        // 闽侯县) give [闽侯县, 鼓楼区]. Passing the same text twice adds each match twice.
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < table.getChildCount(); i++) {
            String t = texts(table.getChildAt(i));
            for (String o : of) {
                if (o.equals(t)) {
                    out.add(t);
                }
            }
        }
        return out;
    }

    /**
     * Returns the first cell whose text equals text exactly. It fails the test with an
     * AssertionError when there is none.
     */
    private static TextView cell(ViewGroup table, String text) {
        for (int i = 0; i < table.getChildCount(); i++) {
            if (texts(table.getChildAt(i)).equals(text)) {
                return (TextView) table.getChildAt(i);
            }
        }
        throw new AssertionError("no cell " + text);
    }

    @Test
    public void job10_tableShowsTheAreasWarningsOfTheWindowNewestFirst() throws Exception {
        WarnListActivity a = Screens.start(WarnListActivity.class, "warn$county");
        ViewGroup table = (ViewGroup) a.findViewById(R.id.warnListTable);
        // The table fills asynchronously, so the test waits for its first cell.
        await(() -> table.getChildCount() > 0);
        // 南安市 lies before the default window and 东湖区 lies outside area 350000, leaving 鼓楼区
        // (newest) before 闽侯县.
        assertEquals("[鼓楼区, 闽侯县]", cells(table, "鼓楼区", "闽侯县", "南安市", "东湖区").toString());
        // The start cell of 闽侯县 precedes its end cell, both written as "MM月dd日HH时".
        assertEquals("[" + hoursAgo(50, "MM月dd日HH时") + ", " + hoursAgo(40, "MM月dd日HH时") + "]",
                cells(table, hoursAgo(50, "MM月dd日HH时"), hoursAgo(40, "MM月dd日HH时")).toString());

        // a window 130 to 90 hours ago holds only 南安市
        Screens.click(a, R.id.ibRightButton);
        ((EditText) a.findViewById(R.id.editBegin)).setText(hoursAgo(130, "yyyy-MM-dd HH:00"));
        ((EditText) a.findViewById(R.id.editEnd)).setText(hoursAgo(90, "yyyy-MM-dd HH:00"));
        Screens.click(a, R.id.btnCx);
        // The query answers asynchronously, so the test waits for 南安市 before checking that it
        // stands alone.
        await(() -> cells(table, "南安市").size() == 1);
        assertEquals("[南安市]", cells(table, "鼓楼区", "闽侯县", "南安市", "东湖区").toString());
    }

    @Test
    public void job11_aCellOpensTheWarningsDetail() throws Exception {
        WarnListActivity list = Screens.start(WarnListActivity.class, "warn$county");
        ViewGroup table = (ViewGroup) list.findViewById(R.id.warnListTable);
        await(() -> table.getChildCount() > 0);
        // Clicking a warning's name cell opens that warning's detail.
        cell(table, "山洪灾害预警").performClick();
        WarnDetailActivity a = Screens.next(list, WarnDetailActivity.class);
        assertEquals("鼓楼区", ((TextView) a.findViewById(R.id.tvADNM)).getText().toString());
        // The start-time row is cut to 20 characters: 7 for "预警开始时间|" and 13 for "yyyy-MM-dd HH".
        // This drops minutes and seconds.
        List<String> rows = Screens.rows(a.findViewById(R.id.linearDetail));
        assertEquals("[行政区划|鼓楼区, 行政区划码|350102, 预警名称|山洪灾害预警, 预警状态|已发布, 预警等级|蓝色]",
                rows.subList(0, 5).toString());
        // the server's "yyyy-MM-dd HH:mm:ss"; an open warning has no end: "-"
        assertEquals("预警开始时间|" + hoursAgo(6, "yyyy-MM-dd HH"), rows.get(5).substring(0, 20));
        assertEquals("[预警结束时间|-, 预警响应等级|Ⅳ级]", rows.subList(6, 8).toString());
        // Index 8 is skipped; index 9 holds the explanation.
        assertEquals("预警说明|鼓楼区未来3小时降雨可能引发山洪", rows.get(9));
    }
}
