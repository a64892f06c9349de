/*
 * Builds the menu intent for gqxx with TestServer and starts SonMenuActivity in Robolectric. It
 * then checks that the list has three rows and that tapping each row starts the matching activity,
 * with that child's entry and an ismain flag of 2.
 */
package com.synero.fjfxt_v2.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.TestServer;
import com.synero.fjfxt_v2.main.menu.SonMenuActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 工情信息 (menu gqxx): its APPNODE children as a list, each opening its screen. */
@RunWith(RobolectricTestRunner.class)
public class SonMenuActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void job_childEntriesOpenTheirScreens() throws Exception {
        Intent intent = TestServer.menuIntent(app, SonMenuActivity.class, "gqxx");
        SonMenuActivity son = Robolectric.buildActivity(SonMenuActivity.class, intent).setup().get();
        ListView list = (ListView) son.findViewById(R.id.lvSonMenu);
        // Only the three child entries of gqxx should become rows, so a fourth or a missing row
        // fails here.
        assertEquals(3, list.getAdapter().getCount());
        // The two arrays pair up by index: row i must open screens[i] and carry codes[i] as its
        // APPCODE.
        String[] codes = {"gqdf", "gqsk", "gqsz"};
        String[] screens = {"df.DFActivity", "sk.SKActivity", "sz.SZActivity"};
        for (int i = 0; i < codes.length; i++) {
            // getView(i, null, list) inflates a fresh row for position i, and performItemClick
            // fires the list's item listener just as a tap would.
            list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
            // getNextStartedActivity removes the intent it returns, so each pass through the loop
            // sees only the activity its own click started.
            Intent child = shadowOf(son).getNextStartedActivity();
            assertEquals("com.synero.fjfxt_v2.gqxx." + screens[i], child.getComponent().getClassName());
            assertEquals(codes[i], new JSONObject(child.getStringExtra("APP")).getString("APPCODE"));
            // The default of 0 makes a missing ismain extra fail rather than pass.
            assertEquals(2, child.getIntExtra("ismain", 0));
        }
    }
}
