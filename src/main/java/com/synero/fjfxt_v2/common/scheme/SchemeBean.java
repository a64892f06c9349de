/*
 * Holds the seven deep-link parameters (app code, login name and password, area type, name and
 * code, default view) as a Parcelable so they can travel in an Intent bundle. The Parcel
 * constructor reads the strings in exactly the order writeToParcel writes them.
 */
package com.synero.fjfxt_v2.common.scheme;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parameters of a deep link, passed on under "SCHEME" in the "VALUE" bundle.
 */
public class SchemeBean implements Parcelable {
    /**
     * Unlike IntentBean, these fields start null; a parameter never set stays null, and it is
     * still null after a round trip through a Parcel.
     */
    private String appCode;
    private String userName;
    private String password;
    private String areaType;
    private String areaName;
    private String areaCode;
    private String defaultShow;

    /**
     * Android finds this static CREATOR by name to rebuild a SchemeBean when the bundle is
     * unpacked.
     */
    public static final Creator<SchemeBean> CREATOR = new Creator<SchemeBean>() {
        @Override
        public SchemeBean createFromParcel(Parcel in) {
            return new SchemeBean(in);
        }

        @Override
        public SchemeBean[] newArray(int size) {
            return new SchemeBean[size];
        }
    };

    public SchemeBean() {
    }

    /**
     * This order is the wire format; a mismatch with writeToParcel would shift every later string
     * into the wrong field without any error.
     */
    protected SchemeBean(Parcel in) {
        appCode = in.readString();
        userName = in.readString();
        password = in.readString();
        areaType = in.readString();
        areaName = in.readString();
        areaCode = in.readString();
        defaultShow = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are involved, so no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // 顺序须与 SchemeBean(Parcel) 一致
        dest.writeString(appCode);
        dest.writeString(userName);
        // The password is written as the exact string that was set; no encoding happens in this
        // class.
        dest.writeString(password);
        dest.writeString(areaType);
        dest.writeString(areaName);
        dest.writeString(areaCode);
        dest.writeString(defaultShow);
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAreaType() {
        return areaType;
    }

    public void setAreaType(String areaType) {
        this.areaType = areaType;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getDefaultShow() {
        return defaultShow;
    }

    /**
     * Stored as given; nothing here checks it against the views that exist.
     */
    public void setDefaultShow(String defaultShow) {
        this.defaultShow = defaultShow;
    }
}
