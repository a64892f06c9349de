package com.synero.fjfxt_v2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.synero.fjfxt_v2.sp.AppShare;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.Apps;
import stubserver.StubServer;

/** Test support: the stub server (once per JVM, the app's server settings pointing at it) and screen starts. */
public final class TestServer {
    private TestServer() {
    }

    /**
     * Starts the stub server before any test, outside Robolectric's sandboxes, so that the app's server
     * settings point at it before any app class reads them (surefire's "listener" property).
     */
    public static class Start extends RunListener {
        @Override
        public void testRunStarted(Description description) throws Exception {
            url();
        }
    }

    /** The stub server's base URL. */
    public static synchronized String url() throws Exception {
        String url = System.getProperty("fjfxt.server");
        if (url == null) {
            StubServer server = StubServer.start(0);
            StubServer.pointAppHere(server);
            url = server.baseUrl();
        }
        return url;
    }

    /**
     * What the login leaves behind (the stub server's menu configuration as "curapp", its area as
     * "curareacode"), and the intent MenuConfig.gotoMenuItem builds for that module from the main menu.
     */
    public static Intent menuIntent(Context context, Class<?> screen, String appCode) throws Exception {
        String base = url();
        AppShare.setValue(context, "curapp", Apps.curapp(base).toString());
        AppShare.setValue(context, "curareacode", Apps.curapp(base).getAsJsonObject("APPEXT").get("AREA").toString());
        Intent intent = new Intent(context, screen);
        intent.putExtra("ismain", 1);
        intent.putExtra("APP", Apps.entry(base, appCode).toString());
        return intent;
    }

    /**
     * Forgets the FileProvider roots kept from an earlier test (FileProvider keeps each authority's folders in a static
     * cache, and every test has its own external storage folder).
     */
    public static void freshFileProvider() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static final List<ActivityController<?>> OPENED = new ArrayList<ActivityController<?>>();

    /** Starts the screen up to visible; closeAll() ends it, so it no longer answers the event bus. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        OPENED.add(c);
        return c.get();
    }

    /** Pauses, stops and destroys every screen open() started (for an @After). */
    public static void closeAll() {
        for (ActivityController<?> c : OPENED) {
            c.pause().stop().destroy();
        }
        OPENED.clear();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
