/*
 * Screen for filing a new hazard report or viewing an existing one. In new mode it loads the
 * project-category and danger-level lists from URLs in getAppExt(), then lets the user pick a
 * level, pick a category (which opens a map screen), type a description and attach photos or
 * videos. In read-only mode it fills the fields from a JSON item passed in the intent and fetches
 * that item's attachments. Every attachment path (camera, gallery, server fetch, delete) changes
 * mediaList and then rebuilds the grid through refreshMediaList. Upload validates the form, copies
 * it into a ReportRecordModel, hands the record and mediaList to UploadDataService and starts it.
 * The chosen map position, upload progress and upload results all return as EventData events
 * handled on the main thread, so registration in initAppData must come before these flows.
 */
package com.synero.fjfxt_v2.county.dangerreport;

import android.Manifest;
import android.app.Dialog;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.permission.PermissionRequest;
import com.synero.fjfxt_v2.county.dangerreport.entity.MapPointModel;
import com.synero.fjfxt_v2.county.dangerreport.entity.MediaModel;
import com.synero.fjfxt_v2.county.dangerreport.entity.ReportRecordModel;
import com.synero.fjfxt_v2.county.dangerreport.util.MediaUtil;
import com.synero.fjfxt_v2.county.dangerreport.util.UploadDataService;
import com.synero.fjfxt_v2.county.map.MapLocationWithEnnmActivity;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.synero.common.androidutils.FileUtils;
import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.LogUtils;
import net.synero.common.androidutils.SDCardUtils;
import net.synero.common.androidutils.StringUtils;
import net.synero.common.androidutils.TimeUtils;
import net.synero.common.androidutils.ToastUtils;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DangerUploadActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Modes come from the "UPLOAD_TYPE" intent extra and are also passed to the grid adapter.
     * initData has branches only for new and read-only, so EDIT_TYPE_EDITABLE, or a missing extra
     * (read as -1), loads no lists and no attachments.
     */
    public final static int EDIT_TYPE_NEW = 1;          //新增
    public final static int EDIT_TYPE_READONLY = 2;     //查询状态,只读
    public final static int EDIT_TYPE_EDITABLE = 3;     //查询状态，可编辑

    /**
     * Tags stored on each DangerDialogAdapter so that onItemClick and dialogShow can tell which of
     * the two picker dialogs a row tap came from. They are compared with equals.
     */
    private static String LIST_TYPE_ENNMTYPE = "ENNMTYPE";      //工程类别
    private static String LIST_TYPE_LEVEL = "LEVEL";            //险情等级

    //params
    protected int mEditType = EDIT_TYPE_NEW;

    /**
     * Besides its label, mBtnLevel's tag holds the chosen level's VALUE, which checkUploadData
     * requires and uploadData sends as the grade.
     */
    protected Button mBtnLevel;
    protected Button mBtnPosition;
    protected EditText mEditContent;
    protected GridView mGridVMedia;
    protected TextView mTvMediaCount;

    /**
     * 临时路径：用于保存相机照片，录音等
     */
    private String mMediaPath = "";

    /**
     * Null until getEnnmType gets a response. After any response, ennmTypeArray ends with the
     * locally appended custom-point item.
     */
    private JSONArray ennmTypeArray;
    private JSONArray dangerLevelArray;

    /**
     * onClick rebuilds both dialogs from the current arrays on every button tap, so lists that
     * arrive after an earlier tap are still picked up.
     */
    private Dialog ennmTypeDialog;
    private Dialog dangerLevelDialog;

    /**
     * Created once in initAppData and refilled by every uploadData call, so a retry overwrites the
     * same fields before the model is queued again.
     */
    private ReportRecordModel reportRecordModel = null;
    /**
     * Assigned only by the DANGER_UPLOAD_REFRESHPOSITION event from the map screen. It stays null
     * until then, and checkUploadData treats null as no position chosen.
     */
    private MapPointModel mapPointModel;

    private LoadingUI mLoadingUI;

    /**
     * Keeps a repeated start event from opening a second progress dialog. It is cleared on
     * progress 100, on a media error and on the end result.
     */
    protected boolean mIsUploading = false;                     //上传是否正在进行中
    protected CustomProgressDialog mProDialog = null;           //进度条

    /**
     * Built once in initView and reused for both the success message and the failure/retry
     * message. onDestroy calls superDismiss on it.
     */
    NormalDialog uploadDialog;

    // 获取相机访问权限
    private PermissionRequest permissionRequest;

    /**
     * The one list of attachments. The grid shows it, uploadData sends it, dealData and
     * saveAttachmentAndRefresh append to it, and the delete callback removes from it. The field is
     * never reassigned.
     */
    private List<MediaModel> mediaList = new ArrayList<>();

    private DangerUploadGridViewAdapter mMediaGridAdapter;     //gridview的adapter
    /**
     * Read from app config only in read-only mode. dealData prepends it to each server PATH. It
     * stays empty in new mode.
     */
    private String mMediaDownLoadPrefix = "";

    /**
     * Folder under the SD card root for downloaded attachments. downLoadFile adds a per-file
     * subfolder to it.
     */
    private String fileSavePath = "FJSFX_2/media/download/";

    /**
     * Sets the layout and binds the views, then asks for camera permission. The field initializer
     * has already built listener, so the results are delivered there.
     */
    @Override
    public void initComponent() {
        super.initComponent();

        setContentView(R.layout.danger_upload_layout);
        initView();
        //权限获取
        permissionRequest = new PermissionRequest(this, listener);
        permissionRequest.requestCameraPermission();
    }

    private void initView() {
        mBtnLevel = (Button) findViewById(R.id.btnLevel);
        mBtnPosition = (Button) findViewById(R.id.btnPositon);
        mEditContent = (EditText) findViewById(R.id.editContent);
        mGridVMedia = (GridView) findViewById(R.id.gridView);
        mTvMediaCount = (TextView) findViewById(R.id.tvMediaCount);
        uploadDialog = new NormalDialog(this);
    }

    /**
     * Registers for events first so no position or upload event is missed. mLoadingUI is created
     * here and used by every request, which is why initData must run after it.
     */
    @Override
    public void initAppData() {
        super.initAppData();
        EventData.register(this);

        setHeadTitle("险情上报");
        initButton();
        showLeftButton(R.drawable.title_icon_fh);
        showRightButton(R.drawable.title_icon_upload);

        mLoadingUI = new LoadingUI(this);
        mLoadingUI.setOnRefreshListener(this);

        // The activity handles clicks on both the attachment grid and the dialog lists.
        // onItemClick separates them by the AdapterView id.
        mGridVMedia.setOnItemClickListener(this);

        mBtnLevel.setOnClickListener(this);
        mBtnPosition.setOnClickListener(this);
        getBtnLeft().setOnClickListener(this);
        getBtnRight().setOnClickListener(this);

        reportRecordModel = new ReportRecordModel();
        initData();
    }

    /**
     * <p> 初始化数据
     *
     */
    private void initData() {
        // The mode decides the load path. For example, a read-only item with EnnmType "A" and ID
        // "7" fetches attachments for BH "A7".
        Intent intent = getIntent();
        mEditType = intent.getIntExtra("UPLOAD_TYPE", -1);
        switch (mEditType) {
            case EDIT_TYPE_NEW:
                //初始化控件数据
                getEnnmType();
                getDangerLevel();
                refreshMediaList();
                break;
            case EDIT_TYPE_READONLY:
                //查询
                String mediaUrl = getAppExt().optString("MEDIALISTURL");
                mMediaDownLoadPrefix = getAppExt().optString("MEDIA_DOWNLOAD_PREFIX");
                String data = intent.getStringExtra("data");
                JSONObject itemObj = JsonUtil.toJSONObject(data);
                String bh = itemObj.optString("ID");
                String ennmType = itemObj.optString("EnnmType");
                // The fields are filled before they are locked, and the attachment fetch runs
                // last. Its response rebuilds the grid with the read-only mode already set.
                showReadOnlyInfo(itemObj);
                setEditTypeReadOnly();
                getMediaListByID(mediaUrl, ennmType + bh);
                break;
        }

    }

    /**
     * <p> 以只读状态显示
     *
     * @param item
     */
    private void showReadOnlyInfo(JSONObject item) {
        // The three fields are copied straight from the record's Remark, XqType and CXNM. No tag
        // is set on mBtnLevel, so these values are display only.
        mEditContent.setText(item.optString("Remark"));
        mBtnLevel.setText(item.optString("XqType"));
        mBtnPosition.setText(item.optString("CXNM"));
    }

    /**
     * <p> 获取险情等级
     *
     */
    private void getDangerLevel() {
        // Sends a GET and parses the body as a JSONArray. A body that does not parse becomes an
        // empty array, so the level dialog later shows the "no data" toast. On a network error the
        // array stays null and the error view is shown.
        mLoadingUI.showLoading();

        String dangerLeveldUrl = getAppExt().optString("DANGERLEVEL");
        OkHttpUtils.get()
                .tag(this)
                .url(dangerLeveldUrl)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        mLoadingUI.hide();
                        try {
                            dangerLevelArray = new JSONArray(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dangerLevelArray = new JSONArray();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        mLoadingUI.hide();
                        mLoadingUI.showError("险情等级获取失败");
                    }
                });
    }


    /**
     * <p> 获取工程类别
     *
     */
    private void getEnnmType() {
        // Same fetch-and-parse pattern as getDangerLevel, with one extra step. A local item with
        // VALUE "O" and text for a custom point is appended after parsing, even when the body did
        // not parse. For example, two categories from the server give a three-row dialog.
        mLoadingUI.showLoading();

        String ennmTypeUrl = getAppExt().optString("ENNMTYPE");
        OkHttpUtils.get()
                .tag(this)
                .url(ennmTypeUrl)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        mLoadingUI.hide();
                        try {
                            ennmTypeArray = new JSONArray(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ennmTypeArray = new JSONArray();
                        }
                        try {
                            JSONObject ot = new JSONObject();
                            ot.put("VALUE", "O");
                            ot.put("TEXT", "自定义点");
                            ennmTypeArray.put(ot);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        mLoadingUI.hide();
                        mLoadingUI.showError("工程类别获取失败");

                    }
                });
    }

    /**
     * <p> 获取多媒体附件
     *
     * @param mediaUrl
     */
    private void getMediaListByID(String mediaUrl, String bh) {
        // POSTs a form with a fixed action name and paging fixed at page 1 with size 20. Only the
        // first 20 attachments of the record are requested. A body that does not parse is treated
        // as an empty list.
        mLoadingUI.showLoading();

        OkHttpUtils.post()
                .tag(this)
                .url(mediaUrl)
                .addParams("action", "DocManage.P01_DOCUMENTPATH_List")
                .addParams("BH", bh)
                .addParams("GQType", "111")
                .addParams("pageSize", "20")
                .addParams("pageIndex", "1")
                .addParams("Type", "2")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        mLoadingUI.hide();
                        JSONArray data;
                        try {
                            data = new JSONArray(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            data = new JSONArray();
                        }
                        // dealData runs before refreshMediaList so that the count label and the
                        // grid include the fetched entries.
                        dealData(data);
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
     * <p> 数据处理
     *
     * @param data
     */
    private void dealData(JSONArray data) {

        // Turns each server row into a MediaModel. DOCTYPE 1 means image and any other value means
        // video. The file path is the download prefix plus PATH, and CNAME becomes the display
        // name. The method returns early on null or empty input.
        if (data == null || data.length() == 0) {
            return;
        }
        int count = data.length();
        String mediaType;

        for (int i = 0; i < count; i++) {
            JSONObject itemObj = data.optJSONObject(i);
            MediaModel mediaModel = new MediaModel();

            String mediaPath = itemObj.optString("PATH");
            mediaPath = mMediaDownLoadPrefix + mediaPath;

            String extension = FileUtils.getFileExtension(mediaPath);
            // Swaps the extension reported by FileUtils for ".jpg". For example, if it reports
            // "mp4", "P/v/clip.mp4" gets the thumbnail "P/v/clip.jpg". String.replace changes
            // every occurrence of that text, not only the last one.
            String newPosterPath = mediaPath.replace("." + extension, ".jpg");
            String mediaName = itemObj.optString("CNAME");

            mediaType = (itemObj.optInt("DOCTYPE") == 1) ? "image" : "video";
            mediaModel.setFileName(mediaName);
            mediaModel.setFileType(mediaType);
            mediaModel.setFilePath(mediaPath);

            //视频以同名的jpg作为缩略图
            mediaModel.setThumbPath((itemObj.optInt("DOCTYPE") == 1) ? mediaPath : newPosterPath);

            //添加到列表
            mediaList.add(mediaModel);
        }
    }

    /**
     * 刷新多媒体附件列表，显示到GridView中
     */
    private void refreshMediaList() {
        // Fills R.string.media_count with the list size as a string. It then builds a new adapter
        // each time, with the current mode and the delete callback, instead of notifying the old
        // one.
        mTvMediaCount.setText(String.format(getResources().getString(R.string.media_count),
                (mediaList == null ? "0" : ("" + mediaList.size()))));

        mMediaGridAdapter = new DangerUploadGridViewAdapter(this, mediaList, mEditType);
        mMediaGridAdapter.setDelInteface(mDeleteInterface);
        mGridVMedia.setAdapter(mMediaGridAdapter);
    }

    /**
     * Makes the pickers unclickable, stops the text field from taking focus, and hides the upload
     * button, so no read-only path can start an upload.
     */
    private void setEditTypeReadOnly() {
        mBtnLevel.setClickable(false);
        mBtnPosition.setClickable(false);
        mEditContent.setFocusable(false);
        getBtnRight().setVisibility(View.GONE);
    }

    /**
     * The upload button passes -1 as the record number. Only the retry after a media-upload error
     * passes a real number, taken from the event.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibLeftButton:
                finish();
                break;

            case R.id.btnRefresh:
                initData();
                break;

            case R.id.ibRightButton:
                uploadData(-1);
                break;

            // The dialog is rebuilt first, so dialogShow always finds a new dialog that is not
            // showing and displays it.
            case R.id.btnLevel:
                dangerLevelDialog = createDialog(dangerLevelArray, LIST_TYPE_LEVEL);
                dialogShow(LIST_TYPE_LEVEL);
                break;

            case R.id.btnPositon:
                ennmTypeDialog = createDialog(ennmTypeArray, LIST_TYPE_ENNMTYPE);
                dialogShow(LIST_TYPE_ENNMTYPE);
                break;
        }
    }

    /**
     * Toggles the dialog for the given list type: if it is showing, it is dismissed, otherwise it
     * is shown. onClick uses the show branch. onItemClick calls this after a selection, when the
     * dialog is open, so it closes it.
     */
    private void dialogShow(String type) {
        if (type.equals(LIST_TYPE_ENNMTYPE)) {
            if (ennmTypeDialog.isShowing()) {
                ennmTypeDialog.dismiss();
            } else {
                ennmTypeDialog.show();
            }
        } else if (type.equals(LIST_TYPE_LEVEL)) {
            if (dangerLevelDialog.isShowing()) {
                dangerLevelDialog.dismiss();
            } else {
                dangerLevelDialog.show();
            }
        }
    }

    /**
     * Runs all four checks without stopping at the first failure, so every invalid field gets its
     * error marker at once. It returns true only when the failure count is zero. For example,
     * empty content and no position give a count of 2, false, and markers on both fields.
     */
    private boolean checkUploadData() {
        int check = 0;

        //险情内容检测
        if (StringUtils.isEmpty(mEditContent.getText().toString())) {
            check++;
            mEditContent.setError(getString(R.string.danger_content_hint));
        } else {
            mEditContent.setError(null);
        }

        //工程等级
        if (mBtnLevel.getTag() == null || StringUtils.isEmpty(mBtnLevel.getTag().toString())) {
            check++;
            mBtnLevel.setError(getString(R.string.danger_level_btn));
        } else {
            mBtnLevel.setError(null);
        }

        //险情位置
        if (mapPointModel == null) {
            check++;
            mBtnPosition.setError(getString(R.string.danger_position_btn));
        } else {
            mBtnPosition.setError(null);
        }

        //多媒体附件 MediaPath
        if (mediaList == null || mediaList.size() == 0) {
            check++;
            Toast.makeText(DangerUploadActivity.this, "多媒体附件不能为空", Toast.LENGTH_LONG).show();
        }

        return check == 0;
    }

    /**
     * bh is passed to the service as the "BH" extra: -1 for a fresh upload, or the server's number
     * when retrying after a media error. The form is read only after validation passes.
     */
    private void uploadData(int bh) {

        LogUtils.e("show", "-----------------" + bh);
        if (!checkUploadData()) {
            return;
        }

        reportRecordModel.setDescribe(mEditContent.getText().toString());
        // Validation has already ensured that mapPointModel and the level tag are non-null here.
        reportRecordModel.setEnnmType(mapPointModel.getEnnmType());
        reportRecordModel.setGrade(mBtnLevel.getTag().toString());
        reportRecordModel.setLgtd(mapPointModel.getLgtd());
        reportRecordModel.setLttd(mapPointModel.getLttd());
        reportRecordModel.setPosition(mapPointModel.getLocation());
        reportRecordModel.setRSCD(mapPointModel.getRSCD());
        // The report time is the device's current local time in "yyyy-MM-dd HH:mm:ss" format.
        reportRecordModel.setTm(TimeUtils.date2String(new Date(), "yyyy-MM-dd HH:mm:ss"));

        //开始上传数据
        UploadDataService.addUpload(reportRecordModel);
        UploadDataService.addMedia(mediaList);
        UploadDataService.setUploadType(UploadDataService.UPLOAD_TYPE_DANGER);

        Intent intent = new Intent(this, UploadDataService.class);
        String insertAPI = getAppExt().optString("UPLOAD_URL");
        String mediaUpLoadAPI = getAppExt().optString("MEDIA_UPLOAD");
        intent.putExtra("EXTRA_URL", insertAPI);
        intent.putExtra("MEDIA_UPLOAD", mediaUpLoadAPI);
        intent.putExtra("BH",bh);
        startService(intent);

    }

    /**
     * Shared by the two dialog lists and the attachment grid, and dispatched by the id of the
     * AdapterView. Each dialog row carries its JSONObject as its view tag.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.lvEnnmType:   //选择险情位置
                String dialogType = ((DangerDialogAdapter) parent.getAdapter()).getListType();
                JSONObject obj = (JSONObject) view.getTag();
                // Choosing a category opens the map screen with that category's VALUE and TEXT.
                // The picked position comes back later through the DANGER_UPLOAD_REFRESHPOSITION
                // event, not as an activity result.
                if (dialogType.equals(LIST_TYPE_ENNMTYPE)) {
                    //进入地图选择位置
                    Intent intent = new Intent(this, MapLocationWithEnnmActivity.class);
                    intent.putExtra("VALUE", obj.optString("VALUE"));
                    intent.putExtra("TEXT", obj.optString("TEXT"));
                    intent.putExtra("APP", getApp().toString());
                    startActivity(intent);
                } else if (dialogType.equals(LIST_TYPE_LEVEL)) {
                    //险情等级
                    mBtnLevel.setText(obj.optString("TEXT"));
                     /* 将险情等级VALUE 以 btnLevel的Tag保存 */
                    mBtnLevel.setTag(obj.optString("VALUE"));
                }
                // The tapped dialog is showing at this point, so this call closes it.
                dialogShow(dialogType);
                break;
            case R.id.gridView:
                // Grid cells carry their MediaModel under the danger_item_value tag key. The
                // adapter's ADD and DEL types mark the add and delete cells rather than real
                // files.
                MediaModel mediaModel = (MediaModel) view.getTag(R.id.danger_item_value);
                String fileType = mediaModel.getFileType();
                String filePath = mediaModel.getFilePath();
                if (DangerUploadGridViewAdapter.ITEM_TYPE_ADD.equals(fileType)) {
                    showSelectImageDialog();
                } else if (DangerUploadGridViewAdapter.ITEM_TYPE_DEL.equals(fileType)) {
                    // Switches the adapter's delete mode and redraws the grid. Deletions then come
                    // back through mDeleteInterface.
                    mMediaGridAdapter.setImageDel(!mMediaGridAdapter.isImageDel());
                    mMediaGridAdapter.notifyDataSetChanged();
                } else {
                    // In new mode, paths are local files and are opened directly. In any other
                    // mode they are server URLs built by dealData and are downloaded first.
                    if (mEditType == EDIT_TYPE_NEW) {
                        // 预览
                        if (!StringUtils.isEmpty(filePath)) {
                            FileProvideUtil.openFile(filePath, this, R.string.media_open_error);
                        }
                    } else {
                        //下载、并打开文件
                        downLoadFile(filePath);
                    }
                }
                break;
        }
    }

    /**
     * Percent-encodes the text with Uri.encode but keeps the listed characters as they are, so
     * slashes, the scheme colon, query marks and existing % escapes survive. For example, "a
     * b.jpg" becomes "a%20b.jpg".
     */
    public static String encodeUrl(String source) {
        return Uri.encode(source, "-![.:/,%?&=]");
    }

    /**
     * <p> 点击查询中的多媒体文件链接，下载到本地并打开
     *
     * @param url
     */
    private void downLoadFile(String url) {
        // The target folder is built from the raw URL, and the saved name is taken after the last
        // slash of the encoded URL, so the name may contain percent escapes. The progress dialog
        // is set to a maximum of 100 before the request starts.
        String mediaPath = SDCardUtils.getSDCardPath() + fileSavePath + FileUtils.getFileByPath(url) + "/";
        url = encodeUrl(url);
        String name = url.substring(url.lastIndexOf("/") + 1, url.length());
        mProDialog = new CustomProgressDialog(this);
        mProDialog.setProgressStyle(2);
        mProDialog.setMax(100);
        mProDialog.setMessage("正在下载附件...");
        mProDialog.show();
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new FileCallBack(mediaPath, name)
                {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (mProDialog != null) {
                            mProDialog.dismiss();
                            Toast.makeText(DangerUploadActivity.this, "下载失败", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onResponse(File file, int id) {
                        mProDialog.dismiss();
                        // The downloaded file is opened with the application context and the
                        // shared open-error message.
                        FileProvideUtil.openFile(file.getPath(), getApplicationContext(), R.string.media_open_error);
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        if (mProDialog != null) {
                            // Multiplies the callback's progress fraction by 100 to match the
                            // dialog's maximum of 100. For example, 0.42 becomes 42.
                            mProDialog.setProgress((int) (progress * 100));
                        }
                    }
                });
    }

    //<editor-fold desc="other">

    /**
     * 选择 拍照、拍摄、从相册选择 等
     */
    private void showSelectImageDialog() {
        // An action sheet with a separate cancel button. Item positions 0, 1 and 2 map to taking a
        // photo, recording a video and picking from the gallery.
        final AlertView mAlertView = new AlertView(null, null, "取消", new String[]
                {"拍摄照片", "拍摄视频", "从相册中选取"}, null, this, AlertView.Style.ActionSheet, new AlertView.OnItemClickListener() {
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
        mAlertView.show();
    }

    /**
     * <p> 创建工程类别,险情等级dialog
     *
     * @param listArray dialog的List数据
     * @param listType  List标识，用以区分工程类别、险情等级
     */
    private Dialog createDialog(JSONArray listArray, String listType) {
        // A null or empty list only triggers a toast. The dialog is still built and returned so
        // dialogShow has something to act on. Rows are labelled from each item's "TEXT". listType
        // is stored on the adapter so that onItemClick knows the source.
        if (listArray == null || listArray.length() == 0) {
            Toast.makeText(DangerUploadActivity.this, "无数据", Toast.LENGTH_LONG).show();
        }
        Dialog dialog = new Dialog(DangerUploadActivity.this, R.style.ActionSheetDialogStyle);
        LayoutInflater inflater = LayoutInflater.from(this);
        View vEnnmDialogLayout = inflater.inflate(R.layout.danger_list_ennmtype_dialog_layout,
                new LinearLayout(this), false);
        ListView lvEnnmType = (ListView) vEnnmDialogLayout.findViewById(R.id.lvEnnmType);
        DangerDialogAdapter dialogAdapter = new DangerDialogAdapter(this, listArray, "TEXT");
        dialogAdapter.setListType(listType);
        lvEnnmType.setAdapter(dialogAdapter);
        lvEnnmType.setOnItemClickListener(this);
        dialog.setContentView(vEnnmDialogLayout);

        // Centres the dialog window. The x offset below is applied through the window's layout
        // attributes.
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 20; // 新位置X坐标
        dialogWindow.setAttributes(lp);
        return dialog;
    }

    /**
     * type is both the media kind and the request code, so onActivityResult can switch on it
     * directly. The permission and SD card checks come first; a missing permission opens the
     * settings dialog with request code 105.
     */
    private void showCarm(int type) {

        //没有相机权限提示
        if (!permissionRequest.hasPermission(Manifest.permission.CAMERA)) {
            ToastUtils.showShortToast(this, R.string.permission_camera_error);
            AndPermission.defaultSettingDialog(this, 105).show();
            return;
        }

        //没有SDCard提示
        if (!SDCardUtils.hasSDcardRead()) {
            Toast.makeText(DangerUploadActivity.this, getResources().getString(R.string.no_found_sdcard), Toast.LENGTH_SHORT).show();
            return;
        }

        String fileName = MediaUtil.getMeidaFileName(type);
        // mMediaPath is assigned before the empty-name check, so after a failed name it holds that
        // null or empty value until the next capture.
        mMediaPath = fileName;
        switch (type) {
            case MediaUtil.MEDIA_TYPE_IMAGE:
                if (fileName == null || fileName.equals(""))// 创建文件失败
                {
                    Toast.makeText(DangerUploadActivity.this, "无法创建存储照片路径!", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                Uri uri = null;
                //适配Android 7.0文件权限，通过FileProvider创建一个content类型的Uri
                if (Build.VERSION.SDK_INT >= 24) {
                    uri = FileProvider.getUriForFile(this, "com.synero.fjfxt_v2", new File(fileName));
                    cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    uri = Uri.fromFile(new File(fileName));
                }
                cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(cameraIntent, type);
                break;

            case MediaUtil.MEDIA_TYPE_VIDEO:
                if (fileName == null || fileName.equals("")) {
                    Toast.makeText(DangerUploadActivity.this, "无法创建存储录像路径!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // No EXTRA_OUTPUT is given for video, so the camera app decides where to save.
                // onActivityResult copies the returned content into mMediaPath when no file exists
                // there.
                Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                //录像质量
                videoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                startActivityForResult(videoIntent, type);
                break;
        }
    }

    /**
     * 弹出相册对话框选取图片
     */
    public void selectPicFromLocal() {
        Intent intent;
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");

        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, MediaUtil.MEDIA_TYPE_PICKER_PIC_LOCAL);

    }

    /**
     * Looks up the file path through the MediaStore DATA column. It gives null when the cursor has
     * no row or no such column, and it treats the literal text "null" as not found too, showing a
     * centred toast but still returning that value. If the query returns no cursor, the Uri's own
     * path is returned after checking that the file exists.
     */
    private String getPicByUri(Uri selectedImage) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        // 查询我们需要的数据
        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        String notFoundMsg = getResources().getString(R.string.cant_find_pictures);
        String picturePath;
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            picturePath = cursor.moveToFirst() && columnIndex != -1 ? cursor.getString(columnIndex) : null;
            cursor.close();
            if (picturePath == null || picturePath.equals("null")) {
                Toast toast = Toast.makeText(this, notFoundMsg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } else {
            File file = new File(selectedImage.getPath());
            if (!file.exists()) {
                Toast toast = Toast.makeText(this, notFoundMsg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            picturePath = selectedImage.getPath();
        }
        return picturePath;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is the media type passed to startActivityForResult, so each case
        // matches one launch path in showCarm or selectPicFromLocal.
        switch (requestCode) {
            case MediaUtil.MEDIA_TYPE_IMAGE:
                if (resultCode == RESULT_OK) {
                    if (StringUtils.isEmpty(mMediaPath)) {
                        Toast.makeText(DangerUploadActivity.this, "未发现图片路径" + mMediaPath, Toast.LENGTH_LONG).show();
                        return;
                    }

                    File takedImage = new File(mMediaPath);
                    long len = takedImage.length();

                    //当拍摄的照片大小超过1M后，对其进行压缩
                    if ((len > MediaUtil.IMAGE_MAX_SIZE)) {
                        //通过BitmapFactory.Options初始化bitmap图片
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        //该属性为true后，decodeFile等方法会返回null，但是可以获取图片宽高等信息
                        options.inJustDecodeBounds = true;
                        //加载路径向Options中
                        BitmapFactory.decodeFile(mMediaPath, options);
                        options.inJustDecodeBounds = false;
                        //获取bitmap图片
                        Bitmap bitmap = null;
                        try {
                            bitmap = BitmapFactory.decodeFile(mMediaPath, options);
                        } catch (OutOfMemoryError ex) {
                            ex.printStackTrace();
                        }
                        if (bitmap != null) {
                        // Writes the image as JPEG at quality 30 next to the original with "_s"
                        // added, for example ".../IMG_1.jpg" becomes ".../IMG_1_s.jpg". mMediaPath
                        // points to the small file only if compress reports success.
                        int limit = 30;
                        //将路径的文件名加上_s，作为压缩后的小图 存储到sdcard
                        File imageFile = new File(mMediaPath.replace(".jpg", "_s.jpg"));
                        FileOutputStream os = null;
                        try {
                            os = new FileOutputStream(imageFile);
                            if (bitmap.compress(Bitmap.CompressFormat.JPEG, limit, os)) {
                                os.flush();
                                os.close();
                                mMediaPath = imageFile.getPath();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if (os != null) {
                                    os.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        }
                    }
                    // 接收多媒体文件的完整路径的 名称，然后添加到附件列表
                    String name = "";
                    // The display name is the text after the last slash. A path with no slash adds
                    // nothing to the list.
                    int t = mMediaPath.lastIndexOf("/");
                    if (t != -1) {
                        name = mMediaPath.substring(t + 1);
                        saveAttachmentAndRefresh(MediaUtil.MEDIA_TYPE_IMAGE, mMediaPath,
                                name);
                    } else {
                        return;
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    // 用户取消了图象捕获

                    Toast.makeText(DangerUploadActivity.this, "您取消了图片的保存", Toast.LENGTH_LONG).show();
                }
                break;
            case MediaUtil.MEDIA_TYPE_PICKER_PIC_LOCAL:
                // This case does not check resultCode; a cancelled pick arrives with null data and
                // is skipped. If data has no Uri, mMediaPath keeps its earlier value.
                if (data != null) {
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        mMediaPath = getPicByUri(selectedImage);
                    }
                    if (StringUtils.isEmpty(mMediaPath)) {
                        return;
                    }
                    // 添加图片到附件列表
                    int index = mMediaPath.lastIndexOf("/");
                    saveAttachmentAndRefresh(MediaUtil.MEDIA_TYPE_PICKER_PIC_LOCAL, mMediaPath,
                            mMediaPath.substring(index + 1, mMediaPath.length()));
                }
                break;
            case MediaUtil.MEDIA_TYPE_VIDEO:
            // The video cases run only on RESULT_OK. Because the camera chose its own location,
            // the content at the returned Uri is copied into mMediaPath in 1 KB chunks when no
            // file exists there yet. A failed copy clears mMediaPath and adds nothing.
            case MediaUtil.MEDIA_TYPE_VIDEO_RECORDER:
                // 视频
                if (resultCode == RESULT_OK) {
                    if (mMediaPath == null || mMediaPath.equals("")) {
                        return;
                    }
                    // 录像创建文件
                    File file = new File(mMediaPath);
                    if (!file.exists()) {
                        InputStream is = null;
                        OutputStream out = null;
                        try {
                            is = this.getContentResolver()
                                    .openAssetFileDescriptor(data.getData(), "r")
                                    .createInputStream();
                            out = new FileOutputStream(file);
                            // 1K的数据缓冲
                            byte[] bs = new byte[1024];
                            // 读取到的数据长度
                            int len;
                            // 开始读取
                            while ((len = is.read(bs)) > 0) {
                                out.write(bs, 0, len);
                            }

                            is.close();
                            out.close();

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d(getClass().getSimpleName(), "无法保存音视频数据");
                            Toast.makeText(DangerUploadActivity.this, "faile to save video file",
                                    Toast.LENGTH_SHORT).show();
                            mMediaPath = "";
                            return;
                        } finally {
                            try {
                                if (is != null)
                                    is.close();
                                if (out != null)
                                    out.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                    // 添加视频到附件列表
                    int index = mMediaPath.lastIndexOf("/");
                    saveAttachmentAndRefresh(MediaUtil.MEDIA_TYPE_VIDEO,
                            mMediaPath, mMediaPath.substring(index + 1, mMediaPath.length()));
                }

                break;
        }
        // Reached by every path except the early returns inside the cases.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The path serves as both file and thumbnail for every local attachment. Image request codes
     * give type "image" and video codes give "video"; any other code leaves the type unset.
     */
    private void saveAttachmentAndRefresh(int type, String path, String name) {

        MediaModel mediamodel = new MediaModel();
        mediamodel.setFileName(name);
        mediamodel.setFilePath(path);
        mediamodel.setThumbPath(path);

        switch (type) {
            case MediaUtil.MEDIA_TYPE_IMAGE:
            case MediaUtil.MEDIA_TYPE_PICKER_PIC_LOCAL:
                mediamodel.setFileType("image");
                break;
            case MediaUtil.MEDIA_TYPE_VIDEO_RECORDER:
            case MediaUtil.MEDIA_TYPE_VIDEO:
                mediamodel.setFileType("video");
                break;
        }
        mediaList.add(mediamodel);
        //刷新列表
        refreshMediaList();
    }
    //</editor-fold>

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData data) {
        // Dispatches on the event's op string. The position event carries a MapPointModel under
        // "VALUE", and its location text becomes the position button label.
        if (data.getOp().equals("DANGER_UPLOAD_REFRESHPOSITION")) {
            //获取传递过来的坐标位置信息
            mapPointModel = (MapPointModel) data.get("VALUE");
            mBtnPosition.setText(mapPointModel.getLocation());
        } else if (data.getOp().equals("OP_ZQSB_REFRESH_LIST")) {
            //刷新多媒体附件列表
            refreshMediaList();
        } else if (data.getOp().equals("OP_ZQSB_STARTUPLOAD")) {
            // The first start event opens a progress dialog with a maximum of 100 and sets the
            // flag, so repeated start events are ignored until the flag clears.
            if (!mIsUploading) {
                mProDialog = new CustomProgressDialog(DangerUploadActivity.this);
                mProDialog.setProgressStyle(2);
                mProDialog.setMax(100);
                mProDialog.setMessage("正在上传数据...");
                mProDialog.show();
                mIsUploading = true;
            }
        } else if (data.getOp().equals("OP_ZQSB_PROGRESS")) {

            // A missing "PROGRESS" reads as 0. Reaching exactly 100 only clears the flag; the
            // dialog stays open until the end-result event dismisses it.
            int progress = (int) data.get("PROGRESS", 0);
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
            // The flag is cleared and the progress dialog closed before the retry prompt, so a
            // retry can open a new progress dialog.
            mIsUploading = false;
            if (mProDialog != null) {
                mProDialog.dismiss();
            }
            //附件上传失败
            new CustomDialog.Builder(this).setTitle("提示")
                    .setMessage("附件上传失败,是否重新上传？").setPositiveButton("重新上传", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //获取上传的BH
                    String bh = data.get("MSG").toString();
                    uploadData(Integer.parseInt(bh));
                }
            }).setNegativeButton(R.string.cancel, null).show();
        } else if (data.getOp().equals("OP_ZQSB_END_RESULT")) {
            // A missing "RESULT" defaults to "FAIL", so only an explicit "OK" counts as success.
            // Confirming success closes this screen.
            mIsUploading = false;
            if (mProDialog != null) {
                mProDialog.dismiss();
            }
            //上传结束后， 给出错误信息或成功信息
            String result = (String) data.get("RESULT", "FAIL");
            if ("OK".equals(result)) {
                uploadDialog.content("上传成功！").btnNum(1).btnText("确定").show();
                uploadDialog.setOnBtnClickL(new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        uploadDialog.dismiss();
                        DangerUploadActivity.this.finish();
                    }
                });
            } else {
                uploadDialog.content("上传失败,是否重新上传").show();
                // The first listener only closes the dialog. The second retries the upload as a
                // fresh one with -1, then closes it.
                uploadDialog.setOnBtnClickL(new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        uploadDialog.dismiss();
                    }
                }, new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        uploadData(-1);
                        uploadDialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Cancels every request tagged with this activity (the two list fetches and the attachment
     * fetch), then unregisters from events so no handler runs on the destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //取消请求
        OkHttpUtils.getInstance().cancelTag(this);
        EventData.unregister(this);
        if (uploadDialog != null) {
            uploadDialog.superDismiss();
        }
    }

    /**
     * Receives the camera permission request from initComponent. A grant needs no action, because
     * showCarm checks the permission again before every capture.
     */
    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {

        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // Only request code 105 (the camera request) is handled here. An always-denied permission opens the
            // settings dialog; otherwise a toast shows.
            if (requestCode == 105) {
                if (AndPermission.hasAlwaysDeniedPermission(DangerUploadActivity.this, deniedPermissions))
                    AndPermission.defaultSettingDialog(DangerUploadActivity.this, 100).show();
                else {
                    ToastUtils.showShortToast(DangerUploadActivity.this, R.string.permission_camera_error);
                }
            }
        }
    };

    /**
     * Called by the grid adapter in delete mode. It ignores null, removes the model from mediaList
     * using equals, and rebuilds the grid so the count label updates as well.
     */
    DangerUploadGridViewAdapter.DeleteInterface mDeleteInterface = new DangerUploadGridViewAdapter.DeleteInterface() {
        @Override
        public void onDelete(MediaModel mediaModel) {
            if (mediaModel == null) {
                return;
            }
            mediaList.remove(mediaModel);
            refreshMediaList();
        }
    };
}
