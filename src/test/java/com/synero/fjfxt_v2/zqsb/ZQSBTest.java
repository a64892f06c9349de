/*
 * Tests the field-report screens of menu zqsb and ZQSBUploadService, which sends every file of a
 * report to /zqsb/upload and then the report itself to /zqsb/report. report() writes reports and
 * their files straight into the database through ZqsbDao. Results are read both from the database,
 * whose state is "ok" once a report is sent, and from the stub server's echo at /zqsb/reports. The
 * service works off the static queue zqsblist that addUpload fills. Tests either run the service
 * the list screen started or build it themselves and pump the main looper until it stops itself.
 */
package com.synero.fjfxt_v2.zqsb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.TestServer;
import com.synero.fjfxt_v2.sp.LocalData;
import com.synero.fjfxt_v2.zqsb.dao.ZqsbDao;
import com.synero.fjfxt_v2.zqsb.db.ZqsbFileModel;
import com.synero.fjfxt_v2.zqsb.db.ZqsbModel;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * 战情上报 as the main menu opens it (menu "zqsb"): reports kept in the local database, uploaded to the stub server
 * (/zqsb/upload for each file, then /zqsb/report), which keeps what it received (/zqsb/reports).
 */
@RunWith(RobolectricTestRunner.class)
public class ZQSBTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh file provider, and the static queue is emptied because it
        // outlives a single test.
        TestServer.freshFileProvider();
        app = RuntimeEnvironment.getApplication();
        ZQSBUploadService.zqsblist.clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage is mounted and the camera allowed, so the compose screen can take a photo.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    private static File jpeg(String path) throws Exception {
        File f = new File(path);
        f.getParentFile().mkdirs();
        // A real 4×4 JPEG, so each upload sends a decodable image file.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    /**
     * A null state marks a report as not yet sent. Each name becomes a stored JPEG file of the
     * report.
     */
    private static ZqsbModel report(String title, String time, String state, String... files) throws Exception {
        ZqsbModel m = new ZqsbModel();
        m.title = title;
        m.content = title + "的情况";
        m.time = time;
        m.state = state;
        ZqsbDao dao = new ZqsbDao();
        dao.addZqsb(m);
        ArrayList<ZqsbFileModel> list = new ArrayList<ZqsbFileModel>();
        for (String name : files) {
            ZqsbFileModel f = new ZqsbFileModel();
            // The "+" marker is stripped, so the stored title and file name are plain.
            f.title = name.replace("+", "");
            f.filepath = jpeg(RuntimeEnvironment.getApplication().getFilesDir() + "/" + f.title).getPath();
            f.filetype = "image";
            // "+" marks a file already uploaded
            f.relativePath = name.startsWith("+") ? "<img src=\"/files/zqsb/0_old.jpg\" /><br/>" : null;
            list.add(f);
        }
        // Files are stored under the id the report carries after addZqsb.
        dao.addZqsbFile(list, m.getId().intValue());
        return m;
    }

    private ZQSBActivity list() throws Exception {
        return Robolectric.buildActivity(ZQSBActivity.class, TestServer.menuIntent(app, ZQSBActivity.class, "zqsb"))
                .setup().get();
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The report the stub server received with this title, or null. */
    private static JSONObject received(String title) throws Exception {
        // The "\\A" delimiter makes the Scanner return the whole response body as one token.
        Scanner s = new Scanner(new URL(TestServer.url() + "/zqsb/reports").openStream(), "UTF-8").useDelimiter("\\A");
        JSONArray all = new JSONArray(s.next());
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("title").equals(title)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    /** Runs the upload service the screen started (ZQSBActivity on OP_ZQSB_STARTUPLOAD). */
    private static void runUpload(Activity a) {
        Intent started = shadowOf(a).getNextStartedService();
        assertEquals(ZQSBUploadService.class.getName(), started.getComponent().getClassName());
        // Runs the service with flags 0 and start id 1, as the system would for its first start.
        Robolectric.buildService(ZQSBUploadService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void listShowsReportsAndUploadsAndDeletes() throws Exception {
        report("台风过境", "2024-05-01 10:00:00", "ok");
        report("堤防渗水", "2024-05-03 09:00:00", null, "+a.jpg", "b.jpg");
        // Three reports: one already sent, one with one of two files uploaded, and one unsent with
        // a single file.
        final ZqsbModel pending = report("山体滑坡", "2024-05-02 08:30:00", null, "c.jpg");
        ZQSBActivity a = list();
        assertEquals(TestServer.url() + "/zqsb/upload", new LocalData(a).getUploadImageUrl());
        final ListView lv = (ListView) a.findViewById(R.id.list);
        // The list shows every stored report.
        assertEquals(3, lv.getAdapter().getCount());
        // newest first; uploaded rows show title and time, the others their file progress
        View first = row(lv, 0);
        assertEquals("堤防渗水", text(first, R.id.tvTitle));
        // Rows are ordered newest first (05-03, 05-02, 05-01). Only +a.jpg has a relativePath, so
        // the unsent row shows 1/2 and hides its info block.
        assertEquals("1/2", text(first, R.id.tvState));
        assertEquals(View.GONE, first.findViewById(R.id.rlInfo).getVisibility());
        View last = row(lv, 2);
        assertEquals(View.VISIBLE, last.findViewById(R.id.rlInfo).getVisibility());
        assertEquals("台风过境", text(last, R.id.tvTitle2));
        assertEquals("2024-05-01 10:00:00", text(last, R.id.tvTime));

        View second = row(lv, 1);
        second.findViewById(R.id.btnUpload).performClick();
        // Runs the main-thread work the upload click posted, so the row reflects the upload in
        // progress.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // While a report is uploading, its delete button is disabled.
        assertFalse(row(lv, 1).findViewById(R.id.btnDelete).isEnabled());
        runUpload(a);
        assertTrue(TestServer.waitFor(() -> "ok".equals(new ZqsbDao().getZqsbOne(pending.getId().intValue()).state)));
        JSONObject got = received("山体滑坡");
        String src = got.getJSONArray("src").getString(0);
        // The server stores each file as /files/zqsb/ followed by digits, an underscore and the
        // original name.
        assertTrue(src, src.matches("/files/zqsb/\\d+_c\\.jpg"));
        // The sent content is the text inside <p> followed by an img tag per uploaded file,
        // starting with this src.
        assertTrue(got.getString("content").startsWith("<p>山体滑坡的情况</p><img src=\"" + src + "\""));
        assertTrue(TestServer.waitFor(() -> row(lv, 1).findViewById(R.id.rlInfo).getVisibility() == View.VISIBLE));

        row(lv, 0).findViewById(R.id.btnDelete).performClick();
        assertTrue(TestServer.waitFor(() -> lv.getAdapter().getCount() == 2));
        // Deleting row 0 (堤防渗水) leaves two rows, with the now-sent 山体滑坡 first.
        assertEquals("山体滑坡", text(row(lv, 0), R.id.tvTitle2));
    }

    @Test
    public void reportTextWaitsForEveryFile() throws Exception {
        // the first file is large, so the small last one answers first
        ZqsbModel m = report("溃坝", "2024-05-05 06:00:00", null, "large.jpg", "small.jpg");
        ZqsbFileModel large = new ZqsbDao().getFileList(m.getId().intValue()).get(0);
        // 16 << 20 is 16 MiB of zeros, so this upload takes longer than the small one that
        // follows.
        java.nio.file.Files.write(new File(large.filepath).toPath(), new byte[16 << 20]);
        ZQSBActivity a = list();
        row((ListView) a.findViewById(R.id.list), 0).findViewById(R.id.btnUpload).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        runUpload(a);
        assertTrue(TestServer.waitFor(() -> received("溃坝") != null));
        JSONArray src = received("溃坝").getJSONArray("src");
        // src keeps the files' order, large then small, whatever order the uploads finished in.
        assertTrue(src.toString(), src.length() == 2 && src.getString(0).endsWith("_large.jpg")
                && src.getString(1).endsWith("_small.jpg"));
    }

    /** Runs the upload service on the queued reports, one main-thread task at a time, until it stops itself (false if it never does). */
    private boolean uploadUntilTheServiceStops() throws Exception {
        // Opens the list screen first, as the menu would, before the service is built without a
        // start intent.
        list();
        return untilStops(Robolectric.buildService(ZQSBUploadService.class).create().startCommand(0, 1).get());
    }

    private static boolean untilStops(ZQSBUploadService service) throws Exception {
        // Gives up after ten seconds, so a service that never stops fails the test instead of
        // hanging.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && !shadowOf(service).isStoppedBySelf()) {
            // Sleeps 25 ms when the looper is idle, so background requests can post their results.
            if (shadowOf(android.os.Looper.getMainLooper()).isIdle()) {
                Thread.sleep(25);
            } else {
                // Runs a single task, so the loop checks after each task whether the service has
                // stopped itself.
                shadowOf(android.os.Looper.getMainLooper()).runOneTask();
            }
        }
        return shadowOf(service).isStoppedBySelf();
    }

    private static String state(ZqsbModel m) {
        return new ZqsbDao().getZqsbOne(m.getId().intValue()).state;
    }

    @Test
    public void theServiceStopsOnlyOnceEveryQueuedReportIsSent() throws Exception {
        // stopping destroys the service, which cancels the requests still out
        ZqsbModel quick = report("漫堤", "2024-05-06 06:00:00", null);
        ZqsbModel slow = report("塌方", "2024-05-06 07:00:00", null, "big.jpg");
        java.nio.file.Files.write(new File(new ZqsbDao().getFileList(slow.getId().intValue()).get(0).filepath).toPath(), new byte[16 << 20]);
        ZQSBUploadService.addUpload(quick);
        ZQSBUploadService.addUpload(slow);
        // The service must not stop after the quick report alone; both must be sent by the time it
        // stops itself.
        assertTrue(uploadUntilTheServiceStops());
        assertEquals("ok", state(quick));
        assertEquals("ok", state(slow));
    }

    @Test
    public void aReportQueuedWhileAnotherIsStillUploadingIsSentToo() throws Exception {
        ZqsbModel first = report("水位超警", "2024-05-08 06:00:00", null, "big.jpg");
        java.nio.file.Files.write(new File(new ZqsbDao().getFileList(first.getId().intValue()).get(0).filepath).toPath(), new byte[16 << 20]);
        ZqsbModel second = report("人员转移", "2024-05-08 07:00:00", null);
        list();
        ZQSBUploadService.addUpload(first);
        org.robolectric.android.controller.ServiceController<ZQSBUploadService> service
                = Robolectric.buildService(ZQSBUploadService.class).create().startCommand(0, 1);
        // Waits until the service has taken the first report off the queue.
        while (!ZQSBUploadService.zqsblist.isEmpty()) {
            Thread.sleep(5);
        }
        // A short pause so the first report's large upload is in flight when the second is queued.
        Thread.sleep(100);
        ZQSBUploadService.addUpload(second);
        // A second start with start id 2 hands over the newly queued report while the first is
        // still uploading.
        service.startCommand(0, 2);
        assertTrue(untilStops(service.get()));
        assertEquals("ok", state(first));
        assertEquals("ok", state(second));
    }

    @Test
    public void aFileThatFailsLeavesItsReportUnsentAndStopsTheService() throws Exception {
        ZqsbModel lost = report("决口", "2024-05-07 06:00:00", null, "gone.jpg");
        // Deleting the file makes its upload fail.
        new File(new ZqsbDao().getFileList(lost.getId().intValue()).get(0).filepath).delete();
        ZQSBUploadService.addUpload(lost);
        // The service still stops itself after the failure.
        assertTrue(uploadUntilTheServiceStops());
        assertEquals(null, received("决口"));
        // The server never received the report and it stays unsent in the database.
        assertFalse("ok".equals(state(lost)));
    }

    @Test
    public void composeSavesQueuesUploadsAndCloses() throws Exception {
        ZQSBActivity a = list();
        a.findViewById(R.id.ibRightButton).performClick();
        // The title bar's right button opens the compose screen.
        Intent compose = shadowOf(a).getNextStartedActivity();
        ZQSBMessageActivity m = Robolectric.buildActivity(ZQSBMessageActivity.class, compose).setup().get();
        assertEquals("附件(0)", ((TextView) m.findViewById(R.id.tvSelectCount)).getText().toString());

        m.findViewById(R.id.ibPicture).performClick();
        Intent camera = shadowOf(m).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes a JPEG at the path the screen gave the camera, standing in for the picture the
        // camera would save there.
        File photo = jpeg(new LocalData(m).getImageName());
        shadowOf(m).receiveResult(camera, Activity.RESULT_OK, null);
        // A RESULT_OK from the camera adds the photo to the attachments, and the count becomes 1.
        assertEquals("附件(1)", ((TextView) m.findViewById(R.id.tvSelectCount)).getText().toString());
        ListView files = (ListView) m.findViewById(R.id.list);
        assertEquals(photo.getName(), text(row(files, 0), R.id.tv_uploadFileName));

        ((EditText) m.findViewById(R.id.etTitle)).setText("内涝");
        ((EditText) m.findViewById(R.id.etContent)).setText("城区积水30厘米");
        m.findViewById(R.id.ibRightButton).performClick();
        // Saving stores the report and its file, queues it and closes the compose screen.
        assertTrue(m.isFinishing());
        List<ZqsbModel> saved = new ZqsbDao().getZqsbList();
        assertEquals("内涝", saved.get(0).title);
        assertEquals(photo.getPath(), new ZqsbDao().getFileList(saved.get(0).getId().intValue()).get(0).filepath);

        // Lets the list screen refresh on the main thread before its rows are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView lv = (ListView) a.findViewById(R.id.list);
        // The new report shows none of its one file uploaded yet.
        assertEquals("0/1", text(row(lv, 0), R.id.tvState));
        runUpload(a);
        assertTrue(TestServer.waitFor(() -> received("内涝") != null));
        JSONObject got = received("内涝");
        // The content is the typed text in <p> followed by the uploaded image's tag.
        assertTrue(got.getString("content").startsWith("<p>城区积水30厘米</p><img src=\"/files/zqsb/"));
        assertTrue(got.getJSONArray("src").getString(0).endsWith("_" + photo.getName()));
    }

    @Test
    public void composeRefusesBlankTitleOrContent() throws Exception {
        Intent intent = TestServer.menuIntent(app, ZQSBMessageActivity.class, "zqsb");
        ZQSBMessageActivity m = Robolectric.buildActivity(ZQSBMessageActivity.class, intent).setup().get();
        EditText title = (EditText) m.findViewById(R.id.etTitle);
        EditText content = (EditText) m.findViewById(R.id.etContent);
        title.setText("  ");
        content.setText("有内容");
        m.findViewById(R.id.ibRightButton).performClick();
        // A title of only spaces counts as blank; the error is set on the title alone.
        assertEquals("标题不能为空", title.getError().toString());
        assertEquals(null, content.getError());
        assertFalse(m.isFinishing());
        assertTrue(new ZqsbDao().getZqsbList().isEmpty());
        // A refused report is neither saved nor queued.
        assertTrue(ZQSBUploadService.zqsblist.isEmpty());
    }

    @Test
    public void detailShowsTheReportAndItsFiles() throws Exception {
        // Both files carry a relativePath, so the report counts as fully uploaded.
        report("水库超汛限", "2024-05-04 07:00:00", "ok", "+d.jpg", "+e.jpg");
        ZQSBActivity a = list();
        ListView lv = (ListView) a.findViewById(R.id.list);
        View r = row(lv, 0);
        // Tapping a row opens the detail screen for that report.
        lv.performItemClick(r, 0, 0);
        Intent intent = shadowOf(a).getNextStartedActivity();
        ZQSBDetailActivity d = Robolectric.buildActivity(ZQSBDetailActivity.class, intent).setup().get();
        assertEquals("水库超汛限", ((TextView) d.findViewById(R.id.etTitle)).getText().toString());
        assertEquals("水库超汛限的情况", ((TextView) d.findViewById(R.id.etContent)).getText().toString());
        assertEquals("附件(2)", ((TextView) d.findViewById(R.id.tvSelectCount)).getText().toString());
        ListView files = (ListView) d.findViewById(R.id.list);
        // The attachment list keeps the stored order, so the second row is e.jpg.
        assertEquals("e.jpg", text(row(files, 1), R.id.tv_uploadFileName));
    }
}
