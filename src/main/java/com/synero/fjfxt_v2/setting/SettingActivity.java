/*
 * Settings screen that shows the app version and offers an update check, region selection and
 * logout. initComponent sets the layout and finds the buttons, and initAppData must run after it
 * because it sets text and listeners on those buttons and creates the shared UpdateApp. The update
 * check hands that UpdateApp to CheckNewVersion, and UpdateApp asks this activity for managed
 * dialogs by id, which onCreateDialog builds from the same UpdateApp. Logout either sends a
 * templated push-deregistration request and then stops push, or goes straight back to MainActivity
 * with the login flag cleared.
 */
package com.synero.fjfxt_v2.setting;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.login.OAuth;
import com.synero.fjfxt_v2.login.SecondLoginCheck;
import com.synero.fjfxt_v2.login.area.SelectAreaActivity;
import com.synero.fjfxt_v2.main.MainActivity;
import com.synero.fjfxt_v2.push.BaiduPushUtils;
import com.synero.fjfxt_v2.sp.AppShare;
import com.synero.fjfxt_v2.sp.LocalData;
import com.synero.fjfxt_v2.updateapp.CheckNewVersion;

import net.synero.common.androidutils.AppUtils;
import net.synero.common.androidutils.LogUtils;

import org.json.JSONObject;

/**
 * @category <b>描述：设置</b>
 */
public class SettingActivity extends BaseActivity implements
        View.OnClickListener {
    private String TAG = getClass().getSimpleName();

    /**
     * 定义界面元素
     */
    Button mBtnUpdate, mBtnVersion, mBtnExit, mBtnAreaSelect;

    /**
     * Created in initAppData; logout and toMainActivity read it, so they need initAppData to have
     * run first.
     */
    LocalData mData;

    /**
     * 应用更新
     */
    private UpdateApp mUpdateApp;

    @Override
    public void initComponent() {
        super.initComponent();

        setContentView(R.layout.setting);

        initView();
    }

    @Override
    public void initAppData() {
        super.initAppData();

        setHeadTitle();

        initButton();

        showLeftButton(R.drawable.title_icon_fh);

        getBtnLeft().setOnClickListener(this);

        mData = new LocalData(this);

        // Version name and code are joined with dots, e.g. name "2.1" and code 5 give "V2.1.5".
        String ver = "V" + AppUtils.getAppVersionName(this) + "."
                + AppUtils.getAppVersionCode(this);
        mBtnVersion.setText(getResources().getString(R.string.setting_version,
                ver));

        mBtnExit.setOnClickListener(this);
        mBtnUpdate.setOnClickListener(this);
        mBtnAreaSelect.setOnClickListener(this);

        // The single UpdateApp used by both update() and onCreateDialog, so dialog ids and version
        // data come from the same object.
        mUpdateApp = new UpdateApp(this);
    }

    /**
     * 初始化界面元素
     */
    private void initView() {

        mBtnUpdate = (Button) findViewById(R.id.btnUpdate);
        mBtnExit = (Button) findViewById(R.id.btnExit);
        mBtnVersion = (Button) findViewById(R.id.btnVersion);
        mBtnAreaSelect = (Button) findViewById(R.id.btnAreaSelect);

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Called by the Activity when UpdateApp calls showDialog with one of its ids; any other id
        // falls through to the default handling.
        if (id == UpdateApp.UPDATEDIALOG_PRE) {
            return mUpdateApp.getShowWaitingDialog();
        } else if (id == UpdateApp.UPDATEDIALOG_OVER) {
            return mUpdateApp.getShowResultDialog();
        }
        return super.onCreateDialog(id);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The left title button made visible in initAppData acts as back and closes this
            // screen.
            case R.id.ibLeftButton:
                finish();
                break;
            case R.id.btnUpdate:
                update();
                break;
            case R.id.btnExit:

                logout();

                break;
            case R.id.btnAreaSelect:
                // 地域选择
                Intent intent = new Intent(this, SelectAreaActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 注销登录
     */
    private void logout() {
        String appVersion = AppShare.getVersionValue(this, "appVersion");
        // Only the "province" app version with a logged-in, non-guest user deregisters push on the
        // server; every other case just resets login and returns to the main screen.
        if (appVersion.equals("province") && !mData.isGuest()) {
            JSONObject curApp = AppShare.getValue(getApplicationContext(), "curapp");
            // The LOGIN entry of the current app's APPEXT settings is a URL template with @name@
            // placeholders.
            String loginStr = curApp.optJSONObject("APPEXT").optString("LOGIN"); //注销推送
            String userName = mData.getLoginName();
            String password = mData.getPassword();
            String baiduUserId = mData.getBaiduUserId();
            String baiduChannelId = mData.getBaiduChannelId();
            // The server expects the lowercase MD5 hex of the stored password, not the plain text.
            password = OAuth.md5(password).toLowerCase();
            // Only the user name is URL-encoded; the hash and push ids are inserted as they are,
            // e.g. user "a b" becomes "a%20b" in the request.
            loginStr = loginStr.replace("@user_name@", Uri.encode(userName))
                    .replace("@password@", password)
                    .replace("@baidu_user_id@", baiduUserId)
                    .replace("@baidu_channel_id@", baiduChannelId)
                    .replace("@device_type@", "android")
                    .replace("@type@", "2");//2,注销
            SecondLoginCheck loginCheck = new SecondLoginCheck(this);
            loginCheck.setOnResultListerner(new SecondLoginCheck.OnResultListerner() {
                @Override
                public void onSuc(Object... objects) {

                    LogUtils.e(TAG, "注销成功！！！");
                    // Both success and failure stop push and leave; a JSON error does neither, so
                    // the user stays on this screen.
                    exit();
                }

                @Override
                public void onJsonError(Object... objects) {

                }

                @Override
                public void onFail(Object... objects) {
                    LogUtils.e(TAG, "未注销推送信息");
                    exit();
                }

            });
            // The waiting dialog is handed over before secondLogin so it can be shown while the
            // request runs.
            loginCheck.setLoginDailog(createWaitingDialog());
            loginCheck.secondLogin(loginStr);
        } else {
            toMainActivity();
        }
    }

    /**
     * 跳转到主Activity
     */
    private void toMainActivity() {
        // Clears the login flag before navigating, so MainActivity sees a logged-out state.
        mData.setHaslogin(false);
        Intent intent = new Intent(this, MainActivity.class);
        // The "zuxiao" extra tells MainActivity it was reached through logout.
        intent.putExtra("zuxiao", true);
        // CLEAR_TOP removes every activity above an existing MainActivity instead of stacking a
        // new one on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void exit() {
        // Push is stopped locally before leaving, whether or not the server deregistration
        // succeeded.
        BaiduPushUtils.stopBdPush(this);
        toMainActivity();
    }
    /**
     * 应用更新
     */
    private void update() {
        JSONObject appExt = getAppExt();
        // Without app extension settings there is no update URL, so the check is skipped silently.
        if (null == appExt) {
            return;
        }
        String url = appExt.optString("UPDATE");

        // mUpdateApp receives the check callbacks, which drive the waiting and result dialogs on
        // this activity.
        CheckNewVersion check = new CheckNewVersion(this, url, mUpdateApp);
        check.update();

    }
}
