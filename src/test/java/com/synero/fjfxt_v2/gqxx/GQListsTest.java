/*
 * Robolectric tests of the 工情 lists for dikes, reservoirs and sluices, each opened from its menu
 * intent. open() builds a screen, optionally pointing its APPURL at another stub path, and
 * groups() waits for the group headers. The tests expand groups, tap rows or table cells and check
 * the detail intent that opens, then check the retry UI when a load fails or returns a page that
 * is not JSON.
 */
package com.synero.fjfxt_v2.gqxx;

import static com.synero.fjfxt_v2.water.Views.awaitRows;
import static com.synero.fjfxt_v2.water.Views.clickRow;
import static com.synero.fjfxt_v2.water.Views.row;
import static com.synero.fjfxt_v2.water.Views.rows;
import static com.synero.fjfxt_v2.water.Views.started;
import static com.synero.fjfxt_v2.water.Views.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.kelin.scrollablepanel.library.ScrollablePanel;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.TestServer;
import com.synero.fjfxt_v2.gqxx.detail.GQAllDetailActivity;
import com.synero.fjfxt_v2.gqxx.df.DFActivity;
import com.synero.fjfxt_v2.gqxx.sk.SKActivity;
import com.synero.fjfxt_v2.gqxx.sz.SZActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 工情 lists (menus gqdf, gqsk, gqsz) against the stub server: the records of gq_dikes.csv, gq_reservoirs.csv and
 * gq_sluices.csv in area-code order, the reservoirs with the latest level of water_readings.csv.
 */
@RunWith(RobolectricTestRunner.class)
public class GQListsTest {

    /**
     * A null url keeps the menu entry's own APPURL; otherwise it becomes the stub server's address
     * plus this path.
     */
    private static <T extends Activity> T open(Class<T> screen, String appCode, String url) throws Exception {
        Intent intent = TestServer.menuIntent(RuntimeEnvironment.getApplication(), screen, appCode);
        if (url != null) {
            JSONObject entry = new JSONObject(intent.getStringExtra("APP"));
            // The extra is rewritten before the activity is built, so the screen reads the
            // replaced URL when it is created.
            intent.putExtra("APP", entry.put("APPURL", TestServer.url() + url).toString());
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static ExpandableListView groups(Activity a, String expected) throws Exception {
        ExpandableListView list = (ExpandableListView) a.findViewById(R.id.gqxx_exlistview);
        // Returns only once the group headers equal the expected text.
        awaitRows(list, expected);
        return list;
    }

    @Test
    public void job13_dikesGroupedByBasinAndARowOpensItsRecord() throws Exception {
        DFActivity a = open(DFActivity.class, "gqdf", null);
        assertEquals("堤防", ((TextView) a.findViewById(R.id.tvTitle)).getText().toString());
        ExpandableListView list = groups(a, "[闽江堤防, 晋江堤防]");
        list.expandGroup(1);
        // Expanding a group adds its rows after the headers as index|name|type|length|county; the
        // second dike has no length, so its row has one field fewer.
        awaitRows(list, "[闽江堤防, 晋江堤防, 1|晋江金鸡堤|砌石堤|5600|鲤城区, 2|西溪安溪段堤|土堤|安溪县]");
        clickRow(list, row(list, "2|西溪安溪段堤|土堤|安溪县"));
        Intent next = started(a, GQAllDetailActivity.class);
        // The detail screen gets the record's name in STCDNAME.
        assertEquals("西溪安溪段堤", next.getStringExtra("STCDNAME"));

        // job 16: the row as label/value pairs, its empty length left out
        GQAllDetailActivity detail = Robolectric.buildActivity(GQAllDetailActivity.class, next).setup().get();
        assertEquals("西溪安溪段堤", ((TextView) detail.findViewById(R.id.tvTitle)).getText().toString());
        // The empty length is left out, so four label/value pairs remain.
        assertEquals("[名称|西溪安溪段堤, 市县|安溪县, 所在流域|晋江堤防, 堤防类型|土堤]",
                rows((ListView) detail.findViewById(R.id.gqxx_listview)).toString());
    }

    @Test
    public void job14_reservoirsGroupedByGradeEachATableWhoseCellOpensTheRecord() throws Exception {
        SKActivity a = open(SKActivity.class, "gqsk", null);
        // The reservoir screen hides the shared list header.
        assertEquals(View.GONE, a.findViewById(R.id.llHeader).getVisibility());
        // The number in brackets is the count of reservoirs in each grade.
        ExpandableListView list = groups(a, "[大(二)型水库(1), 中型水库(2), 小(一)型水库(1)]");
        list.expandGroup(0);
        list.expandGroup(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Expanding group 1 collapsed group 0, so only one grade is open at a time.
        assertEquals(false, list.isGroupExpanded(0));
        // The child view is taken straight from the adapter; each grade has a single child, its
        // table.
        View table = list.getExpandableListAdapter().getChildView(1, 0, true, null, list);
        ScrollablePanel panel = (ScrollablePanel) table.findViewById(R.id.scrollable_panel);
        // Cell texts in view order: the station-name column, then the headers, then each
        // reservoir's values.
        assertEquals("站名|东圳水库|惠女水库|市县|水位\n(m)|汛限水位\n(m)|当前库容\n(百万m3)|总库容\n(百万m3)|坝型|正常水位\n(m)|坝顶高程\n(m)"
                + "|城厢区|65.0|98.0|土石坝|68.0|72.0|鲤城区|38.0|40.0|29.8|70.5|土坝|42.0|45.0", texts(panel));
        // 29.8 is 惠女水库's current capacity; tapping any cell of a row opens that reservoir.
        findText(panel, "29.8").performClick();
        Intent next = started(a, GQAllDetailActivity.class);
        assertEquals("惠女水库", next.getStringExtra("STCDNAME"));
        // RESULTOBJ carries the whole record as JSON, including w_val.
        assertTrue(next.getStringExtra("RESULTOBJ").contains("\"w_val\":\"29.8\""));
    }

    @Test
    public void job15_sluicesGroupedByScale() throws Exception {
        SZActivity a = open(SZActivity.class, "gqsz", null);
        ExpandableListView list = groups(a, "[小型水闸, 中型水闸, 大型水闸]");
        list.expandGroup(2);
        // Only the large-sluice group has a record.
        awaitRows(list, "[小型水闸, 中型水闸, 大型水闸, 1|金鸡拦河闸|20|12×7|鲤城区]");
        clickRow(list, row(list, "1|金鸡拦河闸|20|12×7|鲤城区"));
        assertEquals("金鸡拦河闸", started(a, GQAllDetailActivity.class).getStringExtra("STCDNAME"));
    }

    @Test
    public void aFailedListLoadOffersARetry() throws Exception {
        // /gq/none gives a failing reply for the dike list.
        DFActivity a = open(DFActivity.class, "gqdf", "/gq/none");
        TextView msg = (TextView) a.findViewById(R.id.tvLoadingMsg);
        // The result of waitFor is ignored; the assertion below checks the same text.
        TestServer.waitFor(() -> "加载失败，点击重试".equals(msg.getText().toString()));
        assertEquals("加载失败，点击重试", msg.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnRefresh).getVisibility());
    }

    @Test
    public void aReplyThatIsNotJsonShowsTheErrorWithARetry() throws Exception {
        // The path answers 200 with an HTML page, so the failure lies in parsing, not in the
        // request.
        String page = "/web/zlts?areacode=350100"; // a 200 HTML page
        for (Activity a : new Activity[] {open(SKActivity.class, "gqsk", page), open(DFActivity.class, "gqdf", page),
                open(SZActivity.class, "gqsz", page)}) {
            View refresh = a.findViewById(R.id.btnRefresh);
            // The screen's class name is the assertion message, so a failure names which list did
            // not offer the retry.
            assertTrue(a.getClass().getSimpleName(), TestServer.waitFor(() -> refresh.isShown()));
            assertEquals("加载失败，点击重试", ((TextView) a.findViewById(R.id.tvLoadingMsg)).getText().toString());
        }
    }

    /**
     * Depth-first search in child order; returns the first TextView whose text equals the target,
     * or null.
     */
    private static View findText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = findText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
