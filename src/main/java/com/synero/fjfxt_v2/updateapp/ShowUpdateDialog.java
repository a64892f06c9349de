/*
 * Base class for the UI side of an update check: CheckNewVersion calls onPreCheck before a manual
 * request, then setVersion and onFinishCheck with the result, so subclasses read mVersion inside
 * onFinishCheck.
 */
package com.synero.fjfxt_v2.updateapp;

import android.content.Context;

import com.synero.fjfxt_v2.updateapp.model.NotifyModel;
import com.synero.fjfxt_v2.updateapp.model.VersionModel;

public abstract class ShowUpdateDialog {
    public static final int ERROR_NOSDCARD = 1;

    protected Context mContext;

    protected VersionModel mVersion;

    public void setVersion(VersionModel ver) {
        this.mVersion = ver;
    }

    public ShowUpdateDialog(Context pContext) {
        this.mContext = pContext;
    }

    public abstract void onPreCheck();

    public abstract NotifyModel getNotifyModel();

    public abstract void onFinishCheck();

    public abstract void onError(int erroCode);
}
