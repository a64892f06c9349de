/*
 * Drives the login flow for LoginActivity: it chooses how to log in, verifies credentials with the
 * authorization server, stores the returned application data, fetches logo and menu icons, and
 * routes to the next screen. loginType, set by isAutoLogin or directly through the public field,
 * selects what login does, and most paths lead to validateLogin. A successful reply goes through
 * choiceApp and saveApp, which store the chosen app as "curapp", then through downloadLogo and
 * downloadMenuIcon. When the icons finish, control goes to a scheme target, to secondLogin for
 * area 350000, or to MainActivity. LocalData holds the credentials, guest flag and area across
 * these steps.
 */
package com.synero.fjfxt_v2.login.mvp.presenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.config.ImageConfig;
import com.synero.fjfxt_v2.common.config.MenuConfig;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.Icon;
import com.synero.fjfxt_v2.common.net.NetWork;
import com.synero.fjfxt_v2.common.scheme.SchemeBean;
import com.synero.fjfxt_v2.login.OAuth;
import com.synero.fjfxt_v2.login.SecondLoginCheck;
import com.synero.fjfxt_v2.login.mvp.contract.LoginContract;
import com.synero.fjfxt_v2.login.mvp.model.LoginModelImpl;
import com.synero.fjfxt_v2.login.mvp.view.LoginActivity;
import com.synero.fjfxt_v2.main.MainActivity;
import com.synero.fjfxt_v2.push.BaiduPushUtils;
import com.synero.fjfxt_v2.sp.AppShare;
import com.synero.fjfxt_v2.sp.LocalData;
import com.synero.util.DownLoadFileUtil;

import java.io.File;
import java.util.Locale;

import net.synero.common.androidutils.FileUtils;
import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.LogUtils;
import net.synero.common.androidutils.ToastUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenter implements LoginContract.Presenter {


    public static final String LOGIN_TYPE_SCHEME = "scheme";
    public static final String LOGIN_TYPE_SKIP = "skip";
    public static final String LOGIN_TYPE_GUEST = "guest";
    public static final String LOGIN_TYPE_NORMAL = "normal";

    private LoginActivity loginView;
    private LoginModelImpl loginModel;
    /**
     * Must be set before login is called; a value outside the four constants only logs an error.
     */
    public String loginType;
    private LocalData mData;

    /**
     * Non-null only after isAutoLogin finds a scheme. Later steps use it to pick the screen to
     * open once the icons load.
     */
    private SchemeBean schemeBean;

    public LoginPresenter(LoginActivity loginView) {
        this.loginView = loginView;
        loginModel = new LoginModelImpl();
        mData = new LocalData(loginView);
    }


    @Override
    public void saveLoginData() {
        mData.setLoginName(loginView.getEditLoginName());
        mData.setPassword(loginView.getEditLoginPassword());
        mData.setRememberPassword(loginView.isRememberPassword());
    }

    @Override
    public boolean isProvince() {
        // This is the same code SelectAreaActivity uses as parent_code. A match sends a successful
        // login through secondLogin.
        return "350000".equals(mData.getAreaCode());
    }

    @Override
    public boolean isGuest() {
        return mData.isGuest();
    }

    @Override
    public boolean isAutoLogin() {
        // Checks in a fixed priority: a scheme launch wins over skip-login, which wins over guest
        // auto-login. The first match sets loginType and starts login at once.
        schemeBean = loginView.getScheme();
        if (schemeBean != null) {//是否是scheme登录
            loginType = LOGIN_TYPE_SCHEME;
            login();
            return true;
        }

        if (loginView.isSkipLogin()) {//是否是跳过登录
            loginType = LOGIN_TYPE_SKIP;
            login();
            return true;
        }

        if (loginView.isGuestAutoLogin()) {//游客自动登录
            loginType = LOGIN_TYPE_GUEST;
            login();
            return true;
        }

        return false;
    }


    /**
     * 登录
     */
    @Override
    public void login() {
        switch (loginType) {
            case LOGIN_TYPE_SCHEME:
                // Scheme credentials are written into the edit fields because validateLogin and
                // saveLoginData read them from there.
                loginView.setEditLoginName(schemeBean.getUserName());
                loginView.setEditLoginPassword(schemeBean.getPassword());
                mData.setGuest(false);
                validateLogin();
                break;
            case LOGIN_TYPE_SKIP:
                // Skip goes straight to MainActivity without contacting the server.
                loginView.toTarget(false, true, MainActivity.class);
                break;
            case LOGIN_TYPE_GUEST:
                mData.setGuest(true);
                // Clears the typed credentials before validating as a guest.
                loginView.clearEditLoginData();
                validateLogin();
                break;
            case LOGIN_TYPE_NORMAL:
                mData.setGuest(false);
                validateLogin();
                break;
            default:
                LogUtils.d("error login");
                break;
        }
    }

    /**
     * 验证用户名和密码是否正确
     */
    @Override
    public void validateLogin() {
        // Name and password are URI-encoded before they go into the query, so characters such as &
        // or spaces cannot split the parameters.
        String url = String.format(OAuth.UPDATE_SERVER + "/SCOAuth/PhoneAuthorize.ashx?uid=%s&pwd=%s&drvType=Android&appType=FJSFX_2",
                Uri.encode(loginView.getEditLoginName()), Uri.encode(loginView.getEditLoginPassword()));
        loginView.showWaitingDialog(true);
        loginModel.requestMenuConfig(url, new IResponseCallBack() {
            @Override
            public void onResponse(String response) {
                loginView.hideWaitingDialog();
                // getDataFormat returns a pair. Element 0 is the status, compared with "success",
                // and element 1 is the payload or the error text shown to the user.
                String[] dataFormat = NetWork.getDataFormat(response, loginView);
                if (dataFormat[0].equals("success")) {
                    // Credentials are stored only after the server accepts them.
                    saveLoginData();
                    JSONArray jsonArray = JsonUtil.toJSONArray(dataFormat[1]);
                    JSONObject jsonObject;
                    if (JsonUtil.getLength(jsonArray) == 0) {
                        jsonObject = null;
                    } else {
                        jsonObject = jsonArray.optJSONObject(0);
                    }
                    JSONObject ext = null;
                    if (null != jsonObject) {
                        ext = jsonObject.optJSONObject("APPEXT");
                    }
                    // Only the first app's APPEXT.AREA is read. For a guest, its area_code and
                    // area_name are replaced with the area picked in SelectAreaActivity before it
                    // is saved as "curareacode".
                    if (null != ext) {
                        JSONObject area = ext.optJSONObject("AREA");
                        if (isGuest() && null != area) {
                            try {
                                area.put("area_code", mData.getAreaCode());
                                area.put("area_name", mData.getAreaName());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (null != area) {
                            AppShare.setValue(loginView, "curareacode", area.toString());
                        }
                    }
                    // choiceApp runs even when no area was found, and it handles the zero-app case
                    // itself.
                    choiceApp(jsonArray);
                    LogUtils.d("show", String.valueOf(jsonArray));
                } else {
                    loginView.showErrorDialog(dataFormat[1]);
                }
            }

            @Override
            public void onError(String error) {
                loginView.hideWaitingDialog();
                String[] dataFormat = NetWork.getDataFormat(error, loginView);
                loginView.showErrorDialog(dataFormat[1]);
            }
        });
    }


    @Override
    public void downloadLogo(JSONObject app) {
        // APPLICATIONURL may hold several URLs separated by ";". Only the first is used, and its
        // file name sets the local path under ImageConfig's image folder.
        String applicationurl = app.optString("APPLICATIONURL", "");
        boolean exist = false;
        String basePath = "";
        if (!applicationurl.equals("")) {
            String[] arr = StringUtils.split(applicationurl, ";");
            String finalName = FileUtils.getFileName(arr[0]);
            basePath = ImageConfig.getNetImagePath(loginView) + File.separator + finalName;
            exist = FileUtils.isFileExists(basePath);
        }

        // A missing file is downloaded but not shown yet; an existing file replaces the header
        // logo at once.
        if (!exist && !StringUtils.isEmpty(applicationurl)) {
            DownLoadFileUtil.downLoadFile(StringUtils.split(applicationurl, ";")[0], ImageConfig.getNetImagePath(loginView) + "/");

        } else {
            if (exist) {// 替换头部
                loginView.showMainLogo(basePath);
            }
        }

        // 菜单图标下载
        boolean isShowWaiting = false;
        // isShowWaiting is true whenever the logo was not on disk, including when APPLICATIONURL
        // is empty. It controls the icon wait dialog and is passed inverted to toTarget.
        if (!exist) {
            isShowWaiting = true;
        }
        downloadMenuIcon(app, isShowWaiting);
    }

    /**
     * 下载图标
     */
    @Override
    public void downloadMenuIcon(JSONObject app, final boolean isShowWaiting) {
        Icon.downloadIcon(loginView, app.toString(), new Icon.IconListener() {

            @Override
            public void onPreExecute() {
                loginView.showWaitingDialog(isShowWaiting);
            }

            @Override
            public void onPostExecute() {
                loginView.hideWaitingDialog();
                // A scheme launch opens the activity that MenuConfig maps to the scheme's app
                // code. The scheme goes in a Bundle under "SCHEME" and the app's JSON under "APP".
                // An unknown code shows a toast and closes the login screen.
                if (schemeBean != null) {
                    Class<?> targetClass = MenuConfig.MENUACTIVITY.get(schemeBean.getAppCode());
                    JSONObject modelJson = MenuConfig.findModelJson(schemeBean.getAppCode());
                    if (targetClass != null && modelJson != null) {
                        Intent intent = new Intent(loginView, targetClass);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("SCHEME", schemeBean);
                        intent.putExtra("VALUE", bundle);
                        intent.putExtra("APP", modelJson.toString());
                        loginView.startActivity(intent);
                        loginView.finish();
                    } else {
                        ToastUtils.showShortToast(loginView, R.string.scheme_illegal_appcode);
                        loginView.finish();
                    }

                } else {
                    // Otherwise, area code 350000 needs a second login before MainActivity, and
                    // any other area goes straight there.
                    if (isProvince()) {
                        secondLogin(isShowWaiting);
                    } else {
                        loginView.toTarget(!isShowWaiting, true, MainActivity.class);
                    }
                }

            }

        });
    }

    /**
     * 二次登录
     */
    @Override
    public void secondLogin(final boolean isShowWaiting) {
        // Reads the "curapp" value stored by saveApp, so this must run after saveApp.
        JSONObject curapp = AppShare.getValue(loginView.getApplicationContext(), "curapp");
        JSONObject appext = curapp.optJSONObject("APPEXT");
        if (appext != null) {
            String url = appext.optString("LOGIN");
            // Guests log in with the fixed OAuth guest account, not the typed one.
            String username = isGuest() ? OAuth.GUEST_USERNAME : loginView.getEditLoginName();
            // The password is hashed with OAuth.md5 and lower-cased with an English locale, so the
            // result does not depend on the device language.
            String encPwd = OAuth.md5(isGuest() ? OAuth.GUEST_PASSWORD : loginView.getEditLoginPassword()).
                    toLowerCase(Locale.ENGLISH);
            String deviceType = "android";
            String type = "1";
            // LOGIN is a URL template whose four placeholders are replaced. For example,
            // "u=@user_name@&t=@type@" becomes "u=abc&t=1" for user abc.
            String fincalUrl = url.replace("@user_name@", Uri.encode(username))
                    .replace("@password@", encPwd)
                    .replace("@device_type@", deviceType)
                    .replace("@type@", type);
            SecondLoginCheck secondLoginCheck = new SecondLoginCheck(loginView);
            secondLoginCheck.setOnResultListerner(new SecondLoginCheck.OnResultListerner() {
                @Override
                public void onSuc(Object... result) {
                    // Push binding is done only for non-guest accounts.
                    if (!isGuest()) {
                        BaiduPushUtils.bindPushWithApikey(loginView);
                    }
                    loginView.toTarget(!isShowWaiting, true, MainActivity.class);
                }

                @Override
                public void onFail(Object... result) {
                    loginView.showErrorDialog(result[0].toString());
                }

                @Override
                public void onJsonError(Object... result) {
                    loginView.showErrorDialog("用户登录失败！");
                }
            });
            // The check gets its own waiting dialog from the view.
            secondLoginCheck.setLoginDailog(loginView.createWaitingDialog());
            secondLoginCheck.secondLogin(fincalUrl);
        } else {
            loginView.showErrorDialog("用户登录失败！");
        }
    }


    @Override
    public void choiceApp(JSONArray results) {
        // Zero apps shows a notice and one app is saved directly. Several apps show a picker
        // listing each APPLICATION name, and the full array is handed over too.
        int len = results == null ? 0 : results.length();
        if (len == 0) {
            loginView.showNoAppDialog();
        } else if (len == 1) {
            saveApp(results, 0);
        } else {
            String[] strs = new String[len];
            for (int i = 0; i < len; i++) {
                strs[i] = results.optJSONObject(i).optString("APPLICATION");
            }
            loginView.showAppChoiceDialog(strs, results);
        }
    }


    /**
     * 保存app信息
     *
     * @param results
     * @param which
     */
    @Override
    public void saveApp(JSONArray results, int which) {
        JSONObject app = results.optJSONObject(which);
        String str = app.toString();
        // 保存applicationtag
        AppShare.setValue(loginView.getApplicationContext(), "applicationtag",
                app.optString("APPLICATIONTAG", "shzh"));
        // APPLICATIONTAG falls back to "shzh" above. The "curapp" string stored here is what
        // secondLogin later reads.
        AppShare.setValue(loginView.getApplicationContext(), "curapp", str);
        // downloadLogo gets a fresh object parsed from the saved string rather than the array
        // element itself.
        downloadLogo(JsonUtil.toJSONObject(str));
    }


}
