/*
 * Robolectric tests of the danger-report list and form against the stub server's seeded records.
 * They cover rows and map markers for the default window, the engineering-type filter, opening a
 * record read-only with its attachments, picking a station or a custom point on the map, and
 * uploading a new report with a photo and a video. list() starts the screen and waits for its
 * first rows, and newForm and pickStation build on it, so most tests begin there. Uploads made by
 * tests stay on the server, so the job1 checks match the seeds by pattern, not by row index.
 */
package com.synero.fjfxt_v2.county.dangerreport;

import static com.synero.fjfxt_v2.county.Screens.await;
import static com.synero.fjfxt_v2.county.Screens.rows;
import static com.synero.fjfxt_v2.county.Screens.tap;
import static com.synero.fjfxt_v2.county.Screens.tapInDialog;
import static com.synero.fjfxt_v2.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.county.Screens;
import com.synero.fjfxt_v2.county.map.MapLocationWithEnnmActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 险情上报 (menu danger$county) against stubs/server/data/county_records.json: 东张水库 (SK001) 坝脚渗水 较大 5 hours
 * ago with a photo and a video, 闽江北港堤 (DF001) 堤身裂缝 30 hours ago, and a custom point 200 hours ago (before
 * the default window).
 */
@RunWith(RobolectricTestRunner.class)
public class DangerRecordListActivityTest {

    /**
     * The time truncated to the hour, the part of a record's time the tests match: hoursAgo(5) is
     * the hour five hours before now.
     */
    static String hoursAgo(int h) {
        return LocalDateTime.now().minusHours(h).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH"));
    }

    /**
     * Returns only once rows are shown, so callers start from the loaded default window.
     */
    static DangerRecordListActivity list() throws Exception {
        DangerRecordListActivity a = Screens.start(DangerRecordListActivity.class, "danger$county");
        ListView list = (ListView) a.findViewById(R.id.lvDangerRecord);
        await(() -> list.getChildCount() > 0);
        return a;
    }

    /**
     * Collects the info-window texts of on-screen markers. Markers without an attached object are
     * skipped, which lets their number be compared with the rows.
     */
    private static List<String> markerTexts(DangerRecordListActivity a) {
        List<String> out = new ArrayList<String>();
        for (Marker m : ((MapView) a.findViewById(R.id.map)).getMap().getMapScreenMarkers()) {
            if (m.getObject() != null) {
                out.add(((TextView) a.getInfoWindow(m)).getText().toString());
            }
        }
        return out;
    }

    @Test
    public void job1_recordsOfTheWindowAsRowsAndMarkers_typeFilter_rowOpensTheRecord() throws Exception {
        DangerRecordListActivity a = list();
        ListView list = (ListView) a.findViewById(R.id.lvDangerRecord);
        // the seeds of the window, newest first (reports uploaded by other tests come before them)
        String rows = rows(list).toString();
        // The regex requires the 5-hour seed before the 30-hour one, each as name|remark|hour,
        // with anything allowed before, between and after.
        assertTrue(rows, rows.matches(".*东张水库\\|坝脚渗水\\|" + hoursAgo(5) + ".*闽江北港堤\\|堤身裂缝\\|" + hoursAgo(30) + ".*"));
        // The record 200 hours back lies before the default window and is absent.
        assertFalse(rows, rows.contains("山体滑坡"));
        // Opening the drawer shows the map, so the markers can be counted against the rows; the
        // handle then shows the icon_map image.
        Screens.toggleDrawer(a);
        await(() -> markerTexts(a).size() == rows(list).size());
        assertEquals(R.mipmap.icon_map, shadowOf(((android.widget.ImageView) a.findViewById(R.id.ibmap)).getDrawable()).getCreatedFromResId());
        // (?s) lets .* cross the newlines of the info window, whose lines give the time to the
        // second, place, level and remark.
        assertTrue(markerTexts(a).toString(), markerTexts(a).toString().matches(
                "(?s).*出险时间:" + hoursAgo(5) + ":\\d\\d:\\d\\d\n出险位置:东张水库\n险情类别:较大\n备注:坝脚渗水.*"));

        // 工程类别 堤防 applies on OK
        Screens.click(a, R.id.tvEnnmType);
        // Picking a type only changes its label; the list is filtered once the time panel's OK is
        // pressed.
        tapInDialog("堤防");
        assertEquals("堤防", ((TextView) a.findViewById(R.id.tvEnnmType)).getText().toString());
        Screens.click(a, R.id.ibRightButton);
        Screens.click(a, R.id.btnOK);
        // Only the dike record remains after the filter.
        await(() -> rows(list).size() == 1);
        assertEquals("闽江北港堤", rows(list).get(0).split("\\|")[0]);

        Screens.clickRow(list, "闽江北港堤");
        // Opening the row starts the upload screen with UPLOAD_TYPE 2 and the record as JSON in
        // the data extra.
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(2, opened.getIntExtra("UPLOAD_TYPE", 0));
        assertEquals("堤身裂缝", new org.json.JSONObject(opened.getStringExtra("data")).getString("Remark"));
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void job3_readOnlyRecordShowsItsAttachments_aTapDownloadsAndOpensOne() throws Exception {
        DangerRecordListActivity list = list();
        Screens.clickRow((ListView) list.findViewById(R.id.lvDangerRecord), "东张水库");
        DangerUploadActivity a = Screens.next(list, DangerUploadActivity.class);
        GridView grid = (GridView) a.findViewById(R.id.gridView);
        // The seed's two attachments fill the grid before the fields are read.
        await(() -> grid.getChildCount() == 2);
        assertEquals("多媒体附件(2)|较大|东张水库|坝脚渗水", text(a, R.id.tvMediaCount) + "|" + text(a, R.id.btnLevel)
                + "|" + text(a, R.id.btnPositon) + "|" + text(a, R.id.editContent));
        // The submit button is gone, so the record cannot be sent again.
        assertEquals(android.view.View.GONE, a.findViewById(R.id.ibRightButton).getVisibility());

        Screens.tapTile(grid, "image");
        // The tap downloads the photo before opening it, so the view intent is awaited first.
        await(() -> shadowOf(Screens.app()).peekNextStartedActivity() != null);
        Intent view = shadowOf(Screens.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " dam.jpg", view.getAction() + " " + view.getData().getLastPathSegment());
        File saved = find(new File(android.os.Environment.getExternalStorageDirectory(), "FJSFX_2"), "dam.jpg");
        byte[] jpeg = Files.readAllBytes(saved.toPath());
        // The bytes 0xFF 0xD8 open every JPEG, so the saved file holds the downloaded picture and
        // not an empty or text body.
        assertEquals(0xFFD8, ((jpeg[0] & 0xFF) << 8) | (jpeg[1] & 0xFF));
    }

    /**
     * Depth-first search for name under dir. listFiles gives null for a missing folder, which is
     * treated as empty, and the method returns null when nothing matches.
     */
    private static File find(File dir, String name) {
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            File found = f.isDirectory() ? find(f, name) : (f.getName().equals(name) ? f : null);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The second title button opens a blank form; Screens.next checks that it is the upload
     * screen.
     */
    static DangerUploadActivity newForm(DangerRecordListActivity list) throws Exception {
        Screens.click(list, R.id.ibSecondRightButton);
        return Screens.next(list, DangerUploadActivity.class);
    }

    @Test
    public void job4_stationsOfTheTypeWithin5kmOfTheFix_orTheMapCentreForACustomPoint() throws Exception {
        DangerUploadActivity form = newForm(list());
        // choose keeps reopening the dialog until the type list from the server appears in it.
        Screens.choose(form, R.id.btnPositon, "水库");
        MapLocationWithEnnmActivity map = Screens.next(form, MapLocationWithEnnmActivity.class);
        // For this fix the pick list holds exactly the two reservoirs within 5 km.
        Screens.fix(map, 26.08, 119.30);
        Screens.choose(map, R.id.btnLoctionMsg, "山仔水库");
        assertEquals("东张水库|山仔水库", Screens.dialogText());
        Screens.click(map, R.id.btnOK);
        assertEquals("山仔水库", text(form, R.id.btnPositon));

        // 自定义点: the map centre, moved to the fix
        Screens.choose(form, R.id.btnPositon, "自定义点");
        MapLocationWithEnnmActivity custom = Screens.next(form, MapLocationWithEnnmActivity.class);
        // A custom point comes back as longitude, then latitude, after the 经度纬度 label; each is
        // compared to within 1e-3 degrees.
        Screens.fix(custom, 26.07, 119.29);
        Screens.click(custom, R.id.btnOK);
        // the map centre, within a few pixels of the fix
        String[] lngLat = text(form, R.id.btnPositon).replace("经度纬度", "").split(",");
        assertEquals(119.29, Double.parseDouble(lngLat[0]), 1e-3);
        assertEquals(26.07, Double.parseDouble(lngLat[1]), 1e-3);
    }

    @Test
    public void job4_aTypeWithNoStationNearbyKeepsTheMapAndButtonsUsable() throws Exception {
        DangerUploadActivity form = newForm(list());
        Screens.choose(form, R.id.btnPositon, "水闸");
        MapLocationWithEnnmActivity map = Screens.next(form, MapLocationWithEnnmActivity.class);
        // the one sluice lies some 30 km away
        Screens.fix(map, 26.30, 119.50);
        await(() -> !map.findViewById(R.id.pbLoading).isShown());
        assertFalse(map.findViewById(R.id.flloadingui).isShown());
        assertTrue(map.findViewById(R.id.map).isShown() && map.findViewById(R.id.btnOK).isShown());
        Screens.click(map, R.id.btnLoctionMsg);
        assertEquals("附近5公里没有水利工程点", ShadowToast.getTextOfLatestToast());
    }

    /** 工程类别 typeText, then the station on the map picker, for a device fix at the configured centre. */
    static void pickStation(DangerUploadActivity form, String typeText, String station) throws Exception {
        Screens.choose(form, R.id.btnPositon, typeText);
        MapLocationWithEnnmActivity map = Screens.next(form, MapLocationWithEnnmActivity.class);
        Screens.fix(map, 26.08, 119.30);
        Screens.choose(map, R.id.btnLoctionMsg, station);
        Screens.click(map, R.id.btnOK);
    }

    @Test
    public void job2_newReportWithPhotoAndVideoIsUploadedAndListed() throws Exception {
        DangerRecordListActivity list = list();
        DangerUploadActivity form = newForm(list);
        // The level is chosen first so the listed record can be checked for it after the upload.
        Screens.choose(form, R.id.btnLevel, "重大");
        pickStation(form, "水库", "山仔水库");
        ((TextView) form.findViewById(R.id.editContent)).setText("溢洪道堵塞");
        GridView grid = (GridView) form.findViewById(R.id.gridView);
        Screens.tapTile(grid, "ADD");
        tapInDialog("拍摄照片");
        // The photo begins with the JPEG marker and the clip with an MP4 ftyp box header. Each tap
        // on ADD opens the source dialog again.
        Screens.answerMediaIntent(form, "photo.jpg", new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2});
        Screens.tapTile(grid, "ADD");
        tapInDialog("拍摄视频");
        Screens.answerMediaIntent(form, "clip.mp4", new byte[]{0, 0, 0, 0x18, 'f', 't', 'y', 'p'});
        assertEquals("多媒体附件(2)", text(form, R.id.tvMediaCount));

        Screens.click(form, R.id.ibRightButton);
        // The submit only records the service start, so the upload is run by hand before its
        // success dialog is awaited.
        Screens.runUploadService();
        await(() -> Screens.dialogText().contains("上传成功！"));
        tapInDialog("确定");
        // Confirming the success dialog closes the form.
        assertTrue(form.isFinishing());

        // the list, queried again, starts with the new report; its attachments are on the server
        Screens.click(list, R.id.ibRightButton);
        Screens.click(list, R.id.btnOK);
        ListView rows = (ListView) list.findViewById(R.id.lvDangerRecord);
        // The default window now holds three records, with the new one first, timed in the current
        // hour.
        await(() -> rows(rows).size() == 3);
        assertTrue(rows(rows).get(0), rows(rows).get(0).startsWith("山仔水库|溢洪道堵塞|" + hoursAgo(0)));
        Screens.clickRow(rows, "山仔水库");
        DangerUploadActivity record = Screens.next(list, DangerUploadActivity.class);
        // The attachment count read back from the server shows that both files were uploaded.
        await(() -> "多媒体附件(2)".equals(text(record, R.id.tvMediaCount)));
        assertEquals("重大", text(record, R.id.btnLevel));
    }
}
