package com.synero.fjfxt_v2.county;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.TestServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The county screens as a person uses them: started from the menu, tapped, read. */
public final class Screens {
    private Screens() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The screen started as the main menu starts the entry appCode of the stub server's configuration. */
    public static <T extends Activity> T start(Class<T> screen, String appCode) throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        return Robolectric.buildActivity(screen, TestServer.menuIntent(app(), screen, appCode)).setup().get();
    }

    /** The screen `from` started last, which must be `screen`, created with its intent. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the service the app started last (Robolectric only records startService). */
    @SuppressWarnings("unchecked")
    public static void runStartedService() throws Exception {
        Intent intent = shadowOf(app()).getNextStartedService();
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        assertTrue(TestServer.waitFor(condition));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** The rows on screen (children of a list or layout), each as its shown texts joined by "|". */
    public static List<String> rows(ViewGroup list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(texts(list.getChildAt(i)));
        }
        return out;
    }

    /** Taps the row of the list that starts with text. */
    public static void clickRow(AbsListView list, String text) throws Exception {
        await(() -> rows(list).toString().contains(text));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).startsWith(text)) {
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + rows(list));
    }

    /** Taps the map button on the handle of the list/map drawer. */
    public static void toggleDrawer(Activity a) {
        View drawer = a.findViewById(R.id.slidingDrawer);
        View ibMap = a.findViewById(R.id.ibmap);
        int[] at = new int[2];
        ibMap.getLocationInWindow(at);
        int[] origin = new int[2];
        drawer.getLocationInWindow(origin);
        float x = at[0] - origin[0] + ibMap.getWidth() / 2f;
        float y = at[1] - origin[1] + ibMap.getHeight() / 2f;
        drawer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        drawer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** Taps the view showing exactly text under root: a list row by item click, anything else by click. */
    public static void tap(View root, String text) throws Exception {
        await(() -> find(root, text) != null);
        View v = find(root, text);
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            list.performItemClick(v, list.getPositionForView(v), 0);
        } else {
            v.performClick();
        }
        idle();
    }

    /** Taps text in the dialog shown last. */
    public static void tapInDialog(String text) throws Exception {
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** The shown texts of the dialog shown last. */
    public static String dialogText() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View child = ((ViewGroup) v).getChildAt(i);
                String t = child.getVisibility() == View.VISIBLE ? texts(child) : "";
                if (!t.isEmpty()) {
                    sb.append(sb.length() > 0 ? "|" : "").append(t);
                }
            }
        }
        return sb.toString();
    }
}
