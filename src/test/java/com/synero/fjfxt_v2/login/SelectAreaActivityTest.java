/*
 * Robolectric tests of the area picker reached from the login screen: a picked county or the
 * province button is saved to LocalData and a guest auto-login is started. The first test follows
 * the chain through to the main menu and checks that the guest's area is used throughout.
 */
package com.synero.fjfxt_v2.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.TestServer;
import com.synero.fjfxt_v2.login.area.SelectAreaActivity;
import com.synero.fjfxt_v2.login.mvp.view.LoginActivity;
import com.synero.fjfxt_v2.main.MainActivity;
import com.synero.fjfxt_v2.sp.AppShare;
import com.synero.fjfxt_v2.sp.LocalData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Area choice from the login screen (areas from stubs/server/data/areas.csv), then the guest login. */
@RunWith(RobolectricTestRunner.class)
public class SelectAreaActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void job_pickedCountyIsSavedAndAGuestLoginStarts() throws Exception {
        LoginActivity login = LoginActivityTest.launch(app);
        login.findViewById(R.id.btnArea).performClick();
        // The area button opens the picker; next() returns that intent.
        Intent pick = LoginActivityTest.next(login);
        assertEquals(SelectAreaActivity.class.getName(), pick.getComponent().getClassName());
        SelectAreaActivity select = Robolectric.buildActivity(SelectAreaActivity.class, pick).setup().get();
        ExpandableListView list = (ExpandableListView) select.findViewById(R.id.exListView);
        // The adapter is set only after the areas have loaded.
        assertTrue(TestServer.waitFor(() -> list.getExpandableListAdapter() != null));
        // Each group is a city's JSONObject.
        assertEquals("福州市", ((JSONObject) list.getExpandableListAdapter().getGroup(0)).getString("name"));
        list.expandGroup(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // first child of a city = the city itself, then its counties (鼓楼区 350102)
        View county = list.getExpandableListAdapter().getChildView(0, 1, false, null, list);
        // Flat position 2 counts group 0 at 0, the city child at 1 and the county at 2.
        list.performItemClick(county, 2, 0);

        LocalData data = new LocalData(app);
        assertEquals("350102", data.getAreaCode());
        assertEquals("鼓楼区", data.getAreaName());
        assertTrue(data.isGuest());
        Intent relogin = shadowOf(select).getNextStartedActivity();
        // The picker asks the launcher to log in as guest without further taps.
        assertTrue(relogin.getBooleanExtra("GUEST_AUTO_LOGIN", false));
        // CLEAR_TOP brings back the existing launcher instead of stacking a new one.
        assertTrue((relogin.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // The relogin intent alone drives the launcher to the main menu.
        LoginActivity guest = Robolectric.buildActivity(LoginActivity.class, relogin).setup().get();
        Intent main = LoginActivityTest.next(guest);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // the guest's area replaces the server's, and no second login runs outside the province
        assertEquals("350102", AppShare.getValue(app, "curareacode").getString("area_code"));
        // No second login runs outside the province, so no user id is stored.
        assertEquals("", data.getUserid());
        MainActivity menu = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // The menu title takes the county's name.
        assertEquals("鼓楼区防汛通", com.synero.fjfxt_v2.Screens.title(menu));
        assertFalse(menu.isFinishing());
    }

    @Test
    public void provinceButtonSavesTheProvince() throws Exception {
        // A city is stored first so that the change to the province can be seen.
        new LocalData(app).setAreaCode("350100");
        SelectAreaActivity select = Robolectric.buildActivity(SelectAreaActivity.class).setup().get();
        select.findViewById(R.id.btnProvince).performClick();
        assertEquals("350000", new LocalData(app).getAreaCode());
        assertEquals("福建省", new LocalData(app).getAreaName());
        assertTrue(shadowOf(select).getNextStartedActivity().getBooleanExtra("GUEST_AUTO_LOGIN", false));
    }
}
