/*
 * Background worker that sends queued danger or disaster reports to a server. Callers queue
 * ReportRecordModel records with addUpload, pass attachments with addMedia and choose the report
 * kind with setUploadType, all held in static state. They then start the service with an intent
 * that carries the text URL, the media URL and an optional BH id. For each queued record,
 * onHandleIntent posts the text fields as a form. When the reply is a non-zero id, it posts the
 * images and then the videos as multipart files under that id. Progress and outcomes are broadcast
 * as EventData events.
 */
package com.synero.fjfxt_v2.county.dangerreport.util;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.county.dangerreport.entity.MediaModel;
import com.synero.fjfxt_v2.county.dangerreport.entity.ReportRecordModel;
import com.synero.util.CustomMultipartEntity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.synero.common.androidutils.FileUtils;
import net.synero.common.androidutils.StringUtils;
import net.synero.common.androidutils.TimeUtils;

import okhttp3.Call;

public class UploadDataService extends IntentService {

    /**
     * Taken from the intent's "BH" extra, -1 when absent; used as the server id when only the
     * media of a record is resent, and -1 makes uploadMediaFile send nothing.
     */
    public int lastBH;//上个id
    private String mUploadUrl, mMediaUploadUrl;
    public static final int UPLOAD_TYPE_DISASTER = 1;//灾情上报
    public static final int UPLOAD_TYPE_DANGER = 2;//险情上报
    public static final String mTimeFormate = "yyyy-MM-dd HH:mm:ss";
    /**
     * Pending records shared across threads; addUpload, containUpload and onHandleIntent all lock
     * on this list.
     */
    public static ArrayList<ReportRecordModel> zqsblist = new ArrayList<ReportRecordModel>();//灾情上报
    /**
     * Chooses the text parameter set and is sent as the media "Type" field, so it must be set
     * before the intent is handled; a value other than 1 or 2 gives an empty text parameter map.
     */
    private static int UPLOADTYPE;
    private static final String FILEEXT_VIDEO = "*.avi;*.wmv;*.wav;*.mpeg;*.mp4;*.vob;*.flv;";
    private static final String FILEEXT_IMAGE = "*.jpg;*.gif;*.png";
    private static final String FILEDESC_VIDEO = "视频文件(.avi;.wmv;.wav;.mpeg;.mp4;.vob;.flv;)";
    private static final String FILEDESC_IMAGE = "图片文件 (.jpg, .gif, .png)";
    /**
     * Sent as DocType; any value other than MEDIATYPE_VIDEO gets the image extension list and
     * description.
     */
    public static final int MEDIATYPE_IMAGE = 1;
    public static final int MEDIATYPE_VIDEO = 3;

    /**
     * Replaced as a whole by addMedia and read only when a record's media is sent, so it applies
     * to whichever record is uploading at that moment.
     */
    public static List<MediaModel> mMediaVideoList = new ArrayList<MediaModel>();//视频path的list
    public static List<MediaModel> mMediaImageList = new ArrayList<MediaModel>();//图片path的list

    /**
     * Media filter for the record in progress: empty or "BOTH" lets images and videos through,
     * "IMAGE" or "VIDEO" lets only that kind through, and any other value blocks both.
     */
    private String mediaStatus = "";

    /**
     * IntentService requires a constructor that passes a worker thread name to the super constructor.
     */
    public UploadDataService() {
        super("UploadDataService");
    }

    public UploadDataService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    public static void addUpload(ReportRecordModel upload) {
        synchronized (zqsblist) {
            zqsblist.add(upload);
        }
    }

    public static void addMedia(List<MediaModel> mediaList) {
        List<MediaModel> videoList = new ArrayList<MediaModel>();//视频path的list
        List<MediaModel> imageList = new ArrayList<MediaModel>();//图片path的list

        // Locks the caller's list while it is read; the extension check ignores case, so jpg, png
        // and gif go to images and every other extension, e.g. mp4 or mp3, goes to the video list.
        synchronized (mediaList) {
            for (MediaModel media : mediaList) {
                String fileType = FileUtils.getFileExtension(media.getFilePath());
                if (fileType.equalsIgnoreCase("jpg") || fileType.equalsIgnoreCase("png") || fileType.equalsIgnoreCase("gif")) {
                    imageList.add(media);
                } else {
                    videoList.add(media);
                }
            }
        }
        // Both lists are filled before they replace the shared ones, so a running upload never
        // sees a list being filled.
        mMediaVideoList = videoList;
        mMediaImageList = imageList;
    }

    public static boolean containUpload(ReportRecordModel upload) {
        synchronized (zqsblist) {
            return zqsblist.contains(upload);
        }
    }

    /**
     * A record whose text is not yet accepted is sent in full, text first, with an empty media
     * filter; one whose text is accepted but whose media is not has only its media resent under
     * lastBH, filtered by its saved media status; a record with both OK sends nothing.
     */
    private void upload(ReportRecordModel model) {
        if (!"OK".equalsIgnoreCase(model.getStatus())) {
            mediaStatus = "";
            uploadData(model);
        } else if (!"OK".equalsIgnoreCase(model.getMediaStatus())) {
            mediaStatus = model.getMediaStatus();//从之前记录取该记录中的媒体状况
            uploadMedia(model, lastBH);
        }
    }

    private HashMap<String, String> getUploadMsgParams(ReportRecordModel reportRecordModel) {
        // Null fields are sent as empty strings.
        HashMap<String, String> params = new HashMap<>();
        if (UPLOADTYPE == UPLOAD_TYPE_DANGER) {
            params.put("action", "InsertRS_BPRP_B");
            params.put("RSCD", reportRecordModel.getRSCD() == null ? "" : reportRecordModel.getRSCD());//信息ID
            params.put("EnnmType", reportRecordModel.getEnnmType() == null ? "" : reportRecordModel.getEnnmType());//类型
            params.put("CXTM", reportRecordModel.getTm() == null ? "" : reportRecordModel.getTm());//创建时间  格式：2000-01-01 01:02:03
            params.put("CXNM", reportRecordModel.getPosition() == null ? "" : reportRecordModel.getPosition());
            params.put("XqType", reportRecordModel.getGrade() == null ? "" : reportRecordModel.getGrade());  //险情等级
            params.put("Remark", reportRecordModel.getDescribe() == null ? "" : reportRecordModel.getDescribe());//备注
            params.put("LGTD", reportRecordModel.getLgtd() == null ? "" : reportRecordModel.getLgtd());//经度
            params.put("LTTD", reportRecordModel.getLttd() == null ? "" : reportRecordModel.getLttd());//纬度
            // When EnnmType is "O" in any case, STCD gets the type plus the current time, e.g. "O"
            // at 14:05:09 gives "O140509"; other types send an empty STCD.
            params.put("STCD", reportRecordModel.getEnnmType().equalsIgnoreCase("O") ? reportRecordModel.getEnnmType() + TimeUtils.date2String(new Date(), "HHmmss") : "");
        } else if (UPLOADTYPE == UPLOAD_TYPE_DISASTER) {
            params.put("action", "InsertUpRecorder");
            params.put("STCD", reportRecordModel.getRSCD() == null ? "" : reportRecordModel.getRSCD());//信息ID
            params.put("TYPE", reportRecordModel.getEnnmType() == null ? "" : reportRecordModel.getEnnmType());//类型
            params.put("CREATETIME", reportRecordModel.getTm() == null ? "" : reportRecordModel.getTm());//创建时间  格式：2000-01-01 01:02:03
            params.put("POSITION", reportRecordModel.getPosition() == null ? "" : reportRecordModel.getPosition());//上报地点
            params.put("XCID", reportRecordModel.getXcid() == null ? "" : reportRecordModel.getXcid());//巡查id
            params.put("DESCRIPTIONS", reportRecordModel.getDescribe() == null ? "" : reportRecordModel.getDescribe());//备注
            params.put("LGTD", reportRecordModel.getLgtd() == null ? "" : reportRecordModel.getLgtd());//经度
            params.put("LTTD", reportRecordModel.getLttd() == null ? "" : reportRecordModel.getLttd());//纬度
            params.put("TITLE", reportRecordModel.getTitle() == null ? "" : reportRecordModel.getTitle());//标题
            params.put("USR", reportRecordModel.getUserid() == null ? "" : reportRecordModel.getUserid());//用户id
        }
        return params;
    }

    /**
     * 上传文本信息
     */
    private void uploadData(final ReportRecordModel reportRecordModel) {

        HashMap<String, String> params = getUploadMsgParams(reportRecordModel);
        PostFormBuilder postFormBuilder = OkHttpUtils.post().url(mUploadUrl);
        // The form goes to mUploadUrl; the reply decides whether media follows.
        postFormBuilder.params(params).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                // The record's status is left unchanged, so it is sent as text again if it is
                // queued again.
                EventData eventData = new EventData("OP_ZQSB_END_RESULT");
                eventData.put("RESULT", "FAIL");
                EventData.post(eventData);
            }

            @Override
            public void onResponse(String response, int id) {
                // A body that is not a plain integer is treated as 0. A non-zero value
                // is the server id used as BH for the media upload.
                int BH;
                try {
                    BH = Integer.parseInt(response);
                } catch (NumberFormatException e) {
                    BH = 0;
                }
                if (BH != 0) {//文本上传成功更新状态
                    reportRecordModel.setStatus("OK");
                    EventData msgEvnent = new EventData("OP_ZQSB_UPLOADING_MSG");
                    msgEvnent.put("MSG", "文本信息上传成功");
                    EventData.post(msgEvnent);
                    // mediaStatus was cleared in upload(), so both images and videos are sent
                    // under the new id.
                    uploadMedia(reportRecordModel, BH);
                } else {
                    EventData eventData = new EventData("OP_ZQSB_END_RESULT");
                    eventData.put("RESULT", "FAIL");
                    eventData.put("UPLOAD_ID", 0);
                    EventData.post(eventData);
                }
            }
        });
    }

    /**
     * 上传视频或者图片
     */
    private void uploadMedia(ReportRecordModel recordModel, int BH) {
        //先上传图片，后上传视频
        uploadMediaFile(recordModel, BH, mMediaImageList, MEDIATYPE_IMAGE);
        uploadMediaFile(recordModel, BH, mMediaVideoList, MEDIATYPE_VIDEO);
    }

    private HashMap<String, String> getParamsByUploadType(ReportRecordModel recordModel, int DocType, int BH) {
        HashMap<String, String> params = new HashMap<>();
        // For example, images give DocType "1" and videos DocType "3".
        params.put("DocType", "" + DocType);
        params.put("fileExt", DocType == MEDIATYPE_VIDEO ? FILEEXT_VIDEO : FILEEXT_IMAGE);
        params.put("fileDesc", DocType == MEDIATYPE_VIDEO ? FILEDESC_VIDEO : FILEDESC_IMAGE);
        // The BH field joins the record's EnnmType and the id, e.g. type "O" and id 57 give "O57";
        // a null type gives just "57".
        params.put("BH", recordModel.getEnnmType() == null ? "" + BH : recordModel.getEnnmType() + BH);
        params.put("Type", "" + UPLOADTYPE);
        params.put("QHTYPE", " ");
        params.put("action", "DocManage.P01_DOCUMENTPATH_UploadFile");
        params.put("GQType", "111");
        params.put("Location", "wxq");
        return params;
    }

    private Map<String, File> getFileList(List<MediaModel> fileList) {
        Map<String, File> files = new HashMap<String, File>();
        // Files are keyed by file name, so two models with the same name send only the later file.
        for (MediaModel mediaModel : fileList) {
            File newFile = new File(mediaModel.getFilePath());
            files.put(mediaModel.getFileName(), newFile);
        }
        return files;
    }

    private void uploadMediaFile(final ReportRecordModel reportModel, final int bh, List<MediaModel> fileList, final int uploadType) {

        // -1 means no server id is known, so nothing is sent.
        if (bh == -1) {
            return;
        }
        //mediaStatus 为空表示之前没有中断过，否则需要判断所中断的类型是视频还是图片
        if (!StringUtils.isEmpty(mediaStatus) && !mediaStatus.equals("BOTH") && !(mediaStatus.equals("IMAGE") && uploadType == MEDIATYPE_IMAGE) && !(mediaStatus.equals("VIDEO") && uploadType == MEDIATYPE_VIDEO)) {
            return;
        }
        // An empty list sends nothing and posts no result event.
        if (fileList == null || fileList.size() == 0) {
            return;
        }

        HashMap<String, String> params = getParamsByUploadType(reportModel, uploadType, bh);
        Map<String, File> fileMap = getFileList(fileList);

        EventData msgEvnent = new EventData("OP_ZQSB_UPLOADING_MSG");
        msgEvnent.put("MSG", uploadType == MEDIATYPE_IMAGE ? "正在上传图片..." : "正在上传视频...");
        EventData.post(msgEvnent);

        PostFormBuilder postFormBuilder = OkHttpUtils.post().url(mMediaUploadUrl);

        // Every file goes under the multipart field "Filedata" together with the form fields.
        postFormBuilder.params(params).addHeader("contentType", "application/octet-stream").files("Filedata", fileMap).build().execute(new StringCallback() {
            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);
                EventData progressEvent = new EventData("OP_ZQSB_PROGRESS");
                // Library progress is a fraction scaled to a percent, e.g. 0.42 becomes 42.
                progressEvent.put("PROGRESS", (int) (progress * 100));
                EventData.post(progressEvent);
            }

            @Override
            public void onError(Call call, Exception e, int id) {

                // Records the failed kind on the model, so a later resend through upload() sends
                // only that kind under lastBH.
                reportModel.setMediaStatus(uploadType == MEDIATYPE_IMAGE ? "IMAGE" : "VIDEO");
                EventData eventData = new EventData("OP_ZSQB_MEDIA_ERROR");
                eventData.put("MSG", bh);
                EventData.post(eventData);
            }

            @Override
            public void onResponse(String response, int id) {
                // Any reply counts as success; the event carries the server id as UPLOAD_ID.
                EventData eventData = new EventData("OP_ZQSB_END_RESULT");
                eventData.put("MSG", uploadType == MEDIATYPE_IMAGE ? "图片上传成功" : "视频上传成功");
                eventData.put("UPLOAD_ID", bh);
                eventData.put("RESULT", "OK");
                EventData.post(eventData);
            }
        });
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread; the URLs must be present in the intent, and a
        // missing "BH" extra gives -1.
        mUploadUrl = intent.getStringExtra("EXTRA_URL");
        mMediaUploadUrl = intent.getStringExtra("MEDIA_UPLOAD");
        lastBH = intent.getIntExtra("BH", -1);

        // Drains the queue from the head while holding its lock, so addUpload and containUpload on
        // other threads wait until it is empty.
        synchronized (zqsblist) {
            while (zqsblist.size() != 0) {
                ReportRecordModel upload = zqsblist.get(0);
                EventData eventData = new EventData("OP_ZQSB_STARTUPLOAD");
                EventData.post(eventData);//灾情上报上传开始
                upload(upload);
                // The record leaves the queue once upload() returns, whatever the outcome; it is
                // only tried again if it is added again.
                zqsblist.remove(upload);
                eventData = new EventData("OP_ZQSB_REFRESH_LIST");
                EventData.post(eventData);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //取消网络请求
        OkHttpUtils.getInstance().cancelTag(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    CustomMultipartEntity.ProgressListener mProgressListener = new CustomMultipartEntity.ProgressListener() {
        @Override
        public void transferred(long transferredBytes, long totalBytes) {

            EventData progressEvent = new EventData("OP_ZQSB_PROGRESS");
            progressEvent.put("PROGRESS", (int) (transferredBytes * 100 / totalBytes));
            EventData.post(progressEvent);
        }

        @Override
        public boolean isStop() {
            return false;
        }

    };

    public static int getUploadType() {
        return UPLOADTYPE;
    }

    public static void setUploadType(int type) {
        UPLOADTYPE = type;
    }
}
