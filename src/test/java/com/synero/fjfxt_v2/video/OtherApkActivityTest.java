/*
 * Drives the video monitor menu screen through Robolectric: OtherApkActivity is launched from a
 * spjk menu intent, list rows are tapped by position and the intents the screen starts are read
 * back. Row 0 must start PicMonitorActivity carrying the menu entry as JSON. Row 1, with nothing
 * installed, must download the file and start an ACTION_VIEW installer. Once the shadow package
 * manager holds the package with a launcher activity, row 1 must start that activity instead.
 */
package com.synero.fjfxt_v2.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.TestServer;
import com.synero.fjfxt_v2.picmonitor.PicMonitorActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 视频监控 (menu spjk): APPEXT.APKS rows open the monitor screen, launch an installed app or download and install it. */
@RunWith(RobolectricTestRunner.class)
public class OtherApkActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** FileProvider keeps this test's storage folder in a static cache: later tests must not see it. */
    @After
    public void forgetFileProviderRoots() throws Exception {
        // Also called at the start of the test, so this test begins without a root cached by an
        // earlier test.
        TestServer.freshFileProvider();
    }

    private void tap(OtherApkActivity screen, int row) {
        ListView list = (ListView) screen.findViewById(R.id.lvlist);
        // The row's view is built from the adapter rather than taken from the list's children, so
        // a row can be tapped whether or not layout has placed it on screen.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
    }

    @Test
    public void job_rowsOpenTheMonitorLaunchOrDownloadAndInstall() throws Exception {
        TestServer.freshFileProvider();
        OtherApkActivity screen = Robolectric.buildActivity(OtherApkActivity.class,
                TestServer.menuIntent(app, OtherApkActivity.class, "spjk")).setup().get();
        // The stub serves two rows: row 0 opens the monitor and row 1 the external app, as the
        // taps below check.
        assertEquals(2, ((ListView) screen.findViewById(R.id.lvlist)).getAdapter().getCount());

        tap(screen, 0);
        Intent monitor = shadowOf(screen).getNextStartedActivity();
        assertEquals(PicMonitorActivity.class.getName(), monitor.getComponent().getClassName());
        // The APP extra is the menu entry serialized as JSON, and its APPCODE stays spjk.
        assertEquals("spjk", new JSONObject(monitor.getStringExtra("APP")).getString("APPCODE"));

        // not installed: downloaded from the stub server, then the installer
        tap(screen, 1);
        // The installer intent appears only after the download finishes, so it is polled for
        // rather than read at once.
        assertTrue(TestServer.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null));
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertTrue(install.getData().toString().endsWith("vplayer.apk"));

        // installed: launched
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = "com.example.vplayer";
        // Row 1 is tapped again only once the package, an activity and a MAIN/LAUNCHER filter for
        // it all exist, so the screen's launch lookup resolves to Main.
        shadowOf(app.getPackageManager()).installPackage(pkg);
        ComponentName main = new ComponentName("com.example.vplayer", "com.example.vplayer.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        tap(screen, 1);
        assertEquals(main, shadowOf(screen).getNextStartedActivity().getComponent());
    }
}
