/*
 * Runs the 水情服务 screen against the stub server and checks what a user sees: the footer tabs, the
 * time bar's area and station count, each tab's grouped or flat rows, marker icons and info
 * windows, and the intents a row or marker starts. Each test begins with the inherited start and
 * one query, then moves on only through taps, side-menu picks and checks. Rows are compared as the
 * pipe-joined texts Views reads off each row. The private helpers wrap the area pick, the tab
 * switch and reading the started detail's bean.
 */
package com.synero.fjfxt_v2.water;

import static com.synero.fjfxt_v2.water.Views.awaitRows;
import static com.synero.fjfxt_v2.water.Views.clickRow;
import static com.synero.fjfxt_v2.water.Views.row;
import static com.synero.fjfxt_v2.water.Views.rows;
import static com.synero.fjfxt_v2.water.Views.started;
import static com.synero.fjfxt_v2.water.Views.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.RLScreenTest;
import com.synero.fjfxt_v2.TestServer;
import com.synero.fjfxt_v2.common.entity.IntentBean;
import com.synero.fjfxt_v2.common.entity.SQItem;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 水情服务 (menu sqfw) started as the main menu starts it, against the stub server. Each test queries the 20 hours
 * up to the current hour; the readings in stubs/server/data/water_readings.csv lie 1–6 hours before it, except
 * older ones of 竹岐, 延平 and 山仔水库. Provincial stations of the default units 水文/山洪 with their latest level in
 * that window (警戒/汛限): 竹岐 ↑10.30 (9.5), 延平 ↓8.90 (8.0), 安溪 4.20 (5.0), 山仔水库 62.40 (62.0),
 * 惠女水库 ↓38.00 (40.0), 琯头 ↑4.70 (4.5), 厦门 ↓3.90 (5.0); 东圳水库 has no reading. 泰顺 is served only under
 * /pda2/.
 */
@RunWith(RobolectricTestRunner.class)
public class WaterActivityTest extends RLScreenTest<WaterActivity> {

    @Before
    public void start() throws Exception {
        // Every test begins with one query, so the counts below come from the default units and
        // the provincial range.
        start(WaterActivity.class, "sqfw");
        query();
    }

    @Test
    public void job1_footerTabsQueryPanelAndAreaMenuSetTheTimeBar() throws Exception {
        assertEquals("超警站|水库站|潮位站|全部测站|重要站", texts(view(R.id.rgfooter)));
        // 4 = the stations over their warning or flood-limit level: 竹岐, 延平, 山仔水库 and 琯头; 安溪, 惠女水库
        // and 厦门 stay below theirs.
        awaitBar("福建省,共4个超警站");
        area("福州市", "闽侯县");
        // 闽侯县 keeps only 竹岐 and 山仔水库 of those four.
        awaitBar("闽侯县,共2个超警站");
    }

    @Test
    public void job2_warnTabGroupsStationsOverTheirWarningLevelAndARowOpensTheDetail() throws Exception {
        awaitBar("福建省,共4个超警站");
        ExpandableListView list = list(WarnFragment.class, R.id.lvSQlist);
        // The third column is the latest level with its trend arrow and the fourth its excess over
        // warning, e.g. 竹岐 10.30 − 9.5 = 0.80; the 水库 and 潮位 groups show only their headers here.
        awaitRows(list, "[河道(2), 1|竹岐|↑10.30|0.80|福州・闽侯, 2|延平|↓8.90|0.90|南平・延平, 水库(1), 潮位(1)]");
        clickRow(list, row(list, "2|延平|↓8.90|0.90|南平・延平"));
        IntentBean bean = detailBean(WaterDetailActivity.class);
        assertEquals("ZZ02", bean.getStationID());
        assertEquals("ZZ", bean.getType());
        // The detail gets the list's window, whose start is 20 hours before the current hour, in
        // ISO form.
        assertEquals(iso(hour.minusHours(20)), bean.getStartTime());
    }

    @Test
    public void job3_reservoirTabGroupsByCityAndMarksRowsAtTheFloodLimit() throws Exception {
        tab("sqfw$reservoir");
        // Only 山仔水库 and 惠女水库 have readings; 东圳水库 has none and is not counted.
        awaitBar("福建省,共2个水库站");
        ExpandableListView list = list(ReservoirFragment.class, R.id.lvSQlist);
        awaitRows(list, "[福州市(1), 1|山仔水库|62.40|62.00|福州・闽侯, 泉州市(1)]");
        TextView name = (TextView) row(list, "1|山仔水库|62.40|62.00|福州・闽侯").findViewById(R.id.tvcol2);
        // 62.40 is above the 62.00 flood limit, so the name takes the warning colour; 惠女水库 at
        // 38.00, under 40.00, keeps the main colour.
        assertEquals(activity.getResources().getColor(R.color.text_warn), name.getCurrentTextColor());
        // The 泉州市 group shows only its header above, so it is expanded before its row is looked
        // up.
        list.expandGroup(1);
        TextView other = (TextView) row(list, "1|惠女水库|↓38.00|40.00|泉州・鲤城").findViewById(R.id.tvcol2);
        assertEquals(activity.getResources().getColor(R.color.text_main), other.getCurrentTextColor());
    }

    @Test
    public void job4_tideTabListsRealTimeTidesAndARowOpensTheTideDetail() throws Exception {
        tab("sqfw$tide");
        awaitBar("福建省,共2个潮位站");
        AbsListView list = (AbsListView) page(TideFragment.class).findViewById(R.id.lvSQlist);
        // Tide rows sort by area, 福州 before 厦门, and their fourth column is the warning level
        // (4.50, 5.00), not the excess shown on the warn tab.
        awaitRows(list, "[1|琯头|↑4.70|4.50|福州・鼓楼, 2|厦门|↓3.90|5.00|厦门・思明]");
        clickRow(list, row(list, "2|厦门|↓3.90|5.00|厦门・思明"));
        assertEquals("TT02", detailBean(WaterDetailActivityTide.class).getStationID());
    }

    @Test
    public void job5_allStationTabSortsByAreaCodeAndSearchesByName() throws Exception {
        tab("sqfw$all");
        // 8 = every station of the default units, including 东圳水库, which has no reading; its row
        // has one value column fewer.
        awaitBar("福建省,共8个站");
        AbsListView list = (AbsListView) page(AllStationFragment.class).findViewById(R.id.lvYQlist);
        // The count is polled before the first three rows are read in area-code order: 鼓楼, then 闽侯
        // twice.
        assertTrue(TestServer.waitFor(() -> list.getCount() == 8));
        assertEquals("[1|琯头|↑4.70|4.50|福州・鼓楼, 2|竹岐|↑10.30|9.50|福州・闽侯, 3|山仔水库|62.40|62.00|福州・闽侯]",
                rows(list).subList(0, 3).toString());
        ((EditText) page(AllStationFragment.class).findViewById(R.id.edit_seach)).setText("水库");
        // The name filter keeps the three reservoirs, renumbered 1–3 in area-code order: 闽侯, 城厢,
        // 鲤城.
        awaitRows(list, "[1|山仔水库|62.40|62.00|福州・闽侯, 2|东圳水库|65.00|莆田・城厢, 3|惠女水库|↓38.00|40.00|泉州・鲤城]");
        clickRow(list, row(list, "2|东圳水库|65.00|莆田・城厢"));
        IntentBean bean = detailBean(WaterDetailActivity.class);
        assertEquals("RR03", bean.getStationID());
        // A station without a reading still opens the detail with its ID and type.
        assertEquals("RR", bean.getType());
    }

    @Test
    public void job6_keyStationTabGroupsTheKeyStations() throws Exception {
        tab("sqfw$major");
        awaitBar("福建省,共4个重要站");
        ExpandableListView list = list(ImportFragment.class, R.id.lvSQlist);
        // On the key-station tab the fourth column is the warning level as served (9.5, 8.0), not
        // formatted and not the excess.
        awaitRows(list, "[河道(2), 1|竹岐|↑10.30|9.5|福州・闽侯, 2|延平|↓8.90|8.0|南平・延平, 水库(1), 潮位(1)]");
        clickRow(list, row(list, "1|竹岐|↑10.30|9.5|福州・闽侯"));
        assertEquals("ZQ01", detailBean(WaterDetailActivity.class).getStationID());
    }

    @Test
    public void job6b_markersShowLevelAndTrendAndOpenTheDetail() throws Exception {
        awaitBar("福建省,共4个超警站");
        openMap();
        List<Marker> markers = ((MapView) view(R.id.map)).getMap().getMapScreenMarkers();
        List<String> icons = new ArrayList<String>();
        for (Marker m : markers) {
            SQItem item = (SQItem) m.getObject();
            icons.add(item.getName() + ":" + activity.getResources().getResourceEntryName(item.getBitmap()));
        }
        // Only the four stations over their levels get markers. The icon entry differs with the
        // row's arrow: rising 竹岐 and 琯头 share one, falling 延平 has another, and 山仔水库, shown without
        // an arrow, a third.
        assertEquals("[竹岐:sq_zhang_orange, 延平:sq_luo_orange, 山仔水库:sq_ping_orange, 琯头:sq_zhang_orange]", icons.toString());
        // below SCALELEVEL the tap leaves the marker to its info window, whose tap opens the detail
        Marker yanPing = markers.get(1);
        // false leaves the tap to the map's own handling, so the info window below is what the
        // user taps.
        assertEquals(false, activity.onMarkerClick(yanPing));
        View window = activity.getInfoWindow(yanPing);
        // The window holds the level and the excess over warning, 8.90 − 8.0 = 0.90.
        assertEquals("延平\n水位：8.90m\n超警值：0.90m", ((TextView) window).getText().toString());
        window.performClick();
        assertEquals("ZZ02", detailBean(WaterDetailActivity.class).getStationID());

        // from SCALELEVEL on a tap opens the detail at once; tide stations open the tide detail
        tab("sqfw$tide");
        awaitBar("福建省,共2个潮位站");
        // The camera is reported as finished at zoom 11, which the next tap shows counts as at or
        // past SCALELEVEL.
        activity.onCameraChangeFinish(new CameraPosition(new LatLng(26.08, 119.30), 11, 0, 0));
        // After the tab switch the map holds tide markers only; index 0 is 琯头, TT01.
        Marker tide = ((MapView) view(R.id.map)).getMap().getMapScreenMarkers().get(0);
        assertEquals(true, activity.onMarkerClick(tide));
        assertEquals("TT01", detailBean(WaterDetailActivityTide.class).getStationID());
    }

    @Test
    public void tabsWithoutStationsStillResetTheBarAndTheMap() throws Exception {
        awaitBar("福建省,共4个超警站");
        openMap();
        // 思明区: 厦门 (tide, below its warning level) only
        area("厦门市", "思明区");
        // 厦门 is below its 5.0 level, so 思明区 has no station over warning; the bar still updates and
        // every marker is removed.
        awaitBar("思明区,共0个超警站");
        assertEquals(0, ((MapView) view(R.id.map)).getMap().getMapScreenMarkers().size());
        // 城厢区 has no tide station
        area("莆田市", "城厢区");
        awaitBar("城厢区,共0个超警站");
        tab("sqfw$tide");
        // Switching tab after an empty area pick keeps the area and recounts for the new tab.
        awaitBar("城厢区,共0个潮位站");
    }

    @Test
    public void allRangeAddsTheStationsOutsideTheProvince() throws Exception {
        ((android.widget.RadioButton) view(R.id.radioBtnAll)).setChecked(true);
        query();
        // The wider range adds 泰顺 (4.60, 0.60 over), which is served only under /pda2/, making 5.
        awaitBar("福建省,共5个超警站");
        ExpandableListView list = list(WarnFragment.class, R.id.lvSQlist);
        // Index 1 is the first row under the first group header, so 泰顺 sorts ahead of 竹岐 there.
        assertEquals("1|泰顺|↑4.60|0.60|温州・泰顺", rows(list).get(1));
    }

    @Test
    public void tideMarkerPopupShowsTheGuaranteeLevelAsTheEnsureValue() throws Exception {
        tab("sqfw$tide");
        awaitBar("福建省,共2个潮位站");
        openMap();
        Marker guanTou = ((MapView) view(R.id.map)).getMap().getMapScreenMarkers().get(0);
        // Tide popups show the guarantee level, 5.50 for 琯头, where river popups show the excess
        // over warning.
        assertEquals("琯头\n水位：4.70m\n保证水位：5.50m", ((TextView) activity.getInfoWindow(guanTou)).getText().toString());
    }

    @Test
    public void aRefusedEmptyStationTypeChoiceLeavesTheLastOneForTheNextAreaPick() throws Exception {
        tab("sqfw$all");
        awaitBar("福建省,共8个站");
        ((CheckBox) view(R.id.chb_sw)).setChecked(false);
        query();
        // With chb_sw cleared, only one station of the other unit remains.
        awaitBar("福建省,共1个站");
        click(R.id.ibRightButton);
        ((CheckBox) view(R.id.chb_sh)).setChecked(false);
        click(R.id.btnCx);
        // Clearing the last unit is refused with a toast, and that choice is not applied.
        assertEquals("请至少选择一个测站单位", ShadowToast.getTextOfLatestToast());
        click(R.id.btnCheLan);
        click(R.id.btnQuansheng);
        // The 全省 pick still filters by the last accepted choice, so the count stays 1.
        awaitBar("全省,共1个站");
    }

    // --- the screen as a person uses it ---

    /** Side menu: a city, then one of its counties. */
    private void area(String city, String county) throws Exception {
        click(R.id.btnCheLan);
        ExpandableListView areas = (ExpandableListView) view(R.id.lvDishilist);
        // row scrolls the city into view, and clicking it expands the group.
        View group = row(areas, city);
        clickRow(areas, group);
        // Selecting the expanded group scrolls its counties into view, since row only finds
        // children laid out on screen.
        areas.setSelectedGroup(ExpandableListView.getPackedPositionGroup(
                areas.getExpandableListPosition(areas.getPositionForView(group))));
        clickRow(areas, row(areas, county));
    }

    /** 查询 panel: the 20 hours up to the current hour. */
    private void tab(String tag) {
        // Footer tabs are found by their tag, e.g. sqfw$tide.
        view(R.id.rgfooter).findViewWithTag(tag).performClick();
    }

    private IntentBean detailBean(Class<?> screen) {
        Intent next = started(activity, screen);
        // Each detail receives the sqfw menu entry as its APP extra and the IntentBean parcel
        // inside the VALUE bundle.
        assertTrue(next.getStringExtra("APP").contains("\"APPCODE\":\"sqfw\""));
        return next.getBundleExtra("VALUE").getParcelable("PARCEL_VALUE");
    }

    private static String iso(LocalDateTime t) {
        // Uses the inherited bar formatter with an ISO pattern, matching the bean's start-time
        // string.
        return bar(t, "yyyy-MM-dd'T'HH:mm:ss");
    }
}
