/*
 * Lets a user compose a patrol report with a title, a description, a map position and photo or
 * video attachments, then submit it, or shows an existing report read-only with its attachments
 * fetched from a server. Setup runs through initComponent and initAppData, after which initData
 * picks the mode from the UPLOAD_TYPE extra. Attachments from the camera or gallery come back
 * through onActivityResult, which relies on mMediaPath having been set before the capture was
 * launched, and each is appended to mediaList before the grid is rebuilt. Submitting hands the
 * report and mediaList to UploadDataService and starts it; progress and outcome arrive as
 * EventData events handled on the main thread, and the bus registration is undone in onDestroy.
 */
package com.synero.fjfxt_v2.county.patrol;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.permission.PermissionRequest;
import com.synero.fjfxt_v2.county.dangerreport.DangerUploadGridViewAdapter;
import com.synero.fjfxt_v2.county.dangerreport.entity.MapPointModel;
import com.synero.fjfxt_v2.county.dangerreport.entity.MediaModel;
import com.synero.fjfxt_v2.county.dangerreport.entity.ReportRecordModel;
import com.synero.fjfxt_v2.county.dangerreport.util.MediaUtil;
import com.synero.fjfxt_v2.county.dangerreport.util.UploadDataService;
import com.synero.fjfxt_v2.county.map.MapLocationActivity;
import com.synero.fjfxt_v2.sp.LocalData;
import com.synero.fjfxt_v2.widget.CustomDialog;
import com.synero.fjfxt_v2.widget.CustomProgressDialog;
import com.synero.ui.other.LoadingUI;
import com.synero.ui.widget.AlterView.AlertView;
import com.synero.util.FileProvideUtil;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 巡查上报活动
 */
public class PatrolUploadActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * These three values are what the UPLOAD_TYPE intent extra is compared against; initData only
     * has branches for the new and read-only modes.
     */
    public static final int EDIT_TYPE_NEW = 1; // 新增模式

    public static final int EDIT_TYPE_READONLY = 2; // 只读模式

    public static final int EDIT_TYPE_EDITABLE = 3; // 可编辑

    /**
     * Overwritten in initData from the intent, becoming -1 when the extra is absent, and passed to
     * every adapter built by refreshMediaList.
     */
    protected int mEditType = EDIT_TYPE_NEW;

    /**
     * Set when the service announces the start of an upload, so repeated start events do not open
     * a second progress dialog; cleared at 100 percent, on a media error and on the final result.
     */
    protected boolean mIsUploading = false;

    protected EditText editTitle;

    protected EditText editContent;

    protected Button btnLocation;

    protected GridView gridView;
    protected TextView mTvMediaCount;
    /**
     * Supplies the user id written into the report in uploadData.
     */
    LocalData local;
    /**
     * Shared by the download and upload progress; each download or upload start replaces the
     * reference with a fresh dialog.
     */
    protected CustomProgressDialog mProDialog = null;
    private LoadingUI mLoadingUI;
    /**
     * Both dialogs are created once in initView and reused for every result; onDestroy dismisses
     * them through superDismiss.
     */
    NormalDialog uploadDialog;
    NormalDialog errorDialog;
    private PermissionRequest permissionRequest;

    /**
     * Inflates the layout and binds the view fields, then asks for the camera permission; the
     * listener below handles the outcome.
     */
    @Override
    public void initComponent() {
        super.initComponent();
        setContentView(R.layout.county_disaster_upload_layout);
        initView();
        //申请相机权限
        permissionRequest = new PermissionRequest(this, listener);
        permissionRequest.requestCameraPermission();
    }

    /**
     * A grant needs no action here because showCarm checks the permission again each time it is
     * about to open the camera.
     */
    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // Only request code 105 (the camera request) is handled. A permanent denial leads to the system settings
            // dialog, an ordinary denial to a toast.
            if (requestCode == 105) {
                if (AndPermission.hasAlwaysDeniedPermission(PatrolUploadActivity.this,
                        deniedPermissions)) {
                    AndPermission.defaultSettingDialog(PatrolUploadActivity.this, 100).show();
                } else {
                    ToastUtils.showShortToast(PatrolUploadActivity.this, R.string.permission_camera_error);
                }
            }
        }
    };

    /**
     * Uses the views bound in initView, so those must be set before it runs. It registers on the
     * event bus, wires the title buttons, the location button and the grid to this activity,
     * creates the empty report model that uploadData fills, and finally loads the screen data for
     * the chosen mode.
     */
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
        // The activity doubles as the refresh listener; onClick handles a btnRefresh click by
        // rerunning initData.
        mLoadingUI.setOnRefreshListener(this);
        local = new LocalData(this);
        initData();
    }

    private void initView() {
        editTitle = (EditText) findViewById(R.id.editTitle);
        editContent = (EditText) findViewById(R.id.editContent);
        btnLocation = (Button) findViewById(R.id.btnLocation);
        mTvMediaCount = (TextView) findViewById(R.id.tvMediaCount);
        gridView = (GridView) findViewById(R.id.gridView);
        uploadDialog = new NormalDialog(this);
        errorDialog = new NormalDialog(this);
    }

    /**
     * Reads the mode from the intent. In new mode the grid is built straight away over the empty
     * list; in read-only mode the record passed as JSON in the data extra fills the text fields,
     * editing is locked, and the attachment list is requested by the record's ID. Any other value,
     * including -1 for a missing extra, leaves the grid without an adapter.
     */
    private void initData() {
        // 初始化界面数据
        Intent intent = getIntent();
        this.mEditType = intent.getIntExtra("UPLOAD_TYPE", -1);

        String mediaListUrl;
        switch (this.mEditType) {
            case EDIT_TYPE_NEW:
                refreshMediaList();
                break;
            case EDIT_TYPE_READONLY:
                mediaListUrl = getAppExt().optString("MEDIALISTURL");
                // Kept in a field because dealData prepends it to every attachment PATH from the
                // server response.
                mMediaDownLoadPrefix = getAppExt().optString("MEDIA_DOWNLOAD_PREFIX");
                JSONObject object = JsonUtil.toJSONObject(intent.getStringExtra("data"));
                String bh = object.optString("ID");

                showReadOnlyInfo(object);
                setEditTypeReadOnly();
                getMediaListByID(mediaListUrl, bh);
                break;
        }
    }

    /**
     * Posts the document list query for the record id with fixed paging, the first page of 20. The
     * request is tagged with the activity so onDestroy can cancel it. On success the JSON array
     * becomes MediaModels and the grid is rebuilt; on failure the loading view shows an error
     * instead.
     */
    private void getMediaListByID(String url, String id) {
        mLoadingUI.showLoading();
        OkHttpUtils
                .post()
                .tag(this)
                .url(url)
                .addParams("action", "DocManage.P01_DOCUMENTPATH_List")
                .addParams("BH", id)
                .addParams("GQType", "111")
                .addParams("pageSize", "20")
                .addParams("pageIndex", "1")
                .addParams("Type", "1")
                .build()
                .execute(
                        new StringCallback() {
                            @Override
                            public void onResponse(String response, int id) {
                                mLoadingUI.hide();
                                JSONArray jsonArray = JsonUtil.toJSONArray(response);
                                dealData(jsonArray);
                                // Runs after dealData so the new adapter sees the fetched entries
                                // and the count label shows their number.
                                refreshMediaList();
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                mLoadingUI.hide();
                                mLoadingUI.showError("请求多媒体附件失败");
                            }
                        }
                );
    }

    /**
     * Appends one MediaModel per array element to mediaList without clearing it first. DOCTYPE 1
     * means an image, which serves as its own thumbnail; any other DOCTYPE is treated as a video
     * whose thumbnail is the same path with a .jpg extension, e.g. PATH a/v.mp4 gives a video at
     * prefix + a/v.mp4 with thumbnail prefix + a/v.jpg. A null or empty array adds nothing.
     */
    private void dealData(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() == 0)
            return;
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject object = jsonArray.optJSONObject(i);
            MediaModel model = new MediaModel();
            String path = mMediaDownLoadPrefix + object.optString("PATH");
            String suffix = FileUtils.getFileExtension(path);
            String thumbPath = path.replace("." + suffix, ".jpg");
            model.setFileName(object.optString("CNAME"));
            model.setFileType(object.optInt("DOCTYPE") == 1 ? "image" : "video");
            model.setFilePath(path);
            String thumbnailPath = object.optInt("DOCTYPE") == 1 ? path : thumbPath;
            model.setThumbPath(thumbnailPath);
            mediaList.add(model);
        }
    }

    private void showReadOnlyInfo(JSONObject object) {
        editContent.setText(object.optString("DESCRIPTIONS"));
        editTitle.setText(object.optString("TITLE"));
        btnLocation.setText(object.optString("POSITION"));
    }

    private void setEditTypeReadOnly() {
        //设置控件为只读模式:内容、标题位置以及右上角上传按钮;底部只显示媒体列表
        // 关闭编辑框编辑
        btnLocation.setClickable(false);
        // Clearing focusability keeps the text visible but stops it from being edited; the
        // location button no longer responds to clicks.
        editContent.setFocusable(false);
        editTitle.setFocusable(false);
        // 隐藏上传按钮
        getBtnRight().setVisibility(View.GONE);
    }

    private DangerUploadGridViewAdapter mMediaGridAdapter;

    /**
     * Builds a fresh adapter over the same mediaList each time instead of notifying the old one,
     * so it also carries the current mode and the delete callback. The count label shows the list
     * size, or 0 if the list is null.
     */
    private void refreshMediaList() {
        mTvMediaCount.setText(String.format(getResources().getString(
                R.string.media_count), mediaList == null ? "0" : mediaList.size()
                + ""));

        mMediaGridAdapter = new DangerUploadGridViewAdapter(this, mediaList,
                mEditType);

        mMediaGridAdapter.setDelInteface(mDeleteInterface);
        gridView.setAdapter(mMediaGridAdapter);
    }

    // 多媒体附件数据存储
    private List<MediaModel> mediaList = new ArrayList<MediaModel>();

    /**
     * Stays null until a DISASTER_UPLOAD_REFRESHPOSITON event delivers a position; checkUploadData
     * refuses to submit while it is null.
     */
    private MapPointModel mapPointModel;

    // 删除回调接口
    DangerUploadGridViewAdapter.DeleteInterface mDeleteInterface = new DangerUploadGridViewAdapter.DeleteInterface() {
        @Override
        public void onDelete(MediaModel model) {
            // A null model is ignored; otherwise the entry is removed from mediaList and the grid
            // rebuilt, which also updates the count label.
            if (model == null)
                return;

            mediaList.remove(model);
            refreshMediaList();
        }
    };

    /**
     * Shows an action sheet whose three entries map by position: 0 starts photo capture, 1 starts
     * video capture and 2 opens the gallery picker; the cancel button does nothing.
     */
    private void showSelectImageDialog() {
        String[] data = new String[]{"\u62cd\u6444\u7167\u7247", "\u62cd\u6444\u89c6\u9891",
                "\u4ece\u76f8\u518c\u4e2d\u9009\u53d6"}; // 直接拍摄图片，直接拍摄视频，相册中选取
        AlertView alertView = new AlertView(null, null, "取消", data, null, this,
                AlertView.Style.ActionSheet, new AlertView.OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                switch (position) {
                    case 0:
                        showCarm(MediaUtil.MEDIA_TYPE_IMAGE);
                        break;
                    case 1:
                        showCarm(MediaUtil.MEDIA_TYPE_VIDEO);
                        break;
                    case 2:
                        selectPicFromLocal();
                        break;
                }
            }
        });
        alertView.show();
    }

    /**
     * 打开相机
     */
    private void showCarm(int requestType) {
        // The permission is checked again here because the initial request may have been denied;
        // on denial a toast appears and the settings dialog is opened with request code 105.
        if (!permissionRequest.hasPermission(Manifest.permission.CAMERA)) {
            ToastUtils.showShortToast(this, R.string.permission_camera_error);
            AndPermission.defaultSettingDialog(this, 105).show();
            return;
        }
        if (!SDCardUtils.hasSDcardRead()) {
            Toast.makeText(this, getResources().getString(R.string.no_found_sdcard), Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // requestType serves both as the media kind passed to MediaUtil and as the activity
        // request code, so onActivityResult switches on the same constants. The chosen path is
        // stored in mMediaPath before launching because the camera result does not carry it back.
        String mediaFileName = MediaUtil.getMeidaFileName(requestType);
        mMediaPath = mediaFileName;
        Intent intent;
        switch (requestType) {
            case MediaUtil.MEDIA_TYPE_IMAGE:
                if (mediaFileName != null && !mediaFileName.equals("")) {
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    Uri localUri;
                    // From API 24 a file URI may not be handed to another app, so the path is
                    // wrapped in a FileProvider content URI with read permission granted; older
                    // versions pass the file URI directly.
                    if (android.os.Build.VERSION.SDK_INT >= 24) {
                        localUri = FileProvider.getUriForFile(this, "com.synero.fjfxt_v2", new File(mediaFileName));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);  // 添加这一句表示对目标应用临时授权该Uri所代表的文件
                    } else {
                        localUri = Uri.fromFile(new File(mediaFileName));
                    }
                    intent.setAction("android.media.action.IMAGE_CAPTURE");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, localUri);
                    startActivityForResult(intent, requestType);
                } else {
                    Toast.makeText(this, "无法创建存储照片路径!", Toast.LENGTH_SHORT).show();
                }
                break;
            case MediaUtil.MEDIA_TYPE_VIDEO:
                if (mediaFileName != null && !mediaFileName.equals("")) {
                    // No output location is given for video, so the recorder saves wherever it
                    // chooses and returns a content URI; onActivityResult copies that content to
                    // mMediaPath. Quality extra 1 asks for high quality.
                    intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    startActivityForResult(intent, requestType);
                } else {
                    Toast.makeText(this, "无法创建存储录像路径!", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Path of the attachment being captured or picked; written by showCarm and onActivityResult,
     * and read by onActivityResult when the result arrives.
     */
    private String mMediaPath = "";

    /**
     * Turns each capture or pick result into a file path and appends it through
     * saveAttachmentAndRefresh. The early returns on error also skip the call to the superclass at
     * the end.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        FileOutputStream out = null;
        String err;
        switch (requestCode) {
            case MediaUtil.MEDIA_TYPE_IMAGE:
                if (resultCode == RESULT_OK) {
                    if (StringUtils.isEmpty(mMediaPath)) {
                        err = "未发现图片路径" + mMediaPath;
                        Toast.makeText(this, err, Toast.LENGTH_LONG).show();
                        return;
                    }

                    File file = new File(mMediaPath);
                    if (file.length() > MediaUtil.IMAGE_MAX_SIZE) { // 如果超过1M,压缩

                        // The first decode only reads the image bounds into options; the second,
                        // with bounds-only mode switched off, loads the full bitmap, and an
                        // OutOfMemoryError there leaves bitmap null.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(mMediaPath, options);

                        options.inJustDecodeBounds = false;
                        Bitmap bitmap = null;
                        try {
                            bitmap = BitmapFactory.decodeFile(mMediaPath, options);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        }

                        // The compressed copy sits next to the original, e.g. "/x/IMG_1.jpg"
                        // becomes "/x/IMG_1_s.jpg". Once it is written mMediaPath names the copy,
                        // and the original stays on disk.
                        file = new File(mMediaPath.replace(".jpg", "_s.jpg"));
                        try {
                            out = new FileOutputStream(file);
                            // The copy is written as JPEG at quality 30. If the bitmap is null or
                            // compress returns false, mMediaPath keeps the original path, so the
                            // uncompressed photo is attached.
                            if (bitmap != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 30, out)) {
                                out.flush();
                                out.close();
                                mMediaPath = file.getPath();
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if (out != null)
                                    out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // The name shown in the grid is the text after the last slash, e.g.
                    // /x/IMG_1_s.jpg gives IMG_1_s.jpg; a path without any slash attaches nothing.
                    int index = mMediaPath.lastIndexOf("/");
                    if (index != -1) {
                        String fileName = mMediaPath.substring(index + 1);
                        saveAttachmentAndRefresh(MediaUtil.MEDIA_TYPE_IMAGE, mMediaPath,
                                fileName);
                    } else {
                        // 找不到附件路径
                        return;
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    err = "您取消了图片的保存";
                    Toast.makeText(this, err, Toast.LENGTH_LONG).show();
                }
                break;
            case MediaUtil.MEDIA_TYPE_VIDEO:
            case MediaUtil.MEDIA_TYPE_VIDEO_RECORDER:
                // Only a successful result is handled; a cancelled recording leaves the list
                // unchanged and shows no message.
                if (resultCode == RESULT_OK) {
                    if (mMediaPath == null || mMediaPath.equals("")) {
                        return;
                    }

                    File file = new File(mMediaPath);
                    // When the recorder did not write to mMediaPath, the returned content URI is
                    // copied there in 1024-byte chunks. Any failure, including a result intent
                    // without data, shows a toast, clears mMediaPath and attaches nothing.
                    if (!file.exists()) {
                        InputStream is = null;
                        OutputStream os = null;
                        try {
                            AssetFileDescriptor afd = getContentResolver()
                                    .openAssetFileDescriptor(data.getData(), "r");
                            is = afd.createInputStream();
                            os = new FileOutputStream(file);

                            // 将自选择的视频文件保存到SDCard上
                            byte[] buf = new byte[1024];
                            int len;
                            while ((len = is.read(buf)) > 0) {
                                os.write(buf, 0, len);
                            }

                            is.close();
                            os.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d(this.getClass().getSimpleName(), "无法保存音视频数据");
                            err = "faile to save video file";
                            Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
                            mMediaPath = "";
                            return;
                        } finally {
                            try {
                                if (is != null) {
                                    is.close();
                                }

                                if (os != null) {
                                    os.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Both video request codes are stored as MEDIA_TYPE_VIDEO, so
                    // saveAttachmentAndRefresh marks the entry as video.
                    saveAttachmentAndRefresh(MediaUtil.MEDIA_TYPE_VIDEO, mMediaPath,
                            mMediaPath.substring(mMediaPath.lastIndexOf("/") + 1, mMediaPath.length()));
                }
                break;
            case MediaUtil.MEDIA_TYPE_PICKER_PIC_LOCAL:
                // The picker result is used whenever an intent comes back, without checking
                // resultCode. mMediaPath is replaced only when the intent carries a URI, and a
                // null or empty path ends the handling.
                if (data != null) {
                    Uri originalUri = data.getData();
                    if (originalUri != null) {
                        mMediaPath = getPicByUri(originalUri);
                    }
                    if (mMediaPath == null || mMediaPath.equals("")) {
                        return;
                    }
                    saveAttachmentAndRefresh(MediaUtil.MEDIA_TYPE_PICKER_PIC_LOCAL, mMediaPath,
                            mMediaPath.substring(mMediaPath.lastIndexOf("/") + 1, mMediaPath.length()));
                }

                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Wraps the file in a MediaModel whose name, path and thumbnail come from the arguments, sets
     * its type from the request kind (both image kinds become image, both video kinds become
     * video, any other leaves it unset) and rebuilds the grid.
     */
    private void saveAttachmentAndRefresh(int type, String path, String fileName) {
        MediaModel model = new MediaModel();
        model.setFileName(fileName);
        model.setFilePath(path);
        model.setThumbPath(path); // 缩略图先放置原图

        switch (type) {
            case MediaUtil.MEDIA_TYPE_IMAGE:
            case MediaUtil.MEDIA_TYPE_PICKER_PIC_LOCAL: {
                model.setFileType("image");
                break;
            }
            case MediaUtil.MEDIA_TYPE_VIDEO:
            case MediaUtil.MEDIA_TYPE_VIDEO_RECORDER: {
                model.setFileType("video");
                break;
            }
        }
        mediaList.add(model);
        refreshMediaList();
    }

    /**
     * Below API 19 a generic content chooser filtered to images is used; from 19 on the picker
     * targets the external MediaStore images directly. Both results come back under
     * MEDIA_TYPE_PICKER_PIC_LOCAL.
     */
    public void selectPicFromLocal() {
        Intent intent;
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, MediaUtil.MEDIA_TYPE_PICKER_PIC_LOCAL);
    }

    /**
     * Resolves a picked URI to a file path by querying the MediaStore DATA column. When the
     * provider returns no cursor, the URI's own path is returned as is, as for a file URI. A
     * missing column, an empty cursor or a stored literal null shows a centred toast, and the
     * value found is still returned.
     */
    private String getPicByUri(Uri selectedImage) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(selectedImage,
                filePathColumn, null, null, null);
        String cantFindPictures = getResources().getString(
                R.string.cant_find_pictures);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String filePath = cursor.moveToFirst() && columnIndex != -1 ? cursor.getString(columnIndex) : null;
            cursor.close();
            if (filePath == null || filePath.equals("null")) {
                Toast toast = Toast.makeText(this, cantFindPictures,
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            return filePath;
        } else {
            File file = new File(selectedImage.getPath());
            if (!file.exists()) {
                Toast toast = Toast.makeText(this, cantFindPictures,
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            return selectedImage.getPath();
        }
    }

    /**
     * Percent-encodes everything except the characters in the allow list, so separators such as
     * colon, slash, question mark, ampersand and equals, and existing percent escapes, pass
     * through unchanged; e.g. a space in a file name becomes %20.
     */
    public static String encodeUrl(String url) {
        return Uri.encode(url, "-![.:/,%?&=]");
    }

    /**
     * Relative to the SD card root; each download lands in a subfolder named after its file
     * extension.
     */
    private String fileSavePath = "FJSFX_2/media/download/";
    /**
     * Empty until read-only mode loads it from the app configuration.
     */
    private String mMediaDownLoadPrefix = "";

    /**
     * Downloads a read-only attachment into its extension folder, e.g. a URL ending in clip.mp4 is
     * saved as clip.mp4 under FJSFX_2/media/download/mp4/ below the SD card path, while a progress
     * dialog tracks it. The saved name comes from the encoded URL, so a space in the name is
     * stored as %20. The finished file is opened with the application context.
     */
    private void downLoadFile(String url) {
        String sdcardPath = SDCardUtils.getSDCardPath();
        String externalSuffix = FileUtils.getFileExtension(url);
        String dirPath = sdcardPath + fileSavePath + externalSuffix + "/";
        String mediaUrl = encodeUrl(url);

        mProDialog = new CustomProgressDialog(this);
        mProDialog.setProgressStyle(2);
        mProDialog.setMax(100);
        mProDialog.setMessage("正在下载附件...");
        mProDialog.show();
        OkHttpUtils
                .get()
                .url(mediaUrl)
                .build()
                .execute(new FileCallBack(dirPath, mediaUrl.substring(mediaUrl.lastIndexOf("/") + 1, mediaUrl.length())) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (mProDialog != null) {
                            mProDialog.dismiss();
                            Toast.makeText(PatrolUploadActivity.this, "下载失败",
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        mProDialog.dismiss();
                        // 打开下载的文件
                        FileProvideUtil.openFile(response.getPath(), PatrolUploadActivity.this.getApplicationContext(), R.string.media_open_error);
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        if (mProDialog != null) {
                            // The library reports progress as a fraction, so it is scaled by 100
                            // to fit the dialog maximum set above.
                            mProDialog.setProgress((int) (progress * 100));
                        }
                    }
                });
    }

    private ReportRecordModel reportRecordModel;

    /**
     * Validates the form, copies title, description, current time, chosen position and user id
     * into the shared report model, hands the model and the attachment list to static slots on
     * UploadDataService and starts the service with the upload URLs from the app configuration.
     * uploadId is -1 from the title button and the failure dialog; the media-error retry passes
     * the id from the event.
     */
    private void uploadData(int uploadId) {
        if (!checkUploadData())
            return;
        reportRecordModel.setTitle(editTitle.getText().toString());
        reportRecordModel.setDescribe(editContent.getText().toString());
        // Formatted as year-month-day hour:minute:second on a 24-hour clock.
        reportRecordModel.setTm(TimeUtils.date2String(new Date(), "yyyy-MM-dd HH:mm:ss"));
        // mapPointModel is not null here because checkUploadData returns true only when a position
        // was set.
        reportRecordModel.setLgtd(mapPointModel.getLgtd());
        reportRecordModel.setLttd(mapPointModel.getLttd());
        reportRecordModel.setPosition(mapPointModel.getLocation());
        reportRecordModel.setUserid(local.getUserid());

        // 添加上传data
        UploadDataService.addUpload(reportRecordModel);

        // 添加多媒体附件
        UploadDataService.addMedia(mediaList);

        //设置上传类型 巡查上报或者处置跟踪
        UploadDataService.setUploadType(1);

        // 启动服务
        Intent intent = new Intent(PatrolUploadActivity.this,
                UploadDataService.class);
        String extra_url = getAppExt().optString("UPLOAD_URL");
        String mediaUpload = getAppExt().optString("MEDIA_UPLOAD");
        intent.putExtra("EXTRA_URL", extra_url);
        intent.putExtra("MEDIA_UPLOAD", mediaUpload);
        intent.putExtra("BH", uploadId);
        startService(intent);
    }

    /**
     * Checks every rule instead of stopping at the first, so all field errors and toasts appear at
     * once; each failure adds one to count and only a count of zero allows the upload. The
     * 50-character limit is tested apart from the empty check, so a 51-character description fails
     * only the length rule and an empty one only the empty rule.
     */
    private boolean checkUploadData() {
        int count = 0;

        if (StringUtils.isEmpty(editTitle.getText().toString())) {
            editTitle.setError(getString(R.string.danger_title_hint));
            count++;
        } else {
            editTitle.setError(null);
        }

        if (StringUtils.isEmpty(editContent.getText().toString())) {
            editContent.setError(getString(R.string.disaster_content_hint));
            count++;
        } else {
            editContent.setError(null);
        }

        if (editContent.getText().length() > 50) {
            Toast.makeText(PatrolUploadActivity.this, "\u5de1\u67e5\u5185\u5bb9\u4e0d\u5927\u4e8e50\u5b57,\u8bf7\u7b80\u5355\u63cf\u8ff0\u3002", Toast.LENGTH_LONG).show();//巡查内容不大于50字,请简单描述。
            count++;
        }

        if (mapPointModel == null) {
            btnLocation.setError(getString(R.string.disaster_location_btn));
            count++;
        } else {
            btnLocation.setError(null);
        }

        if (mediaList == null || mediaList.size() == 0) {
            Toast.makeText(PatrolUploadActivity.this, "多媒体附件不能为空", Toast.LENGTH_LONG).show();
            count++;
        }

        return count == 0;
    }

    /**
     * Delivered on the main thread, so every branch may touch views. The op string selects the
     * branch, and unknown ops are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData data) {
        if (data.getOp().equals("DISASTER_UPLOAD_REFRESHPOSITON")) {
            // 设置当前位置信息
            mapPointModel = (MapPointModel) data.get("VALUE");
            btnLocation.setText(mapPointModel.getLocation());
        } else if (data.getOp().equals("OP_ZQSB_REFRESH_LIST")) {
            refreshMediaList();
        } else if (data.getOp().equals("OP_ZQSB_STARTUPLOAD")) {
            if (!mIsUploading) {
                mProDialog = new CustomProgressDialog(this);
                mProDialog.setProgressStyle(2);
                mProDialog.setMax(100);
                mProDialog.setMessage("正在上传数据...");
                mProDialog.show();
                mIsUploading = true;
            }
        } else if (data.getOp().equals("OP_ZQSB_PROGRESS")) {
            // A missing value counts as 0. Reaching 100 only clears the uploading flag; the dialog
            // stays open until the final result or an error event.
            int progress = (Integer) data.get("PROGRESS", Integer.valueOf(0));
            if (mProDialog != null) {
                mProDialog.setProgress(progress);
                if (progress == 100) {
                    mIsUploading = false;
                }
            }
        } else if (data.getOp().equals("OP_ZQSB_UPLOADING_MSG")) {
            if (mProDialog != null) {
                String msg = (String) data.get("MSG", "正在上传数据...");
                mProDialog.setMessage(msg);
            }
        } else if (data.getOp().equals("OP_ZSQB_MEDIA_ERROR")) {
            mIsUploading = false; //有错误时,使其还可以再次点击上传
            if (mProDialog != null) {
                mProDialog.dismiss();
            }
            new CustomDialog.Builder(PatrolUploadActivity.this).
                    setTitle("提示").
                    setMessage("附件上传失败,是否重新上传？").
                    setPositiveButton("重新上传", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The retry reads the MSG value of this media error event and parses
                            // it as the upload id.
                            uploadData(Integer.parseInt(data.get("MSG").toString()));
                        }
                    }).setNegativeButton(R.string.cancel, null).
                    show();
        } else if (data.getOp().equals("OP_ZQSB_END_RESULT")) {
            mIsUploading = false; //有错误时,使其还可以再次点击上传
            if (mProDialog != null) {
                mProDialog.dismiss();
            }
            // The defaults treat a missing result as a failure and a missing id as 0.
            String result = (String) data.get("RESULT", "FAIL");
            final int uploadId = (Integer) data.get("UPLOAD_ID", Integer.valueOf(0));
            if ("OK".equals(result)) {
                // The confirm button announces the id through a PATROL_RECORD_ID event and then
                // closes the screen.
                uploadDialog.content("上传成功！").btnNum(1).btnText("确定").show();
                uploadDialog.setOnBtnClickL(new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        uploadDialog.dismiss();

                        // 上传成功发送id
                        EventData data = new EventData("PATROL_RECORD_ID");
                        data.put("UPLOAD_ID", uploadId);
                        // 发送成功信息
                        EventData.post(data);

                        // 上传成功,关闭当前Activity界面
                        finish();
                    }
                });
            } else {
                // Of the two buttons the first only closes the dialog; the second starts a fresh
                // upload with id -1 before closing it.
                errorDialog.content("上传失败,是否重新上传").btnNum(2).btnText("确定").show();
                errorDialog.setOnBtnClickL(new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        errorDialog.dismiss();
                    }
                }, new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        uploadData(-1);
                        errorDialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * The right title button submits; the location button opens the map screen with the app
     * description, and the chosen position comes back as an event rather than an activity result;
     * btnRefresh reloads the mode data.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibLeftButton:
                finish();
                break;
            case R.id.ibRightButton:
                uploadData(-1);
                break;
            case R.id.btnLocation:
                Intent intent3 = new Intent(PatrolUploadActivity.this, MapLocationActivity.class);
                intent3.putExtra("APP", getApp().toString());
                startActivity(intent3);
                break;
            case R.id.btnRefresh:
                initData();
                break;
        }
    }

    /**
     * The tag on each cell holds its MediaModel. The adapter's add cell opens the source chooser
     * and the delete cell toggles delete mode and redraws; a real attachment opens its local file
     * in new mode, or in any other mode is downloaded, since its path is then the remote address
     * built in dealData.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // 选中Item,清空按钮;
        MediaModel model = (MediaModel) view.getTag(R.id.danger_item_value);
        String fileType = model.getFileType();
        String filePath = model.getFilePath();

        if (DangerUploadGridViewAdapter.ITEM_TYPE_ADD.equals(fileType)) {
            showSelectImageDialog();
        } else if (DangerUploadGridViewAdapter.ITEM_TYPE_DEL.equals(fileType)) {
            // 点击清空按钮
            mMediaGridAdapter.setImageDel(!mMediaGridAdapter.isImageDel());
            mMediaGridAdapter.notifyDataSetChanged();
        } else if (mEditType == EDIT_TYPE_NEW) {
            // 打开文件
            if (!StringUtils.isEmpty(filePath))
                FileProvideUtil.openFile(filePath, PatrolUploadActivity.this,
                        R.string.media_open_error);
        } else { // 下载附件
            downLoadFile(filePath);
        }
    }

    /**
     * Cancels requests tagged with this activity, such as the attachment list query, stops
     * receiving events and closes both result dialogs.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(this);
        EventData.unregister(this);
        if (uploadDialog != null) {
            uploadDialog.superDismiss();
        }
        if (errorDialog != null) {
            errorDialog.superDismiss();
        }
    }

}
