/*
 * Robolectric tests of the rules and error paths of the county screens, driven through the Screens
 * helpers against the stub server. They cover the disaster form's required fields and 50-character
 * content limit, the danger list's time-window check, the retry offered after a failed patrol
 * track upload, and a warning query that empties the table. Each test enters its first screen with
 * Screens.start from a menu code and reaches the next one with Screens.next, in the order a user
 * would. Waits on server answers go through await, which fails the test if its condition never
 * becomes true.
 */
package com.synero.fjfxt_v2.county;

import static com.synero.fjfxt_v2.county.Screens.await;
import static com.synero.fjfxt_v2.county.Screens.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.county.dangerreport.DangerRecordListActivity;
import com.synero.fjfxt_v2.county.disaster.DisasterRecordListActivity;
import com.synero.fjfxt_v2.county.disaster.DisasterUploadActivity;
import com.synero.fjfxt_v2.county.map.MapLocationActivity;
import com.synero.fjfxt_v2.county.map.RouterCollectCtrl;
import com.synero.fjfxt_v2.county.patrol.PatrolRecordListActivity;
import com.synero.fjfxt_v2.county.warn.WarnListActivity;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The rules and error paths the county screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class CountyRulesTest {

    /**
     * Reads the shown text of a view by id; the cast fails if the view is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Opens the disaster form from the list's add button; Screens.next also asserts that this
     * screen is the one the button started.
     */
    private static DisasterUploadActivity disasterForm() throws Exception {
        DisasterRecordListActivity list = Screens.start(DisasterRecordListActivity.class, "disaster$county");
        Screens.click(list, R.id.btnAdd);
        return Screens.next(list, DisasterUploadActivity.class);
    }

    @Test
    public void reportFormsRefuseMissingFieldsAndContentOver50Characters() throws Exception {
        DisasterUploadActivity form = disasterForm();
        // Submitting the empty form shows the attachment toast and marks all three required fields
        // at once.
        Screens.click(form, R.id.ibRightButton);
        assertEquals("多媒体附件不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals("请输入标题|请输入灾情描述|请选择位置", ((EditText) form.findViewById(R.id.editTitle)).getError() + "|"
                + ((EditText) form.findViewById(R.id.editContent)).getError() + "|"
                + ((TextView) form.findViewById(R.id.btnLocation)).getError());

        ((EditText) form.findViewById(R.id.editTitle)).setText("山塘漫顶");
        ((EditText) form.findViewById(R.id.editContent)).setText(new String(new char[51]).replace('\0', '水'));
        // With a title and 51 characters of content typed, a map location is picked and a gallery
        // picture attached. That leaves the content length as the only rule left to fail.
        Screens.click(form, R.id.btnLocation);
        MapLocationActivity map = Screens.next(form, MapLocationActivity.class);
        // The fix goes to the map screen's own listener; OK then carries its position back to the
        // form.
        Screens.fix(map, 26.1, 119.2);
        Screens.click(map, R.id.btnOK);
        Screens.tapTile((GridView) form.findViewById(R.id.gridView), "ADD");
        tapInDialog("从相册中选取");
        Screens.answerMediaIntent(form, "pond.jpg", new byte[]{1});
        Screens.click(form, R.id.ibRightButton);
        assertEquals("灾情内容不大于50字,请简单描述。", ShadowToast.getTextOfLatestToast());
        // The length rule stops the submit before any upload: the loop drains every started
        // service and none of them is the upload service.
        for (Intent started; (started = shadowOf(Screens.app()).getNextStartedService()) != null; ) {
            assertFalse(started.getComponent().getClassName().endsWith("UploadDataService"));
        }

        // a title of blanks passes the form, but the server refuses the text (answer 0): failure and retry
        ((EditText) form.findViewById(R.id.editTitle)).setText("  ");
        ((EditText) form.findViewById(R.id.editContent)).setText("山塘漫顶");
        // Blank-only title and short content pass the form's checks, so this submit does start the
        // upload service.
        Screens.click(form, R.id.ibRightButton);
        // The service is created and its worker looper run by hand; the failure dialog then comes
        // from the server's refusal.
        Screens.runUploadService();
        await(() -> Screens.dialogText().contains("上传失败,是否重新上传"));
    }

    @Test
    public void dangerListTakesAWindowOnlyWhenItStartsBeforeItEnds() throws Exception {
        // The right-hand title button opens the time panel.
        DangerRecordListActivity list = Screens.start(DangerRecordListActivity.class, "danger$county");
        Screens.click(list, R.id.ibRightButton);
        // The start is this hour and the end the same hour a day earlier, so the end comes first.
        String later = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:00"));
        ((EditText) list.findViewById(R.id.editBegin)).setText(later);
        ((EditText) list.findViewById(R.id.editEnd)).setText(LocalDateTime.now().minusDays(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:00")));
        Screens.click(list, R.id.btnOK);
        // The refusal toast shows and the time panel stays open for the window to be corrected.
        assertEquals("查询时间范围不正确", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, list.findViewById(R.id.rlTimeChoice).getVisibility());

    }

    @Test
    public void patrolTrackUploadFailureOffersARetryOnItsSecondButton() throws Exception {
        // The patrol button starts a track; four seconds of main-looper time pass before any
        // location is fed in.
        PatrolRecordListActivity a = Screens.start(PatrolRecordListActivity.class, "patrol$county");
        Screens.click(a, R.id.btnPatrol);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        // The location is handed straight to the screen's RouterCollectCtrl, taken from its field
        // by reflection, as one point of the track.
        AMapLocation location = new AMapLocation("gps");
        location.setLatitude(26.08);
        location.setLongitude(119.30);
        ((RouterCollectCtrl) ReflectionHelpers.getField(a, "mRouterCollectCtr")).onLocationChanged(location);
        // a report id the server does not know: the track upload fails
        EventData id = new EventData("PATROL_RECORD_ID");
        id.put("UPLOAD_ID", 999999);
        EventData.post(id);
        Screens.idle();
        // Pressing the button again and confirming ends the patrol, which starts the track upload.
        Screens.click(a, R.id.btnPatrol);
        tapInDialog("确定");
        await(() -> Screens.dialogText().contains("上传失败，是否重新上传？"));
        // Retrying fails the same way and brings the dialog back, and the button keeps its
        // end-patrol text, so the patrol is not closed by a failed upload.
        tapInDialog("确定");
        await(() -> ShadowDialog.getLatestDialog().isShowing() && Screens.dialogText().contains("上传失败，是否重新上传？"));
        assertEquals("结束巡查", text(a, R.id.btnPatrol));
    }

    @Test
    public void warningWindowWithoutWarningsEmptiesTheTable() throws Exception {
        // The list loads its default window first; its rows are kept to show the table had a
        // warning before the new query.
        WarnListActivity a = Screens.start(WarnListActivity.class, "warn$county");
        ViewGroup table = (ViewGroup) a.findViewById(R.id.warnListTable);
        await(() -> table.getChildCount() > 0);
        String before = Screens.rows(table).toString();
        Screens.click(a, R.id.ibRightButton);
        ((EditText) a.findViewById(R.id.editBegin)).setText("2000-01-01 08:00");
        ((EditText) a.findViewById(R.id.editEnd)).setText("2000-01-02 08:00");
        // A window long in the past, holding no warnings, is applied with the query button.
        Screens.click(a, R.id.btnCx);
        // The loading overlay hiding marks the end of the new query.
        await(() -> a.findViewById(R.id.flloadingui).getVisibility() != View.VISIBLE);
        assertTrue(before.contains("鼓楼区"));
        // the header alone: no warning of the earlier window under the new one
        assertEquals("[预警名称, 预警等级, 预警状态, 开始时间, 结束时间, 行政区划]", Screens.rows(table).toString());
    }
}
