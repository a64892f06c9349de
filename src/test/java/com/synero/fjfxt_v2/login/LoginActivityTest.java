/*
 * Robolectric tests of the launcher screen against the stub server's users, covering a remembered
 * login, a wrong password with retry, a password containing '#', the application chooser, the
 * guest link and the already-logged-in skip. Its static helpers (launch, login, next, dialog) are
 * also used by the other screen tests: launch starts the app as the launcher does, login types and
 * submits, and next and dialog poll until a screen starts or a dialog shows.
 */
package com.synero.fjfxt_v2.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.TestServer;
import com.synero.fjfxt_v2.login.mvp.view.LoginActivity;
import com.synero.fjfxt_v2.main.MainActivity;
import com.synero.fjfxt_v2.sp.AppShare;
import com.synero.fjfxt_v2.sp.LocalData;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The launcher, LoginActivity, against the stub server's users (stubs/server/data/login_users.json,
 * login_roles.json): zhang/zhang123 one application, li/li123 two, wang/wang123 none; "" = guest.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The launcher as the host starts it. */
    public static LoginActivity launch(Application app) throws Exception {
        // Called only for its side effect; the result is discarded, and the call is made before
        // the activity exists.
        TestServer.url();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Checks that the manifest's launch intent really resolves to LoginActivity.
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
    }

    /** Types name and password and taps 登录. */
    public static void login(LoginActivity login, String name, String pwd) {
        ((EditText) login.findViewById(R.id.etLoginName)).setText(name);
        ((EditText) login.findViewById(R.id.etLoginPwd)).setText(pwd);
        // The button id is spelled bntLogin in the layout.
        login.findViewById(R.id.bntLogin).performClick();
    }

    /** The next screen the login opens (with a logo stored, a second after the answer). */
    public static Intent next(LoginActivity login) throws Exception {
        assertTrue(TestServer.waitFor(() -> {
            // Each poll advances the main looper 100 ms, because with a stored logo the next
            // screen starts only a second after the reply.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(login).peekNextStartedActivity() != null;
        }));
        // getNextStartedActivity consumes the intent, so a later call sees the screen started
        // after it.
        return shadowOf(login).getNextStartedActivity();
    }

    public static AlertDialog dialog() throws Exception {
        // Waits for any alert dialog, including one still left from earlier in the same test.
        assertTrue(TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void job_loginWithRememberedPasswordOpensTheMainMenu() throws Exception {
        LoginActivity login = launch(app);
        ((CheckBox) login.findViewById(R.id.cbRemember)).setChecked(true);
        login(login, "zhang", "zhang123");
        Intent main = next(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The APP extra carries the chosen application as JSON.
        assertEquals("福建防汛通", new JSONObject(main.getStringExtra("APP")).getString("APPLICATION"));
        // The default is true, so a missing GUEST extra would fail the check.
        assertFalse(main.getBooleanExtra("GUEST", true));
        LocalData data = new LocalData(app);
        // second login (province): the user's record and grants
        assertEquals("u1", data.getUserid());
        // The grants come from the second, province-level login.
        assertTrue(data.getAppGrantListString().contains("\"menu_uri\":\"spjk\""));
        // remembered: the next start fills both fields
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A fresh launcher with no intent fills the stored password when remember was checked.
        assertEquals("zhang123", ((EditText) again.findViewById(R.id.etLoginPwd)).getText().toString());
    }

    @Test
    public void job_wrongPasswordGivesTheErrorDialogAndRetry() throws Exception {
        LoginActivity login = launch(app);
        login(login, "zhang", "wrong");
        AlertDialog error = dialog();
        assertEquals(app.getString(R.string.loginerror), shadowOf(error).getMessage().toString());
        // No screen starts on a refused login.
        assertNull(shadowOf(login).peekNextStartedActivity());
        ((EditText) login.findViewById(R.id.etLoginPwd)).setText("zhang123");
        // The negative button retries with whatever the fields hold now, so the corrected password
        // is sent.
        error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
    }

    @Test
    public void passwordWithHashIsSentWholeSoAWrongOneIsRefused() throws Exception {
        LoginActivity login = launch(app);
        // li has two applications; li123 alone would bring up the chooser instead of the error.
        login(login, "li", "li123#x");
        // cut at '#', the server would take li123 and offer li's application chooser
        assertEquals(app.getString(R.string.loginerror), shadowOf(dialog()).getMessage().toString());
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void job_severalAppsGiveTheChooserNoneTheNoAppDialog() throws Exception {
        LoginActivity login = launch(app);
        login(login, "li", "li123");
        AlertDialog chooser = dialog();
        assertEquals(2, chooser.getListView().getCount());
        // Entries are listed by application name; index 1 is the duty application.
        assertEquals("福建防汛通（值班）", chooser.getListView().getItemAtPosition(1));
        shadowOf(chooser).clickOnItem(1);
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
        // The chosen application is stored under curapp.
        assertEquals("福建防汛通（值班）", AppShare.getValue(app, "curapp").getString("APPLICATION"));
        // the chosen application shows only its menus
        assertTrue(AppShare.getValue(app, "curapp").getJSONArray("APPS").toString().contains("\"APPCODE\":\"xtgl\",\"APPNAME\":\"系统管理\",\"ICONBYANDROID\":\"\",\"APPSHOW\":true"));

        // Clears the chooser so dialog() waits for the new dialog and not the old one.
        ShadowAlertDialog.reset();
        LoginActivity none = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login(none, "wang", "wang123");
        // A user with no application gets the no-app message instead of a chooser.
        assertEquals(app.getString(R.string.login_noapp), shadowOf(dialog()).getMessage().toString());
    }

    @Test
    public void job_guestLinkLogsInAsGuest() throws Exception {
        LoginActivity login = launch(app);
        login.findViewById(R.id.tvGuest).performClick();
        Intent main = next(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The default is false, so only an explicit guest flag passes.
        assertTrue(main.getBooleanExtra("GUEST", false));
        // A guest without a picked area gets the province code.
        assertEquals("350000", AppShare.getValue(app, "curareacode").getString("area_code"));
        // guests' grants from the second login as "guest"
        assertEquals("g1", new LocalData(app).getUserid());
    }

    @Test
    public void job_alreadyLoggedInSkipsLogin() throws Exception {
        new LocalData(app).setHaslogin(true);
        // A stored login flag and application are enough for the launcher to skip the form.
        AppShare.setValue(app, "curapp", "{\"APPLICATION\":\"福建防汛通\",\"APPS\":[]}");
        LoginActivity login = launch(app);
        // Runs the work the launcher posted on start before the started screen is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The launcher finishes itself after handing over to the main menu.
        assertTrue(login.isFinishing());
    }
}
