package com.synero.fjfxt_v2.fxkh;

import static com.synero.fjfxt_v2.Screens.awaitRows;
import static com.synero.fjfxt_v2.Screens.click;
import static com.synero.fjfxt_v2.Screens.tapRow;
import static com.synero.fjfxt_v2.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * 防汛抗旱 (menu fxkh) started as the main menu starts it; the stub server pages info_news.json five at a
 * time: 防汛 全省防汛工作动态1..7 (created 2025-06-0N), 抗旱 one article, 市县 福州市 and 泉州市 articles.
 */
@RunWith(RobolectricTestRunner.class)
public class FXKHActivityTest {
    private static final String FIRST_PAGE = "[全省防汛工作动态7|06月07日16时, 全省防汛工作动态6|06月06日15时, "
            + "全省防汛工作动态5|06月05日14时, 全省防汛工作动态4|06月04日13时, 全省防汛工作动态3|06月03日12时";
    private final Application app = RuntimeEnvironment.getApplication();
    private FXKHActivity activity;
    private ListView list;

    @Before
    public void start() throws Exception {
        Intent intent = TestServer.menuIntent(app, FXKHActivity.class, "fxkh");
        activity = Robolectric.buildActivity(FXKHActivity.class, intent).setup().get();
        list = (ListView) activity.findViewById(R.id.list);
        awaitRows(list, FIRST_PAGE + "]");
    }

    @Test
    public void job20_tabsShowTheirNewsAndScrollingAppendsTheNextPageUntilTheEnd() throws Exception {
        activity.onScroll(list, 2, 3, 5);
        awaitRows(list, FIRST_PAGE + ", 全省防汛工作动态2|06月02日11时, 全省防汛工作动态1|06月01日10时]");
        // the empty page after the last one ends the paging and leaves the list as it is
        activity.onScroll(list, 4, 3, 7);
        View loading = activity.findViewById(R.id.flloadingui);
        assertEquals(View.VISIBLE, loading.getVisibility());
        TestServer.waitFor(() -> loading.getVisibility() == View.GONE);
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(7, list.getAdapter().getCount());

        click(activity, R.id.rbShixian);
        awaitRows(list, "[[福州市]福州市启动防汛IV级应急响应|06月05日16时, [泉州市]泉州市开展水库安全检查|06月03日11时]");
        click(activity, R.id.rbKanghang);
        awaitRows(list, "[抗旱保供水工作部署|08月02日10时]");
    }

    @Test
    public void aTabWithoutNewsShowsNoData() throws Exception {
        Intent intent = TestServer.menuIntent(app, FXKHActivity.class, "fxkh");
        org.json.JSONObject entry = new org.json.JSONObject(intent.getStringExtra("APP"));
        entry.getJSONObject("APPEXT").put("FANGXUN", TestServer.url() + "/info/news?type=none&ps=5&pi=@pi@");
        intent.putExtra("APP", entry.toString());
        FXKHActivity empty = Robolectric.buildActivity(FXKHActivity.class, intent).setup().get();
        assertTrue(TestServer.waitFor(() -> com.synero.fjfxt_v2.Screens.texts(empty.findViewById(R.id.flloadingui)).startsWith("暂无数据")));
    }

    @Test
    public void job21_articleShowsItsContentAndTheShareSheetSendsItsText() throws Exception {
        tapRow(list, "全省防汛工作动态7|06月07日16时");
        FXKHDetailActivity detail = Robolectric.buildActivity(FXKHDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("全省防汛工作动态7|06月07日16时", text(detail, R.id.tvTitle) + "|" + text(detail, R.id.tvTime));
        org.robolectric.shadows.ShadowWebView web = shadowOf((WebView) detail.findViewById(R.id.web));
        assertTrue(web.getLastLoadData().data.contains("<div id=\"content\"><p>防汛动态7:各地加强巡查。</p></div>"));

        click(detail, R.id.ibRightButton);
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        java.util.ArrayList<View> found = new java.util.ArrayList<View>();
        sheet.findViewsWithText(found, "发送短信", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("全省防汛工作动态7\n06月07日16时\n防汛动态7:各地加强巡查。", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
