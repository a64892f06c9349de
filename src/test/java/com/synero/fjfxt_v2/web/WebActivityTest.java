/*
 * Starts WebActivity for menu web with area code 350100 saved in LocalData, then checks the URL it
 * loads. It next drives the WebViewClient callbacks to bring up the error panel and reload, and
 * finally taps the share dialog's SMS row. The area code is saved before setup, because the first
 * assertion expects it in the URL loaded on start.
 */
package com.synero.fjfxt_v2.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.TestServer;
import com.synero.fjfxt_v2.sp.LocalData;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** 灾情提示 (menu web): the page of the chosen area, the error panel, the share sheet. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void job_pageOfTheAreaErrorPanelAndShare() throws Exception {
        new LocalData(app).setAreaCode("350100");
        WebActivity web = Robolectric.buildActivity(WebActivity.class,
                TestServer.menuIntent(app, WebActivity.class, "web")).setup().get();
        WebView view = (WebView) web.findViewById(R.id.webview);
        String page = TestServer.url() + "/web/zlts?areacode=350100";
        assertEquals(page, shadowOf(view).getLastLoadedUrl());

        // load error: the panel shows; a tap loads the page again
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "offline", page);
        // An error followed by page-finished, the order of a failed load, must leave the error
        // panel visible.
        shadowOf(view).getWebViewClient().onPageFinished(view, page);
        View panel = web.findViewById(R.id.linearError);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // A blank page is loaded first, so the next assertion proves the panel tap reloaded the
        // page.
        view.loadUrl("about:blank");
        panel.performClick();
        assertEquals(page, shadowOf(view).getLastLoadedUrl());

        // share: 发送短信 sends SHARE_MSG + the page
        web.getBtnRight().performClick();
        ArrayList<View> rows = new ArrayList<View>();
        // The share dialog's row is found by its text in the dialog's view tree.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(rows, "发送短信", View.FIND_VIEWS_WITH_TEXT);
        rows.get(0).performClick();
        Intent chooser = shadowOf(web).getNextStartedActivity();
        // The started intent is a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("福建防汛通 灾情提示：" + page, send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
