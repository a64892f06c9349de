/*
 * Tests the settings screen for a user marked as logged in, against the stub server. It covers the
 * version label, an update check that downloads an apk and fires an install intent, area
 * selection, and logout both through the server and as a guest. start marks external storage as
 * mounted, resets the FileProvider cache and writes the login data into LocalData before the
 * screen is built, so the screen opens as logged in.
 */
package com.synero.fjfxt_v2.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.TestServer;
import com.synero.fjfxt_v2.login.area.SelectAreaActivity;
import com.synero.fjfxt_v2.main.MainActivity;
import com.synero.fjfxt_v2.sp.LocalData;

import java.io.File;

import net.synero.common.androidutils.SDCardUtils;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** 系统管理 (menu xtgl) for the logged-in zhang: version, update (login_versions.json), area, logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * The application context used both by LocalData and by the menu intent.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private SettingActivity setting;

    @Before
    public void start() throws Exception {
        // Storage is reported as mounted so that the download can be written under the SD card
        // path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestServer.freshFileProvider();
        LocalData data = new LocalData(app);
        data.setLoginName("zhang");
        data.setPassword("zhang123");
        // Written before the screen is set up, so the screen sees a logged-in user from creation.
        data.setHaslogin(true);
        setting = Robolectric.buildActivity(SettingActivity.class,
                TestServer.menuIntent(app, SettingActivity.class, "xtgl")).setup().get();
    }

    /** FileProvider keeps this test's storage folder in a static cache: later tests must not see it. */
    @After
    public void forgetFileProviderRoots() throws Exception {
        TestServer.freshFileProvider();
    }

    @Test
    public void job_updateCheckDownloadsAndInstallsTheNewVersion() throws Exception {
        assertEquals("当前版本：V2.0.1", ((Button) setting.findViewById(R.id.btnVersion)).getText().toString());
        // The update check answers asynchronously. The wait lasts until a dialog carrying the
        // server's release text appears.
        setting.findViewById(R.id.btnUpdate).performClick();
        assertTrue(TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "修复若干问题".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // Accepting the offer starts the download.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        File apk = new File(SDCardUtils.getSDCardPath() + "synero/longhaifxt_v2/fjfxt_v2_3.apk");
        // The install intent is started only after the download ends, so the test polls for it.
        assertTrue(TestServer.waitFor(() -> shadowOf(setting).peekNextStartedActivity() != null));
        Intent install = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().endsWith("fjfxt_v2_3.apk"));
        // A non-empty file shows that bytes were written to the expected path.
        assertTrue(apk.length() > 0);
    }

    @Test
    public void job_areaChoiceAndLogout() throws Exception {
        setting.findViewById(R.id.btnAreaSelect).performClick();
        // The area button starts SelectAreaActivity at once, with no server call.
        assertEquals(SelectAreaActivity.class.getName(),
                shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

        // a named user's logout goes to the server first (LOGIN, type 2), then back to login
        setting.findViewById(R.id.btnExit).performClick();
        // Nothing is started on the click itself, because the logged-in logout waits for the
        // server's reply.
        assertNull(shadowOf(setting).peekNextStartedActivity());
        assertTrue(TestServer.waitFor(() -> shadowOf(setting).peekNextStartedActivity() != null));
        Intent main = shadowOf(setting).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The screen started after logout is MainActivity, carrying zuxiao = true.
        assertTrue(main.getBooleanExtra("zuxiao", false));
        // The stored login flag is cleared.
        assertFalse(new LocalData(app).haslogin());
    }

    @Test
    public void guestLogoutNeedsNoServer() throws Exception {
        // The guest flag is set after the screen was built, so it takes effect when the button is
        // clicked.
        new LocalData(app).setGuest(true);
        setting.findViewById(R.id.btnExit).performClick();
        // The activity is started on the click itself, with no wait, unlike the named user's
        // logout.
        assertTrue(shadowOf(setting).getNextStartedActivity().getBooleanExtra("zuxiao", false));
    }
}
