/*
 * Tests TXLActivity as the main menu opens it: it downloads the address book from the stub server
 * into the database and lists units and people one level at a time. start opens the screen and
 * waits for the three root units, whose labels ROOT holds in the string form awaitRows compares.
 * Each job then moves through levels with tapRow, the back key and the title buttons, or searches,
 * refreshes, or opens detail screens. Detail screens are built from the intent the list started,
 * which detailIntent checks for the screen class and the txl APP entry.
 */
package com.synero.fjfxt_v2.txl;

import static com.synero.fjfxt_v2.Screens.awaitRows;
import static com.synero.fjfxt_v2.Screens.click;
import static com.synero.fjfxt_v2.Screens.tapRow;
import static com.synero.fjfxt_v2.Screens.text;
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
import com.synero.fjfxt_v2.Screens;
import com.synero.fjfxt_v2.TestServer;
import com.synero.fjfxt_v2.db.DBHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 通讯录 (menu txl) started as the main menu starts it, its book downloaded from the stub server
 * (info_txl_units.csv, info_txl_persons.csv, root 0): 省防汛办 (people 张伟, 李娜; sub-unit 省防汛办值班室
 * without people), 福州市防汛办 (王强; sub-unit 闽侯县防汛办 with 陈静), 泉州市防汛办 (林伟明).
 */
@RunWith(RobolectricTestRunner.class)
public class TXLActivityTest {
    /**
     * Root row labels in the order shown, written as a bracketed, comma-separated list for
     * awaitRows.
     */
    private static final String ROOT = "[省防汛办, 福州市防汛办, 泉州市防汛办]";
    private final Application app = RuntimeEnvironment.getApplication();
    private TXLActivity activity;
    private ListView list;

    @Before
    public void start() throws Exception {
        Intent intent = TestServer.menuIntent(app, TXLActivity.class, "txl");
        activity = Robolectric.buildActivity(TXLActivity.class, intent).setup().get();
        list = (ListView) activity.findViewById(R.id.list);
        // The book starts empty, so these rows only appear once the download has been stored.
        awaitRows(list, ROOT);
    }

    @Test
    public void job1_emptyBookIsDownloadedAndShowsTheRootUnits() {
        assertEquals("通讯录", title(activity));
    }

    @Test
    public void job2_unitShowsItsRecordSubUnitsAndPeopleAndBackClimbs() throws Exception {
        tapRow(list, "福州市防汛办");
        // A unit's level lists its own record first, then its sub-units, then its people.
        awaitRows(list, "[福州市防汛办, 闽侯县防汛办, 王强]");
        assertEquals("福州市防汛办", title(activity));
        tapRow(list, "闽侯县防汛办");
        awaitRows(list, "[闽侯县防汛办, 陈静]");
        // Back climbs one level, and so does the left title button; back at the root finishes the
        // screen.
        activity.onBackPressed();
        awaitRows(list, "[福州市防汛办, 闽侯县防汛办, 王强]");
        click(activity, R.id.ibLeftButton);
        awaitRows(list, ROOT);
        assertEquals("通讯录", title(activity));
        activity.onBackPressed();
        assertEquals(true, activity.isFinishing());
    }

    @Test
    public void job3_searchFindsPeopleOnEveryLevelAndBlankShowsTheLevelAgain() throws Exception {
        ((EditText) activity.findViewById(R.id.edit_seach)).setText("伟");
        // Search matches names on every level, not only the current one: 张伟 is under 省防汛办 and 林伟明
        // under 泉州市防汛办.
        awaitRows(list, "[张伟, 林伟明]");
        ((EditText) activity.findViewById(R.id.edit_seach)).setText(" ");
        // A blank query, even a single space, brings back the current level.
        awaitRows(list, ROOT);
    }

    @Test
    public void job4_refreshDownloadsTheBookAgain() throws Exception {
        // Deletes the rows whose D_id isn't the string 'null'; afterwards 泉州市防汛办 is still listed
        // but opens empty until the refresh downloads the book again.
        new DBHelper(app).getWritableDatabase().execSQL("delete from txlTable where D_id <> 'null'");
        tapRow(list, "泉州市防汛办");
        awaitRows(list, "[]");
        activity.onBackPressed();
        click(activity, R.id.ibRightButton);
        // the save thread reloads the list itself: tap once it has handed its result back
        View loading = activity.findViewById(R.id.flloadingui);
        // Waiting for the loading overlay to hide avoids tapping the list before the save thread
        // has refilled it.
        assertTrue(TestServer.waitFor(() -> loading.getVisibility() != View.VISIBLE));
        tapRow(list, "泉州市防汛办");
        awaitRows(list, "[泉州市防汛办, 林伟明]");
    }

    @Test
    public void job5_unitDetailShowsPhonesFaxesAndDialsOrTexts() throws Exception {
        tapRow(list, "省防汛办");
        awaitRows(list, "[省防汛办, 省防汛办值班室, 张伟, 李娜]");
        // a unit holding only its own record opens that record's page at once
        tapRow(list, "省防汛办值班室");
        awaitRows(list, "[省防汛办, 省防汛办值班室, 张伟, 李娜]");
        TXLUnitDetailActivity unit = Robolectric.buildActivity(TXLUnitDetailActivity.class,
                detailIntent(TXLUnitDetailActivity.class)).setup().get();
        assertEquals("省防汛办值班室", text(unit, R.id.tvDanwei));
        // A number the unit lacks shows as --.
        assertEquals("0591-87100098|0591-87100097|0591-87100096|--", text(unit, R.id.tvPhone1) + "|"
                + text(unit, R.id.tvPhone2) + "|" + text(unit, R.id.tvPhone3) + "|" + text(unit, R.id.tvIsatphone1));
        assertEquals("0591-87100099|--|zbs@fjfx.gov|350002", text(unit, R.id.tvFax1) + "|" + text(unit, R.id.tvFax2)
                + "|" + text(unit, R.id.tvEmail) + "|" + text(unit, R.id.tvPostCode));
        // CALL_PHONE alone is enough for ibPhone2 to start a tel: intent for the second phone.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        click(unit, R.id.ibPhone2);
        assertEquals("tel:0591-87100097", shadowOf(unit).getNextStartedActivity().getDataString());
        // texting needs SEND_SMS, not CALL_PHONE: it is asked for instead
        click(unit, R.id.ibSms3);
        assertEquals("com.yanzhenjie.permission.PermissionActivity",
                shadowOf(unit).getNextStartedActivity().getComponent().getClassName());
        // Without SEND_SMS the permission library's activity is started to ask for it, and a toast
        // reports the missing permission.
        assertEquals("没有拨号或短信权限", ShadowToast.getTextOfLatestToast());
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        click(unit, R.id.ibSms3);
        assertEquals("smsto:0591-87100096", shadowOf(unit).getNextStartedActivity().getDataString());
    }

    @Test
    public void job6_personDetailDialsTextsAndCallsTheLandline() throws Exception {
        tapRow(list, "省防汛办");
        tapRow(list, "张伟");
        TXLDetailActivity person = Robolectric.buildActivity(TXLDetailActivity.class,
                detailIntent(TXLDetailActivity.class)).setup().get();
        assertEquals("张伟|省防汛办|主任|13900000101|0591-87100101|福州市鼓楼区东大路1号|zhangwei@fjfx.gov|分管全省防汛",
                text(person, R.id.tvUsername) + "|" + text(person, R.id.tvDanwei) + "|" + text(person, R.id.tvZhiwu)
                + "|" + text(person, R.id.tvMobile) + "|" + text(person, R.id.tvTelphone) + "|"
                + text(person, R.id.tvAddress) + "|" + text(person, R.id.tvEmail) + "|" + text(person, R.id.tvRemark));
        // Grants both permissions up front so each button starts its intent at once.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS);
        click(person, R.id.ibMobile);
        assertEquals("tel:13900000101", shadowOf(person).getNextStartedActivity().getDataString());
        click(person, R.id.ibSms);
        assertEquals("smsto:13900000101", shadowOf(person).getNextStartedActivity().getDataString());
        click(person, R.id.ibTelPhone);
        assertEquals("tel:0591-87100101", shadowOf(person).getNextStartedActivity().getDataString());
    }

    @Test
    public void aDownloadWithoutEntriesShowsNoData() throws Exception {
        // Deleting the database empties the book, so the screen downloads it when it opens.
        app.deleteDatabase(DBHelper.DATABASE_NAME);
        Intent intent = TestServer.menuIntent(app, TXLActivity.class, "txl");
        JSONObject entry = new JSONObject(intent.getStringExtra("APP"));
        // Points APPEXT.TXL at root 99, which the stub answers with no entries, so the loading
        // overlay should read 暂无数据.
        entry.getJSONObject("APPEXT").put("TXL", TestServer.url() + "/info/txl?root=99");
        intent.putExtra("APP", entry.toString());
        TXLActivity empty = Robolectric.buildActivity(TXLActivity.class, intent).setup().get();
        assertEquals(true, TestServer.waitFor(() -> Screens.texts(empty.findViewById(R.id.flloadingui)).startsWith("暂无数据")));
    }

    private Intent detailIntent(Class<?> screen) throws Exception {
        // Takes the intent the list screen last started, checks its target class and its txl
        // APPCODE, and returns it to build the detail activity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals("txl", new JSONObject(next.getStringExtra("APP")).getString("APPCODE"));
        return next;
    }
}
