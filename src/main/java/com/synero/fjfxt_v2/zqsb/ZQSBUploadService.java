package com.synero.fjfxt_v2.zqsb;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.sp.LocalData;
import com.synero.fjfxt_v2.zqsb.dao.ZqsbDao;
import com.synero.fjfxt_v2.zqsb.db.ZqsbFileModel;
import com.synero.fjfxt_v2.zqsb.db.ZqsbModel;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.synero.common.androidutils.FileUtils;
import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.LogUtils;

import okhttp3.Call;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 该类用于上传战情上报的内容
 */
public class ZQSBUploadService extends Service implements Runnable {

    //需要上传的内容
    public static ArrayList<ZqsbModel> zqsblist = new ArrayList<ZqsbModel>();
    /**
     * Guards against a second worker thread. run() clears it while it takes reports, and sets it
     * back to true when the list is empty.
     */
    private boolean mIsFinish = true;
    /** Reports whose uploads have not ended; the service stops when the last one ends. */
    private final AtomicInteger mUploading = new AtomicInteger();
    private ZqsbDao mZqsbDao;
    private LocalData localData;
    private String mUploadImg;
    private String mUploadContent;

    @Override
    public void onCreate() {
        super.onCreate();
        mZqsbDao = new ZqsbDao();
        LocalData localData = new LocalData(this);
        mUploadImg = localData.getUploadImageUrl();
        mUploadContent = localData.getUploadContentUrl();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start while a run is active adds no thread. Items added meanwhile are taken by the
        // running loop if it has not ended yet.
        if (mIsFinish) {
            Thread thread = new Thread(this);
            thread.start();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with this service instance in uploadMedia and
        // uploadContent.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    @Override
    public void run() {
        mIsFinish = false;
        // uploadMedia only queues asynchronous requests, so each model leaves the list once its
        // requests are queued, not when the server answers.
        while (zqsblist.size() != 0) {
            ZqsbModel zqsb = zqsblist.get(0);
            mUploading.incrementAndGet();
            uploadMedia(zqsb);
            zqsblist.remove(zqsb);
        }
        mIsFinish = true;
    }

    /**
     * 上传语音等媒体数据
     *
     * @param zqsb
     */
    private void uploadMedia(final ZqsbModel zqsb) {
        // A report without files sends its text at once. Otherwise the text upload is chained to
        // the responses for all its files.
        List<ZqsbFileModel> fileList = mZqsbDao.getFileList(zqsb.getId().intValue());
        int size = fileList == null ? 0 : fileList.size();
        if (size == 0) {
            uploadContent(zqsb);
        } else {
            AtomicInteger left = new AtomicInteger(size);
            for (int i = 0; i < size; i++) {
                uploadMedia(zqsb, fileList.get(i), left);
            }
        }

    }


    /**
     * 上传文件到服务器
     *
     * @param zqsb
     * @param file
     * @param left 尚未返回的文件数
     */
    private void uploadMedia(final ZqsbModel zqsb, final ZqsbFileModel file, final AtomicInteger left) {

        OkHttpUtils.post()//
                .tag(this)//
                .url(mUploadImg)//
                .addHeader("Content-Type", "application/octet-stream")//
                .addFile("a",//
                        FileUtils.getFileName(file.filepath),//
                        new File(file.filepath))//
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.d("error", "error" + e.getMessage());
                fileFailed(left);
            }

            @Override
            public void onResponse(String response, int id) {
                JSONArray jsonArray = JsonUtil.toJSONArray(response);
                // An empty or unparsable response leaves the file's relativePath unchanged and fails
                // the report, so the text upload is not started.
                if (JsonUtil.getLength(jsonArray) != 0) {
                    dealMedia(zqsb, jsonArray.optJSONObject(0), file, left);
                    EventData.post(new EventData("OP_ZQSB_REFRESH_LIST"));//更新列表
                } else {
                    fileFailed(left);
                }
            }
        });
    }

    /**
     * Ends a report on its first failed file: its text is not sent and its state stays unchanged.
     * left becomes -1, so the report's later file answers never bring it to zero.
     */
    private void fileFailed(AtomicInteger left) {
        if (left.getAndSet(-1) > 0) {
            uploadEnded();
        }
    }

    /**
     * 处理服务器返回过来的数据
     *
     * @param zqsb
     * @param jobj
     * @param file
     */
    private void dealMedia(ZqsbModel zqsb, JSONObject jobj, ZqsbFileModel file, AtomicInteger left) {
        // Wraps the server path in an HTML tag. File types other than "image" and "video" keep
        // their previous relativePath, which is still saved.
        String relativePath = jobj.optString("relative_path");
        if (StringUtils.equals(file.filetype, "image")) {
            file.relativePath = String.format("<img src=\"%s\" width=\"300px\" height=\"200px\" /><br/>", relativePath);
        } else if (StringUtils.equals(file.filetype, "video")) {
            file.relativePath = String.format("<video controls=\"controls\" width=\"300px\" height=\"200px\" src=\"%s\" ></video><br/>", relativePath);
        }
        // Saved before uploadContent, because getFileListPath reads the fragments back from the
        // database, not from this object.
        mZqsbDao.updateFileInfo(zqsb, file);
        if (left.decrementAndGet() == 0) {
            uploadContent(zqsb);
        }
    }

    /**
     * Concatenates the stored HTML fragments in query order, or returns "" when there are none. A
     * null relativePath is appended as the text "null".
     */
    private String getFileListPath(ZqsbModel zqsb) {
        List<ZqsbFileModel> fileList = mZqsbDao.getFileList(zqsb.getId().intValue());
        StringBuffer bufferSB = new StringBuffer();
        if (fileList == null || fileList.size() == 0) {
            return bufferSB.toString();
        } else {
            for (int i = 0, fileSize = fileList.size(); i < fileSize; i++) {
                bufferSB.append(fileList.get(i).relativePath);
            }
        }
        return bufferSB.toString();//文件的多媒体文件路径
    }

    /**
     * 上传文本数据
     *
     * @param zqsb
     */
    private void uploadContent(final ZqsbModel zqsb) {
        localData = new LocalData(getApplicationContext());
        // For content "abc" with one image this gives "<p>abc</p><img src=... /><br/>".
        String content = String.format("<p>%s</p>", zqsb.content) + getFileListPath(zqsb);
        Map<String, String> params = new HashMap<String, String>();
        params.put("title", zqsb.title);
        params.put("content", content);
        // The area code is read at send time, so the current login's code is used.
        params.put("area_code", localData.getLoginAreaCode());
        OkHttpUtils.post()//
                .tag(this)//
                .url(mUploadContent)//
                .params(params)//
                .build()//
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failure leaves the record's state unchanged.
                        uploadEnded();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Only a successful response marks the record 'ok'.
                        mZqsbDao.updateState(zqsb.getId().intValue());
                        EventData.post(new EventData("OP_ZQSB_REFRESH_LIST"));//更新列表
                        uploadEnded();
                    }
                });
    }

    /**
     * A report's uploads have ended. The service stops only when no other report is still
     * uploading, as onDestroy cancels their requests.
     */
    private void uploadEnded() {
        if (mUploading.decrementAndGet() == 0) {
            stopSelf();//停止本服务
        }
    }


    /**
     * 添加需要上传的ZQSB
     *
     * @param zqsb
     */
    public static void addUpload(ZqsbModel zqsb) {
        ZQSBUploadService.zqsblist.add(zqsb);
    }

    /**
     * 是否包含写zqsb
     * @param zqsb
     * @return
     */
    public static boolean containUpload(ZqsbModel zqsb){
        // Matching goes through ZqsbModel.equals.
        return ZQSBUploadService.zqsblist.contains(zqsb);
    }
}
