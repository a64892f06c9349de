/*
 * Drives the user-facing side of an update check and installs the new APK. The base
 * ShowUpdateDialog calls onPreCheck and onFinishCheck, which show or dismiss the hosting
 * Activity's managed dialogs by id; the Activity then asks this object for the matching dialog
 * through getShowWaitingDialog or getShowResultDialog. mContext is cast to Activity in those
 * callbacks, so it must be one. Confirming the result dialog downloads the file named in
 * mVersion.UPDATEURL to external storage with a progress dialog and then opens it for
 * installation.
 */
package com.synero.fjfxt_v2.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.main.MainActivity;
import com.synero.fjfxt_v2.updateapp.ShowUpdateDialog;
import com.synero.fjfxt_v2.updateapp.model.NotifyModel;
import com.synero.util.FileProvideUtil;
import com.yanzhenjie.permission.AndPermission;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import net.synero.common.androidutils.FileUtils;
import net.synero.common.androidutils.LogUtils;
import net.synero.common.androidutils.NetworkUtils;
import net.synero.common.androidutils.NumberUtil;
import net.synero.common.androidutils.SDCardUtils;
import net.synero.common.androidutils.ToastUtils;

import okhttp3.Call;
import okhttp3.Request;

/**
 *  <b>描述：版本更新</b>
 */
public class UpdateApp extends ShowUpdateDialog {

    /**
     * These ids must match the ones the host Activity checks in onCreateDialog.
     */
    public static int UPDATEDIALOG_OVER = 152;
    public static int UPDATEDIALOG_PRE = 153;

    /**
     * Both flags default to true, so loading and result dialogs show unless setDialoParam turns
     * them off.
     */
    private boolean mShowLoading = true;
    private boolean mShowResult = true;

    ProgressDialog mProDialog = null;

    private String apksavePath;

    public UpdateApp(Context context) {
        super(context);
    }

    /**
     * Describes the notification the base class may post: app icon, app name as title, and
     * MainActivity as the target action.
     */
    @Override
    public NotifyModel getNotifyModel() {
        NotifyModel model = new NotifyModel();
        model.icon = R.mipmap.icon;
        model.updateTitle = mContext.getString(R.string.app_name);
        model.action = MainActivity.class.getName();
        return model;
    }

    /**
     * For example, setDialoParam(false, false) suppresses the waiting dialog and shows the result
     * only when a new version exists.
     */
    public void setDialoParam(boolean showLoading, boolean showResult) {
        mShowLoading = showLoading;
        mShowResult = showResult;
    }

    @Override
    public void onError(int errorCode) {

    }

    @Override
    public void onFinishCheck() {
        // dismissDialog throws IllegalArgumentException for an id never shown, which happens when
        // mShowLoading was false, so it is caught.
        try {
            ((Activity) mContext).dismissDialog(UPDATEDIALOG_PRE);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // With mShowResult true the result is always shown, including "already latest"; with false
        // it is shown only when hasNew is set.
        if (mShowResult) {
            ((Activity) mContext).showDialog(UPDATEDIALOG_OVER);
        } else {
            if (mVersion.hasNew) {
                ((Activity) mContext).showDialog(UPDATEDIALOG_OVER);
            }
        }

    }

    public Dialog getShowWaitingDialog() {
        ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.setTitle(R.string.tishi);
        dialog.setMessage(mContext.getResources().getString(
                R.string.setting_checkupdate));
        return dialog;
    }

    public Dialog getShowResultDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.tishi);
        // A new version gets its message and an update button; otherwise only the fixed "already
        // latest" text and the cancel button appear.
        if (mVersion.hasNew) {
            builder.setMessage(mVersion.MSG);
            builder.setPositiveButton(R.string.update,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // 安装新版本
                            downApkInstall();
                        }
                    });
        } else {
            builder.setMessage("当前已是最新版本");
        }
        builder.setNegativeButton(R.string.time_qx,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        return builder.create();
    }

    @Override
    public void onPreCheck() {
        // Shows the waiting dialog through the Activity, which obtains it from
        // getShowWaitingDialog via onCreateDialog.
        if (mShowLoading) {
            ((Activity) mContext).showDialog(UPDATEDIALOG_PRE);
        }
    }

    /**
     * 下载新版本
     */
    private void downApkInstall() {
        // Without readable SD storage there is nowhere to save the APK, so the download is not
        // started.
        if (!SDCardUtils.hasSDcardRead()) {
            ToastUtils.showLongToast(mContext,"手机无SD卡存储空间无法下载更新包");
            return;
        }
        String saveDir = SDCardUtils.getSDCardPath() + File.separator
                + "synero/longhaifxt_v2" + File.separator;
        // Keeps the full target path in a field so onResponse can open the same file that
        // FileCallBack writes in saveDir under this name.
        apksavePath = saveDir + FileUtils.getFileName(mVersion.UPDATEURL);
        File saveFile = new File(apksavePath);
        // 文件存在,并且是个目录
        if (FileUtils.isFileExists(apksavePath)
                && FileUtils.isDir(apksavePath)) {
            FileUtils.deleteDir(apksavePath);
        }
        // 文件路径不存在
        File dir = new File(saveDir);
        File parent = dir.getParentFile();
        // mkdirs is only attempted when the parent of saveDir is missing, and it then creates
        // saveDir with any missing ancestors.
        if (!parent.exists()) {
            saveFile.getParentFile().mkdirs();
        }

        LogUtils.i("update URL:" + mVersion.UPDATEURL);
        // 异步下载文件
        OkHttpUtils.get().tag(this).url(mVersion.UPDATEURL).build()
                .execute(new FileCallBack(saveDir, FileUtils.getFileName(mVersion.UPDATEURL)) {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // The progress dialog is built once and reused on later downloads, so
                        // repeat downloads only show it again.
                        if (mProDialog == null) {
                            mProDialog = new ProgressDialog(mContext);
                            mProDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//设置风格为水平进度条
                            mProDialog.setTitle("请稍后");
                            mProDialog.setMessage("开始下载文件...");
                            mProDialog.setCancelable(true);//设置进度条是否可以按退回键取消
                            mProDialog.setProgress(0);
                            mProDialog.setMax(100);
                        }
                        mProDialog.show();
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        super.inProgress(progress, total, id);
                        // progress is a fraction of the download, e.g. 0.456 becomes 45.6, and the
                        // int cast below sets the bar to 45 of its maximum 100.
                        float a = progress * 100;
                        String l = "文件下载中...["
                                + NumberUtil.format(Float.valueOf(a),
                                "#") + "/100]";
                        mProDialog.setMessage(l);
                        mProDialog.setProgress((int) a);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // mProDialog can still be null if the request failed before onBefore
                        // created it.
                        if (mProDialog != null) {
                            mProDialog.cancel();
                        }
                        ToastUtils.showShortToast(mContext, R.string.downApk_error);
                        // After the generic error toast, extra toasts point to missing storage
                        // permission or no network, whichever applies.
                        if (!AndPermission.hasPermission(mContext, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")) {
                            ToastUtils.showLongToast(mContext, R.string.storage_check);
                        }
                        if (!NetworkUtils.hasNetEnviroment(mContext)) {
                            ToastUtils.showLongToast(mContext, R.string.net_check);
                        }
                    }

                    @Override
                    public void onResponse(File file, int id) {
                        if (mProDialog != null) {
                            mProDialog.cancel();
                        }
                        // Opens the saved APK for installation, using install_error as the message
                        // if it cannot be opened.
                        FileProvideUtil.openFile(apksavePath, mContext, R.string.install_error);
                    }
                });
    }
}
