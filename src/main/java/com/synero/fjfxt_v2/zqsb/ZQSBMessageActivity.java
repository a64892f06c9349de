/*
 * Runs a form for composing a record with a title, content and a list of photo or video
 * attachments captured through the system camera. showCarm builds a timestamped path under
 * external storage, stores it in localData as well as mMediaPath, and starts the capture.
 * onActivityResult reads that path back, shrinks large photos or copies the returned video, and
 * appends a ZqsbFileModel to mZqsbFile. The same list is handed to ZQSBMessageAdapter, and the
 * adapter's OP_SHOWPIC_COUNT event makes this screen rebuild the list and the count. On upload,
 * both fields are validated, the record and its attachments are saved through ZqsbDao, the record
 * is queued on ZQSBUploadService, and refresh and start-upload events are posted.
 */
package com.synero.fjfxt_v2.zqsb;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.permission.PermissionRequest;
import com.synero.fjfxt_v2.sp.AppShare;
import com.synero.fjfxt_v2.sp.LocalData;
import com.synero.fjfxt_v2.zqsb.dao.ZqsbDao;
import com.synero.fjfxt_v2.zqsb.db.ZqsbFileModel;
import com.synero.fjfxt_v2.zqsb.db.ZqsbModel;
import com.synero.util.FileProvideUtil;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.synero.common.androidutils.FileUtils;
import net.synero.common.androidutils.LogUtils;
import net.synero.common.androidutils.SDCardUtils;
import net.synero.common.androidutils.TimeUtils;
import net.synero.common.androidutils.ToastUtils;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ZQSBMessageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    public ListView mList;
    public EditText mEtTitle;
    public EditText mEtContent;
    public TextView mTvCount;
    public ImageButton mImgPicture;
    public ImageButton mImgVideo;

    public static final int PERMISSION_CAMERA = 100;
    private PermissionRequest permissionRequest;

    /**
     * Both values do two jobs: they choose the media type in showCarm and getOutputMediaFile, and
     * they are the request codes that onActivityResult switches on.
     */
    private static final int MEDIA_TYPE_IMAGE = 10;
    private static final int MEDIA_TYPE_VIDEO = 11;
    /**
     * Holds the path of the capture in progress, which may later be swapped for the compressed
     * copy. The same path is mirrored into localData by showCarm.
     */
    private String mMediaPath;

    /**
     * The attachments of the record being composed. It is passed by reference to every adapter
     * built in refreshList and to ZqsbDao.addZqsbFile on save.
     */
    private ArrayList<ZqsbFileModel> mZqsbFile;

    /**
     * 512*1024 = 524288 bytes. Photo files larger than this are re-encoded in onActivityResult.
     */
    private static final long IMAGE_MAX_SIZE = 512*1024;
    public LocalData localData;

    @Override
    public void initComponent() {
        super.initComponent();
        setContentView(R.layout.zqsb_message);
        initView();
        // The listener is handed over here so that denials reported with request code 105 reach
        // its onFailed.
        permissionRequest = new PermissionRequest(this, listener);
        permissionRequest.requestCameraPermission();
    }

    @Override
    public void initAppData() {
        super.initAppData();
        EventData.register(this);

        setHeadTitle();
        initButton();
        showLeftButton(R.drawable.title_icon_fh);
        showRightButton(R.drawable.title_icon_upload);
        getBtnLeft().setOnClickListener(this);
        getBtnRight().setOnClickListener(this);
        mList.setOnItemClickListener(this);
        mImgPicture.setOnClickListener(this);
        mImgVideo.setOnClickListener(this);

        // The list is created here, so showCount, refreshMedia and refreshList all depend on
        // initAppData having run first.
        mZqsbFile = new ArrayList<>();
        localData = new LocalData(this);
        showCount();
    }

    //初始化控件
    private void initView(){
        mList = (ListView) findViewById(R.id.list);
        mEtTitle = (EditText) findViewById(R.id.etTitle);
        mEtContent = (EditText) findViewById(R.id.etContent);
        mTvCount = (TextView) findViewById(R.id.tvSelectCount);
        mImgPicture = (ImageButton) findViewById(R.id.ibPicture);
        mImgVideo = (ImageButton) findViewById(R.id.ibVideo);
    }

    // 展示附件个数
    private void showCount() {
        mTvCount.setText(getString(R.string.zqsb_count, "" + mZqsbFile.size()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.ibLeftButton:
                finish();
                break;
            case R.id.ibRightButton:
                // The form stays open when validation fails. The field errors set by validate tell
                // the user what is missing.
                if(!validate()) {
                    return;
                }

                saveData();

                // The activity finishes before the refresh event is posted. The event goes to
                // other subscribers, such as the screen that lists saved records.
                finish();

                EventData.post(new EventData("OP_ZQSB_REFRESH_LIST"));
                break;
            case R.id.ibPicture:
                showCarm(MEDIA_TYPE_IMAGE);
                break;
            case R.id.ibVideo:
                showCarm(MEDIA_TYPE_VIDEO);
                break;
            default:
                break;
        }
    }

    /**
     * Both fields are checked before returning, so both errors can show at once. A field that
     * passes has its old error cleared. Text made only of whitespace counts as blank under
     * StringUtils.isNotBlank.
     */
    private boolean validate()
    {
        int errorCount = 0;

        // 名称不能为空
        if(!StringUtils.isNotBlank(mEtTitle.getText().toString()))
        {
            mEtTitle.setError(getString(R.string.zqsb_err_title));
            errorCount++;
        }
        else
        {
            mEtTitle.setError(null);
        }

        if (!StringUtils.isNotBlank(mEtContent.getText().toString()))
        {
            mEtContent.setError(getString(R.string.zqsb_err_content));
            errorCount++;
        }
        else {
            mEtContent.setError(null);
        }

        return errorCount == 0;
    }

    private void refreshMedia() {
        // The loop runs from the end so that removing an entry does not shift the entries still to
        // be visited. For example, removing index 2 of 4 leaves indices 0 and 1 unchanged.
        for(int i = mZqsbFile.size() - 1; i >= 0; i--){
            if(!FileUtils.isFileExists(mZqsbFile.get(i).filepath)){
                mZqsbFile.remove(i);
            }
        }
        refreshList();
    }

    /**
     * Builds a ZqsbModel from the form, adds it, and then adds the attachments. The attachment
     * rows are written after the record because they take zqsbModel.getId() as their parent id.
     */
    private void saveData() {
        ZqsbDao dao = new ZqsbDao();
        ZqsbModel zqsbModel = new ZqsbModel();
        zqsbModel.title = mEtTitle.getText().toString();
        zqsbModel.content = String.format("%s", mEtContent.getText().toString());
        zqsbModel.time = TimeUtils.date2String(Calendar.getInstance().getTime(),"yyyy-MM-dd HH:mm:ss");
        zqsbModel.userid = localData.getUserid();
        dao.addZqsb(zqsbModel);
        dao.addZqsbFile(mZqsbFile, zqsbModel.getId().intValue());

        EventData event =  new EventData("OP_ZQSB_STARTUPLOAD");
        // The model is queued on ZQSBUploadService before OP_ZQSB_STARTUPLOAD is posted, so any
        // handler of that event finds the model already queued.
        ZQSBUploadService.addUpload(zqsbModel);
        EventData.post(event);
    }

    /**
     * Returns the absolute path of <external storage>/<applicationtag>/Images or /Videos and
     * creates it when it is missing. It returns "" when storage is not mounted or when option is
     * neither media type.
     */
    public String getOutputMediaFile(Context context,int option)
    {
        // 检测sd卡是否可用
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            return "";
        }

        File sdCardDirectory = Environment.getExternalStorageDirectory();
        // 创建一个用于存储媒体文件的目录
        File mediaStorageDirectory = null;
        if(option == MEDIA_TYPE_IMAGE)
        {
            mediaStorageDirectory = new File(sdCardDirectory
                    ,AppShare.getValue(this, "applicationtag", "") + File.separator
                    + "Images");
        }
        else if(option == MEDIA_TYPE_VIDEO)
        {
            mediaStorageDirectory = new File(sdCardDirectory
                    ,AppShare.getValue(this, "applicationtag", "") + File.separator
                    + "Videos");
        }

        if(mediaStorageDirectory != null)
        {
            if(!mediaStorageDirectory.exists())
            {
                // The result of mkdirs is not checked here. getMeidaFileName tests whether the
                // directory exists afterwards.
                mediaStorageDirectory.mkdirs();
            }
        }

        return mediaStorageDirectory == null ? "" :mediaStorageDirectory.getAbsolutePath();

    }

    // 获取当前时间建立媒体文件名称
    private String getMeidaFileName(int flag) {

        // The timestamp has a resolution of one second, so two captures of the same type within
        // the same second get the same file name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(Calendar.getInstance().getTime());
        File mediaFileDirectory = new File(getOutputMediaFile(this, flag));
        if (!mediaFileDirectory.exists()) {
            // An empty name tells showCarm that no file path could be made, and showCarm then
            // shows a toast instead of opening the camera.
            return "";
        }

        String fileName = "";
        if (flag == MEDIA_TYPE_IMAGE) {
            fileName = mediaFileDirectory.getAbsolutePath() + File.separator + timeStamp + ".jpg";
        }
        else if (flag == MEDIA_TYPE_VIDEO) {
            fileName = mediaFileDirectory.getAbsolutePath() + File.separator + timeStamp + ".mp4";
        }
        return fileName;
    }

    @Override
    public void onResume() {
        LogUtils.d("lifeCycle", "onResume()");
        super.onResume();
        // Drops attachments whose files disappeared while the activity was in the background, then
        // redraws the list.
        refreshMedia();
    }

    private void showCarm(int mediaType){
        //检查运行时权限
        if (!permissionRequest.hasPermission(Manifest.permission.CAMERA)) {
            ToastUtils.showShortToast(this, R.string.permission_camera_error);
            // Request code 105 is the one the permission listener handles in onFailed.
            AndPermission.defaultSettingDialog(this, 105).show();
            return;
        }

        if (!SDCardUtils.hasSDcardRead()) {
            Toast.makeText(this, getResources().getString(R.string.no_found_sdcard), Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = null;
        Uri file = null;
        String mediaFilePath = getMeidaFileName(mediaType);
        // The path is saved in localData because onActivityResult reads it back from there rather
        // than relying on the field.
        localData.setImageName(mediaFilePath);
        this.mMediaPath = mediaFilePath;

        switch (mediaType){
            case MEDIA_TYPE_IMAGE:
                if(mediaFilePath == null || mediaFilePath.equals(""))
                {
                    Toast.makeText(this,"无法创建存储照片路径!",Toast.LENGTH_SHORT ).show();
                    return;
                }

                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    //通过FileProvider创建一个content类型的Uri
                    file = FileProvider.getUriForFile(this, "com.synero.fjfxt_v2", new File(mediaFilePath));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    file = Uri.fromFile(new File(mediaFilePath));
                }
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, file);
                startActivityForResult(intent, MEDIA_TYPE_IMAGE);
                break;
            case MEDIA_TYPE_VIDEO:

                if(mediaFilePath == null || mediaFilePath.equals(""))
                {
                    Toast.makeText(this,"无法创建存储录像路径!",Toast.LENGTH_SHORT ).show();
                    return;
                }
                // No EXTRA_OUTPUT is given for video, so the camera app picks where to save.
                // onActivityResult copies the result from the returned URI to mediaFilePath. An
                // EXTRA_VIDEO_QUALITY of 1 asks for high quality.
                intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                startActivityForResult(intent, MEDIA_TYPE_VIDEO);
                break;
            default:
                break;
        }

    }

    /**
     获取系统返回的照片、视频
     **/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Reloads the path that showCarm stored, because the field alone may not hold it when the
        // result arrives.
        this.mMediaPath = localData.getImageName();

        FileOutputStream out = null;
        FileInputStream is = null;
        switch (requestCode) {
            case MEDIA_TYPE_IMAGE:

                if (resultCode == RESULT_OK) {
                    if (!StringUtils.isNotBlank(this.mMediaPath)) {
                        Toast.makeText(this, "未发现图片路径" + mMediaPath, Toast.LENGTH_LONG).show();
                        return;
                    }

                    File file = new File(this.mMediaPath);
                    // Only photos over IMAGE_MAX_SIZE are re-encoded. The bounds-only decode
                    // returns null, and no inSampleSize is set, so the second decode loads the
                    // full resolution. If that decode throws OutOfMemoryError, bitmap stays null
                    // and the original file is kept.
                    if (file.length() > IMAGE_MAX_SIZE) {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = true;
                        Bitmap bitmap = BitmapFactory.decodeFile(this.mMediaPath, opts);
                        opts.inJustDecodeBounds = false;

                        try {
                            bitmap = BitmapFactory.decodeFile(this.mMediaPath, opts);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        }

                        // When the image cannot be decoded, the original file is kept as the
                        // attachment.
                        if (bitmap != null) {
                            // The smaller copy goes next to the original, e.g. x.jpg becomes x_s.jpg,
                            // and the attachment then points at the copy once it is written. replace()
                            // changes every ".jpg" in the path, not just the last one.
                            file = new File(this.mMediaPath.replace(".jpg", "_s.jpg"));

                            try {
                                out = new FileOutputStream(file);
                                // The copy is saved as JPEG at quality 30. mMediaPath moves to the
                                // copy only when compress reports success, so a failed write
                                // leaves the attachment pointing at the original.
                                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 30, out)) {
                                    out.flush();
                                    out.close();
                                    this.mMediaPath = file.getPath();
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }finally {
                                try {
                                    if (out != null) {
                                        out.close();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }

                    // The attachment title is the text after the last "/". For example,
                    // ".../Images/a_s.jpg" becomes "a_s.jpg". A path with no "/" adds no
                    // attachment.
                    int index = this.mMediaPath.lastIndexOf("/");
                    if (index == -1) {
                        return;
                    }

                    String text = this.mMediaPath.substring(index + 1);
                    ZqsbFileModel model = new ZqsbFileModel();
                    model.title = text;
                    model.filepath = this.mMediaPath;
                    model.filetype = "image";
                    mZqsbFile.add(model);
                    refreshList();
                } else if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(this, "您取消了图片的保存", Toast.LENGTH_LONG).show();
                }
                break;
            case MEDIA_TYPE_VIDEO:
                if (resultCode == RESULT_OK) {
                    if (this.mMediaPath == null || this.mMediaPath.equals("") ) {
                        return;
                    }

                    //保存录像到指定地方
                    File outputFile = new File(this.mMediaPath);
                    // When nothing exists at the planned path, the video is copied there from the
                    // content URI in data. If a file is already there, the copy is skipped and
                    // that file is used.
                    if (!outputFile.exists()) {

                        try {
                            AssetFileDescriptor videoAsset = getContentResolver().openAssetFileDescriptor(data.getData(), "r");

                            if (videoAsset == null) {
                                // The break leaves the switch with nothing added. The finally
                                // block runs first.
                                break;
                            }

                            is = videoAsset.createInputStream();
                            out = new FileOutputStream(outputFile);
                            // The stream is copied in 1 KB chunks until read returns -1.
                            byte[] buf = new byte[1024];
                            int len;
                            while((len=is.read(buf)) != -1){
                                out.write(buf, 0, len);
                            }
                            out.flush();
                            is.close();
                            out.close();
                        } catch (Exception e) {

                            e.printStackTrace();
                            Log.d(this.getClass().getSimpleName(), "无法保存录像");
                            Toast.makeText(this, "faile to save video file", Toast.LENGTH_SHORT).show();

                            // Any failure, including a missing data URI, clears the path and
                            // returns before an attachment is added.
                            this.mMediaPath = "";
                            return;
                        } finally {
                            try {
                                if (is != null) {
                                    is.close();
                                }
                                if (out != null) {
                                    out.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    int index = this.mMediaPath.lastIndexOf("/");
                    if (index == -1) {
                        return;
                    }

                    String text = this.mMediaPath.substring(index + 1);
                    ZqsbFileModel model = new ZqsbFileModel();
                    model.title = text;
                    model.filepath = this.mMediaPath;
                    model.filetype = "video";
                    mZqsbFile.add(model);
                    refreshList();
                }
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        // Pairs with the register call in initAppData, so the bus no longer delivers events to a
        // destroyed activity.
        EventData.unregister(this);
        super.onDestroy();
    }

    /**
     * Updates the count first, then builds a fresh adapter over the same list. The one-argument
     * constructor hides the delete buttons.
     */
    private void refreshList()
    {
        showCount();

        // 更新界面
        ZQSBMessageAdapter adapter = new ZQSBMessageAdapter(mZqsbFile);
        mList.setAdapter(adapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final EventData event) {
        // The adapter's delete button posts OP_SHOWPIC_COUNT after it removes an entry from the
        // shared list. Rebuilding here updates both the rows and the count.
        if(event.getOp().equals("OP_SHOWPIC_COUNT"))
        {
            refreshList();
        }
    }

    PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
            // 权限申请成功回调。
        }

        // Only request code 105 is handled, which is the code used by the settings dialog in
        // showCarm.
        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            // 权限申请失败回调。
            if(requestCode == 105) {

                // 是否有不再提示并拒绝的权限。
                if(AndPermission.hasAlwaysDeniedPermission(ZQSBMessageActivity.this, deniedPermissions)) {
                    // 用默认的提示语。
                    AndPermission.defaultSettingDialog(ZQSBMessageActivity.this, requestCode).show();
                } else {
                    ToastUtils.showShortToast(ZQSBMessageActivity.this, R.string.permission_camera_error);
                }
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tag is the ZqsbFileModel that ZQSBMessageAdapter.getView sets on each row.
        ZqsbFileModel fileModel = (ZqsbFileModel) view.getTag();
        if (StringUtils.isEmpty(fileModel.filepath)) {
            ToastUtils.showShortToast(this, R.string.media_is_not_exist);
            return;
        }

        FileProvideUtil.openFile(fileModel.filepath, this, R.string.media_open_error);
    }

}
