package com.synero.fjfxt_v2.county;

import static com.synero.fjfxt_v2.Screens.texts;
import static com.synero.fjfxt_v2.Screens.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.LatLng;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.TestServer;
import com.synero.fjfxt_v2.county.dangerreport.entity.MediaModel;
import com.synero.fjfxt_v2.county.dangerreport.util.UploadDataService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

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
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // as in a new process: screens of earlier tests (never destroyed here) no longer get the app's events
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // each test has its own storage folder; FileProvider keeps the folders of the first one
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<Object, Object>());
        return Robolectric.buildActivity(screen, TestServer.menuIntent(app(), screen, appCode)).setup().get();
    }

    /** The screen `from` started last, which must be `screen`, created with its intent. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Runs the upload service the app started, as the system would (Robolectric only records startService):
     * created, started, and its worker looper run. Other started services (AMap's) are passed over.
     */
    public static void runUploadService() throws Exception {
        Intent intent;
        do {
            intent = shadowOf(app()).getNextStartedService();
        } while (!UploadDataService.class.getName().equals(intent.getComponent().getClassName()));
        Service service = Robolectric.buildService(UploadDataService.class, intent).create().startCommand(0, 1).get();
        java.lang.reflect.Field worker = android.app.IntentService.class.getDeclaredField("mServiceLooper");
        worker.setAccessible(true);
        shadowOf((Looper) worker.get(service)).idle();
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

    /**
     * Answers the camera, video or gallery intent the screen sent last, as the device's app would: a photo is
     * written where EXTRA_OUTPUT points (the FileProvider's "external" root), a recording or a picked picture
     * comes back as a file Uri.
     */
    public static void answerMediaIntent(Activity a, String name, byte[] content) throws Exception {
        ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
        android.net.Uri output = sent.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file;
        Intent data = null;
        if (output != null) {
            file = new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external/".length()));
        } else {
            file = new File(app().getCacheDir(), name);
            data = new Intent().setData(android.net.Uri.fromFile(file));
        }
        Files.write(file.toPath(), content);
        shadowOf(a).receiveResult(sent.intent, Activity.RESULT_OK, data);
        idle();
    }

    /** Taps the attachment grid's tile whose MediaModel has the file type (e.g. "ADD", "image"). */
    public static void tapTile(GridView grid, String fileType) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            if (fileType.equals(((MediaModel) tile.getTag(R.id.danger_item_value)).getFileType())) {
                grid.performItemClick(tile, grid.getPositionForView(tile), 0);
                idle();
                return;
            }
        }
        throw new AssertionError("no tile " + fileType);
    }

    /** The device's location fix, handed to the screen's own location listener (its MapMarkCtrl). */
    public static void fix(Activity map, double lat, double lng) throws Exception {
        AMapLocation location = new AMapLocation("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        ((AMapLocationListener) ReflectionHelpers.getField(map, "mMapMarkCtrl")).onLocationChanged(location);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // the camera's move may still be running: wait until its centre holds still
        AMap amap = ReflectionHelpers.getField(map, "mAmap");
        LatLng[] last = {null};
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            LatLng now = amap.getCameraPosition().target;
            boolean still = now.equals(last[0]);
            last[0] = now;
            return still;
        });
    }

    /** Taps the map button on the handle of the list/map drawer. */
    public static void toggleDrawer(Activity a) {
        touch(a, a.findViewById(R.id.ibmap));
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

    /** Taps the button, then the item in the pick dialog it opens, once the screen has the list from the server. */
    public static void choose(Activity a, int button, String item) throws Exception {
        await(() -> {
            click(a, button);
            if (find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item) != null) {
                return true;
            }
            ShadowDialog.getLatestDialog().dismiss();
            return false;
        });
        tapInDialog(item);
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
}
