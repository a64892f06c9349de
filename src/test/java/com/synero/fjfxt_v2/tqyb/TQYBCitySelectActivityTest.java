/*
 * Tests TQYBCitySelectActivity reached through the whole chain: the forecast screen with 350100
 * saved, its right button opening the saved-city list, and the list's add button opening the
 * selection screen. Each screen is opened from the intent its predecessor started, so all three
 * are live when a choice is saved. grids collects the GridView children of the expandable list,
 * one per prefecture group, and tapCity clicks a cell inside one of them. Each test then either
 * saves with the title button or leaves with back.
 */
package com.synero.fjfxt_v2.tqyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.TestServer;
import com.synero.fjfxt_v2.sp.AppShare;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * City choice (TQYBCitySelectActivity, 添加城市 on the saved-city list) with the forecast and list screens
 * behind it. The stub server offers the province's areas that have a forecast: 福州市 (福州市, 鼓楼区, 闽侯县),
 * 厦门市 (厦门市, 思明区), 泉州市 (泉州市). 福州市 is saved.
 */
@RunWith(RobolectricTestRunner.class)
public class TQYBCitySelectActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TQYBActivity forecast;
    private TQYBCityListActivity list;
    private TQYBCitySelectActivity select;

    @After
    public void close() {
        TestServer.closeAll();
    }

    @Before
    public void open() throws Exception {
        Intent intent = TestServer.menuIntent(app, TQYBActivity.class, "tqyb");
        AppShare.setValue(app, "tqybsavecity", "350100");
        forecast = TestServer.open(TQYBActivity.class, intent);
        assertTrue(TQYBActivityTest.pages(forecast, 1));
        forecast.getBtnRight().performClick();
        list = TestServer.open(TQYBCityListActivity.class, shadowOf(forecast).getNextStartedActivity());
        list.findViewById(R.id.btnAddCity).performClick();
        select = TestServer.open(TQYBCitySelectActivity.class, shadowOf(list).getNextStartedActivity());
        // Three grids mean all three prefecture groups have loaded and their city grids are laid
        // out.
        assertTrue(TestServer.waitFor(() -> grids().size() == 3));
    }

    /** The city grids, one per prefecture, in list order. */
    private List<GridView> grids() {
        ExpandableListView ev = (ExpandableListView) select.findViewById(R.id.expandablelistview);
        List<GridView> out = new ArrayList<GridView>();
        // Only GridView children are kept; other children, such as the group headers between them,
        // are skipped.
        for (int i = 0; i < ev.getChildCount(); i++) {
            if (ev.getChildAt(i) instanceof GridView) {
                out.add((GridView) ev.getChildAt(i));
            }
        }
        return out;
    }

    private void tapCity(int group, int index) {
        GridView grid = grids().get(group);
        // Clicks the grid's laid-out child at index, so index must be a cell currently on screen.
        grid.performItemClick(grid.getChildAt(index), index, 0);
    }

    @Test
    public void titleButtonSavesTheToggledCitiesAndBothScreensReload() throws Exception {
        GridView xiamen = grids().get(1);
        // The 厦门市 group holds two areas, 厦门市 and 思明区, and the prefecture itself comes first.
        assertEquals(2, xiamen.getAdapter().getCount());
        assertEquals("厦门市", ((TextView) xiamen.getChildAt(0).findViewById(R.id.tvCityName)).getText().toString());

        // Toggles 厦门市 on; saving appends 350200 after the already saved 350100.
        tapCity(1, 0);
        select.getBtnRight().performClick();
        assertTrue(select.isFinishing());
        assertEquals("350100,350200", AppShare.getValue(app, "tqybsavecity", ""));
        assertTrue(TQYBActivityTest.pages(forecast, 2));
        assertEquals("厦门市", TQYBActivityTest.text(TQYBActivityTest.page(forecast, 1), R.id.tvcity));
        ListView rows = (ListView) list.findViewById(R.id.list);
        // The list screen behind also reloads and now shows two rows.
        assertTrue(TestServer.waitFor(() -> rows.getAdapter().getCount() == 2));
    }

    @Test
    public void backDiscardsTheToggles() throws Exception {
        // Toggles saved 福州市 and unsaved 泉州市; back must drop both toggles and leave the preference
        // unchanged.
        tapCity(0, 0);
        tapCity(2, 0);
        select.onBackPressed();
        assertTrue(select.isFinishing());
        assertEquals("350100", AppShare.getValue(app, "tqybsavecity", ""));
    }
}
