/*
 * Robolectric tests that drive the disaster-report list, starting it from its menu key and
 * checking its rows, its query window and the report form it opens. Rows are compared as
 * "title|content|hour" strings built from the current clock. Because expected times are formatted
 * only to the hour, a match holds at any minute within that hour. The form tests reach the map
 * picker through the location button, give it a device fix, and read the point back from the
 * button text as longitude then latitude.
 */
package com.synero.fjfxt_v2.county.disaster;

import static com.synero.fjfxt_v2.county.Screens.await;
import static com.synero.fjfxt_v2.county.Screens.rows;
import static com.synero.fjfxt_v2.county.Screens.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.county.Screens;
import com.synero.fjfxt_v2.county.map.MapLocationActivity;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 灾情上报 (menu disaster$county) against stubs/server/data/county_records.json: 城区内涝 2 hours ago and 道路塌方
 * 150 hours ago (before the default window).
 */
@RunWith(RobolectricTestRunner.class)
public class DisasterRecordListActivityTest {

    /**
     * Formats the current time minus h hours. For example, at 14:37 hoursAgo(2, "yyyy-MM-dd HH")
     * ends in " 12", which matches a row time such as "… 12:05".
     */
    static String hoursAgo(int h, String pattern) {
        return LocalDateTime.now().minusHours(h).format(DateTimeFormatter.ofPattern(pattern));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the list has at least one row view, so callers can read rows without waiting
     * again.
     */
    static DisasterRecordListActivity list() throws Exception {
        DisasterRecordListActivity a = Screens.start(DisasterRecordListActivity.class, "disaster$county");
        ListView list = (ListView) a.findViewById(R.id.lvDisasterRecord);
        await(() -> list.getChildCount() > 0);
        return a;
    }

    /** The free point picker from the form's location button, at a device fix. */
    static void pickPoint(Activity form, double lat, double lng) throws Exception {
        Screens.click(form, R.id.btnLocation);
        MapLocationActivity map = Screens.next(form, MapLocationActivity.class);
        Screens.fix(map, lat, lng);
        Screens.click(map, R.id.btnOK);
        // The picker must have closed after OK, so the form is back in front for the next step.
        assertTrue(map.isFinishing());
    }

    @Test
    public void job5_recordsOfTheWindow_addAndRowOpenTheForm() throws Exception {
        DisasterRecordListActivity a = list();
        ListView list = (ListView) a.findViewById(R.id.lvDisasterRecord);
        String rows = rows(list).toString();
        // The default window holds the record from 2 hours back but not the one from 150 hours
        // back.
        assertTrue(rows, rows.contains("城区内涝|五一路积水30厘米|" + hoursAgo(2, "yyyy-MM-dd HH")));
        assertFalse(rows, rows.contains("道路塌方"));

        // The right title button comes before the begin and end fields are set. A window from 160
        // to 140 hours back brackets only the 150-hour-old record.
        Screens.click(a, R.id.ibRightButton);
        ((EditText) a.findViewById(R.id.editBegin)).setText(hoursAgo(160, "yyyy-MM-dd HH:00"));
        ((EditText) a.findViewById(R.id.editEnd)).setText(hoursAgo(140, "yyyy-MM-dd HH:00"));
        Screens.click(a, R.id.btnCx);
        // The query answers asynchronously, so the test waits until the old record is the first
        // row before counting rows.
        await(() -> rows(list).toString().startsWith("[道路塌方|国道316线塌方|"));
        assertEquals(1, rows(list).size());

        Screens.clickRow(list, "道路塌方");
        // Opening a row starts the form with UPLOAD_TYPE 2 and the row's JSON in "data". The add
        // button starts it with 1.
        Intent row = shadowOf(a).getNextStartedActivity();
        assertEquals(2, row.getIntExtra("UPLOAD_TYPE", 0));
        assertEquals("闽清县城附近", new JSONObject(row.getStringExtra("data")).getString("POSITION"));
        Screens.click(a, R.id.btnAdd);
        assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("UPLOAD_TYPE", 0));
    }

    @Test
    public void job6_newReportWithAPictureIsUploaded_thenShownReadOnlyWithIt() throws Exception {
        DisasterRecordListActivity list = list();
        Screens.click(list, R.id.btnAdd);
        DisasterUploadActivity form = Screens.next(list, DisasterUploadActivity.class);
        ((EditText) form.findViewById(R.id.editTitle)).setText("桥梁冲毁");
        ((EditText) form.findViewById(R.id.editContent)).setText("白沙镇便桥被冲毁");
        pickPoint(form, 26.20, 119.10);
        // The "ADD" tile offers a choice, and the gallery answer hands the form a three-byte file
        // named bridge.jpg. That is one attachment, which the media count shows.
        Screens.tapTile((GridView) form.findViewById(R.id.gridView), "ADD");
        tapInDialog("从相册中选取");
        Screens.answerMediaIntent(form, "bridge.jpg", new byte[]{(byte) 0xFF, (byte) 0xD8, 7});
        assertEquals("多媒体附件(1)", text(form, R.id.tvMediaCount));
        // Submitting only queues the upload; the service is run explicitly before the success
        // dialog can appear.
        Screens.click(form, R.id.ibRightButton);
        Screens.runUploadService();
        await(() -> Screens.dialogText().contains("上传成功！"));
        tapInDialog("确定");

        // The list is queried again so the new record shows; hoursAgo(0) matches a record made in
        // the current hour.
        Screens.click(list, R.id.ibRightButton);
        Screens.click(list, R.id.btnCx);
        ListView rows = (ListView) list.findViewById(R.id.lvDisasterRecord);
        Screens.clickRow(rows, "桥梁冲毁|白沙镇便桥被冲毁|" + hoursAgo(0, "yyyy-MM-dd HH"));
        DisasterUploadActivity record = Screens.next(list, DisasterUploadActivity.class);
        await(() -> "多媒体附件(1)".equals(text(record, R.id.tvMediaCount)));
        assertEquals("桥梁冲毁|白沙镇便桥被冲毁", text(record, R.id.editTitle) + "|" + text(record, R.id.editContent));
        // The button text is "经度纬度" followed by "lng,lat". Stripping the prefix and splitting
        // gives longitude at index 0 and latitude at index 1, each checked to 1e-3.
        String[] lngLat = text(record, R.id.btnLocation).replace("经度纬度", "").split(",");
        assertEquals(119.10, Double.parseDouble(lngLat[0]), 1e-3);
        assertEquals(26.20, Double.parseDouble(lngLat[1]), 1e-3);
    }

    @Test
    public void job7_freePointPickerPostsTheMapCentre() throws Exception {
        DisasterRecordListActivity list = list();
        Screens.click(list, R.id.btnAdd);
        DisasterUploadActivity form = Screens.next(list, DisasterUploadActivity.class);
        // Nothing is uploaded here: the fix given to the picker must appear on the form's location
        // button straight away.
        pickPoint(form, 26.05, 119.35);
        String[] lngLat = text(form, R.id.btnLocation).replace("经度纬度", "").split(",");
        assertEquals(119.35, Double.parseDouble(lngLat[0]), 1e-3);
        assertEquals(26.05, Double.parseDouble(lngLat[1]), 1e-3);
    }
}
