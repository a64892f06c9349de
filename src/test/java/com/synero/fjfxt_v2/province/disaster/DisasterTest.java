/*
 * Drives the 灾害速报 screens: DisasterRecordListActivity lists reports in a time window, and
 * DisasterUploadActivity composes a new report or shows an existing one. UploadDataService sends a
 * new report. Helpers build the list screen and read row texts through fresh adapter views. Others
 * find views in showing dialogs owned by a given activity, and compose() fills in a whole report,
 * including a camera photo. setUp prepares the file provider, clears the static
 * UploadDataService.zqsblist, mounts external storage and grants CAMERA before each test. Reports
 * uploaded by one test remain for later ones, so list checks count from the end of the list.
 */
package com.synero.fjfxt_v2.province.disaster;

import static com.synero.fjfxt_v2.Screens.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.TestServer;
import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.county.dangerreport.entity.MapPointModel;
import com.synero.fjfxt_v2.province.disaster.util.UploadDataService;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * 灾害速报 as the main menu opens it (menu "disaster$province"). The stub server's reports
 * (report_disasters.csv): 闽江水位上涨 5 hours, 山体滑坡 30 hours and 道路塌方 100 hours before its start hour;
 * 闽江水位上涨 has the photo jiangmian.jpg (media 1).
 */
@RunWith(RobolectricTestRunner.class)
public class DisasterTest {
    private Application app;
    /** The photo compose took. */
    private File photo;

    @Before
    public void setUp() throws Exception {
        TestServer.freshFileProvider();
        app = RuntimeEnvironment.getApplication();
        // zqsblist is static, so it is cleared to keep entries from an earlier test out of this
        // one.
        UploadDataService.zqsblist.clear();
        // External storage must read as mounted, since media downloads land under
        // getExternalStorageDirectory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With CAMERA granted, the 拍摄照片 choice can start the capture intent that compose()
        // expects.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    /**
     * Opens the list as the main menu does and waits until the first load has set the adapter.
     */
    private DisasterRecordListActivity list() throws Exception {
        Intent intent = TestServer.menuIntent(app, DisasterRecordListActivity.class, "disaster$province");
        final DisasterRecordListActivity a = Robolectric.buildActivity(DisasterRecordListActivity.class, intent).setup().get();
        assertTrue(TestServer.waitFor(() -> rows(a).getAdapter() != null));
        return a;
    }

    private static ListView rows(Activity a) {
        return (ListView) a.findViewById(R.id.lvDisasterRecord);
    }

    /**
     * getView(position, null, lv) inflates a row for any adapter position, even one not laid out
     * on screen.
     */
    private static String text(Activity a, int position, int id) {
        ListView lv = rows(a);
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
    }

    /**
     * Formats the whole hour h hours before now. At 14:35, hoursAgo(5) ends in "09:00", and a
     * negative h moves forward, so hoursAgo(-1) gives 15:00, the next whole hour.
     */
    private static String hoursAgo(int h) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, -h);
        return new SimpleDateFormat("yyyy-MM-dd HH:00", Locale.CHINA).format(c.getTime());
    }

    /** The view showing exactly this text under root, or null. */
    private static View find(View root, String text) {
        // Depth-first search: the first exact match in child order wins, and partial matches do
        // not count.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The view with this text in a showing dialog of this screen, or null. */
    private static View inDialog(Activity owner, String text) {
        // The shown-dialog list can include dialogs of other activities, so each dialog's context
        // is unwrapped to test its owner.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            // A dialog's context may wrap the activity (a theme wrapper, for instance), so base
            // contexts are followed until the owner or a non-wrapper is reached.
            while (c instanceof ContextWrapper && c != owner) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            // Dialogs that have been dismissed or belong to another screen are skipped.
            View v = d.isShowing() && c == owner ? find(d.getWindow().getDecorView(), text) : null;
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /**
     * Taps a grid cell through a freshly inflated view for that position.
     */
    private static void tapCell(Activity a, int position) {
        GridView grid = (GridView) a.findViewById(R.id.gridView);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
    }

    @Test
    public void listShowsTheLastThreeDays() throws Exception {
        DisasterRecordListActivity a = list();
        // reports uploaded by other tests are newer and come first
        int n = rows(a).getAdapter().getCount();
        assertEquals("山体滑坡", text(a, n - 1, R.id.tvTitle));
        assertEquals("闽江水位上涨", text(a, n - 2, R.id.tvTitle));
        assertEquals("闽江福州段水位超警戒0.5米", text(a, n - 2, R.id.tvContent));
        // The row time carries seconds. substring(0, 13) keeps "yyyy-MM-dd HH" of hoursAgo, and
        // ":00:00" completes it.
        assertEquals(hoursAgo(5).substring(0, 13) + ":00:00", text(a, n - 2, R.id.tvTime));
        String shown = ((TextView) a.findViewById(R.id.tvTimeShow)).getText().toString();
        // The window shown after "~" ends at the next whole hour.
        assertEquals(hoursAgo(-1), shown.substring(shown.indexOf('~') + 1));
        // the rows, with no empty text over them
        assertEquals(View.GONE, a.findViewById(R.id.tvEmpty).getVisibility());
    }

    @Test
    public void timeFilterRequeriesWithTheTypedRange() throws Exception {
        final DisasterRecordListActivity a = list();
        View panel = a.findViewById(R.id.rlTimeChoice);
        // The right title button opens the time-choice panel.
        a.findViewById(R.id.ibRightButton).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        ((EditText) a.findViewById(R.id.editBegin)).setText(hoursAgo(120));
        ((EditText) a.findViewById(R.id.editEnd)).setText(hoursAgo(20));
        a.findViewById(R.id.btnCx).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        // The bar shows the typed begin and end joined by "~".
        assertEquals(hoursAgo(120) + "~" + hoursAgo(20), ((TextView) a.findViewById(R.id.tvTimeShow)).getText().toString());
        // The 120-to-20-hour window holds only 山体滑坡 (30 h) and 道路塌方 (100 h), newest first. 闽江水位上涨
        // and any freshly uploaded report are too recent.
        assertTrue(TestServer.waitFor(() -> rows(a).getAdapter().getCount() == 2 && text(a, 0, R.id.tvTitle).equals("山体滑坡")));
        assertEquals("道路塌方", text(a, 1, R.id.tvTitle));
    }

    @Test
    public void anEmptyWindowShowsNoDataAndLeavesAddAndTheTimePanelToTheFinger() throws Exception {
        final DisasterRecordListActivity a = list();
        // These taps go through Screens.touch rather than performClick, to check that the empty
        // state still lets the add button and the panel take touches.
        touch(a, a.findViewById(R.id.ibRightButton));
        ((EditText) a.findViewById(R.id.editBegin)).setText("2001-01-01 00:00");
        ((EditText) a.findViewById(R.id.editEnd)).setText("2001-01-02 00:00");
        touch(a, a.findViewById(R.id.btnCx));
        // The window has no reports, so the adapter is empty and the loading frame's text starts
        // with 暂无数据.
        assertTrue(TestServer.waitFor(() -> rows(a).getAdapter().getCount() == 0
                && com.synero.fjfxt_v2.Screens.texts(a.findViewById(R.id.flloadingui)).startsWith("暂无数据")));
        touch(a, a.findViewById(R.id.btnAdd));
        // Add still opens the upload screen while the empty text is shown.
        assertEquals(DisasterUploadActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        touch(a, a.findViewById(R.id.ibRightButton));
        ((EditText) a.findViewById(R.id.editBegin)).setText(hoursAgo(120));
        ((EditText) a.findViewById(R.id.editEnd)).setText(hoursAgo(20));
        touch(a, a.findViewById(R.id.btnCx));
        // A later valid window brings back the two older reports.
        assertTrue(TestServer.waitFor(() -> rows(a).getAdapter().getCount() == 2));
    }

    /** From the list's add button: a new report with title, content, the map point and one photo. */
    private DisasterUploadActivity compose(DisasterRecordListActivity a, String title) throws Exception {
        // The add button's started intent is used to build the upload screen.
        a.findViewById(R.id.btnAdd).performClick();
        DisasterUploadActivity u = Robolectric.buildActivity(DisasterUploadActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        ((EditText) u.findViewById(R.id.editTitle)).setText(title);
        ((EditText) u.findViewById(R.id.editContent)).setText(title + "，请派人查看");
        // The location button only starts MapLocationActivity. The test does not run it, but posts
        // the picked point itself as a DISASTER_UPLOAD_REFRESHPOSITON event with the point under
        // VALUE.
        u.findViewById(R.id.btnLocation).performClick();
        assertEquals("com.synero.fjfxt_v2.county.map.MapLocationActivity",
                shadowOf(u).getNextStartedActivity().getComponent().getClassName());
        MapPointModel point = new MapPointModel();
        point.setLgtd("119.31");
        point.setLttd("26.07");
        point.setLocation("福州市鼓楼区附近");
        EventData picked = new EventData("DISASTER_UPLOAD_REFRESHPOSITON");
        picked.put("VALUE", point);
        EventData.post(picked);
        // The upload screen takes the posted point and shows its location on the button.
        assertEquals("福州市鼓楼区附近", ((TextView) u.findViewById(R.id.btnLocation)).getText().toString());

        // Cell 0 of an empty media grid opens a choice dialog that includes 拍摄照片.
        tapCell(u, 0);
        inDialog(u, "拍摄照片").performClick();
        Intent camera = shadowOf(u).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The capture intent names the output file. Writing an 8×8 JPEG there makes a real photo
        // exist when the result comes back.
        photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // The result carries no data, so the screen must pick up the file it named in
        // EXTRA_OUTPUT.
        shadowOf(u).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals("多媒体附件(1)", ((TextView) u.findViewById(R.id.tvMediaCount)).getText().toString());
        return u;
    }

    /**
     * The upload screen only starts the service intent. Building the service and calling
     * startCommand(0, 1) runs its work within the test.
     */
    private static void runUpload(Activity u) {
        Intent started = shadowOf(u).getNextStartedService();
        assertEquals(UploadDataService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(UploadDataService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void newReportIsUploadedAndListed() throws Exception {
        final DisasterRecordListActivity a = list();
        final int before = rows(a).getAdapter().getCount();
        DisasterUploadActivity u = compose(a, "河堤决口");
        // The right title button submits the report and starts UploadDataService.
        u.findViewById(R.id.ibRightButton).performClick();
        runUpload(u);
        assertTrue(TestServer.waitFor(() -> inDialog(u, "上传成功") != null));
        // Confirming the success dialog finishes the upload screen.
        inDialog(u, "确定").performClick();
        assertTrue(u.isFinishing());
        // The list behind it ends up one row longer, with the new report first.
        assertTrue(TestServer.waitFor(() -> rows(a).getAdapter().getCount() == before + 1));
        assertEquals("河堤决口", text(a, 0, R.id.tvTitle));
    }

    @Test
    public void readOnlyReportShowsItsMediaAndOpensThem() throws Exception {
        DisasterRecordListActivity a = list();
        ListView lv = rows(a);
        // As listShowsTheLastThreeDays shows, the second-last row is 闽江水位上涨, the report with a
        // photo.
        int row = lv.getAdapter().getCount() - 2;
        assertEquals("闽江水位上涨", text(a, row, R.id.tvTitle));
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, 0);
        final DisasterUploadActivity u = Robolectric.buildActivity(DisasterUploadActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("闽江水位上涨", ((TextView) u.findViewById(R.id.editTitle)).getText().toString());
        assertEquals("福州市台江区闽江大桥附近", ((TextView) u.findViewById(R.id.btnLocation)).getText().toString());
        // An existing report opens read-only: the submit button is hidden.
        assertEquals(View.GONE, u.findViewById(R.id.ibRightButton).getVisibility());
        final GridView grid = (GridView) u.findViewById(R.id.gridView);
        // The media entry loads asynchronously, one cell for media 1.
        assertTrue(TestServer.waitFor(() -> grid.getAdapter().getCount() == 1));
        assertEquals("多媒体附件(1)", ((TextView) u.findViewById(R.id.tvMediaCount)).getText().toString());

        tapCell(u, 0);
        // Tapping the media cell downloads it to media/download/1.jpg under external storage, then
        // starts ACTION_VIEW through the application context, hence shadowOf(app).
        final File saved = new File(Environment.getExternalStorageDirectory(), "media/download/1.jpg");
        assertTrue(TestServer.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // A width of 32 shows the file is the server's image, not the 8-pixel photo compose
        // writes.
        assertEquals(32, ImageIO.read(saved).getWidth());
    }

    @Test
    public void uploadNeedsEveryFieldAndOffersRetryOnFailure() throws Exception {
        DisasterRecordListActivity a = list();
        a.findViewById(R.id.btnAdd).performClick();
        // The controller is kept so that this empty screen can be destroyed before the second
        // compose.
        ActivityController<DisasterUploadActivity> c = Robolectric.buildActivity(DisasterUploadActivity.class,
                shadowOf(a).getNextStartedActivity()).setup();
        DisasterUploadActivity empty = c.get();
        empty.findViewById(R.id.ibRightButton).performClick();
        // Submitting with nothing filled in sets an error on the title, the content and the
        // location button.
        assertEquals("请输入标题", ((EditText) empty.findViewById(R.id.editTitle)).getError().toString());
        assertEquals("请输入灾情描述", ((EditText) empty.findViewById(R.id.editContent)).getError().toString());
        assertTrue(((TextView) empty.findViewById(R.id.btnLocation)).getError() != null);
        // Validation failure starts no upload service.
        assertNull(shadowOf(empty).getNextStartedService());
        c.destroy();

        // the photo disappears before it is sent: the upload fails and a retry is offered
        DisasterUploadActivity u = compose(a, "水毁");
        // delete() returns true only if the file existed, so this also confirms the photo was
        // written.
        assertTrue(photo.delete());
        u.findViewById(R.id.ibRightButton).performClick();
        runUpload(u);
        // The service cannot read the missing photo, and the screen offers to upload again.
        assertTrue(TestServer.waitFor(() -> inDialog(u, "上传失败,是否重新上传？") != null));
        inDialog(u, "重新上传").performClick();
        // 重新上传 starts UploadDataService again.
        assertEquals(UploadDataService.class.getName(), shadowOf(u).getNextStartedService().getComponent().getClassName());
    }
}
