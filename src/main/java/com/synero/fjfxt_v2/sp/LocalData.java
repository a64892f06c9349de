/*
 * Typed getters and setters over one private SharedPreferences file for the signed-in user:
 * credentials, profile, current and login areas, granted apps, upload URLs, flags and a notice
 * day. Each call reads or writes one key through the private helpers.
 */
package com.synero.fjfxt_v2.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 登录用户的本地数据（SharedPreferences "localdata"）。
 * 字符串默认为 ""（调用方直接 equals / replace），区域默认为福建省 350000。
 */
public class LocalData {
    private static final String NAME = "localdata";

    /**
     * These strings are the names on disk; renaming one hides values saved under the old name.
     */
    private static final String LOGIN_NAME = "LoginName";
    private static final String PASSWORD = "Password";
    private static final String USER_NAME = "UserName";
    private static final String REAL_NAME = "RealName";
    private static final String USER_ID = "Userid";
    private static final String TOKEN = "Token";
    private static final String AREA_CODE = "AreaCode";
    private static final String AREA_NAME = "AreaName";
    private static final String LOGIN_AREA_CODE = "LoginAreaCode";
    private static final String APP_GRANT_LIST = "AppGrantListString";
    private static final String APP_VERSION = "AppVersion";
    private static final String UPLOAD_IMAGE_URL = "UploadImageUrl";
    private static final String UPLOAD_CONTENT_URL = "UploadContentUrl";
    private static final String IMAGE_NAME = "ImageName";
    private static final String BAIDU_USER_ID = "BaiduUserId";
    private static final String BAIDU_CHANNEL_ID = "BaiduChannelId";
    private static final String BAIDU_APPID = "BaiduAppid";
    private static final String GUEST = "Guest";
    private static final String HAS_LOGIN = "HasLogin";
    private static final String REMEMBER_PASSWORD = "RememberPassword";
    private static final String UNINSTALL_NOTICE_DAY = "UninstallNoticeDay";

    /**
     * Instances made from the same process share one underlying preferences object per file name,
     * so a write through one is seen by the others.
     */
    private final SharedPreferences mPreferences;

    public LocalData(Context context) {
        mPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    private void putString(String key, String value) {
        // Each put opens its own editor and applies at once, so consecutive setters are separate
        // commits, not one atomic change.
        mPreferences.edit().putString(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    // 登录名
    public String getLoginName() {
        return getString(LOGIN_NAME, "");
    }

    public void setLoginName(String loginName) {
        // A null argument removes the key, after which the getter falls back to "".
        putString(LOGIN_NAME, loginName);
    }

    // 密码
    public String getPassword() {
        return getString(PASSWORD, "");
    }

    public void setPassword(String password) {
        putString(PASSWORD, password);
    }

    /**
     * User name and real name can be written here but have no getter in this class.
     */
    public void setUserName(String userName) {
        putString(USER_NAME, userName);
    }

    public void setRealName(String realName) {
        putString(REAL_NAME, realName);
    }

    public String getUserid() {
        return getString(USER_ID, "");
    }

    public void setUserid(String userid) {
        putString(USER_ID, userid);
    }

    /**
     * The token is likewise write-only here.
     */
    public void setToken(String token) {
        putString(TOKEN, token);
    }

    // 当前区域
    public String getAreaCode() {
        return getString(AREA_CODE, "350000");
    }

    /**
     * Code and name live under separate keys, so setting one without the other leaves them out of
     * step.
     */
    public void setAreaCode(String areaCode) {
        putString(AREA_CODE, areaCode);
    }

    public String getAreaName() {
        return getString(AREA_NAME, "福建省");
    }

    public void setAreaName(String areaName) {
        putString(AREA_NAME, areaName);
    }

    // 二次验证返回的账号所属区域
    public String getLoginAreaCode() {
        // Empty until set, unlike getAreaCode, which has a default.
        return getString(LOGIN_AREA_CODE, "");
    }

    public void setLoginAreaCode(String loginAreaCode) {
        putString(LOGIN_AREA_CODE, loginAreaCode);
    }

    // 权限列表（JSON 数组文本）
    public String getAppGrantListString() {
        // Returned as raw text for the caller to parse; "" means no list has been saved yet.
        return getString(APP_GRANT_LIST, "");
    }

    public void setAppGrantListString(String appGrantListString) {
        putString(APP_GRANT_LIST, appGrantListString);
    }

    public String getAppVersion() {
        return getString(APP_VERSION, "");
    }

    public void setAppVersion(String appVersion) {
        putString(APP_VERSION, appVersion);
    }

    // 灾情上报地址
    public String getUploadImageUrl() {
        return getString(UPLOAD_IMAGE_URL, "");
    }

    public void setUploadImageUrl(String uploadImageUrl) {
        putString(UPLOAD_IMAGE_URL, uploadImageUrl);
    }

    public String getUploadContentUrl() {
        return getString(UPLOAD_CONTENT_URL, "");
    }

    public void setUploadContentUrl(String uploadContentUrl) {
        putString(UPLOAD_CONTENT_URL, uploadContentUrl);
    }

    // 拍摄中的多媒体文件路径
    public String getImageName() {
        // Only one path is kept; saving a new one replaces the previous path.
        return getString(IMAGE_NAME, "");
    }

    public void setImageName(String imageName) {
        putString(IMAGE_NAME, imageName);
    }

    // 百度推送
    public String getBaiduUserId() {
        // The three push values have getters only; this class never writes them, so they read ""
        // unless their keys have been set.
        return getString(BAIDU_USER_ID, "");
    }

    public String getBaiduChannelId() {
        return getString(BAIDU_CHANNEL_ID, "");
    }

    public String getBaiduAppid() {
        return getString(BAIDU_APPID, "");
    }

    // 游客
    public boolean isGuest() {
        // Booleans default to false, so a fresh install is not a guest, not logged in and not
        // remembering the password.
        return mPreferences.getBoolean(GUEST, false);
    }

    public void setGuest(boolean guest) {
        putBoolean(GUEST, guest);
    }

    // 是否已登录
    public boolean haslogin() {
        return mPreferences.getBoolean(HAS_LOGIN, false);
    }

    public void setHaslogin(boolean haslogin) {
        putBoolean(HAS_LOGIN, haslogin);
    }

    // 记住密码
    public boolean isRememberPassword() {
        return mPreferences.getBoolean(REMEMBER_PASSWORD, false);
    }

    public void setRememberPassword(boolean rememberPassword) {
        putBoolean(REMEMBER_PASSWORD, rememberPassword);
    }

    // 上次提示卸载旧版的日期（月中的日）
    public int getUninstallNoticeDay() {
        // 0 means no notice recorded yet, since a day of month runs from 1 to 31.
        return mPreferences.getInt(UNINSTALL_NOTICE_DAY, 0);
    }

    public void setUninstallNoticeDay(int day) {
        mPreferences.edit().putInt(UNINSTALL_NOTICE_DAY, day).apply();
    }
}
