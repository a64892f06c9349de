/*
 * Drives the document-library screen of menu xgzl under Robolectric against the stub server's
 * listing. The tests cover folder navigation, search, file download and opening, the zoomable
 * picture screen and the PDF screen. Setup opens the screen as the main menu would and waits for
 * the root listing, so every test starts from shown rows. Listings arrive asynchronously, so the
 * static Screens helpers wait for rows, tap rows by label and read titles and texts.
 */
package com.synero.fjfxt_v2.xgzl;

import static com.synero.fjfxt_v2.Screens.awaitRows;
import static com.synero.fjfxt_v2.Screens.click;
import static com.synero.fjfxt_v2.Screens.tapRow;
import static com.synero.fjfxt_v2.Screens.texts;
import static com.synero.fjfxt_v2.Screens.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.TestServer;
import com.synero.fjfxt_v2.common.config.ImageConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 相关资料 (menu xgzl) started as the main menu starts it; the stub server lists stubs/server/data/info_docs:
 * 工作通知.txt, 技术规范/水文测报规范.doc, 防汛预案/2024年防汛预案.pdf (2 pages), 防汛预案/图件/水库分布图.png.
 */
@RunWith(RobolectricTestRunner.class)
public class XGZLActivityTest {
    /**
     * The root listing in the form awaitRows compares: a bracketed, comma-separated list of row
     * labels. Files appear without their extension, so 工作通知.txt is listed as 工作通知.
     */
    private static final String ROOT = "[工作通知, 技术规范, 防汛预案]";
    private final Application app = RuntimeEnvironment.getApplication();
    private XGZLActivity activity;
    private ListView list;

    @Before
    public void start() throws Exception {
        // The intent carries the extras the main menu would pass for entry "xgzl". The
        // document-screen test later copies the "APP" extra from it.
        Intent intent = TestServer.menuIntent(app, XGZLActivity.class, "xgzl");
        activity = Robolectric.buildActivity(XGZLActivity.class, intent).setup().get();
        list = (ListView) activity.findViewById(R.id.list);
        // The listing comes from the stub server asynchronously, so a tap made before this wait
        // would find no rows.
        awaitRows(list, ROOT);
    }

    @Test
    public void job7_foldersOpenAndBackClimbs() throws Exception {
        tapRow(list, "防汛预案");
        awaitRows(list, "[2024年防汛预案, 图件]");
        assertEquals("防汛预案", title(activity));
        tapRow(list, "图件");
        awaitRows(list, "[水库分布图]");
        // A back press climbs to the parent folder instead of closing the screen, because the
        // listing after it is 防汛预案's again.
        activity.onBackPressed();
        awaitRows(list, "[2024年防汛预案, 图件]");
        // The title bar's left button climbs one more level, back to the root, and the title
        // returns to 相关资料.
        click(activity, R.id.ibLeftButton);
        awaitRows(list, ROOT);
        assertEquals("相关资料", title(activity));
    }

    @Test
    public void job8_searchListsTheMatchingFilesOfTheCurrentSubtree() throws Exception {
        EditText search = (EditText) activity.findViewById(R.id.edit_seach);
        assertEquals("请输入资料名称", search.getHint().toString());
        // Searching for 图 from the root finds 水库分布图 two folders down, so the search covers the
        // whole subtree. The folder 图件 also contains 图 but is not listed, so only files match.
        search.setText("图");
        awaitRows(list, "[水库分布图]");
        search.setText("");
        // Clearing the search text restores the plain folder listing.
        awaitRows(list, ROOT);
        tapRow(list, "技术规范");
        search.setText("图");
        // 技术规范 holds only 水文测报规范.doc, so the empty result shows the search is limited to the
        // current folder.
        awaitRows(list, "[]");
    }

    @Test
    public void job9_aFileIsDownloadedOnceAndOpenedThroughTheFileProvider() throws Exception {
        tapRow(list, "工作通知");
        // Without storage permission a tap on a file only shows this toast.
        assertEquals("没有存储权限", ShadowToast.getTextOfLatestToast());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File local = new File(ImageConfig.getFilePath(activity), "工作通知.txt");
        // Removing any earlier local copy forces the next tap to download the file before opening
        // it.
        local.delete();
        // Drops earlier recorded intents, so the peek below sees only the one started after the
        // download.
        shadowOf(activity).clearNextStartedActivities();
        tapRow(list, "工作通知");
        // The download finishes off the main thread, so the viewer intent is polled for.
        assertTrue(TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The URI is a FileProvider content URI with authority com.synero.fjfxt_v2 under the
        // "external" root. The regex cuts off the file part after "external/", so only that prefix
        // is compared.
        assertEquals("content://com.synero.fjfxt_v2/external/", view.getDataString().replaceAll("external/.*", "external/"));
        // The downloaded file holds exactly the server file's text: one line ending in a newline.
        assertEquals("请各单位做好汛期值班工作。\n", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void job10_aPictureOpensZoomableAndAMissingOneShowsTheError() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tapRow(list, "防汛预案");
        tapRow(list, "图件");
        tapRow(list, "水库分布图");
        // A picture row starts PicActivity right away, with the row's JSON in extra "XGZLONE",
        // instead of downloading first.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PicActivity.class.getName(), next.getComponent().getClassName());
        PicActivity pic = Robolectric.buildActivity(PicActivity.class, next).setup().get();
        View photo = pic.findViewById(R.id.pvPhoto);
        // A picture counts as shown once the loading overlay is gone and the PhotoView holds a
        // drawable.
        assertTrue(TestServer.waitFor(() -> pic.findViewById(R.id.flloadingui).getVisibility() == View.GONE
                && ((android.widget.ImageView) photo).getDrawable() != null));
        assertEquals("水库分布图", texts(pic.findViewById(android.R.id.content).findViewById(R.id.tvTitle)));

        // Pointing file_path at a name the server lacks makes the same screen show the
        // load-failure text inside its loading overlay.
        JSONObject gone = new JSONObject(next.getStringExtra("XGZLONE")).put("file_path", "防汛预案/图件/无此图.png");
        next.putExtra("XGZLONE", gone.toString());
        PicActivity missing = Robolectric.buildActivity(PicActivity.class, next).setup().get();
        assertTrue(TestServer.waitFor(() -> texts(missing.findViewById(R.id.flloadingui)).contains("图片加载失败")));
    }

    @Test
    public void job11_documentScreenDownloadsThePdfAndShowsIt() throws Exception {
        tapRow(list, "防汛预案");
        Intent intent = new Intent(activity, DocActivity.class);
        intent.putExtra("APP", activity.getIntent().getStringExtra("APP"));
        // Row 0 of 防汛预案 is the PDF, which is listed before the 图件 folder. Its JSON goes in as
        // "XGZLONE" together with the same "APP" extra the list screen got.
        intent.putExtra("XGZLONE", ((JSONObject) list.getAdapter().getItem(0)).toString());
        DocActivity doc = Robolectric.buildActivity(DocActivity.class, intent).setup().get();
        View body = doc.findViewById(R.id.flDoc);
        // The expected text is the file name followed by its page count in brackets, 2 for this
        // PDF.
        assertTrue(TestServer.waitFor(() -> texts(body).equals("2024年防汛预案.pdf (2)")));
    }
}
