/*
 * Loads the side chooser's area and basin lists through SlidingSelectBiz from the CITY and LY
 * addresses of the stub server's yqfw entry, then makes picks and checks the callbacks they
 * trigger. The chooser's layout is inflated into a plain activity. Once both adapters exist, the
 * lists are read through their adapters and clicked with performItemClick. Picks records each
 * callback as a line in picked, so the final check covers both which callbacks ran and their
 * order.
 */
package com.synero.fjfxt_v2.common.sliding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.TestServer;
import com.synero.ui.other.LiuYuTreeNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Apps;

/** The side chooser: area and basin lists loaded from the app's CITY / LY addresses, then picked from. */
@RunWith(RobolectricTestRunner.class)
public class SlidingSelectBizTest {
    /**
     * Holds the callback lines in the order they arrive; JUnit builds a new instance for each
     * test, so the list starts empty.
     */
    private final List<String> picked = new ArrayList<String>();

    @Test
    public void areasGroupUnderTheirCityAndBasinsOpenLevelByLevel() throws Exception {
        JsonObject ext = Apps.entry(TestServer.url(), "yqfw").getAsJsonObject("APPEXT");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View sliding = View.inflate(activity, R.layout.sqfw_diqu, null);
        activity.setContentView(sliding);
        SlidingSelectBiz biz = new SlidingSelectBiz(activity, sliding);
        biz.setCallback(new Picks());
        biz.requestAreaAndBasin(ext.get("CITY").getAsString(), ext.get("LY").getAsString());

        final ExpandableListView areas = (ExpandableListView) sliding.findViewById(R.id.lvDishilist);
        final ListView basins = (ListView) sliding.findViewById(R.id.lvLiuyulist);
        assertTrue(TestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return areas.getExpandableListAdapter() != null && basins.getAdapter() != null;
            }
        }));

        // the province row is dropped; each city leads with "<city>全市", then its counties
        ExpandableListAdapter area = areas.getExpandableListAdapter();
        assertEquals(Arrays.asList("福州市[福州市全市, 鼓楼区, 台江区, 闽侯县]", "厦门市[厦门市全市, 思明区, 湖里区]",
                "莆田市[莆田市全市, 城厢区]", "三明市[三明市全市]", "泉州市[泉州市全市, 鲤城区, 安溪县]",
                "漳州市[漳州市全市]", "南平市[南平市全市, 延平区]", "龙岩市[龙岩市全市]", "宁德市[宁德市全市]"), groups(area));
        // A long press on group 1 picks 厦门市 itself, which gives the first expected line.
        areas.getOnItemLongClickListener().onItemLongClick(areas, area.getGroupView(1, false, null, areas), 1, 0);
        areas.expandGroup(0);
        // With group 0 expanded, flat position 0 is its header and child c sits at position c + 1,
        // so child 2 (台江区) is position 3 and child 0 (福州市全市) is position 1.
        areas.performItemClick(area.getChildView(0, 2, false, null, areas), 3, 0);
        areas.performItemClick(area.getChildView(0, 0, false, null, areas), 1, 0);

        // level 1 first; a basin with branches opens to "<basin>全流域" and its branches
        ListAdapter basin = basins.getAdapter();
        assertEquals(Arrays.asList("1 闽江", "1 九龙江", "1 晋江"), rows(basin));
        // Clicking 闽江 inserts its level-2 rows below it, so 闽江上游 moves to position 2 and is opened
        // next.
        click(basins, 0);
        click(basins, 2);
        assertEquals(Arrays.asList("1 闽江", "2 闽江全流域", "2 闽江上游", "3 闽江上游全流域", "3 建溪", "3 富屯溪",
                "2 闽江下游", "1 九龙江", "1 晋江"), rows(basin));
        // In the expanded list, position 1 is 闽江全流域 and position 4 is 建溪, which are the last two
        // picks.
        click(basins, 1);
        click(basins, 4);

        // No location, province or long-press basin callback is expected.
        assertEquals(Arrays.asList("city 厦门市 350200", "city 台江区 350103", "city 福州市全市 350100",
                "basin 闽江全流域 010000000000", "basin 建溪 010101000000"), picked);
    }

    /**
     * Gives one line per group: its "name" followed by its children's names in list form.
     */
    private static List<String> groups(ExpandableListAdapter adapter) {
        List<String> out = new ArrayList<String>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            List<String> children = new ArrayList<String>();
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                children.add(((JSONObject) adapter.getChild(g, c)).optString("name"));
            }
            out.add(((JSONObject) adapter.getGroup(g)).optString("name") + children);
        }
        return out;
    }

    /**
     * Gives each basin row as its level and name.
     */
    private static List<String> rows(ListAdapter adapter) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            LiuYuTreeNode node = (LiuYuTreeNode) adapter.getItem(i);
            out.add(node.currentLevel + " " + node.name);
        }
        return out;
    }

    private static void click(ListView list, int position) {
        // performItemClick gets a fresh row view that the adapter builds.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    /**
     * Records each selection callback as a tagged line in picked.
     */
    private final class Picks implements SlidingSelectBiz.SelectCallback {
        @Override
        public void onCurLocSelect(String areaName, String areaCode) {
            picked.add("location " + areaName);
        }

        @Override
        public void onQuanShengSelect() {
            picked.add("province");
        }

        @Override
        public void onDiShiSelect(String areaName, String areaCode) {
            picked.add("city " + areaName + " " + areaCode);
        }

        @Override
        public void onLiuYuSelect(String liuyuName, String liuyuCode) {
            picked.add("basin " + liuyuName + " " + liuyuCode);
        }

        @Override
        public void onLongLiuYuClick() {
            picked.add("long basin");
        }
    }
}
