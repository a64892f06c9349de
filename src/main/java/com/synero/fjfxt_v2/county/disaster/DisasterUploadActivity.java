/*
 * Lets the user fill in and submit a disaster report with a title, a description, a map location
 * and photo or video attachments, or shows an existing report read-only. The "UPLOAD_TYPE" intent
 * extra selects the mode in initData. In read-only mode the fields are filled from the "data" JSON
 * extra and the attachment list is fetched from the server. Camera and gallery results arrive in
 * onActivityResult and are appended to mediaList, and each change rebuilds the grid through
 * refreshMediaList. Submitting validates the form and starts UploadDataService, while location,
 * progress and result updates come back as EventBus events handled in onEventMainThread.
 */
package com.synero.fjfxt_v2.county.disaster;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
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
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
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
 * 灾情上报
 */
public class DisasterUploadActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    protected TextView mTvMediaCount;// 多媒体数量
    protected EditText editTitle, editContent;
    protected Button btnLocation;
    protected GridView gridView;// 多媒体附件

    /**
     * Mode taken from the "UPLOAD_TYPE" extra in initData; it is also passed to every new grid
     * adapter, and onItemClick uses it to choose between opening a local file and downloading a
     * remote one.
     */
    protected int mEditType = EDIT_TYPE_NEW;
    public static final int EDIT_TYPE_NEW = 1; // 信息上传
    public static final int EDIT_TYPE_READONLY = 2; // 信息展示（无法更改）
    public static final int EDIT_TYPE_EDITABLE = 3; // 信息编辑

    private static final int REQUESTCODE_TAKE_IMAGE = 1004;
    private static final int REQUESTCODE_TAKE_VIDEO = 1005;
    private static final int REQUESTCODE_TAKE_VIDEO_API19 = 1007;

    /**
     * Set when the first OP_ZQSB_STARTUPLOAD event opens the progress dialog, so repeated start
     * events don't open another; cleared at 100% progress, on a media error and on the final
     * result.
     */
    protected boolean mIsUploading = false;//是否正在上传
    protected CustomProgressDialog mProDialog = null;// 上传进度对话框

    /**
     * Single list behind the grid: camera, gallery and server entries are appended here, deletions
     * remove from it, and uploadData hands this same list to UploadDataService.
     */
    private List<MediaModel> mediaList = new ArrayList<>();// 界面多媒体列表
    /**
     * Null until a DISASTER_UPLOAD_REFRESHPOSITON event arrives; checkUploadData rejects the form
     * while it is null, which is what lets uploadData dereference it.
     */
    private MapPointModel mapPointModel;// 位置
    /**
     * Written by showCarm before the camera starts and read back in onActivityResult, so it must
     * keep its value between the two; the image branch may switch it to the compressed copy, and
     * gallery picks overwrite it.
     */
    private String mMediaPath = "";// 附件临时存放路径，用来拍照使用
    /**
     * Set only in read-only mode; dealData prepends it to each server PATH to form the full file
     * URL.
     */
    private String mMediaDownLoadPrefix = "";// 下载多媒体文件前缀
    /**
     * Relative to the SD card root; downLoadFile adds one subfolder per file extension below it.
     */
    private String fileSavePath = "FJSFX_2/media/download/";//文件store路径

    private LoadingUI mLoadingUI;//多媒体列表加载中动画
    private DangerUploadGridViewAdapter mMediaGridAdapter;

    /**
     * Created fresh in initAppData and filled from the form only at upload time.
     */
    private ReportRecordModel reportRecordModel; // 表单数据
    private PermissionRequest permissionRequest;
    LocalData local;
    NormalDialog uploadDialog;

    /**
     * 附件删除
     */
    DangerUploadGridViewAdapter.DeleteInterface mDeleteInterface = new DangerUploadGridViewAdapter.DeleteInterface() {
        @Override
        public void onDelete(MediaModel model) {
            if (model == null)
                return;
            mediaList.remove(model);
            refreshMediaList();
        }
    };

    @Override
    public void initComponent() {
        super.initComponent();
        // The layout must be set before initView, because findViewById finds nothing until
        // setContentView has run.
        setContentView(R.layout.disaster_upload_layout);
        initView();
        // listener is a field initializer, so it is already assigned by the time this runs; its
        // onFailed reacts only to request code 105.
        permissionRequest = new PermissionRequest(this, listener);
        permissionRequest.requestCameraPermission();

    }

    @Override
    public void initAppData() {
        super.initAppData();
        setHeadTitle();
        EventData.register(this);//注册EventBus
        initButton();
        showLeftButton(R.drawable.title_icon_fh);
        showRightButton(R.drawable.title_icon_upload);
        getBtnLeft().setOnClickListener(this);
        getBtnRight().setOnClickListener(this);
        btnLocation.setOnClickListener(this);
        gridView.setOnItemClickListener(this);
        reportRecordModel = new ReportRecordModel();
        mLoadingUI = new LoadingUI(this);
        mLoadingUI.setOnRefreshListener(this);
        local = new LocalData(this);
        // Runs last because read-only mode immediately uses mLoadingUI and the views and listeners
        // set up above.
        initData();
    }


    private void initView() {
        editTitle = (EditText) findViewById(R.id.editTitle);
        editContent = (EditText) findViewById(R.id.editContent);
        btnLocation = (Button) findViewById(R.id.btnLocation);
        mTvMediaCount = (TextView) findViewById(R.id.tvMediaCount);
        gridView = (GridView) findViewById(R.id.gridView);
        // Created once here and reused for both the success and the failure dialog in
        // onEventMainThread.
        uploadDialog = new NormalDialog(this);
    }

    private void initData() {
        Intent intent = getIntent();
        // -1 is the fallback when the extra is absent; only EDIT_TYPE_NEW and EDIT_TYPE_READONLY
        // are handled, and any other value does nothing here.
        mEditType = intent.getIntExtra("UPLOAD_TYPE", -1);
        switch (mEditType) {
            case EDIT_TYPE_NEW:
                refreshMediaList();
                break;
            case EDIT_TYPE_READONLY: {
                // The list URL and download prefix come from the app's extension settings, while
                // the record is the JSON in the "data" extra; its ID keys the attachment query.
                String url = getAppExt().optString("MEDIALISTURL");
                mMediaDownLoadPrefix = getAppExt().optString("MEDIA_DOWNLOAD_PREFIX");
                JSONObject object = JsonUtil.toJSONObject(intent.getStringExtra("data"));
                String bh = object.optString("ID");
                showReadOnlyInfo(object);
                // Fields are filled before they are locked; the attachment fetch comes last and
                // fills the grid asynchronously.
                setEditTypeReadOnly();
                getMediaListByID(url, bh);
            }
            break;
            default:
                break;
        }
    }

    /**
     * 请求多媒体附件
     *
     * @param url
     * @param bh
     */
    private void getMediaListByID(final String url, final String bh) {
        // The loading overlay stays until the response arrives; the request is tagged with this
        // activity so onDestroy can cancel it.
        mLoadingUI.showLoading();
        // Only page 1 with a page size of 20 is requested; no later pages are fetched.
        OkHttpUtils.post().tag(this)
                .url(url).addParams("action", "DocManage.P01_DOCUMENTPATH_List")
                .addParams("BH", bh).addParams("GQType", "111").addParams("pageSize", "20")
                .addParams("pageIndex", "1").addParams("Type", "1")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        mLoadingUI.hide();
                        // Parsed entries are appended to mediaList; a null or empty array adds
                        // nothing, but the grid is still rebuilt so the count reflects the list.
                        JSONArray array = JsonUtil.toJSONArray(response);
                        dealData(array);
                        refreshMediaList();
                    }


                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure the loading overlay shows an error message instead, and
                        // mediaList is left as it was.
                        mLoadingUI.hide();
                        mLoadingUI.showError("请求多媒体附件失败");
                    }
                });
    }

    /**
     * Turns each server record into a MediaModel: DOCTYPE 1 is an image whose thumbnail is the
     * file itself, and any other DOCTYPE is treated as video with a thumbnail URL made by swapping
     * its extension for .jpg.
     */
    private void dealData(JSONArray array) {
        if (array == null || array.length() == 0) {
            return;
        }
        int len = array.length();
        for (int i = 0; i < len; i++) {
            JSONObject obj = array.optJSONObject(i);
            MediaModel m = new MediaModel();
            String fullFilePath = mMediaDownLoadPrefix + obj.optString("PATH");
            // 缩略图路径
            String fileExtension = FileUtils.getFileExtension(fullFilePath);
            fileExtension = "." + fileExtension;
            String fileThumbPath = fullFilePath.replace(fileExtension, ".jpg");

            m.setFileName(obj.optString("CNAME"));
            m.setFileType((obj.optInt("DOCTYPE") == 1) ? "image" : "video");
            m.setFilePath(fullFilePath);
            m.setThumbPath((obj.optInt("DOCTYPE") == 1) ? fullFilePath : fileThumbPath);
            mediaList.add(m);
        }
    }

    /**
     * 填充只读数据
     *
     * @param object
     */
    private void showReadOnlyInfo(JSONObject object) {
        // Values come straight from the record's DESCRIPTIONS, TITLE and POSITION keys; the
        // location text is shown on the button itself.
        editContent.setText(object.optString("DESCRIPTIONS"));
        editTitle.setText(object.optString("TITLE"));
        btnLocation.setText(object.optString("POSITION"));
    }

    /**
     * 设置状态为只读
     */
    private void setEditTypeReadOnly() {
        // Locks the form: the location button no longer opens the map, the text fields can't take
        // focus and so can't be edited, and the upload button is hidden.
        btnLocation.setClickable(false);
        editContent.setFocusable(false);
        editTitle.setFocusable(false);
        getBtnRight().setVisibility(View.GONE);

    }


    private void refreshMediaList() {
        // The adapter is rebuilt on every call rather than notified, so it always gets the current
        // list and edit mode; the count label formats R.string.media_count with the list size as a
        // string.
        mTvMediaCount.setText(String.format(getResources().getString(R.string.media_count), mediaList == null ? "0" : "" + mediaList.size()));
        mMediaGridAdapter = new DangerUploadGridViewAdapter(this, mediaList, mEditType);
        mMediaGridAdapter.setDelInteface(mDeleteInterface);
        gridView.setAdapter(mMediaGridAdapter);
    }

    private void showSelectImageDialog() {
        // Action sheet positions map to 0 photo, 1 video and 2 gallery; cancel does nothing.
        AlertView alertView = new AlertView(null, null, "取消", new String[]{"拍摄照片", "拍摄视频", "从相册中选取"},
                null, this, AlertView.Style.ActionSheet, new AlertView.OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                switch (position) {
                    case 0:// 拍照
                        showCarm(REQUESTCODE_TAKE_IMAGE);
                        break;
                    case 1:
                        showCarm(REQUESTCODE_TAKE_VIDEO);
                        break;
                    case 2://本地照片
                        selectPicFromLocal();
                        break;
                    default:
                        break;
                }
            }
        });
        alertView.show();

    }

    // 使用系统相机
    private void showCarm(int requestCode) {

        // Without camera permission the user is sent to the settings dialog with request code 105,
        // the code the permission listener's onFailed checks.
        if (!permissionRequest.hasPermission(Manifest.permission.CAMERA)) {
            ToastUtils.showShortToast(this, R.string.permission_camera_error);
            AndPermission.defaultSettingDialog(this, 105).show();
            return;
        }
        //camera  sdcard
        if (!SDCardUtils.hasSDcardRead()) {
            Toast.makeText(this, getResources().getString(R.string.no_found_sdcard), Toast.LENGTH_SHORT).show();
            return;
        }
        // MediaUtil supplies a new file path per request code; it is kept in mMediaPath for
        // onActivityResult to pick up.
        mMediaPath = MediaUtil.getMeidaFileName(requestCode);
        switch (requestCode) {
            case REQUESTCODE_TAKE_IMAGE:
                if (mMediaPath == null || mMediaPath.equals("")) {
                    Toast.makeText(this, "无法创建存储照片路径!", Toast.LENGTH_SHORT).show();
                } else {
                    // 调用系统得拍照功能
                    Intent imageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    Uri imgUri = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        imgUri = FileProvider.getUriForFile(DisasterUploadActivity.this, "com.synero.fjfxt_v2", new File(mMediaPath));
                        imageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {

                        imgUri = Uri.fromFile(new File(mMediaPath));
                    }
                    imageIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
                    startActivityForResult(imageIntent, requestCode);
                }

                break;
            case REQUESTCODE_TAKE_VIDEO:
                if (mMediaPath == null || mMediaPath.equals("")) {
                    Toast.makeText(this, "无法创建存储录像路径!", Toast.LENGTH_SHORT).show();
                } else {
                    // Unlike the photo intent, no EXTRA_OUTPUT is given, so the camera app chooses
                    // where to save; onActivityResult copies the returned content into mMediaPath
                    // when that file doesn't exist.
                    Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

                    // EXTRA_VIDEO_QUALITY 1 requests high quality; 0 would be low.
                    videoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    startActivityForResult(videoIntent, requestCode);
                }
                break;
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Shared by the image branch; the video branch reuses fos for its copy.
        Bitmap bitmap = null;
        File imageFile = null;
        FileOutputStream fos = null;
        switch (requestCode) {
            case REQUESTCODE_TAKE_IMAGE:// 拍摄图片后回到该界面进行处理
                if (resultCode == RESULT_OK) {
                    // The photo was written to the path chosen in showCarm, so it is read from
                    // mMediaPath, not from the result intent.
                    String path = mMediaPath;

                    // This and the other early returns below skip the super.onActivityResult call
                    // at the end of the method.
                    if (StringUtils.isEmpty(path)) {
                        Toast.makeText(this, "未发现图片路径" + path, Toast.LENGTH_LONG).show();
                        return;
                    }
                    File file = new File(path);
                    long length = file.length();
                    // Only files larger than MediaUtil.IMAGE_MAX_SIZE are recompressed; smaller
                    // photos are attached as taken.
                    if (length > MediaUtil.IMAGE_MAX_SIZE) {//大于1M

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The bounds-only pass fills outWidth and outHeight without allocating
                        // pixels; inSampleSize stays unset, so the second decode loads the
                        // full-size bitmap, and OutOfMemoryError is caught around it.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, options);
                        options.inJustDecodeBounds = false;

                        try {
                            bitmap = BitmapFactory.decodeFile(path, options);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        }
                        // The compressed copy is written next to the original with "_s" before
                        // ".jpg", for example ".../IMG_1.jpg" becomes ".../IMG_1_s.jpg".
                        // mMediaPath is switched to the copy once it is written, so that later
                        // steps attach the copy.
                        if (bitmap != null) {
                        imageFile = new File(path.replace(".jpg", "_s.jpg"));
                        try {
                            fos = new FileOutputStream(imageFile);
                            // JPEG quality 30; if compress returns false or writing throws, path
                            // and mMediaPath keep pointing at the original photo.
                            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 30, fos)) {

                                fos.flush();
                                fos.close();
                                path = imageFile.getPath();
                                mMediaPath = path;
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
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

                    // The display name is everything after the last '/'; a path without one is not
                    // attached.
                    int index = path.lastIndexOf("/");
                    if (index == -1) {
                        return;
                    }
                    String name = path.substring(index + 1, path.length());
                    saveAttachmentAndRefresh(requestCode, path, name);


                } else if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(this, "您取消了图片的保存", Toast.LENGTH_LONG).show();
                }
                break;

            case REQUESTCODE_TAKE_VIDEO://拍摄录像后回到该界面进行处理
            case REQUESTCODE_TAKE_VIDEO_API19:

                if (resultCode == RESULT_OK) {
                    // mMediaPath is the target chosen in showCarm; if the camera app didn't write
                    // there, the content Uri from the result is copied into it.
                    if (mMediaPath == null || mMediaPath.equals("")) {
                        return;
                    }
                    File file = new File(mMediaPath);
                    if (!file.exists()) {
                        Exception exception = null;
                        FileInputStream fis = null;
                        fos = null;
                        try {
                            // Copies in 1 KB chunks until read returns 0 or -1.
                            fis = this.getContentResolver().openAssetFileDescriptor(data.getData(), "r").createInputStream();
                            fos = new FileOutputStream(file);
                            byte[] buffer = new byte[1024];
                            int length = -1;
                            while ((length = fis.read(buffer)) > 0) {
                                fos.write(buffer, 0, length);
                            }
                            fis.close();
                            fos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            exception = e;
                        } finally {
                            if (fis != null) {
                                try {
                                    fis.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            try {
                                if (fos != null)
                                    fos.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Any failure during the copy clears mMediaPath and adds no entry.
                            if (exception != null) {
                                Log.d(this.getClass().getSimpleName(), "无法保存音视频数据");
                                Toast.makeText(this, "faile to save video file", Toast.LENGTH_SHORT).show();
                                mMediaPath = "";
                                return;
                            }
                        }
                    }

                    // lastIndexOf gives -1 when there is no '/', so the name is then the whole
                    // path.
                    saveAttachmentAndRefresh(requestCode, mMediaPath, mMediaPath.substring(mMediaPath.lastIndexOf("/") + 1, mMediaPath.length()));
                }
                break;
            // Gallery picks are resolved from the result Uri to a file path; a null or empty path
            // adds nothing.
            case REQUESTCODE_PICK_ALBUM:
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        mMediaPath = getPicByUri(uri);
                    }

                    if (mMediaPath == null || mMediaPath.equals("")) {
                        return;
                    }
                    saveAttachmentAndRefresh(REQUESTCODE_PICK_ALBUM, mMediaPath, mMediaPath.substring(mMediaPath.lastIndexOf("/") + 1, mMediaPath.length()));
                }

                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 保存多媒体文件数据并刷新界面
     *
     * @param requestCode
     * @param path
     * @param name
     */
    private void saveAttachmentAndRefresh(int requestCode, String path, String name) {
        // Local attachments use the file itself as the thumbnail; the type follows the request
        // code, and codes outside the two groups leave it unset.
        MediaModel model = new MediaModel();
        model.setFileName(name);
        model.setFilePath(path);
        model.setThumbPath(path);
        switch (requestCode) {
            case REQUESTCODE_TAKE_IMAGE:
            case REQUESTCODE_PICK_ALBUM:
                model.setFileType("image");
                break;
            case REQUESTCODE_TAKE_VIDEO:
            case REQUESTCODE_TAKE_VIDEO_API19:
                model.setFileType("video");
                break;

        }
        mediaList.add(model);
        refreshMediaList();
    }

    private static final int REQUESTCODE_PICK_ALBUM = 1008;

    public void selectPicFromLocal() {
        Intent intent;
        // Below API 19 a generic image chooser is used; from 19 on, the media store image picker
        // is used, whose Uris getPicByUri can query for the DATA column.
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, REQUESTCODE_PICK_ALBUM);
    }

    /**
     * Resolves a picked image Uri to a file path through the MediaStore DATA column; with no
     * cursor, the Uri's own path is taken as the file path, and a toast warns when nothing is
     * found while the path is still returned.
     */
    private String getPicByUri(Uri selectedImgSrc) {

        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = this.getContentResolver().query(selectedImgSrc, filePathColumn, null, null, null);
        String noFindTips = this.getResources().getString(R.string.cant_find_pictures);
        if (cursor != null) {
            String picPath = null;
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            // moveToFirst fails on an empty result, and columnIndex is -1 when the provider has no
            // DATA column; in both cases picPath stays null.
            if (cursor.moveToFirst() && columnIndex != -1) {
                picPath = cursor.getString(columnIndex);
            }
            cursor.close();

            if (picPath == null || picPath.equals("null")) {
                Toast toast = Toast.makeText(this, noFindTips, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            return picPath;
        } else {
            File file = new File(selectedImgSrc.getPath());
            if (!file.exists()) {
                Toast toast = Toast.makeText(this, noFindTips, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            return selectedImgSrc.getPath();
        }

    }

    // 简单的url 编码
    public static String encodeUrl(String s) {
        return Uri.encode(s, "-![.:/,%?&=]");
    }

    /**
     * 下载文件并打开
     *
     * @param url
     */
    private void downLoadFile(String url) {
        // Files are grouped by extension, e.g. an .mp4 goes under the SD card path plus
        // FJSFX_2/media/download/mp4/; the local name is the last segment of the encoded URL, so
        // it keeps escapes such as %20.
        String fileExtension = FileUtils.getFileExtension(url);
        String rootDir = SDCardUtils.getSDCardPath() + fileSavePath + fileExtension + "/";
        String urlEncode = encodeUrl(url);
        String fileName = urlEncode.substring(urlEncode.lastIndexOf("/") + 1, urlEncode.length());
        mProDialog = new CustomProgressDialog(this);
        // The dialog runs from 0 to 100; inProgress scales the progress fraction by 100 to match.
        mProDialog.setProgressStyle(2);
        mProDialog.setMax(100);
        mProDialog.setMessage("正在下载附件...");
        mProDialog.show();
        OkHttpUtils.get()
                .url(urlEncode)
                .build()
                .execute(new FileCallBack(rootDir, fileName) {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        if (mProDialog != null) {
                            mProDialog.dismiss();
                            Toast.makeText(DisasterUploadActivity.this, "下载失败", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        // On success the downloaded file is opened through FileProvideUtil, with
                        // media_open_error as the message resource passed along.
                        mProDialog.dismiss();
                        FileProvideUtil.openFile(response.getPath(), getApplicationContext(), R.string.media_open_error);

                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        if (mProDialog != null) {
                            mProDialog.setProgress((int) (100 * progress));
                        }
                    }
                });

    }


    /**
     * 上传数据
     *
     * @param uploadId
     */
    private void uploadData(int uploadId) {
        // uploadId is -1 for a new submission; a retry after a media error passes the ID carried
        // by that event. Validation guarantees mapPointModel is set before it is read below.
        if (!checkUploadData()) {
            return;
        }
        reportRecordModel.setTitle(editTitle.getText().toString());
        reportRecordModel.setDescribe(editContent.getText().toString());
        // The report time is the moment of submission, formatted yyyy-MM-dd HH:mm:ss.
        reportRecordModel.setTm(TimeUtils.date2String(new Date(), "yyyy-MM-dd HH:mm:ss"));
        reportRecordModel.setLgtd(mapPointModel.getLgtd());
        reportRecordModel.setLttd(mapPointModel.getLttd());
        reportRecordModel.setPosition(mapPointModel.getLocation());
        reportRecordModel.setUserid(local.getUserid());
        // The record and attachments are handed over through UploadDataService's static methods
        // before startService, since the intent carries only the two URLs and the ID.
        UploadDataService.addUpload(reportRecordModel);
        UploadDataService.addMedia(mediaList);
        UploadDataService.setUploadType(UploadDataService.UPLOAD_TYPE_DISASTER);
        Intent intent = new Intent(this, UploadDataService.class);
        String uploadUrl = getAppExt().optString("UPLOAD_URL");
        String mediaUpload = getAppExt().optString("MEDIA_UPLOAD");
        intent.putExtra("EXTRA_URL", uploadUrl);
        intent.putExtra("MEDIA_UPLOAD", mediaUpload);
        intent.putExtra("BH", uploadId);
        startService(intent);

    }

    /**
     * 验证上传数据
     *
     * @return
     */
    private boolean checkUploadData() {
        // Every check runs even after one fails, so all field errors show at once; the form passes
        // only when failNum stays 0.
        int failNum = 0;
        if (StringUtils.isEmpty(editTitle.getText().toString())) {
            editTitle.setError(getString(R.string.danger_title_hint));
            failNum++;
        } else {
            editTitle.setError(null);
        }

        if (StringUtils.isEmpty(editContent.getText().toString())) {
            editContent.setError(getString(R.string.disaster_content_hint));
            failNum++;
        } else {
            editContent.setError(null);
        }

        // The limit counts characters, so a 51-character description fails even though it is
        // filled in.
        if (editContent.getText().length() > 50) {
            Toast.makeText(this, "灾情内容不大于50字,请简单描述。", Toast.LENGTH_LONG).show();
            failNum++;
        }

        // A missing location is flagged with an error on the location button itself.
        if (mapPointModel == null) {
            btnLocation.setError(getString(R.string.disaster_location_btn));
            failNum++;
        } else {
            btnLocation.setError(null);
        }

        if (mediaList == null || mediaList.size() == 0) {
            Toast.makeText(this, "多媒体附件不能为空", Toast.LENGTH_LONG).show();
            failNum++;

        }
        return !(failNum > 0);
    }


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
                // The map screen is started without a result request; the chosen point comes back
                // as the DISASTER_UPLOAD_REFRESHPOSITON event, and the app config is passed as a
                // string.
                Intent intent = new Intent(this, MapLocationActivity.class);
                intent.putExtra("APP", getApp().toString());
                startActivity(intent);
                break;
            case R.id.btnRefresh:
                // Reruns initData, which re-reads the mode and, in read-only mode, requests the
                // attachments again.
                initData();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each grid cell carries its MediaModel as a tag under R.id.danger_item_value; the add and
        // delete tiles are told apart from real files by their file type.
        MediaModel mediaModel = (MediaModel) view.getTag(R.id.danger_item_value);

        String itemType = mediaModel.getFileType();
        String path = mediaModel.getFilePath();
        if (DangerUploadGridViewAdapter.ITEM_TYPE_ADD.equals(itemType)) {//添加
            showSelectImageDialog();
        } else if (DangerUploadGridViewAdapter.ITEM_TYPE_DEL.equals(itemType)) {//显示删除
            // Toggles the adapter's delete mode and redraws, so the tiles show or hide their
            // delete control.
            mMediaGridAdapter.setImageDel(!mMediaGridAdapter.isImageDel());
            mMediaGridAdapter.notifyDataSetChanged();
        } else {//具体多媒体文件操作
            //新建上报，打开本地文件
            if (mEditType == EDIT_TYPE_NEW) {
                if (!StringUtils.isEmpty(path)) {
                    FileProvideUtil.openFile(path, this, R.string.media_open_error);
                }

            } else {//查看信息，下载多媒体文件
                downLoadFile(path);
            }

        }
    }

    /**
     * Runs on the main thread, so views and dialogs can be touched directly from every branch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData data) {
        if (data.getOp().equals("DISASTER_UPLOAD_REFRESHPOSITON")) {
            // The VALUE payload is cast to MapPointModel; storing it also satisfies the location
            // check in checkUploadData.
            mapPointModel = (MapPointModel) data.get("VALUE");
            btnLocation.setText(mapPointModel.getLocation());
        } else if (data.getOp().equals("OP_ZQSB_REFRESH_LIST")) {//刷新附件列表
            refreshMediaList();
        } else if (data.getOp().equals("OP_ZQSB_STARTUPLOAD") && !mIsUploading) {// 开始上传
            mProDialog = new CustomProgressDialog(this);
            mProDialog.setProgressStyle(2);
            mProDialog.setMax(100);
            mProDialog.setMessage("正在上传数据...");
            mProDialog.show();
            mIsUploading = true;

        } else if (data.getOp().equals("OP_ZQSB_PROGRESS")) {// 上传进度
            int progress = (Integer) data.get("PROGRESS", 0);
            if (mProDialog != null) {
                mProDialog.setProgress(progress);
                // Reaching 100 ends the uploading state, but the dialog stays open until an end or
                // error event dismisses it.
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
            mIsUploading = false;
            if (mProDialog != null) {
                mProDialog.dismiss();
            }
            new CustomDialog.Builder(this).setTitle("提示").setMessage("附件上传失败,是否重新上传？")
                    .setPositiveButton("重新上传", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The event's MSG is parsed as an int and passed as the upload ID for
                            // the retry.
                            uploadData(Integer.parseInt(data.get("MSG").toString()));
                        }
                    }).setNegativeButton(R.string.cancel, null).show();

        } else if (data.getOp().equals("OP_ZQSB_END_RESULT")) {
            mIsUploading = false;
            if (mProDialog != null) {
                mProDialog.dismiss();
            }
            // A missing RESULT counts as failure; only the exact string "OK" is success.
            String sign = (String) data.get("RESULT", "FAIL");
            int uploadId = (Integer) data.get("UPLOAD_ID", 0);
            if ("OK".equals(sign)) {
                // On success the single button closes the dialog and finishes the activity.
                uploadDialog.content("上传成功！").btnNum(1).btnText("确定").show();
                uploadDialog.setOnBtnClickL(new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        uploadDialog.dismiss();
                        finish();
                    }
                });

            } else {
                // Of the two button listeners, the first only dismisses and the second resubmits
                // the form with -1 as a new upload.
                uploadDialog.content("上传失败,是否重新上传").show();
                uploadDialog.setOnBtnClickL(new OnBtnClickL() {
                                                @Override
                                                public void onBtnClick() {
                                                    uploadDialog.dismiss();
                                                }
                                            },
                        new OnBtnClickL() {
                            @Override
                            public void onBtnClick() {
                                uploadData(-1);
                                uploadDialog.dismiss();

                            }
                        });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged with this activity, such as the attachment list request, and
        // unregisters from EventBus to pair with the register in initAppData.
        OkHttpUtils.getInstance().cancelTag(this);
        EventData.unregister(this);
        if (uploadDialog != null)
            uploadDialog.superDismiss();
    }

    /**
     * onSucceed does nothing; onFailed handles only request code 105, opening the settings dialog
     * with code 100 when a permission was denied permanently and otherwise showing the camera
     * permission toast.
     */
    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            if (requestCode == 105) {

                if (AndPermission.hasAlwaysDeniedPermission(DisasterUploadActivity.this, deniedPermissions)) {
                    AndPermission.defaultSettingDialog(DisasterUploadActivity.this, 100).show();
                } else {
                    ToastUtils.showShortToast(DisasterUploadActivity.this, R.string.permission_camera_error);
                }
            }

        }
    };
}
