/*
 * Runs a background login that refreshes the current app's menu data and reports the outcome as an
 * event. Each start command rebuilds the local data and starts a thread that calls login(). That
 * call sends a GET to the authorize endpoint, stores the area JSON and the first returned app row
 * in AppShare, and downloads that app's icons. For area code 350000 it then runs a second login
 * against the app's own LOGIN template. Every path posts MAIN_MENU_REFRESH_SUCCESS (with the app
 * JSON under VALUE) or MAIN_MENU_REFRESH_FAILED, then stops the service.
 */
package com.synero.fjfxt_v2.main;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.net.Icon;
import com.synero.fjfxt_v2.common.net.NetWork;
import com.synero.fjfxt_v2.login.OAuth;
import com.synero.fjfxt_v2.login.SecondLoginCheck;
import com.synero.fjfxt_v2.login.mvp.contract.LoginContract;
import com.synero.fjfxt_v2.push.BaiduPushUtils;
import com.synero.fjfxt_v2.sp.AppShare;
import com.synero.fjfxt_v2.sp.LocalData;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Locale;

import net.synero.common.androidutils.JsonUtil;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainService extends Service implements Runnable, LoginContract.Presenter {
    private LocalData mData;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Built on every start, before the thread begins, because login() and the callbacks read
        // credentials and area code from it.
        mData = new LocalData(getApplicationContext());
        Thread thread = new Thread(this);
        thread.start();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any request still pending under this service's tag, which login() sets with
        // tag(this), so no callback outlives the service.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    @Override
    public void run() {
        login();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean isAutoLogin() {
        return false;
    }

    @Override
    public void validateLogin() {
    }

    @Override
    public void login() {
        // Province wins over guest: with area code 350000 the default account is used even when
        // the guest flag is set. A guest elsewhere gets the city/county guest account, and
        // everyone else gets the stored login name and password.
        String uid = isProvince() ? OAuth.DEFULT_USERNAME : (isGuest() ? OAuth.GUEST_CITY_COUNTY_UNAME : mData.getLoginName());
        String pwd = isProvince() ? OAuth.DEFULT_PASSWORD : (isGuest() ? OAuth.GUEST_CITY_COUNTY_PSW : mData.getPassword());

        // Both values are URI-encoded, so characters such as '&' or '=' in a password cannot break
        // the query string.
        String url
                = String.format(OAuth.UPDATE_SERVER + "/SCOAuth/PhoneAuthorize.ashx?uid=%s&pwd=%s&drvType=Android&appType=FJSFX_2"
                , Uri.encode(uid)
                , Uri.encode(pwd));
        OkHttpUtils
                .get()
                .tag(this)
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        MainService.this.onError();
                        stopSelf();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The code treats check[0] as the status string and check[1] as the JSON
                        // array of authorized rows.
                        String[] check = NetWork.getDataFormat(response, getApplication());
                        if (check[0].equals("success")) {
                            JSONArray rows = JsonUtil.toJSONArray(check[1]);
                            // An empty row list counts as a failure, so the error event is posted
                            // and the service stops without saving anything.
                            if (JsonUtil.getLength(rows) == 0) {
                                MainService.this.onError();
                                stopSelf();
                                return;
                            }

                            int len = JsonUtil.getLength(rows);
                            JSONObject auth = len == 0 ? null : rows.optJSONObject(0);
                            JSONObject appExt = auth != null ? auth.optJSONObject("APPEXT") : null;
                            if (appExt != null) {
                                JSONObject area = appExt.optJSONObject("AREA");
                                // For guests, the server's area code and name are replaced with
                                // the locally stored ones before saving, so the guest keeps the
                                // area chosen on the device.
                                if (isGuest() && null != area) {
                                    try {
                                        area.put("area_code", mData.getAreaCode());
                                        area.put("area_name", mData.getAreaName());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (null != area) {
                                    AppShare.setValue(getApplication(), "curareacode", area.toString());
                                }
                            }
                            choiceApp(rows);
                        } else {
                            MainService.this.onError();
                            stopSelf();
                        }
                    }
                });
    }

    @Override
    public void choiceApp(JSONArray rows) {
        // Only the first row (index 0) is ever saved as the current app.
        if (JsonUtil.getLength(rows) != 0) {
            saveApp(rows, 0);
        } else {
            stopSelf();
        }
    }

    @Override
    public void saveApp(JSONArray rows, int index) {
        // Stores the row's APPLICATIONTAG (or "shzh" when absent) and the whole row as "curapp".
        // secondLogin reads "curapp" back, so this must run first.
        JSONObject obj = rows.optJSONObject(index);
        String value = obj.toString();
        String tag = obj.optString("APPLICATIONTAG", "shzh");
        AppShare.setValue(getApplicationContext(), "applicationtag", tag);
        AppShare.setValue(getApplicationContext(), "curapp", value);
        downloadMenuIcon(obj, false);
    }

    @Override
    public void saveLoginData() {

    }

    @Override
    public void downloadLogo(JSONObject object) {

    }

    /**
     * Comparing from the literal side means a missing area code simply yields false.
     */
    @Override
    public boolean isProvince() {
        String areaCode = mData.getAreaCode();
        return "350000".equals(areaCode);
    }

    @Override
    public boolean isGuest() {
        return mData.isGuest();
    }

    @Override
    public void downloadMenuIcon(final JSONObject obj, final boolean isShowWaiting) {
        Icon.downloadIcon(getApplication(), obj.toString(), new Icon.IconListener() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute() {
                // Only after the icon download completes does the flow continue: province users
                // still need the second login, while others succeed with the saved row.
                if (isProvince()) {
                    secondLogin(isShowWaiting);
                } else {
                    onSuccess(obj.toString());
                    stopSelf();
                }
            }
        });
    }

    @Override
    public void secondLogin(final boolean isShowWaiting) {
        // Reads the row written by saveApp; its APPEXT.LOGIN holds a URL template with @...@
        // placeholders.
        final JSONObject app = AppShare.getValue(getApplicationContext(), "curapp");
        JSONObject extra = app.optJSONObject("APPEXT");
        if (extra != null) {
            String loginUrl = extra.optString("LOGIN");
            String name = isGuest() ? OAuth.GUEST_USERNAME : mData.getLoginName();
            String pwd = isGuest() ? OAuth.GUEST_PASSWORD : mData.getPassword();
            // The password is sent as an MD5 digest forced to lower case with Locale.ENGLISH, so
            // the hex text does not depend on the device locale.
            pwd = OAuth.md5(pwd).toLowerCase(Locale.ENGLISH);
            // Only the user name needs encoding here; the digest is plain hex, and the device type
            // and type values are fixed.
            loginUrl = loginUrl.replace("@user_name@", Uri.encode(name))
                    .replace("@password@", pwd)
                    .replace("@device_type@", "android")
                    .replace("@type@", "1");
            SecondLoginCheck request = new SecondLoginCheck(getApplicationContext());
            request.setOnResultListerner(new SecondLoginCheck.OnResultListerner() {
                @Override
                public void onSuc(Object... objs) {
                    // Push binding happens only for real accounts, never for the guest login.
                    if (!isGuest()) {
                        BaiduPushUtils.bindPushWithApikey(getApplicationContext());
                    }
                    onSuccess(app.toString());
                    stopSelf();
                }

                @Override
                public void onFail(Object... objs) {
                    onError();
                    stopSelf();
                }

                @Override
                public void onJsonError(Object... objs) {
                    onError();
                    stopSelf();
                }
            });
            request.secondLogin(loginUrl);
        } else {
            // Without an APPEXT object there is no login template, so this is reported as a
            // failure.
            onError();
            stopSelf();
        }
    }

    /**
     * Subscribers receive the app row JSON under the key VALUE.
     */
    private void onSuccess(String appJson) {
        EventData event = new EventData("MAIN_MENU_REFRESH_SUCCESS");
        event.put("VALUE", appJson);
        EventData.post(event);
    }

    private void onError() {
        EventData event = new EventData("MAIN_MENU_REFRESH_FAILED");
        EventData.post(event);
    }
}
