/*
 * Checks UrlReplaceUtil on the station-list template from the stub server's yqfw entry.
 * replaceUrlParams fills the time and filter placeholders, replaceUrlParam fills or drops the unit
 * parameter, and replaceUrlPrefix swaps between range prefixes. The two static RLBaseActivity
 * prefixes must be set before replaceUrlPrefix is called, since the test takes them from the same
 * extension as the template.
 */
package com.synero.fjfxt_v2.common.util;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.synero.fjfxt_v2.common.base.RLBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Apps;

/** A station-list URL built from the app's own template the way the list screens build it. */
@RunWith(RobolectricTestRunner.class)
public class UrlReplaceUtilTest {
    /**
     * Nothing connects to this base; the test compares only the strings it builds.
     */
    private static final String BASE = "http://127.0.0.1:1";

    @Test
    public void templateIsFilledUnitFilledOrDroppedAndRangePrefixSwapped() {
        JsonObject ext = Apps.entry(BASE, "yqfw").getAsJsonObject("APPEXT");
        // what RLBaseActivity.initAppData takes from the app extension
        RLBaseActivity.stationRangePrefixProvince = ext.get("STATION_RANGE_PREFIX_PROVINCE").getAsString();
        RLBaseActivity.stationRangePrefixAll = ext.get("STATION_RANGE_PREFIX_ALL").getAsString();
        String template = ext.get("YQXX_ALL_STATION_URL").getAsString();

        String filled = UrlReplaceUtil.replaceUrlParams(template, new String[]{"@st@", "@et@", "@filter@"},
                new String[]{"2024-06-01 08:00", "2024-06-01 10:00", "area_code=350100"});
        String query = "/rain/stations?st=2024-06-01 08:00&et=2024-06-01 10:00&area_code=350100";
        assertEquals(BASE + query + "&atcunit=@atcunit@", filled);

        // Empty and null units give the same result: the whole &atcunit= parameter is dropped
        // rather than left empty.
        assertEquals(BASE + query + "&atcunit=QX,SW", UrlReplaceUtil.replaceUrlParam(filled, "QX,SW"));
        String noUnit = UrlReplaceUtil.replaceUrlParam(filled, "");
        assertEquals(BASE + query, noUnit);
        assertEquals(noUnit, UrlReplaceUtil.replaceUrlParam(filled, null));

        // ALL inserts /pda2 after the base, PROVINCE takes it out again, and an empty range leaves
        // the URL unchanged.
        String all = UrlReplaceUtil.replaceUrlPrefix(noUnit, "ALL");
        assertEquals(BASE + "/pda2" + query, all);
        assertEquals(noUnit, UrlReplaceUtil.replaceUrlPrefix(all, "PROVINCE"));
        assertEquals(all, UrlReplaceUtil.replaceUrlPrefix(all, ""));
    }
}
