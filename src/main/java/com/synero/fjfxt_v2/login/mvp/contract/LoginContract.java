/*
 * Splits the login screen into three nested roles. View exposes input fields, error flags, dialogs
 * and navigation. Presenter holds the login steps, from credential checks and a second login
 * through app choice to logo and menu icon downloads. Model issues the menu-config request and
 * answers through IResponseCallBack.
 */
package com.synero.fjfxt_v2.login.mvp.contract;

import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.scheme.SchemeBean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录：界面 LoginActivity，逻辑 LoginPresenter（MainService 也按 Presenter 刷新菜单），数据 LoginModelImpl。
 */
public interface LoginContract {

    interface View {
        void setEditLoginName(String loginName);

        void setEditLoginPassword(String pwd);

        String getEditLoginName();

        String getEditLoginPassword();

        void setEditNameError(boolean error);

        void setEditPasswordError(boolean error);

        void setAreaName(String areaName);

        boolean isRememberPassword();

        void setPasswordCheck(boolean checked);

        void showMainLogo(String path);

        void showErrorDialog(String message);

        void showNoAppDialog();

        void showAppChoiceDialog(String[] appNames, JSONArray apps);

        void showWaitingDialog(boolean show);

        void hideWaitingDialog();

        /**
         * target is the activity class to open; the two flags are passed through to the View.
         */
        void toTarget(boolean delay, boolean finish, Class<?> target);

        SchemeBean getScheme();

        boolean isSkipLogin();

        boolean isGuestAutoLogin();

        boolean isEditNull();

        void initLoginData();

        void clearEditLoginData();
    }

    interface Presenter {
        void saveLoginData();

        boolean isProvince();

        boolean isGuest();

        boolean isAutoLogin();

        void login();

        void validateLogin();

        void downloadLogo(JSONObject app);

        void downloadMenuIcon(JSONObject app, boolean isShowWaiting);

        void secondLogin(boolean isShowWaiting);

        void choiceApp(JSONArray results);

        /**
         * which is an index into results, paired with the array the app choice dialog was given.
         */
        void saveApp(JSONArray results, int which);
    }

    /**
     * Model's single request method returns nothing; success or failure arrives only through the
     * callback.
     */
    interface Model {
        void requestMenuConfig(String url, IResponseCallBack callBack);
    }
}
