/*
 * Sends VIEW intents carrying fjfxt links to SchemeActivity and follows what it starts. open()
 * first checks that the manifest resolves the link to SchemeActivity, then builds the activity
 * from an explicit intent. A link that arrives before login goes through LoginActivity, which then
 * opens the linked module. Once the user is logged in, the module opens straight away, and a bad
 * link shows a toast and finishes without starting anything.
 */
package com.synero.fjfxt_v2.common.scheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.TestServer;
import com.synero.fjfxt_v2.login.LoginActivityTest;
import com.synero.fjfxt_v2.login.mvp.view.LoginActivity;
import com.synero.fjfxt_v2.rainfall.RainActivity;
import com.synero.fjfxt_v2.sp.LocalData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Deep links fjfxt://host/<APPCODE>?username&password&…&defaultshow, as another app sends them. */
@RunWith(RobolectricTestRunner.class)
public class SchemeActivityTest {
    /**
     * areaname is percent-encoded, and the module receives it decoded as 福州市.
     */
    private static final String LINK = "fjfxt://app/yqfw?username=zhang&password=zhang123&areatype=area"
            + "&areaname=%E7%A6%8F%E5%B7%9E%E5%B8%82&areacode=350100&defaultshow=yqfw$jzyl";
    private final Application app = RuntimeEnvironment.getApplication();

    private SchemeActivity open(String link) throws Exception {
        TestServer.url();
        // A null link gives a VIEW intent with no data, which is the first bad case below.
        Intent view = new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link));
        if (link != null) {
            // the manifest routes the link here
            assertEquals(SchemeActivity.class.getName(),
                    app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        }
        // The class is set explicitly so that the null-link intent, which resolves to no activity,
        // still builds SchemeActivity.
        view.setClass(app, SchemeActivity.class);
        return Robolectric.buildActivity(SchemeActivity.class, view).setup().get();
    }

    @Test
    public void job_linkLogsInAndOpensTheModuleOnItsTab() throws Exception {
        SchemeActivity scheme = open(LINK);
        Intent toLogin = shadowOf(scheme).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // SchemeActivity hands off to the login screen and closes itself.
        assertTrue(scheme.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        // Logging in on that screen yields the module intent, which carries the link's defaultshow
        // and area in a SchemeBean.
        Intent module = LoginActivityTest.next(login);
        assertEquals(RainActivity.class.getName(), module.getComponent().getClassName());
        assertEquals("雨情服务", new JSONObject(module.getStringExtra("APP")).getString("APPNAME"));
        SchemeBean bean = module.getBundleExtra("VALUE").getParcelable("SCHEME");
        assertEquals("yqfw$jzyl", bean.getDefaultShow());
        assertEquals("福州市", bean.getAreaName());
        assertEquals("zhang", new LocalData(app).getLoginName());

        // logged in now: the next link opens the module at once
        new LocalData(app).setHaslogin(true);
        // A code with a "_2" suffix still leads to RainActivity.
        Intent direct = shadowOf(open(LINK.replace("/yqfw?", "/yqfw_2?"))).getNextStartedActivity();
        assertEquals(RainActivity.class.getName(), direct.getComponent().getClassName());
    }

    @Test
    public void badLinksToastAndClose() throws Exception {
        // Each case pairs a link with the string resource its toast must show: no link, a link
        // without a password, and an unknown module code.
        Object[][] cases = {
                {null, R.string.schema_illegal_call_app},
                {"fjfxt://app/yqfw?username=zhang", R.string.scheme_illegal_parameter},
                {"fjfxt://app/nosuch?username=zhang&password=zhang123", R.string.scheme_illegal_appcode},
        };
        for (Object[] c : cases) {
            SchemeActivity scheme = open((String) c[0]);
            assertEquals(app.getString((Integer) c[1]), ShadowToast.getTextOfLatestToast());
            assertTrue(scheme.isFinishing());
            assertEquals(null, shadowOf(scheme).getNextStartedActivity());
        }
    }
}
