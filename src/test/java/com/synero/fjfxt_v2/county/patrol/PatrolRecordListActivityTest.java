/*
 * Robolectric tests for the patrol list and its patrol lifecycle: countdown, track recording,
 * blocked leaving, the report a patrol must have, and the track upload on ending. startPatrol
 * advances the main looper past the countdown, and report files and uploads one patrol report
 * through the form. The tests reach the activity's track collector and patrol id through the
 * private fields mRouterCollectCtr and XCID, so renaming those fields breaks the tests. Fixes are
 * fed straight to the collector's onLocationChanged rather than through a location service.
 */
package com.synero.fjfxt_v2.county.patrol;

import static com.synero.fjfxt_v2.county.Screens.await;
import static com.synero.fjfxt_v2.county.Screens.rows;
import static com.synero.fjfxt_v2.county.Screens.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.county.Screens;
import com.synero.fjfxt_v2.county.map.MapLocationActivity;
import com.synero.fjfxt_v2.county.map.RouterCollectCtrl;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** 基层巡查 (menu patrol$county) against stubs/server/data/county_records.json: 水库巡查 10 hours ago. */
@RunWith(RobolectricTestRunner.class)
public class PatrolRecordListActivityTest {

    static String hoursAgo(int h) {
        return LocalDateTime.now().minusHours(h).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH"));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static PatrolRecordListActivity list() throws Exception {
        PatrolRecordListActivity a = Screens.start(PatrolRecordListActivity.class, "patrol$county");
        ListView list = (ListView) a.findViewById(R.id.lvDangerRecord);
        // Waits for the known row from 10 hours back, not merely for any row, so the query is
        // known to have finished.
        await(() -> rows(list).toString().contains("水库巡查|坝体正常|" + hoursAgo(10)));
        return a;
    }

    /** 开始巡查 and its 3-2-1 countdown. */
    static void startPatrol(PatrolRecordListActivity a) {
        Screens.click(a, R.id.btnPatrol);
        // The countdown image shows at once. Four seconds on the main looper covers the 3-2-1
        // countdown, after which the button offers to end the patrol.
        assertEquals(View.VISIBLE, a.findViewById(R.id.imgsw_play).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("结束巡查", text(a, R.id.btnPatrol));
    }

    /** A new patrol report from the list's "+": title, content, a map point, a gallery picture; uploaded. */
    static void report(PatrolRecordListActivity list, String title, String content) throws Exception {
        // The point 26.09, 119.31 and one gallery picture are added before submitting; the upload
        // service is then run by hand.
        Screens.click(list, R.id.ibSecondRightButton);
        PatrolUploadActivity form = Screens.next(list, PatrolUploadActivity.class);
        ((EditText) form.findViewById(R.id.editTitle)).setText(title);
        ((EditText) form.findViewById(R.id.editContent)).setText(content);
        Screens.click(form, R.id.btnLocation);
        MapLocationActivity map = Screens.next(form, MapLocationActivity.class);
        Screens.fix(map, 26.09, 119.31);
        Screens.click(map, R.id.btnOK);
        Screens.tapTile((GridView) form.findViewById(R.id.gridView), "ADD");
        tapInDialog("从相册中选取");
        Screens.answerMediaIntent(form, "dam.jpg", new byte[]{(byte) 0xFF, (byte) 0xD8, 9});
        Screens.click(form, R.id.ibRightButton);
        Screens.runUploadService();
        await(() -> Screens.dialogText().contains("上传成功！"));
        tapInDialog("确定");
        // Confirming the success dialog closes the form.
        assertTrue(form.isFinishing());
    }

    @Test
    public void job8_countdownThenTheTrackIsRecordedReportedAndUploadedOnEnd() throws Exception {
        PatrolRecordListActivity a = list();
        startPatrol(a);
        // The collector is the activity's own instance, so points fed to it are the ones the
        // end-of-patrol upload sends.
        RouterCollectCtrl track = ReflectionHelpers.getField(a, "mRouterCollectCtr");
        // An L-shaped track: 0.001° north, then 0.001° east.
        double[][] fixes = {{26.0800, 119.3000}, {26.0810, 119.3000}, {26.0810, 119.3010}};
        for (double[] f : fixes) {
            AMapLocation location = new AMapLocation("gps");
            location.setLatitude(f[0]);
            location.setLongitude(f[1]);
            track.onLocationChanged(location);
        }
        // Each fix is appended to the track, giving 3 points.
        assertEquals(3, track.getLatlngList().size());

        // leaving is blocked while patrolling; ending needs a report first
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Screens.idle();
        assertFalse(a.isFinishing());
        assertTrue(Screens.dialogText().contains("正在巡查,请先结束巡查"));
        tapInDialog("确定");
        Screens.click(a, R.id.btnPatrol);
        // Ending with no report yet is refused with a toast, and the patrol keeps running.
        assertEquals("请先上报！", ShadowToast.getTextOfLatestToast());

        report(a, "堤防巡查", "北港堤段无险情");
        Screens.click(a, R.id.btnPatrol);
        // With a report filed, ending asks whether to upload the track. The track list is emptied
        // after the upload succeeds.
        assertTrue(Screens.dialogText().contains("是否上传轨迹信息?"));
        tapInDialog("确定");
        await(() -> Screens.dialogText().contains("上传成功"));
        tapInDialog("确定");
        assertEquals("开始巡查", text(a, R.id.btnPatrol));
        assertEquals(0, track.getLatlngList().size());

        // the list, queried again, holds the report with the server's count of the track's points
        ListView list = (ListView) a.findViewById(R.id.lvDangerRecord);
        await(() -> rows(list).toString().contains("堤防巡查|北港堤段无险情|" + hoursAgo(0)));
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row view carries its record's JSON as a tag under danger_item_value. Only row
            // views that currently exist are checked.
            JSONObject row = (JSONObject) list.getChildAt(i).getTag(R.id.danger_item_value);
            if (row.getString("TITLE").equals("堤防巡查")) {
                assertEquals(3, row.getInt("POINTS"));
                // At latitude 26.08, 0.001° north is about 111 m and 0.001° east about 111 × cos
                // 26.08° ≈ 100 m, giving about 211 m with a tolerance of 2.
                assertEquals(211, row.getInt("LENGTH"), 2);
            }
        }
    }

    @Test
    public void aTrackOfTenThousandPointsWarnsInTheScreensDialogOnTheNextFix() throws Exception {
        PatrolRecordListActivity a = list();
        startPatrol(a);
        RouterCollectCtrl track = ReflectionHelpers.getField(a, "mRouterCollectCtr");
        // Pads the track to 10000 blank points, so the next fix crosses the point limit.
        for (int i = 0; i < 10000; i++) {
            track.getLatlngList().add(new com.synero.fjfxt_v2.common.entity.LatLngItem());
        }
        AMapLocation location = new AMapLocation("gps");
        location.setLatitude(26.08);
        location.setLongitude(119.30);
        track.onLocationChanged(location);
        // The warning text comes from the string resource, so the check follows any change to its
        // wording.
        assertTrue(Screens.dialogText().contains(a.getString(R.string.upload_xc_points_to_more)));
        // shown in the screen's window: a dialog of the application context has no window token
        assertEquals(a, ((android.content.ContextWrapper) org.robolectric.shadows.ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    @Test
    public void job9_reportsIdBecomesThePatrolId_andTheReportOpensReadOnly() throws Exception {
        PatrolRecordListActivity a = list();
        startPatrol(a);
        // The report is filed while patrolling, then the list is queried again to find its row.
        report(a, "闸门巡查", "西湖水闸启闭正常");
        Screens.click(a, R.id.ibRightButton);
        Screens.click(a, R.id.btnCx);
        ListView list = (ListView) a.findViewById(R.id.lvDangerRecord);
        await(() -> rows(list).toString().contains("闸门巡查"));
        JSONObject row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            JSONObject r = (JSONObject) list.getChildAt(i).getTag(R.id.danger_item_value);
            // If several rows match, the last one wins.
            row = r.getString("TITLE").equals("闸门巡查") ? r : row;
        }
        // The server id of the patrol's report becomes the activity's patrol id.
        assertEquals(row.getString("ID"), ReflectionHelpers.getField(a, "XCID"));

        Screens.clickRow(list, "闸门巡查");
        PatrolUploadActivity record = Screens.next(a, PatrolUploadActivity.class);
        await(() -> "多媒体附件(1)".equals(text(record, R.id.tvMediaCount)));
        assertEquals("闸门巡查|西湖水闸启闭正常", text(record, R.id.editTitle) + "|" + text(record, R.id.editContent));
        // An opened record is read-only: its submit button is gone, though its attachment still
        // loads.
        assertEquals(View.GONE, record.findViewById(R.id.ibRightButton).getVisibility());
    }
}
