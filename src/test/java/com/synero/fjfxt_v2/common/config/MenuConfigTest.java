/*
 * Runs MenuConfig.gotoMenuItem from a bare activity for every key of MENUACTIVITY and reads each
 * intent it starts through the activity's shadow.
 */
package com.synero.fjfxt_v2.common.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Menu routing: the APPCODE's part before "_" picks the screen; the menu depth goes one deeper. */
@RunWith(RobolectricTestRunner.class)
public class MenuConfigTest {

    @Test
    public void everyCodeReachesItsScreenByItsPrefix() throws Exception {
        // The activity is started with ismain 2, so each module it starts should carry 3.
        Activity menu = Robolectric.buildActivity(Activity.class, new Intent().putExtra("ismain", 2)).setup().get();
        for (Map.Entry<String, Class<? extends Activity>> e : MenuConfig.MENUACTIVITY.entrySet()) {
            // The "_7" suffix shows that only the part before "_" selects the screen.
            JSONObject entry = new JSONObject().put("APPCODE", e.getKey() + "_7").put("APPNAME", "x");
            MenuConfig.gotoMenuItem(menu, entry);
            Intent started = shadowOf(menu).getNextStartedActivity();
            assertEquals(e.getKey(), e.getValue().getName(), started.getComponent().getClassName());
            // The whole menu entry is passed on as JSON text in the APP extra.
            assertEquals(entry.toString(), started.getStringExtra("APP"));
            assertEquals(3, started.getIntExtra("ismain", 0));
        }
        // An empty code and an unknown prefix both start nothing.
        for (String none : new String[]{"", "nosuch_1"}) {
            MenuConfig.gotoMenuItem(menu, new JSONObject().put("APPCODE", none));
            assertNull(none, shadowOf(menu).getNextStartedActivity());
        }
    }
}
