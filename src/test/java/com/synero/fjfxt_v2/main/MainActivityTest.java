/*
 * Robolectric tests of the main menu reached through a real login against the stub server.
 * loginAndOpen logs in and returns an unstarted controller for the menu intent, and names() reads
 * the grid's entries. The tests check the granted entries and the screens they open, the water
 * screen for two entries seen by the admin user, the service that refreshes the menu, and the
 * once-a-day update check.
 */
package com.synero.fjfxt_v2.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.TestServer;
import com.synero.fjfxt_v2.common.config.ImageConfig;
import com.synero.fjfxt_v2.login.LoginActivityTest;
import com.synero.fjfxt_v2.login.mvp.view.LoginActivity;
import com.synero.fjfxt_v2.setting.SettingActivity;
import com.synero.fjfxt_v2.sp.LocalData;
import com.synero.fjfxt_v2.sp.UpdateSP;
import com.synero.fjfxt_v2.water.WaterActivity;
import com.synero.ui.gridview.HGridView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The main menu after zhang/zhang123 logged in: a province user, so only the menus the second login
 * grants (login_roles.json "province": yqfw, jyfbt, web, gqxx, spjk) and 系统管理; fjadmin ("admin") sees every entry.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The granted entries in the order the grid shows them.
     */
    private static final String ZHANG_MENU = "雨情服务|降雨分布图|工情信息|视频监控|灾情提示|系统管理";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the controller unstarted so each test chooses when to set it up.
     */
    private ActivityController<MainActivity> loginAndOpen(String name, String pwd) throws Exception {
        LoginActivity login = LoginActivityTest.launch(app);
        LoginActivityTest.login(login, name, pwd);
        return Robolectric.buildActivity(MainActivity.class, LoginActivityTest.next(login));
    }

    private static String names(HGridView grid) {
        ListAdapter a = grid.getAdapter();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < a.getCount(); i++) {
            // Entries are joined with '|'; optString gives "" for an entry without APPNAME.
            s.append(i == 0 ? "" : "|").append(((JSONObject) a.getItem(i)).optString("APPNAME"));
        }
        return s.toString();
    }

    @Test
    public void job_menuOfGrantedEntriesOpensEachScreen() throws Exception {
        MainActivity main = loginAndOpen("zhang", "zhang123").setup().get();
        HGridView grid = (HGridView) main.findViewById(R.id.menu_gridview);
        assertEquals(ZHANG_MENU, names(grid));
        assertEquals("福建防汛通", com.synero.fjfxt_v2.Screens.title(main));
        // 雨情服务's icon was downloaded at login
        assertTrue(new File(ImageConfig.getNetImagePath(app) + "/icons/yqfw.png").isFile());

        // the storage permission is asked for
        Intent ask = shadowOf(main).getNextStartedActivity();
        // The first screen started asks for the storage permissions.
        assertEquals("com.yanzhenjie.permission.PermissionActivity", ask.getComponent().getClassName());
        assertEquals("[android.permission.READ_EXTERNAL_STORAGE, android.permission.WRITE_EXTERNAL_STORAGE]",
                java.util.Arrays.toString(ask.getStringArrayExtra("KEY_INPUT_PERMISSIONS")));
        // One more started screen is dropped so that the next one read is the menu's.
        shadowOf(main).getNextStartedActivity();

        // Index 5 is 系统管理, the last entry of ZHANG_MENU.
        View xtgl = grid.getAdapter().getView(5, null, grid);
        grid.performItemClick(xtgl, 5, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("xtgl", new JSONObject(opened.getStringExtra("APP")).getString("APPCODE"));
        // The setting screen is opened with ismain set to 1.
        assertEquals(1, opened.getIntExtra("ismain", 0));
    }

    @Test
    public void job_qytjAndSqfwShiOpenTheWaterScreenForTheUserWhoSeesEveryEntry() throws Exception {
        MainActivity main = loginAndOpen("fjadmin", "PASSWORD_PLACEHOLDER").setup().get();
        HGridView grid = (HGridView) main.findViewById(R.id.menu_gridview);
        // the screens started so far (the storage permission's) are passed over
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        List<String> menu = Arrays.asList(names(grid).split("\\|"));
        // Pairs of APPCODE and menu name; the '$' belongs to the code.
        for (String[] entry : new String[][] {{"qytj", "区域统计"}, {"sqfw$shi", "市级水情"}}) {
            // Grid positions match the names list because names() reads the adapter in order.
            int at = menu.indexOf(entry[1]);
            assertTrue(entry[1], at >= 0);
            grid.performItemClick(grid.getAdapter().getView(at, null, grid), at, 0);
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(WaterActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(entry[0], new JSONObject(opened.getStringExtra("APP")).getString("APPCODE"));
            WaterActivity water = TestServer.open(WaterActivity.class, opened);
            assertEquals(entry[1], com.synero.fjfxt_v2.Screens.title(water));
            // The water screen's footer shows these five tabs for both entries.
            assertEquals("超警站|水库站|潮位站|全部测站|重要站", com.synero.fjfxt_v2.Screens.texts(water.findViewById(R.id.rgfooter)));
            // ended, so that its map's background work does not outlive the test
            TestServer.closeAll();
        }
    }

    @Test
    public void job_serviceRefreshesTheMenuOnEachReturn() throws Exception {
        MainActivity main = loginAndOpen("zhang", "zhang123").setup().get();
        HGridView grid = (HGridView) main.findViewById(R.id.menu_gridview);
        // Opening the menu starts MainService.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MainService.class.getName(), service.getComponent().getClassName());

        // grants lost meanwhile: the refresh's second login brings them back
        new LocalData(app).setAppGrantListString("[]");
        // Start id 1; the refresh runs the second login again.
        Robolectric.buildService(MainService.class, service).create().startCommand(0, 1);
        // Six entries as before, and grants longer than "[]", the two characters of an empty list.
        assertTrue(TestServer.waitFor(() -> names(grid).equals(ZHANG_MENU) && grid.getAdapter().getCount() == 6
                && new LocalData(app).getAppGrantListString().length() > 2));

        // a password changed meanwhile: the refresh fails and says so
        new LocalData(app).setPassword("old");
        // Start id 2; with the wrong stored password the refresh fails.
        Robolectric.buildService(MainService.class, service).create().startCommand(0, 2);
        assertTrue(TestServer.waitFor(() -> app.getString(R.string.refresh_menu_error).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void dailyUpdateCheck() throws Exception {
        // first start: nothing stored, the day starts now and no check runs
        MainActivity first = loginAndOpen("zhang", "zhang123").setup().get();
        // Runs the posted start-up work before checking that no dialog appeared.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The first start stores lasttime, the start of its day.
        assertTrue(new UpdateSP(app).getString("lasttime", "").length() > 0);
        first.finish();

        // a day later: the check runs and offers the newer version (login_versions.json: 3 > 1)
        new UpdateSP(app).setValue("lasttime", "2020-01-01 08:00:00");
        // A new menu from the same login intent, started after lasttime was moved back more than a
        // day.
        Robolectric.buildActivity(MainActivity.class, first.getIntent()).setup();
        assertTrue(TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // The offer shows the newer version's message.
        assertEquals("修复若干问题", shadowOf(offer).getMessage().toString());
    }
}
