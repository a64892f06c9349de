package com.synero.fjfxt_v2.sp;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What a fresh install hands the callers, and what a saved value gives back. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

    @Test
    public void freshValuesAreUsableAndSavedOnesComeBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        // AppShare: callers chain optString/optJSONObject on the result, saved or not
        assertEquals(0, AppShare.getValue(context, "curareacode").length());
        AppShare.setValue(context, "curapp", "not json");
        assertEquals(0, AppShare.getValue(context, "curapp").length());
        AppShare.setValue(context, "curareacode", "{\"area_code\":\"350100\",\"area_name\":\"福州市\"}");
        JSONObject area = AppShare.getValue(context, "curareacode");
        assertEquals("350100", area.optString("area_code"));
        assertEquals("福州市", area.optString("area_name"));

        // LocalData: strings default to "" (callers equals/replace them), the area to the province
        LocalData fresh = new LocalData(context);
        assertEquals("", fresh.getLoginName());
        assertEquals("", fresh.getPassword());
        assertEquals("", fresh.getAppGrantListString());
        assertEquals("", fresh.getLoginAreaCode());
        assertEquals("350000", fresh.getAreaCode());
        assertEquals("福建省", fresh.getAreaName());
        fresh.setAreaCode("350100");
        fresh.setLoginName("u1");
        LocalData again = new LocalData(context);
        assertEquals("350100", again.getAreaCode());
        assertEquals("u1", again.getLoginName());
    }
}
