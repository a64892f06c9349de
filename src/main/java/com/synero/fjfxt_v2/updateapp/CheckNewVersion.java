/*
 * Checks a remote URL for a newer app version and passes the outcome to a ShowUpdateDialog.
 * checkUpdate limits automatic checks with a timestamp stored under "lasttime" in UpdateSP, and
 * runs a silent check only once dayDelay days have passed; update() runs a manual check that first
 * calls onPreCheck. Both paths end in the same asynchronous OkHttp GET, whose two callbacks each
 * call setVersion and then onFinishCheck on the dialog.
 */
package com.synero.fjfxt_v2.updateapp;

import android.content.Context;

import com.google.gson.Gson;
import com.synero.fjfxt_v2.sp.UpdateSP;
import com.synero.fjfxt_v2.updateapp.model.VersionModel;
import com.synero.fjfxt_v2.updateapp.model.VersionResult;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Calendar;

import net.synero.common.androidutils.AppUtils;
import net.synero.common.androidutils.TimeUtils;

import okhttp3.Call;

import org.apache.commons.lang3.StringUtils;

public class CheckNewVersion {

    private String mUpdateUrl;

    private Context mContext;
    private ShowUpdateDialog mDialog;

    private UpdateSP mSharepre;

    public CheckNewVersion(Context pContext, String pUrl, ShowUpdateDialog pDialog) {
        this.mContext = pContext;
        this.mUpdateUrl = pUrl;
        mSharepre = new UpdateSP(pContext);
        this.mDialog = pDialog;
    }

    /**
     * On the first call nothing is stored, so the current time is saved and read back; the first
     * automatic check therefore comes no sooner than dayDelay days after that. Example: with
     * dayDelay 3 and a stored time three days and one minute ago, the deadline is one minute in
     * the past, so the check runs and the stored time is reset to now.
     */
    public void checkUpdate(int dayDelay) {
        Calendar today = Calendar.getInstance();
        String lastTime = mSharepre.getString("lasttime", "");
        if (StringUtils.isEmpty(lastTime)) {
            mSharepre.setValue("lasttime", TimeUtils.date2String(today.getTime(),
                    "yyyy-MM-dd HH:mm:ss"));
            lastTime = mSharepre.getString("lasttime", "");
        }

        // The stored text was written in yyyy-MM-dd HH:mm:ss form, and the delay is added on top
        // of it.
        today.setTime(TimeUtils.string2Date(lastTime));
        today.add(Calendar.DAY_OF_YEAR, dayDelay);

        // The check runs only when the deadline is strictly before now. The timestamp is refreshed
        // before the request is sent, so a failed request still waits a full delay before the next
        // automatic try.
        if (today.compareTo(Calendar.getInstance()) == -1) {
            mSharepre.setValue("lasttime", TimeUtils.date2String(Calendar.getInstance().getTime(),
                    "yyyy-MM-dd HH:mm:ss"));
            update(false, false);
        }
    }

    public void update() {
        update(true, true);
    }

    /**
     * showdialog decides only whether onPreCheck is called; the result callbacks reach the dialog
     * either way.
     */
    public void update(boolean showdialog, boolean showerror) {

        if (showdialog) {
            mDialog.onPreCheck();
        }

        // Tagging with this lets OkHttpUtils cancel the request by tag.
        OkHttpUtils.get().tag(this).url(mUpdateUrl).build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {

                        // A network failure reaches the dialog as an empty model with hasNew
                        // false.
                        VersionModel model = new VersionModel();
                        model.hasNew = false;
                        mDialog.setVersion(model);
                        mDialog.onFinishCheck();
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        // If parsing throws, this default model is what the dialog receives.
                        VersionModel model = new VersionModel();
                        try {

                            String json = StringUtils.replaceChars(response, '\n', ' ');
                            VersionResult res = new Gson().fromJson(json, VersionResult.class);
                            // A version counts as new only when the server's VERSIONCODE is
                            // strictly greater than the installed code, so equal codes give false.
                            boolean hasNew = (res.RESULT.VERSIONCODE) > (AppUtils.getAppVersionCode
                                    (mContext));
                            model = res.RESULT;
                            model.hasNew = hasNew;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        mDialog.setVersion(model);
                        mDialog.onFinishCheck();
                    }
                });
    }
}
