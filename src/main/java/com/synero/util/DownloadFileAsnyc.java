/*
 * Downloads one URL to a local file on an AsyncTask worker thread, with an optional progress
 * dialog that the user can cancel. onPreExecute builds the dialog. doInBackground checks the
 * arguments and the target folder, then streams the body in chunks of 1024 bytes. Every path
 * through doInBackground returns a Message, and onPostExecute turns its what code into a toast or
 * a callback. The worker writes the message and total fields that onProgressUpdate reads, and it
 * polls mCancleUpdate, which the dialog's confirm button sets.
 */
package com.synero.util;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.synero.fjfxt_v2.widget.CustomDialog;
import com.synero.fjfxt_v2.widget.CustomProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFileAsnyc extends AsyncTask<String, Object, Object> {
    private OnDownSuccess onDownSuccess; //下载成功
    private OnDownFail onDownFail; //下载失败
    /**
     * Replaced by the server's content length once connected. That length can be -1 when unknown,
     * which turns percent progress off.
     */
    private int updateSize = Integer.MAX_VALUE;  //文件大小
    private Context context;
    private String downFileUrl = null; //下载文件的地址
    private String fileSavePath = null; //文件保存地址
    CustomProgressDialog proDialog = null;
    private String message; // 下载描述文字
    CustomDialog mAltdialog = null;
    /**
     * Percent done, from 0 to 100 while streaming. It is written by the worker and read by
     * onProgressUpdate on the UI thread.
     */
    private int total; //当前进度百分比
    InputStream is = null;
    FileOutputStream fos = null;
    int nowdlsize = 0;//当前下载长度
    /**
     * True deletes an existing file at the save path and downloads again. False reports success
     * for an existing file without any network access.
     */
    private boolean mDownNew; // 是否再次从网络下载

    public final int MSG_WHAT_DOWNLOADING = 0; //正在下载
    public final int MSG_WHAT_DOWNLOAD_FAIL = 1; //下载错误
    public final int MSG_WHAT_DOWNLOAD_Suc = 2; //下载成功
    public final int MSG_WHAT_DOWNLOAD_CANCEL = 3; //下载 取消


    /**
     * Polled by the worker after each chunk. It is set from the UI thread by the stop confirmation
     * or setmCancleUpdate, and by the worker itself if the task was cancelled before it started.
     */
    public boolean mCancleUpdate = false;
    /**
     * Read only in onPreExecute, so it must be set before execute. False means no progress dialog
     * and no stop prompt.
     */
    public boolean mIsShowDialog = true;

    /**
     * Defaults to downloading again over any existing file.
     */
    public DownloadFileAsnyc(Context context) {
        this.context = context;
        this.mDownNew = true;
    }

    public DownloadFileAsnyc(Context context, boolean down) {
        this.context = context;
        this.mDownNew = down;
    }

    /**
     * 是否取消下载
     */
    public boolean ismCancleUpdate() {
        return mCancleUpdate;
    }

    public void setmCancleUpdate(boolean mCancleUpdate) {
        this.mCancleUpdate = mCancleUpdate;
    }

    /**
     * 下载成功
     *
     * @param onDownSuccess
     */
    public void setOnSucComplete(OnDownSuccess onDownSuccess) {
        this.onDownSuccess = onDownSuccess;
    }

    /**
     * 下载失败
     *
     * @param onDownFail
     */
    public void setOnFailComplete(OnDownFail onDownFail) {
        this.onDownFail = onDownFail;
    }

    /**
     * 设置 是否显示下载框
     *
     * @param mIsShowDialog
     */
    public void setShowDialog(boolean mIsShowDialog) {
        this.mIsShowDialog = mIsShowDialog;
    }

    //下载前
    @Override
    protected void onPreExecute() {

        if (mIsShowDialog) {
            // 创建ProgressDialog对象
            proDialog = new CustomProgressDialog(context);
            // 设置进度条风格
            proDialog.setProgressStyle(2);
            // 设置初始进度
            proDialog.setProgress(0);
            // 设置ProgressDialog 标题
            proDialog.setTitle("请稍候...");
            // 设置ProgressDialog 提示信息
            proDialog.setMessage("开始下载文件...");
            // 设置是否可以按退回键取消
            proDialog.setCancelable(true);
            //取消时询问是否中断下载
            proDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                // Pressing back dismisses the progress dialog and then asks whether to stop; the
                // download keeps running while the question is shown.
                @Override
                public void onCancel(DialogInterface dialog) {

                    CustomDialog.Builder builder = new CustomDialog.Builder(
                            context);
                    builder.setTitle("提示")
                            .setMessage("当前文件正在下载中是否中断下载？")
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // The flag stops the worker loop at its next chunk
                                            // check, and cancel(true) makes AsyncTask call
                                            // onCancelled instead of onPostExecute.
                                            mCancleUpdate = true;
                                            //任务 取消
                                            cancel(true);
                                        }

                                    }).setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {

                                    // Declining brings back the progress dialog that the back
                                    // press dismissed.
                                    if (proDialog != null) {
                                        if (!proDialog.isShowing()) {
                                            proDialog.show();
                                        }
                                    }
                                }
                            });
                    mAltdialog = builder.create();
                    mAltdialog.show();
                }

            });

            // 显示
            proDialog.show();
        }
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Object obj) {
        // Every return path of doInBackground yields a Message, so this cast holds.
        Message msg = (Message) obj;
        if (proDialog != null) {
            if (proDialog.isShowing()) {
                proDialog.dismiss();
                proDialog = null;
            }
        }
        // Closes a still-open stop confirmation so it is not left on screen after the task ends.
        if (mAltdialog != null) {
            mAltdialog.cancel();
            mAltdialog = null;
        }

        String message = (String) msg.obj;
        // Unknown codes share the toast of MSG_WHAT_DOWNLOADING. Failures go only to standard
        // output and onDownFail, without a toast.
        switch (msg.what) {
            case MSG_WHAT_DOWNLOADING: //正在下载
            default:
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                break;

            case MSG_WHAT_DOWNLOAD_FAIL: //下载失败
                System.out.println(message);
                if (onDownFail != null) {
                    onDownFail.uncomplete(message);
                }
                break;

            case MSG_WHAT_DOWNLOAD_Suc: //下载成功
                if (onDownSuccess != null) {
                    // Receives the save path, not the message text, and does so also when an
                    // existing file was reused.
                    onDownSuccess.complete(fileSavePath);
                }
                break;
            case MSG_WHAT_DOWNLOAD_CANCEL:
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                break; // 取消任务
        }

        super.onPostExecute(obj);
    }

    /**
     * A cancelled task ends here instead of in onPostExecute: a toast, and neither callback.
     */
    @Override
    protected void onCancelled() {
        Toast.makeText(context, "您取消了下载啦！", Toast.LENGTH_SHORT).show();
        super.onCancelled();
    }

    @Override
    protected Object doInBackground(String... arg0) {
        // If the task was cancelled before it started, the flag makes the loop stop after its
        // first chunk, and a cancel result is produced.
        if (isCancelled()) {//当任务已经被取消
            mCancleUpdate = true;
        }

        Message msg = new Message();
        msg.obj = "下载文件...";
        msg.what = MSG_WHAT_DOWNLOADING;
        // Expects the URL in arg0[0] and the save path in arg0[1]; any further arguments are
        // ignored.
        if (arg0.length < 2) {
            msg.obj = "下载文件，传入的参数不对...";
            msg.what = MSG_WHAT_DOWNLOAD_FAIL;
            return msg;
        }

        downFileUrl = arg0[0];
        fileSavePath = arg0[1];

        File saveFile = new File(fileSavePath);

        if (saveFile.exists()) {
            if (mDownNew) {
                saveFile.delete();
            } else {
                message = "文件已存在！";
                msg.obj = message;
                msg.what = MSG_WHAT_DOWNLOAD_Suc;
                return msg;
            }
        }

        // Creates the target's parent folders if needed; a save path with no parent passes.
        if (!BExistFolder(saveFile.getParent())) {
            message = "无法将文件写入到指定的文件!";
            msg.obj = message;
            msg.what = MSG_WHAT_DOWNLOAD_FAIL;
            return msg;
        }

        // Only http and https URLs pass this check.
        if (!URLUtil.isNetworkUrl(downFileUrl)) {
            message = "网络连接失败或无效的下载地址!";
            msg.obj = message;
            msg.what = MSG_WHAT_DOWNLOAD_FAIL;
            return msg;
        }

        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {

            URL url = new URL(downFileUrl);
            URLConnection conn = url.openConnection();
            conn.connect();

            inputStream = conn.getInputStream();

            if (inputStream == null) {
                message = "服务器端文件不存在!";
                msg.obj = message;
                msg.what = MSG_WHAT_DOWNLOAD_FAIL;
                return msg;
            }

            // getContentLength returns -1 when the server sends no length, so the progress code
            // below must handle sizes that are not positive.
            updateSize = conn.getContentLength();
            fileOutputStream = new FileOutputStream(saveFile);
            byte[] buf = new byte[1024];
            int ch;
            int size = 0;
            while ((ch = inputStream.read(buf)) != -1) {
                fileOutputStream.write(buf, 0, ch);
                size += ch;
                // Long arithmetic keeps size * 100 from overflowing int past about 21 MB. For
                // example, 1024 of 2048 bytes gives 50, and an unknown length gives 0. 3000 bytes
                // against a declared 2048 gives 146, which is clamped to 99.
                total = updateSize > 0 ? (int) (size * 100L / updateSize) : 0;
                if (total > 100) {
                    total = 99;
                }
                message = "文件下载中...\n["
                        + Formatter.formatFileSize(context, size) + (updateSize > 0 ? "/" + Formatter.formatFileSize(context, updateSize) : "") + "]";
                msg.obj = message;
                msg.arg1 = total;
                msg.what = MSG_WHAT_DOWNLOADING;
                // The same Message object is published after every chunk. onProgressUpdate reads
                // the message and total fields rather than its contents.
                publishProgress(msg);
                // Checked after each chunk of up to 1024 bytes is written. The partial file is
                // removed afterwards.
                if (mCancleUpdate) {
                    Log.e("------", " Cancel " + " Break");
                    break;
                }
            }


            fileOutputStream.flush();
            fileOutputStream.close();

            inputStream.close();
        } catch (MalformedURLException e) {
            message = "网络连接失败或无效的下载地址!异常信息:" + e.toString();
            msg.obj = message;
            msg.what = MSG_WHAT_DOWNLOAD_FAIL;
            return msg;
        } catch (FileNotFoundException e) {
            message = "服务端文件不存在，文件存储失败! 异常信息:" + e.toString();
            msg.obj = message;
            msg.what = MSG_WHAT_DOWNLOAD_FAIL;
            return msg;
        } catch (IOException e) {
            message = "网络连接失败或无效的下载地址!异常信息:" + e.toString();
            msg.obj = message;
            msg.what = MSG_WHAT_DOWNLOAD_FAIL;
            return msg;
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {

                e.printStackTrace();

            }
            // The catch blocks set the fail code before returning, so this removes a partly
            // written file after any stream or connection error. A cancel is cleaned up below
            // instead.
            if (msg.what == MSG_WHAT_DOWNLOAD_FAIL) {
                saveFile.delete();
            }
        }


        // Reached after the loop ends normally or breaks on cancel. The cancel result reaches
        // onPostExecute only if the task itself was not cancelled.
        if (mCancleUpdate) {
            saveFile.delete();
            message = "取消下载,下载中断";
            msg.obj = message;
            msg.arg1 = total;
            msg.what = MSG_WHAT_DOWNLOAD_CANCEL;

            return msg;
        } else {
            message = "文件下载完毕";
            msg.obj = message;
            msg.arg1 = total;
            msg.what = MSG_WHAT_DOWNLOAD_Suc;
            return msg;
        }
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        Message msg = (Message) values[0];
        // Updates only while the dialog is visible, so nothing changes while the stop confirmation
        // has it dismissed.
        if (msg.what == MSG_WHAT_DOWNLOADING) {
            if (proDialog != null && proDialog.isShowing()) {
                proDialog.setMessage(message);
                proDialog.setProgress(total);
            }
        }
        super.onProgressUpdate(values);
    }

    /**
     * 判断指定文件夹是否存在，不存在 创建
     *
     * @param strFolder 文件夹路径
     */
    public boolean BExistFolder(String strFolder) {

        // A null path, from a save path with no parent folder, counts as present. An existing path
        // returns true even if it is a plain file; otherwise the result of mkdirs is returned.
        if (strFolder == null) {
            return true;
        }

        File file = new File(strFolder);
        if (!file.exists()) {
            return file.mkdirs();
        }
        return true;
    }

    /**
     * complete receives one argument, the save path.
     */
    public interface OnDownSuccess {
        void complete(Object... text);
    }

    /**
     * uncomplete receives one argument, the failure message text.
     */
    public interface OnDownFail {
        void uncomplete(Object... text);
    }
}
