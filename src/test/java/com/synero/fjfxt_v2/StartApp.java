/*
 * Walks the app from its launcher screen through login, the main menu and one menu entry, and
 * stops at the first step whose system property is unset. start() drives the steps in a fixed
 * order, since each one needs the screen the step before built. next() takes the intent the
 * current screen started, builds that activity and waits for its data. show() renders the window
 * into a PNG and prints what texts() collects from the view tree.
 */
package com.synero.fjfxt_v2;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.synero.ui.gridview.HGridView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the stub server and the app in Robolectric from the launcher, as the
 * host starts it; each screen reached is left as target/start-*.png and its texts are printed.
 * -Dlogin.name=NAME -Dlogin.pwd=PASSWORD logs in and shows the main menu; -Dmenu=APPCODE then opens that entry.
 * Not part of the test run (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        // Starts the stub server, unless fjfxt.server names one, before any activity exists, so
        // the app's server settings already point at it.
        TestServer.url();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher activity is looked up through the package manager rather than named, so the
        // manifest must declare one.
        Activity screen = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class), launcher).setup().get();
        show(screen, "login");
        if (System.getProperty("login.name") == null) {
            return;
        }
        ((EditText) screen.findViewById(R.id.etLoginName)).setText(System.getProperty("login.name"));
        ((EditText) screen.findViewById(R.id.etLoginPwd)).setText(System.getProperty("login.pwd", ""));
        // The click only starts the next screen; next() waits for the intent it sends.
        screen.findViewById(R.id.bntLogin).performClick();
        screen = next(screen, "main");
        String code = System.getProperty("menu");
        if (code == null) {
            return;
        }
        HGridView grid = (HGridView) screen.findViewById(R.id.menu_gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (code.equals(((JSONObject) grid.getAdapter().getItem(i)).optString("APPCODE"))) {
                // performItemClick needs a row view, so one is built fresh from the adapter for
                // position i.
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, 0);
                next(screen, code);
                return;
            }
        }
        System.out.println("no menu entry " + code + " for this user");
    }

    /** Builds the screen the given one started, lets its data arrive, and shows it. */
    private Activity next(Activity from, String name) throws Exception {
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // returns it; if none comes within ten seconds, the assertion fails.
        TestServer.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen opened", intent);
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        // The condition never holds, so this always idles the main looper for the full ten
        // seconds, giving the new screen's replies time to arrive before it is drawn.
        TestServer.waitFor(() -> false);
        show(screen, name);
        return screen;
    }

    private static void show(Activity screen, String name) throws Exception {
        // Runs main-thread tasks due within the next second, so posted updates land before the
        // drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A '$' in a name becomes '-', so menu code yqfw$jzyl is saved as
        // target/start-yqfw-jzyl.png.
        File png = new File(System.getProperty("user.dir"), "target/start-" + name.replace('$', '-') + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        texts(root, texts);
        System.out.println("== " + screen.getClass().getSimpleName() + " (" + png + ")\n" + texts);
    }

    private static void texts(View v, StringBuilder out) {
        // A view that is not visible is skipped along with all its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only text views with some part on screen count; an empty one with a hint prints the hint
        // in brackets, and one with neither prints nothing.
        if (v instanceof TextView && v.getGlobalVisibleRect(new Rect())) {
            CharSequence t = ((TextView) v).getText();
            CharSequence hint = ((TextView) v).getHint();
            if (t.length() > 0 || hint != null) {
                out.append(t.length() > 0 ? t : "[" + hint + "]").append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
