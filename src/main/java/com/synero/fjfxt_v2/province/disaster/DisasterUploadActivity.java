/*
 * Lets the user write a disaster report with a title, a description, a map position and photo or
 * video attachments, and hand it to UploadDataService. It can also show an earlier report as
 * read-only. The UPLOAD_TYPE extra picks the mode in initData. New reports gather media through
 * camera, recorder or gallery intents, whose results come back in onActivityResult and are
 * appended to mediaList. Read-only reports fill the fields from the data extra and fetch the
 * attachment list over HTTP. mediaList is the shared state behind the grid and every change goes
 * through refreshMediaList, while position, progress and result events on the main thread drive
 * the progress dialog and retry prompts.
 */
package com.synero.fjfxt_v2.province.disaster;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.config.DateConfig;
import com.synero.fjfxt_v2.common.permission.PermissionRequest;
import com.synero.fjfxt_v2.county.dangerreport.DangerUploadGridViewAdapter;
import com.synero.fjfxt_v2.county.dangerreport.entity.MapPointModel;
import com.synero.fjfxt_v2.county.dangerreport.entity.MediaModel;
import com.synero.fjfxt_v2.county.dangerreport.entity.ReportRecordModel;
import com.synero.fjfxt_v2.county.dangerreport.util.MediaUtil;
import com.synero.fjfxt_v2.county.map.MapLocationActivity;
import com.synero.fjfxt_v2.province.disaster.util.UploadDataService;
import com.synero.fjfxt_v2.sp.LocalData;
import com.synero.fjfxt_v2.widget.CustomDialog;
import com.synero.fjfxt_v2.widget.CustomProgressDialog;
import com.synero.ui.other.LoadingUI;
import com.synero.ui.widget.AlterView.AlertView;
import com.synero.util.DownloadFileAsnyc;
import com.synero.util.FileProvideUtil;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.synero.common.androidutils.FileUtils;
import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.SDCardUtils;
import net.synero.common.androidutils.StringUtils;
import net.synero.common.androidutils.TimeUtils;
import net.synero.common.androidutils.ToastUtils;
import net.synero.exview.widget.recorder.RecorderAudioActivity;
import net.synero.exview.widget.recorder.RecorderVideoActivity;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class DisasterUploadActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    // 新建
    public static final int EDIT_TYPE_NEW = 1;

    // 只读
    public static final int EDIT_TYPE_READONLY = 2;

    // 修改
    public static final int EDIT_TYPE_EDITABLE = 3;

    protected EditText editTitle;
    protected EditText editContent;
    protected Button btnLocation;
    protected TextView mTvMediaCount;
    protected GridView gridView;

    /**
     * Read from the UPLOAD_TYPE extra in initData and passed to each new grid adapter.
     * EDIT_TYPE_NEW also makes item taps open local files instead of downloading them.
     */
    protected int mEditType = EDIT_TYPE_NEW;

    /**
     * Set when the first start-upload event builds the progress dialog. Cleared at 100% progress
     * and on the failure and end-result events, so a repeated start event does not stack a second
     * dialog.
     */
    protected boolean mIsUploading = false;
    protected CustomProgressDialog mProDialog = null;

    LocalData local;

    private ReportRecordModel reportRecordModel;

    /**
     * Stays null until a position event arrives. checkUploadData rejects the upload while it is
     * null, which keeps uploadData from dereferencing it.
     */
    private MapPointModel mapPointModel;

    /**
     * Attachments shown in the grid. Items are appended by capture, gallery or server loads and
     * removed by the adapter's delete callback.
     */
    private List<MediaModel> mediaList = new ArrayList<MediaModel>();
    private DangerUploadGridViewAdapter mMediaGridAdapter;
    private LoadingUI mLoadingUI;

    /**
     * Target file of the capture in progress. showCarm sets it before the intent starts because
     * the camera result may carry no data. onActivityResult reads it back, may swap it for the
     * compressed copy, and clears it when a video copy fails.
     */
    private String mMediaPath = "";

    /**
     * Taken from the app config in read-only mode and prepended to the server-relative filepath
     * and previewpath of each attachment.
     */
    private String mMediaDownLoadPrefix = "";

    /**
     * Appended to the SD card root to form the download directory, so a file lands at root +
     * /media/download/ + its name.
     */
    private String fileSavePath = "/media/download/";

    private PermissionRequest permissionRequest;

    @Override
    public void initComponent() {
        super.initComponent();
        setContentView(R.layout.disaster_upload_layout);

        initView();

        // The camera permission is asked for as soon as the layout is set. A refusal reaches
        // listener.onFailed, which may close the screen.
        permissionRequest = new PermissionRequest(this, listener);
        permissionRequest.requestCameraPermission();

    }

    @Override
    public void initAppData() {
        super.initAppData();

        setHeadTitle();

        EventData.register(this);

        initButton();
        showLeftButton(R.drawable.title_icon_fh);
        showRightButton(R.drawable.title_icon_upload);

        getBtnLeft().setOnClickListener(this);
        getBtnRight().setOnClickListener(this);

        btnLocation.setOnClickListener(this);
        gridView.setOnItemClickListener(this);

        reportRecordModel = new ReportRecordModel();

        mLoadingUI = new LoadingUI(this);
        // onClick handles btnRefresh by rerunning initData.
        mLoadingUI.setOnRefreshListener(this);

        local = new LocalData(this);

        // Runs last so that setEditTypeReadOnly can switch btnLocation off after
        // setOnClickListener above has made it clickable. In the reverse order the location button
        // would stay clickable in read-only mode.
        initData();
    }

    private void initView() {
        editTitle = (EditText) findViewById(R.id.editTitle);
        editContent = (EditText) findViewById(R.id.editContent);
        btnLocation = (Button) findViewById(R.id.btnLocation);

        mTvMediaCount = (TextView) findViewById(R.id.tvMediaCount);
        gridView = (GridView) findViewById(R.id.gridView);
    }

    private void initData() {
        Intent intent = getIntent();
        // A missing extra yields -1. That value and EDIT_TYPE_EDITABLE fall to the default branch,
        // which loads nothing and sets no grid adapter.
        mEditType = intent.getIntExtra("UPLOAD_TYPE", -1);

        switch (mEditType) {
            case EDIT_TYPE_NEW:
                refreshMediaList();
                break;
            case EDIT_TYPE_READONLY:
                String mediaListUrl = getAppExt().optString("MEDIALISTURL");
                mMediaDownLoadPrefix = getAppExt().optString("MEDIA_DOWNLOAD_PREFIX");
                JSONObject jsonObject = JsonUtil.toJSONObject(intent.getStringExtra("data"));
                String attaId = jsonObject.optString("atta_id");
                showReadOnlyInfo(jsonObject);
                setEditTypeReadOnly();
                // The request is asynchronous, so the fields and the read-only state are set first
                // and the grid fills when the response arrives.
                getMediaListByID(mediaListUrl, attaId);
                break;
            default:
                break;
        }

    }

    private void getMediaListByID(String urlTemplate, final String attaId) {

        mLoadingUI.showLoading();

        // Every occurrence of the marker is replaced; for example, template list?id=@id@ with
        // attaId 42 gives list?id=42.
        String url = urlTemplate.replace("@id@", attaId);

        // Tagged with this activity so onDestroy can cancel the request before the callback
        // touches destroyed views.
        OkHttpUtils
                .get()
                .tag(this)
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        mLoadingUI.hide();
                        JSONObject objectResult = JsonUtil.toJSONObject(response);
                        JSONArray jsonData = null;
                        // An unparseable or empty body leaves jsonData null. dealData then adds
                        // nothing and the grid still refreshes, showing a count of zero.
                        if (objectResult != null && objectResult.length() != 0) {
                            jsonData = objectResult.optJSONArray("data");
                        }
                        dealData(jsonData);
                        refreshMediaList();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        mLoadingUI.hide();
                        mLoadingUI.showError("请求多媒体附件失败");
                    }
                });
    }

    /**
     * Appends one MediaModel per server entry to mediaList without clearing the list first.
     */
    private void dealData(JSONArray jsonData) {
        if (jsonData == null || jsonData.length() == 0) {
            return;
        }
        int length = jsonData.length();

        JSONObject jsonObject;
        MediaModel mediaModel;
        for (int i = 0; i < length; i++) {
            jsonObject = jsonData.optJSONObject(i);
            mediaModel = new MediaModel();
            mediaModel.setFileName(jsonObject.optString("name"));
            // Strips every dot from the type, so .jpg becomes jpg.
            mediaModel.setFileType(jsonObject.optString("filetype").replace(".", ""));
            // No separator is inserted: prefix P plus filepath a/b.jpg gives Pa/b.jpg, so the
            // prefix must end with any needed slash.
            mediaModel.setFilePath(mMediaDownLoadPrefix + jsonObject.optString("filepath"));
            mediaModel.setThumbPath(mMediaDownLoadPrefix + jsonObject.optString("previewpath"));
            mediaList.add(mediaModel);
        }

    }

    private void showReadOnlyInfo(JSONObject jsonObject) {
        editContent.setText(jsonObject.optString("descriptions"));
        editTitle.setText(jsonObject.optString("title"));
        btnLocation.setText(jsonObject.optString("position"));
    }

    /**
     * The title and content fields only lose focus, so their text stays visible but cannot be
     * edited. Hiding the right button removes the upload entry point.
     */
    private void setEditTypeReadOnly() {
        btnLocation.setClickable(false);
        editContent.setFocusable(false);
        editTitle.setFocusable(false);
        getBtnRight().setVisibility(View.GONE);

    }

    @SuppressLint("StringFormatMatches")
    private void refreshMediaList() {
        // mediaList is created with the activity and never reassigned, so the count shown is
        // always its size.
        mTvMediaCount.setText(String.format(getResources().getString(R.string.media_count), mediaList == null ? "0" : mediaList.size()));

        // A fresh adapter is built on each call, so the grid reflects the current list and the
        // current mEditType after any change.
        mMediaGridAdapter = new DangerUploadGridViewAdapter(this, mediaList, mEditType);
        mMediaGridAdapter.setDelInteface(mDeleteInterface);

        gridView.setAdapter(mMediaGridAdapter);
    }

    /**
     * The adapter calls this when the user deletes an item. Rebuilding the grid afterwards keeps
     * the count text in step.
     */
    DangerUploadGridViewAdapter.DeleteInterface mDeleteInterface = new DangerUploadGridViewAdapter.DeleteInterface() {

        @Override
        public void onDelete(MediaModel mediaModel) {
            if (mediaModel == null) {
                return;
            }

            // List.remove(Object) drops only the first element equal to mediaModel.
            mediaList.remove(mediaModel);

            refreshMediaList();

        }
    };

    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {

        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // Only the camera request (105, PermissionRequest.requestCameraPermission) is handled.
            // A permanent denial opens the settings dialog; otherwise the screen closes.
            if (requestCode == 105) {
                if (AndPermission.hasAlwaysDeniedPermission(DisasterUploadActivity.this, deniedPermissions)) {
                    AndPermission.defaultSettingDialog(DisasterUploadActivity.this, 100).show();
                } else {
                    ToastUtils.showShortToast(DisasterUploadActivity.this, R.string.permission_camera_error);
                    finish();
                }

            }

        }
    };

    /**
     * The three actions map by position: 0 is a photo, 1 is a video through the in-app recorder, 2
     * is a gallery pick. Cancel and any other position do nothing.
     */
    private void showSelectImageDialog() {

        new AlertView(null, null, "取消", new String[]{"拍摄照片", "拍摄视频", "从相册中选取"}, null,
                this, AlertView.Style.ActionSheet, new AlertView.OnItemClickListener() {


            @Override
            public void onItemClick(Object o, int position) {
                switch (position) {
                    case 0:
                        showCarm(MediaUtil.MEDIA_TYPE_IMAGE);
                        break;
                    case 1:
                        showCarm(MediaUtil.MEDIA_TYPE_VIDEO_RECORDER);
                        break;
                    case 2:
                        selectPicFromLocal();
                        break;
                    default:
                        break;
                }

            }
        }).show();

    }

    /**
     * The checks run in order: permission, storage, then a target path. Each failure returns
     * before mMediaPath is assigned, so a failed launch keeps the previous path.
     */
    private void showCarm(int type) {
        if (!permissionRequest.hasPermission(Manifest.permission.CAMERA)) {
            ToastUtils.showShortToast(DisasterUploadActivity.this, R.string.permission_camera_error);
            // Opens the settings dialog with request code 105, the same code that
            // listener.onFailed checks.
            AndPermission.defaultSettingDialog(this, 105).show();
            return;
        }
        if (!SDCardUtils.hasSDcardRead()) {
            Toast.makeText(this, getResources().getString(R.string.no_found_sdcard), Toast.LENGTH_SHORT).show();
            return;
        }
        String meidaFileName = MediaUtil.getMeidaFileName(type);
        if (meidaFileName == null || meidaFileName.equals("")) {
            Toast.makeText(this, "无法创建存储照片路径!", Toast.LENGTH_SHORT).show();
            return;
        }
        mMediaPath = meidaFileName;
        //图片
        if (type == MediaUtil.MEDIA_TYPE_IMAGE) {
            // EXTRA_OUTPUT makes the camera write the full-size photo to mMediaPath. That is why
            // the result handler reads the path field rather than the returned intent.
            Intent intentImg = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intentImg.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(meidaFileName)));
            startActivityForResult(intentImg, MediaUtil.MEDIA_TYPE_IMAGE);
        }
        //视频
        else if (type == MediaUtil.MEDIA_TYPE_VIDEO) {
            // The system video capture gets no output path. onActivityResult therefore copies the
            // returned data URI into mMediaPath when that file is missing.
            Intent intentVideo = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            intentVideo.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(intentVideo, MediaUtil.MEDIA_TYPE_VIDEO);
        }
        //录音
        else if (type == MediaUtil.MEDIA_TYPE_AUDIO) {
            // The in-app recorders receive the target path as the EXTRA_PATH extra rather than
            // through MediaStore.
            Intent intentRecorderAudio = new Intent(getApplicationContext(), RecorderAudioActivity.class);
            intentRecorderAudio.putExtra("EXTRA_PATH", mMediaPath);
            startActivityForResult(intentRecorderAudio, 1007);
        }
        //录像
        else if (type == MediaUtil.MEDIA_TYPE_VIDEO_RECORDER) {
            Intent intentRecorderVideo = new Intent(getApplicationContext(), RecorderVideoActivity.class);
            intentRecorderVideo.putExtra("EXTRA_PATH", mMediaPath);
            startActivityForResult(intentRecorderVideo, MediaUtil.MEDIA_TYPE_VIDEO_RECORDER);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each case matches the request code used when the intent was started. Results with any
        // other code only reach super.
        switch (requestCode) {
            case MediaUtil.MEDIA_TYPE_IMAGE:
                if (resultCode == RESULT_OK) {
                    if (StringUtils.isEmpty(mMediaPath)) {
                        Toast.makeText(this, "未发现图片路径" + mMediaPath, Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        File file = new File(mMediaPath);
                        // Photos larger than MediaUtil.IMAGE_MAX_SIZE bytes are re-encoded as JPEG
                        // at quality 30 of 100. Smaller ones are attached as taken.
                        if (file.length() > MediaUtil.IMAGE_MAX_SIZE) {
                            Bitmap bitmap = null;
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(mMediaPath, options);
                            options.inJustDecodeBounds = false;
                            try {
                                // Decodes at full resolution. An OutOfMemoryError is swallowed and
                                // leaves bitmap null, which skips compression and attaches the
                                // original file.
                                bitmap = BitmapFactory.decodeFile(mMediaPath,
                                        options);
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                            }
                            if (bitmap != null) {
                            // The compressed copy sits beside the original; for example,
                            // dir/IMG_1.jpg gives dir/IMG_1_s.jpg.
                            File smallFile = new File(mMediaPath.replace(".jpg", "_s.jpg"));
                            FileOutputStream fos = null;
                            try {
                                fos = new FileOutputStream(smallFile);
                                if (bitmap.compress(
                                        Bitmap.CompressFormat.JPEG,
                                        30,
                                        fos)) {
                                    fos.flush();
                                    fos.close();
                                    // mMediaPath moves to the small copy only when compress
                                    // reports success; otherwise the original path is kept.
                                    mMediaPath = smallFile.getPath();
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            } finally {
                                if (fos != null) {
                                    try {
                                        fos.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            }

                        }
                        // The display name is the text after the last slash, so dir/IMG_1_s.jpg
                        // gives IMG_1_s.jpg. A path without a slash attaches nothing and returns
                        // early, skipping super.onActivityResult.
                        int pos = mMediaPath.lastIndexOf("/");
                        if (pos != -1) {
                            String name = mMediaPath.substring(pos + 1);
                            saveAttachmentAndRefresh(requestCode, mMediaPath, name);
                        } else {
                            return;
                        }
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(this, "您取消了图片的保存", Toast.LENGTH_LONG).show();
                }
                break;
            case MediaUtil.MEDIA_TYPE_VIDEO:
            case MediaUtil.MEDIA_TYPE_VIDEO_RECORDER:
                if (resultCode == RESULT_OK) {
                    if (mMediaPath == null || mMediaPath.equals("")) {
                        return;
                    }
                    File file = new File(mMediaPath);
                    if (!file.exists()) {// 如果没有保存成功，从data中读取数据再保存
                        FileInputStream is = null;
                        OutputStream os = null;
                        // When no file exists at the path, data.getData() is read through the
                        // content resolver and copied in 1024-byte chunks. A null data intent or
                        // URI throws and lands in the catch below.
                        try {
                            is = getContentResolver()
                                    .openAssetFileDescriptor(data.getData(), "r")
                                    .createInputStream();
                            os = new FileOutputStream(file);
                            byte[] buffer = new byte[1024];
                            int bytesRead;
                            while ((bytesRead = is.read(buffer)) > 0) {
                                os.write(buffer, 0, bytesRead);
                            }
                            is.close();
                            os.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d(getClass().getSimpleName(), "无法保存音视频数据");
                            Toast.makeText(this, "faile to save video file", Toast.LENGTH_SHORT).show();
                            // Clearing the path and returning means nothing is attached and
                            // super.onActivityResult is not called.
                            mMediaPath = "";
                            return;
                        } finally {
                            try {
                                if (is != null)
                                    is.close();
                                if (os != null)
                                    os.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Video and gallery attachments get an empty display name; only camera photos
                    // carry one.
                    saveAttachmentAndRefresh(requestCode, mMediaPath, "");
                }
                break;
            //本地图库选取图片
            case MediaUtil.MEDIA_TYPE_PICKER_PIC_LOCAL:
                // A cancelled pick returns null data and is ignored.
                if (data != null) {

                    Uri uri1 = data.getData();
                    if (uri1 != null) {
                        mMediaPath = getPicByUri(uri1);
                    }
                    if (mMediaPath == null || mMediaPath.equals("")) {
                        return;
                    }
                    saveAttachmentAndRefresh(requestCode, mMediaPath, "");

                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Both the file path and the thumbnail path point at the local file. The request code picks
     * the type label: image for camera photos and gallery picks, video for both video codes, and
     * none for any other code.
     */
    private void saveAttachmentAndRefresh(int requestCode, String mediaPath, String name) {
        MediaModel mediaModel = new MediaModel();
        mediaModel.setFileName(name);
        mediaModel.setFilePath(mediaPath);
        mediaModel.setThumbPath(mediaPath);

        switch (requestCode) {
            case MediaUtil.MEDIA_TYPE_IMAGE:
            case MediaUtil.MEDIA_TYPE_PICKER_PIC_LOCAL:
                mediaModel.setFileType("image");
                break;
            case MediaUtil.MEDIA_TYPE_VIDEO:
            case MediaUtil.MEDIA_TYPE_VIDEO_RECORDER:
                mediaModel.setFileType("video");
                break;
            default:
                break;
        }

        mediaList.add(mediaModel);

        refreshMediaList();

    }

    public void selectPicFromLocal() {
        Intent intent = null;
        // Below API 19 the generic GET_CONTENT picker, filtered to images, is used. Later versions
        // pick directly from the external MediaStore images, whose URIs getPicByUri resolves
        // through the DATA column.
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        }
        startActivityForResult(intent, MediaUtil.MEDIA_TYPE_PICKER_PIC_LOCAL);

    }

    /**
     * Returns a filesystem path for the picked image. It uses the DATA column when the resolver
     * returns a cursor, and otherwise the URI's own path, as for file URIs. A path is still
     * returned when the toast reports it missing, and the result can be null; callers treat null
     * and empty as failure.
     */
    private String getPicByUri(Uri selectedImage) {

        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        Cursor cursor = getContentResolver().query(selectedImage,
                filePathColumn, null, null, null);
        String notFoundMsg = getResources().getString(R.string.cant_find_pictures);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            // An empty cursor or a missing column gives null rather than an exception.
            String picturePath = cursor.moveToFirst() && columnIndex != -1 ? cursor.getString(columnIndex) : null;
            cursor.close();
            // Both a real null and the text null trigger the not-found toast.
            if (picturePath == null || picturePath.equals("null")) {
                Toast toast = Toast.makeText(this, notFoundMsg,
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            return picturePath;
        } else {
            File file = new File(selectedImage.getPath());
            if (!file.exists()) {
                Toast toast = Toast.makeText(this, notFoundMsg,
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            return selectedImage.getPath();
        }

    }


    /**
     * Percent-encodes everything except the characters Uri.encode always keeps and those listed
     * here. Separators such as : / ? & = and existing % escapes pass through, while a b.jpg
     * becomes a%20b.jpg.
     */
    public static String encodeUrl(String urlStr) {
        return Uri.encode(urlStr, "-![.:/,%?&=]");
    }

    private void downLoadFile(String filepath) {
        // The local target is the SD card root, plus fileSavePath, plus what
        // FileUtils.getFileByPath yields for the remote path. The unencoded path builds the name
        // and the encoded one is used for the request.
        String saveFilePath = SDCardUtils.getSDCardPath() + fileSavePath + FileUtils.getFileByPath(filepath);
        String encodeUrl = encodeUrl(filepath);

        final DownloadFileAsnyc downloadTask = new DownloadFileAsnyc(this, false);

        downloadTask.setOnFailComplete(new DownloadFileAsnyc.OnDownFail() {

            @Override
            public void uncomplete(Object... results) {
                Toast.makeText(DisasterUploadActivity.this, "下载失败", Toast.LENGTH_LONG)
                        .show();
            }
        });

        downloadTask.setOnSucComplete(new DownloadFileAsnyc.OnDownSuccess() {

            @Override
            public void complete(Object... objects) {
                // Opens the saved copy once the download reports success, passing media_open_error
                // as the message resource.
                FileProvideUtil.openFile(saveFilePath, getApplicationContext(), R.string.media_open_error);

            }
        });

        downloadTask.setShowDialog(true);
        downloadTask.execute(encodeUrl, saveFilePath);
    }


    /**
     * bh is passed through to the service as the BH extra. The upload button and the end-result
     * retry send an empty value, while the empty-op retry resends the event's MSG.
     */
    private void uploadData(String bh) {
        // A true result guarantees mapPointModel is non-null before its getters run below.
        if (!checkUploadData()) {
            return;
        }

        reportRecordModel.setTitle(editTitle.getText().toString());
        reportRecordModel.setDescribe(editContent.getText().toString());
        // The timestamp is the current time formatted as yyyy-MM-dd HH:mm:ss, then passed through
        // DateConfig.doTime.
        reportRecordModel.setTm(DateConfig.doTime(TimeUtils.date2String(new Date(), "yyyy-MM-dd HH:mm:ss")));
        reportRecordModel.setLgtd(mapPointModel.getLgtd());
        reportRecordModel.setLttd(mapPointModel.getLttd());
        reportRecordModel.setPosition(mapPointModel.getLocation());
        reportRecordModel.setUserid(local.getUserid());

        // The record and the attachment list are handed over through static methods, not the
        // intent; only the two URLs and BH travel as extras.
        UploadDataService.addUpload(reportRecordModel);
        UploadDataService.addMedia(mediaList);
        // 启动服务
        Intent service = new Intent(DisasterUploadActivity.this, UploadDataService.class);
        String url = getAppExt().optString("UPLOAD_URL");
        String mediaUpload = getAppExt().optString("MEDIA_UPLOAD");
        service.putExtra("EXTRA_URL", url);
        service.putExtra("MEDIA_UPLOAD", mediaUpload);
        service.putExtra("BH", bh);
        startService(service);

    }

    /**
     * Runs every check instead of stopping at the first, so each empty field shows its own error
     * at once and a corrected field has its error cleared. Returns true only when no check failed.
     */
    private boolean checkUploadData() {
        int i = 0;
        if (StringUtils.isEmpty(editTitle.getText().toString())) {
            editTitle.setError(getString(R.string.danger_title_hint));
            i++;
        } else {
            editTitle.setError(null);
        }

        if (StringUtils.isEmpty(editContent.getText().toString())) {
            editContent.setError(getString(R.string.disaster_content_hint));
            i++;
        } else {
            editContent.setError(null);
        }

        if (mapPointModel == null) {
            btnLocation.setError(getString(R.string.disaster_location_btn));
            i++;
        } else {
            btnLocation.setError(null);
        }

        if (mediaList == null || mediaList.size() == 0) {
            Toast.makeText(this, "多媒体附件不能为空", Toast.LENGTH_LONG).show();
            i++;
        }

        if (i == 0) {
            return true;
        }

        return false;
    }

    @SuppressWarnings({"unchecked"})
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData eventData) {

        if (eventData.getOp().equals("DISASTER_UPLOAD_REFRESHPOSITON")) {

            // Rerunning checkUploadData clears the location error as soon as a point arrives. It
            // also refreshes the errors on the other fields.
            mapPointModel = (MapPointModel) eventData.get("VALUE");
            btnLocation.setText(mapPointModel.getLocation());

            checkUploadData();
        }
        // 刷新多媒体列表
        else if (eventData.getOp().equals("OP_ZQSB_REFRESH_LIST")) {
            refreshMediaList();
        }
        // 开始上传
        else if (eventData.getOp().equals("OP_ZQSB_STARTUPLOAD")) {
            // While an upload is running, only the first start event builds the dialog.
            if (!mIsUploading) {
                mProDialog = new CustomProgressDialog(this);
                mProDialog.setProgressStyle(2);
                mProDialog.setMax(100);
                mProDialog.setMessage("正在上传数据...");
                mProDialog.show();
                mIsUploading = true;
            }
        }
        // 上传进度
        else if (eventData.getOp().equals("OP_ZQSB_PROGRESS")) {
            // A missing PROGRESS defaults to 0. Reaching exactly 100 ends the uploading state but
            // leaves the dialog open; it is dismissed on the failure or end-result events.
            int nProgress = (Integer) eventData.get("PROGRESS", 0);
            if (null != mProDialog) {
                mProDialog.setProgress(nProgress);
                if (100 == nProgress) {
                    mIsUploading = false;
                }
            }
        }
        // 上传中提示
        else if (eventData.getOp().equals("OP_ZQSB_UPLOADING_MSG")) {
            if (null != mProDialog) {
                String noti = (String) eventData.get("MSG", "正在上传数据...");
                mProDialog.setMessage(noti);
            }
        }
        // 上传失败，是否再次上传
        else if (eventData.getOp().equals("")) {
            // An event with an empty op is handled as an upload failure: the dialog closes and a
            // retry uploads again with the event's MSG value as BH.
            mIsUploading = false;
            if (null != mProDialog) {
                mProDialog.dismiss();
            }
            new CustomDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("上传失败，是否重新上传？")
                    .setPositiveButton("重新上传",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // The event must carry MSG, because toString is called on it
                                    // without a null check.
                                    uploadData(eventData.get("MSG").toString());
                                }
                            }).setNegativeButton(R.string.cancel, null)
                    .show();
        }
        // 上传结果
        else if (eventData.getOp().equals("OP_ZQSB_END_RESULT")) {
            mIsUploading = false;
            if (null != mProDialog) {
                mProDialog.dismiss();
            }
            // Any RESULT other than OK, including a missing one that defaults to FAIL, shows the
            // retry dialog. OK closes the screen once the user confirms.
            String result = (String) eventData.get("RESULT", "FAIL");
            if ("OK".equals(result)) {
                new CustomDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("上传成功")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        finish();
                                    }
                                }).show();

            } else {
                new CustomDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("上传失败,是否重新上传？")
                        .setPositiveButton("重新上传",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                        // The retry resends the current fields and mediaList with
                                        // an empty BH.
                                        uploadData("");
                                    }
                                })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibLeftButton:
                finish();
                break;
            case R.id.ibRightButton:
                uploadData("");
                break;
            case R.id.btnLocation:
                Intent intent = new Intent(this, MapLocationActivity.class);
                // The map screen receives the app config as a string. startActivity returns no
                // result, so this screen takes the position only from the
                // DISASTER_UPLOAD_REFRESHPOSITON event.
                intent.putExtra("APP", getApp().toString());
                startActivity(intent);

                break;
            case R.id.btnRefresh:
                initData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter stores each cell's MediaModel as a view tag. The add and delete cells are
        // recognised by their sentinel file types.
        MediaModel mm = (MediaModel) view.getTag(R.id.danger_item_value);
        String type = mm.getFileType();
        String filepath = mm.getFilePath();
        // 添加
        if (DangerUploadGridViewAdapter.ITEM_TYPE_ADD.equals(type)) {
            showSelectImageDialog();
        }
        // 删除
        else if (DangerUploadGridViewAdapter.ITEM_TYPE_DEL.equals(type)) {
            // Toggles the adapter's delete mode and redraws the cells.
            mMediaGridAdapter.setImageDel(!mMediaGridAdapter.isImageDel());
            mMediaGridAdapter.notifyDataSetChanged();
        }

        // 新建状态，打开本地文件
        else if (mEditType == EDIT_TYPE_NEW) {
            if (!StringUtils.isEmpty(filepath))
                FileProvideUtil.openFile(filepath, this, R.string.media_open_error);
        }
        // 其他状态，下载后打开
        else {
            // Outside new mode the path is a remote one built in dealData, so the file is
            // downloaded before it is opened.
            downLoadFile(filepath);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged in getMediaListByID and stops event delivery, so no callback
        // reaches the destroyed activity.
        OkHttpUtils.getInstance().cancelTag(this);
        EventData.unregister(this);
    }
}
