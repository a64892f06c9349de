/*
 * Tests the 收发文 message list and its detail and web screens against the stub server. start sets
 * the user id, builds the list as the menu would, and waits for the first page of 20 rows. The
 * tests drive paging by calling the scroll listener methods directly. They remove the active
 * network through the connectivity shadow to force a failure or the offline page. Detail and web
 * screens are built from intents the list starts, or from push intents made by hand that reuse the
 * list's APP extra.
 */
package com.synero.fjfxt_v2.sfwcx;

import static com.synero.fjfxt_v2.Screens.rows;
import static com.synero.fjfxt_v2.Screens.tapRow;
import static com.synero.fjfxt_v2.Screens.text;
import static com.synero.fjfxt_v2.Screens.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.TestServer;
import com.synero.fjfxt_v2.sp.LocalData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 收发文查询 (menu sfwcx) started as the main menu starts it, for user u01 (set at login); the stub server
 * holds 23 messages of u01 (info_messages.json): 第N期 sent 2025-06-NN, 第22期 carrying a web link.
 */
@RunWith(RobolectricTestRunner.class)
public class SFWCXActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SFWCXActivity activity;
    private ListView list;

    @Before
    public void start() throws Exception {
        // The user id is stored before the screen is created, so the first query is made for u01.
        new LocalData(app).setUserid("u01");
        Intent intent = TestServer.menuIntent(app, SFWCXActivity.class, "sfwcx");
        activity = Robolectric.buildActivity(SFWCXActivity.class, intent).setup().get();
        list = (ListView) activity.findViewById(R.id.list);
        // The first page holds 20 of the user's 23 messages.
        assertTrue(TestServer.waitFor(() -> list.getCount() == 20));
    }

    @Test
    public void job12_newestTwentyFirstAndTheOlderOnesOnScrolling() throws Exception {
        assertEquals("收发文查询", title(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.fl_edit_search).getVisibility());
        // Each row reads title|send time, with the newest message first.
        assertEquals("汛情通报第23期|发送时间：2025-06-23 11:30:00", rows(list).get(0));
        assertEquals("汛情通报第4期|发送时间：2025-06-04 12:30:00", rows(list).get(19));
        // The touch-scroll state is reported before onScroll. A first visible item of 15 plus 5
        // visible rows reaches the 20 rows held, so the end of the list is in view.
        activity.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        activity.onScroll(list, 15, 5, 20);
        // The next page adds the remaining 3 messages, giving 23.
        assertTrue(TestServer.waitFor(() -> list.getCount() == 23));
        assertEquals("汛情通报第1期|发送时间：2025-06-01 09:30:00", rows(list).get(22));
    }

    @Test
    public void refreshAfterAFailedNextPageStartsTheListOver() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the next-page query fails and the refresh button appears.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        activity.onScroll(list, 15, 5, 20);
        View refresh = activity.findViewById(R.id.btnRefresh);
        assertTrue(TestServer.waitFor(() -> refresh.isShown()));
        // The network is restored before retrying.
        shadowOf(cm).setActiveNetworkInfo(network);
        refresh.performClick();
        assertTrue(TestServer.waitFor(() -> activity.findViewById(R.id.flloadingui).getVisibility() == View.GONE));
        // Refresh reloads from the first page, so the list holds 20 rows again rather than 23.
        assertEquals(20, list.getCount());
        assertEquals("汛情通报第4期|发送时间：2025-06-04 12:30:00", rows(list).get(19));
    }

    @Test
    public void aUserWithoutMessagesSeesTheEmptyView() throws Exception {
        // This user id has no messages on the stub server.
        new LocalData(app).setUserid("u09");
        SFWCXActivity none = Robolectric.buildActivity(SFWCXActivity.class,
                TestServer.menuIntent(app, SFWCXActivity.class, "sfwcx")).setup().get();
        View empty = none.findViewById(R.id.inc_empty);
        // The empty view is checked only after loading has finished.
        assertTrue(TestServer.waitFor(() -> none.findViewById(R.id.flloadingui).getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void job13_aRowOpensTheMessageOrItsWebLink() throws Exception {
        // Message 22 carries a link, so tapping it starts an ACTION_VIEW intent for that URL
        // instead of the detail screen.
        tapRow(list, "汛情通报第22期|发送时间：2025-06-22 10:30:00");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://127.0.0.1:1/notice/22.html", web.getDataString());

        tapRow(list, "汛情通报第21期|发送时间：2025-06-21 09:30:00");
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The intent started by the row is used as is to build the detail screen, which must show
        // that message's title and content.
        SFWCXDetailActivity detail = Robolectric.buildActivity(SFWCXDetailActivity.class, next).setup().get();
        assertEquals("汛情通报第21期|第21期：各地注意防范强降雨。", text(detail, R.id.tvMsgtitle) + "|" + text(detail, R.id.tvMsgContext));
    }

    @Test
    public void job14_pushedMessageIsFetchedByIdOrFallsBackToThePushText() throws Exception {
        // A push intent with type push carries the message id in content, here 5. It reuses the
        // list's APP extra for the server address.
        Intent push = new Intent(app, SFWCXDetailActivity.class).putExtra("type", "push")
                .putExtra("title", "推送标题").putExtra("description", "推送摘要").putExtra("content", "5")
                .putExtra("APP", activity.getIntent().getStringExtra("APP"));
        SFWCXDetailActivity detail = Robolectric.buildActivity(SFWCXDetailActivity.class, push).setup().get();
        // The title arrives only after the screen fetches message 5 by id, so the test polls for
        // it.
        assertTrue(TestServer.waitFor(() -> text(detail, R.id.tvMsgtitle).equals("汛情通报第5期")));
        assertEquals("第5期：各地注意防范强降雨。", text(detail, R.id.tvMsgContext));

        // Only content changes: id 999 is unknown, so the screen shows the push's own title and
        // description.
        push.putExtra("content", "999");
        SFWCXDetailActivity unknown = Robolectric.buildActivity(SFWCXDetailActivity.class, push).setup().get();
        assertTrue(TestServer.waitFor(() -> text(unknown, R.id.tvMsgtitle).equals("推送标题")));
        assertEquals("推送摘要", text(unknown, R.id.tvMsgContext));
    }

    @Test
    public void job15_webScreenLoadsTheLinkOrOfflineTheOfflinePage() throws Exception {
        Intent open = new Intent(app, SFWCXWebActivity.class).putExtra("content", "http://127.0.0.1:1/notice/22.html")
                .putExtra("APP", activity.getIntent().getStringExtra("APP"));
        SFWCXWebActivity web = Robolectric.buildActivity(SFWCXWebActivity.class, open).setup().get();
        assertEquals("值班文档", title(web));
        // While online, the web view loads the link from the intent.
        assertEquals("http://127.0.0.1:1/notice/22.html", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the same intent makes the screen load a document from the stub
        // server instead of the link.
        shadowOf(cm).setActiveNetworkInfo(null);
        SFWCXWebActivity offline = Robolectric.buildActivity(SFWCXWebActivity.class, open).setup().get();
        assertEquals(TestServer.url() + "/info/docs/工作通知.txt",
                shadowOf((WebView) offline.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
