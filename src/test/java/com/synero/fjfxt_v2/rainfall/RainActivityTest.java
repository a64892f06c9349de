package com.synero.fjfxt_v2.rainfall;

import static com.synero.fjfxt_v2.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.RLScreenTest;
import com.synero.fjfxt_v2.TestServer;
import com.synero.fjfxt_v2.common.entity.IntentBean;
import com.synero.fjfxt_v2.common.entity.YQItem;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 雨情服务 (menu yqfw) started as the main menu starts it, against the stub server. Each test queries
 * the 20 hours up to the current hour through the 查询 panel; the rain in stubs/server/data falls 1–8
 * hours before the current hour, so the answers do not depend on the time of day. Provincial stations
 * of the default units (气象/水文/山洪) with rain in that window, totals (rain_readings.csv):
 * 湖头 119.5, 上街 87.0, 安溪 40.5, 龙涓 37.5, 闽侯 30.0, 南通 20.5, 太平 13.5, 王台 9.0, 鼓楼 6.5,
 * 鲤城 6.5, 台江 5.5, 樟湖 4.5, 延平 3.5 — 13 stations. 上街 had 56.5 mm in the hour ending 1 hour
 * ago; 湖头 113.5 mm in the 3 hours ending 1 hour ago.
 */
@RunWith(RobolectricTestRunner.class)
public class RainActivityTest extends RLScreenTest<RainActivity> {
    /** The current hour: the end of the queried window. */

    @Before
    public void start() throws Exception {
        start(RainActivity.class, "yqfw");
    }

    @Test
    public void job1_footerTabsQueryPanelAndAreaMenuSetTheTimeBar() throws Exception {
        assertEquals("累计统计|极值雨量|短历时降雨|区域降雨|全部雨情", texts(view(R.id.rgfooter)));
        query();
        awaitBar("福建省,按县统计，共13站");

        // side menu: 泉州市 → 安溪县 (provincial stations 湖头, 安溪, 龙涓)
        click(R.id.btnCheLan);
        ExpandableListView areas = (ExpandableListView) view(R.id.lvDishilist);
        View quanZhou = row(areas, "泉州市");
        clickRow(areas, quanZhou);
        areas.setSelectedGroup(ExpandableListView.getPackedPositionGroup(
                areas.getExpandableListPosition(areas.getPositionForView(quanZhou))));
        clickRow(areas, row(areas, "安溪县"));
        awaitBar("安溪县,按县统计，共3站");
    }

    @Test
    public void job2_magnitudeTabGroupsStationsByGradeHighToLow() throws Exception {
        query();
        awaitBar("福建省,按县统计，共13站");
        ExpandableListView list = list(MagnitudeFragment.class);
        assertEquals("100~250(1)", rows(list).get(0));
        assertEquals("1|湖头|119.5|泉州・安溪", rows(list).get(1));
        List<String> groups = new ArrayList<String>();
        for (String row : rows(list)) {
            if (row.contains("(")) {
                groups.add(row);
            }
        }
        assertEquals("[100~250(1), 50~100(1), 25~50(3), 10~25(2), 0~10(6)]", groups.toString());
    }

    @Test
    public void job3_extremeTabListsEachDurationsWettestStations() throws Exception {
        query();
        awaitBar("福建省,按县统计，共13站");
        tab("极值雨量");
        awaitBar("福建省");
        List<String> rows = rows(list(ExtremeFragment.class));
        assertEquals("最大1小时降雨(10)", rows.get(0));
        assertEquals("1|上街|56.5|" + hh(hour.minusHours(2)) + "-" + hh(hour.minusHours(1)) + "时|福州・闽侯", rows.get(1));
    }

    @Test
    public void job4_shortTimeTabGroupsWarnedStationsAndMapsThem() throws Exception {
        query();
        awaitBar("福建省,按县统计，共13站");
        tab("短历时降雨");
        awaitBar("福建省,共2个站");
        String window1 = hh(hour.minusHours(2)) + "-" + hh(hour.minusHours(1)) + "时";
        String window3 = hh(hour.minusHours(4)) + "-" + hh(hour.minusHours(1)) + "时";
        assertEquals("[1小时降雨≥50mm, 1|福州・闽侯|上街|56.5|" + window1 + ", 3小时降雨≥100mm, 1|泉州・安溪|湖头|113.5|" + window3 + "]",
                rows(list(ShortTimeRainfallFragment.class)).toString());
        openMap();
        assertEquals("[上街\n56.5mm, 湖头\n113.5mm]", markerTexts().toString());
    }

    @Test
    public void job5_distributionTabShowsAreaMeansExtremesAndRadarWithoutMapButton() throws Exception {
        query();
        awaitBar("福建省,按县统计，共13站");
        openMap();
        tab("区域降雨");
        View page = page(DistributionFragment.class);
        ExpandableListView areas = (ExpandableListView) page.findViewById(R.id.expandListAreaBain);
        assertTrue(TestServer.waitFor(() -> rows(areas).size() == 3));
        assertEquals(hh(hour.minusHours(20)) + "时至" + hh(hour) + "时 福建省降雨分布", text(page, R.id.tvTimeShow));
        // mean of the 13 totals (384.0 / 13); the 市 and 流域 groups rank areas, this one stations
        View stations = row(areas, "福建省平均雨量29.5mm，站点累计雨量前三");
        clickRow(areas, stations);
        assertTrue(TestServer.waitFor(() -> rows(areas).contains("1|湖头|安溪县|119.5")));
        assertTrue(rows(areas).contains("各市面雨量前三"));

        ExpandableListView extremes = (ExpandableListView) page.findViewById(R.id.expandListExtreme);
        assertEquals("时段最大降雨(/1/3/6小时)", text(page, R.id.tvCurrentRain));
        assertEquals("1小时最大降雨(" + hh(hour.minusHours(2)) + ":00-" + hh(hour.minusHours(1)) + ":00)", rows(extremes).get(0));
        assertEquals("1|上街|56.5|福州・闽侯", rows(extremes).get(1));

        // radar frame of the current hour (radar_rain.csv hours_ago 0): 8 towns with rain, the first 5
        // shown above 查看更多
        AbsListView radar = (AbsListView) page.findViewById(R.id.listFutrue);
        assertEquals("[1|安溪县|祥华乡|18.3|暴雨, 2|安溪县|湖头镇|12.5|大雨, 3|安溪县|剑斗镇|8.6|大雨, 4|安溪县|感德镇|6.0|中雨, "
                + "5|闽侯县|上街镇|4.2|中雨, 查看更多]", rows(radar).toString());
        // 查看更多 shows the rest (up to ten) and goes away
        row(radar, "查看更多").performClick();
        assertTrue(TestServer.waitFor(() -> rows(radar).size() == 8 && !rows(radar).contains("查看更多")));
        // no map for this tab: its button is hidden and a tap on the time bar closes the drawer
        assertEquals(View.GONE, view(R.id.ibmap).getVisibility());
        click(R.id.ll_time_msg);
        assertEquals(false, view(R.id.map).isShown());
    }

    @Test
    public void job6_allStationTabListsEveryStationAndSearchesByName() throws Exception {
        query();
        awaitBar("福建省,按县统计，共13站");
        tab("全部雨情");
        awaitBar("福建省,共13个站");
        AbsListView list = (AbsListView) page(AllStationFragment.class).findViewById(R.id.lvYQlist);
        assertEquals(13, list.getCount());
        assertEquals("1|湖头|119.5|泉州・安溪", rows(list).get(0));
        ((EditText) page(AllStationFragment.class).findViewById(R.id.edit_seach)).setText("上街");
        assertTrue(TestServer.waitFor(() -> list.getCount() == 1));
        assertEquals("[1|上街|87.0|福州・闽侯]", rows(list).toString());
    }

    @Test
    public void job7_mapDrawerShowsTheTabsStationsAndTheirInfoWindowsOpenTheDetail() throws Exception {
        query();
        awaitBar("福建省,按县统计，共13站");
        openMap();
        assertEquals(R.mipmap.icon_list, shadowOf(((ImageButton) view(R.id.ibmap)).getDrawable()).getCreatedFromResId());

        List<String> markers = markerTexts();
        assertEquals(13, markers.size());
        assertTrue(markers.contains("湖头\n119.5mm"));
        Marker huTou = marker("湖头\n119.5mm");
        // below SCALELEVEL the tap leaves the marker to its info window, whose tap opens the detail
        assertEquals(false, activity.onMarkerClick(huTou));
        activity.getInfoWindow(huTou).performClick();
        IntentBean bean = detailBean();
        assertEquals("QZ004", bean.getStationID());
        assertEquals("湖头", bean.getStationName());
        assertEquals(bar(hour.minusHours(20)) + ":00", bean.getStartTime());
    }

    @Test
    public void queryPanelRejectsABackwardRangeAndAnEmptyUnitChoice() throws Exception {
        query();
        awaitBar("福建省,按县统计，共13站");
        click(R.id.ibRightButton);
        ((EditText) view(R.id.editBegin)).setText(bar(hour));
        ((EditText) view(R.id.editEnd)).setText(bar(hour.minusHours(3)));
        click(R.id.btnCx);
        assertEquals("查询时间范围不正确", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(R.id.rlTimeChoice).getVisibility());

        ((EditText) view(R.id.editBegin)).setText(bar(hour.minusHours(3)));
        ((EditText) view(R.id.editEnd)).setText(bar(hour));
        ShadowToast.reset();
        ((CheckBox) view(R.id.chb_qx)).setChecked(false);
        ((CheckBox) view(R.id.chb_sw)).setChecked(false);
        ((CheckBox) view(R.id.chb_sh)).setChecked(false);
        assertEquals("请至少选择一个测站单位", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        click(R.id.btnCx);
        assertEquals("请至少选择一个测站单位", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(R.id.rlTimeChoice).getVisibility());
        assertTrue(barText().endsWith("福建省,按县统计，共13站"));
    }

    @Test
    public void allStationRangeReachesPda2AndCountyModeNamesTheBorderCounties() throws Exception {
        // 全省 from the side menu, then 全部测站: the 21 stations of every range with rain, among
        // them 庆元 (丽水) and 泰顺 (温州), which only /pda2/ serves
        click(R.id.btnCheLan);
        click(R.id.btnQuansheng);
        ((RadioButton) view(R.id.radioBtnAll)).setChecked(true);
        query();
        awaitBar("全省,按县统计，共21站(含庆元、泰顺)");

        ((RadioButton) view(R.id.radioBtnTown)).setChecked(true);
        query();
        awaitBar("全省,按乡镇统计，共21站");
        View page = page(MagnitudeFragment.class);
        assertEquals("所在乡镇", text(page, R.id.tvArea));
        assertEquals("1|湖头|119.5|安溪县・湖头镇", rows(list(MagnitudeFragment.class)).get(1));
    }

    @Test
    public void aHiddenFirstTabLeavesTheFirstShownTabCurrent() throws Exception {
        Intent intent = TestServer.menuIntent(app, RainActivity.class, "yqfw");
        JSONObject entry = new JSONObject(intent.getStringExtra("APP"));
        entry.getJSONArray("APPNODE").getJSONObject(0).put("APPSHOW", false);
        intent.putExtra("APP", entry.toString());
        activity = Robolectric.buildActivity(RainActivity.class, intent).setup().get();
        assertEquals("极值雨量|短历时降雨|区域降雨|全部雨情", texts(view(R.id.rgfooter)));
        query();
        assertTrue(TestServer.waitFor(() -> rows(list(ExtremeFragment.class)).contains("最大1小时降雨(10)")));
    }

    @Test
    public void tappingAStationRowOpensItsDetailWithTheQueriedWindow() throws Exception {
        query();
        awaitBar("福建省,按县统计，共13站");
        ExpandableListView list = list(MagnitudeFragment.class);
        clickRow(list, row(list, "1|湖头|119.5|泉州・安溪"));
        IntentBean bean = detailBean();
        assertEquals("QZ004", bean.getStationID());
        assertEquals("湖头", bean.getStationName());
        assertEquals("福建省泉州市安溪县湖头镇", bean.getStationAddress());
        assertEquals(iso(hour.minusHours(20)), bean.getStartTime());
        assertEquals(iso(hour), bean.getEndTime());
    }

    @Test
    public void aStationWithoutItsValueGetsTheNoRainIcon() throws Exception {
        // the stub's rain answers give every station its value, so the rule is checked on the item itself
        YQItem station = new YQItem(new JSONObject("{\"name\":\"x\"}"));
        assertEquals(R.mipmap.yq_0, YQItem.getDrawableByDrp(station, YQItem.YQ_TJ));
        assertEquals(R.mipmap.yq_0, YQItem.getDrawableByDrp(station, YQItem.YQ_DLS));
    }

    // --- the screen as a person uses it ---

    /** 查询 panel: the 20 hours up to the current hour. */
    /** Taps the map button on the drawer's handle bar. */
    private void tab(String name) {
        view(R.id.rgfooter).findViewWithTag(tagOf(name)).performClick();
    }

    private static String tagOf(String name) {
        String[] names = {"累计统计", "极值雨量", "短历时降雨", "区域降雨", "全部雨情"};
        String[] tags = {"yqfw$ljtj", "yqfw$jzyl", "yqfw$dsqy", "yqfw$qyjy", "yqfw$all"};
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return tags[i];
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** The time bar of the drawer's handle (the 区域降雨 page has a tvTime of its own). */
    private ExpandableListView list(Class<? extends Fragment> type) throws Exception {
        return list(type, R.id.lvYQlist);
    }

    /** The rows on screen, each as its shown texts joined by "|". */
    private static List<String> rows(AbsListView list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(texts(list.getChildAt(i)));
        }
        return out;
    }

    private static View row(AbsListView list, String text) throws Exception {
        TestServer.waitFor(() -> rows(list).contains(text));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).equals(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + rows(list));
    }

    private static void clickRow(ExpandableListView list, View row) {
        list.performItemClick(row, list.getPositionForView(row), 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The info-window texts of the markers on the map. */
    private List<String> markerTexts() throws Exception {
        List<String> out = new ArrayList<String>();
        for (Marker m : ((MapView) view(R.id.map)).getMap().getMapScreenMarkers()) {
            out.add(((TextView) activity.getInfoWindow(m)).getText().toString());
        }
        return out;
    }

    private Marker marker(String text) throws Exception {
        for (Marker m : ((MapView) view(R.id.map)).getMap().getMapScreenMarkers()) {
            if (((TextView) activity.getInfoWindow(m)).getText().toString().equals(text)) {
                return m;
            }
        }
        throw new AssertionError(text);
    }

    private IntentBean detailBean() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RainDetailActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("APP").contains("\"APPCODE\":\"yqfw\""));
        return next.getBundleExtra("VALUE").getParcelable("PARCEL_VALUE");
    }

    private static String bar(LocalDateTime t) {
        return bar(t, "yyyy-MM-dd HH:mm");
    }

    private static String iso(LocalDateTime t) {
        return bar(t, "yyyy-MM-dd'T'HH:mm:ss");
    }

    private static String hh(LocalDateTime t) {
        return bar(t, "HH");
    }
}
