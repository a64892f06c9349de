/*
 * Shows one remote picture in a zoomable PhotoView. The title and file_path come from the JSON in
 * the "XGZLONE" intent extra, and the image URL is HOST plus file_path. The picture is loaded
 * through the shared Universal Image Loader with memory and disk caching and EXIF orientation. The
 * activity is its own loading listener, so the loading UI follows the loader's start, complete and
 * fail events. The refresh button runs the same load again.
 */
package com.synero.fjfxt_v2.xgzl;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.ui.other.LoadingUI;

import net.synero.common.androidutils.JsonUtil;

import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;

public class PicActivity extends BaseActivity implements View.OnClickListener,
        ImageLoadingListener {

    protected TextView mTvTitle;
    protected PhotoView mPvPhoto;

    private LoadingUI mLoadingUI;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;

    protected String mDetailString;
    private JSONObject mDetail;

    private String mHttpRoot;
    
    @Override
    public void initComponent() {
        super.initComponent();

        setContentView(R.layout.xgzl_pic);

        initView();
    }

    @Override
    public void initAppData() {
        super.initAppData();

        mLoadingUI = new LoadingUI(this);
        // Must run before showPic, because mImageLoader and mOptions are only assigned in
        // initImageOptions.
        initImageOptions();

        setHeadTitle();
        initButton();
        showLeftButton(R.drawable.title_icon_fh);

        getBtnLeft().setOnClickListener(this);

        mLoadingUI.setOnRefreshListener(this);

        Intent intent = getIntent();
        mDetailString = intent == null ? "" : intent.getStringExtra("XGZLONE");
        mDetail = JsonUtil.toJSONObject(mDetailString);

        mTvTitle.setText(mDetail.optString("file_title"));
        
        mHttpRoot = getAppExt().optString("HOST", "");

        showPic();
    }

    private void initView() {

        mTvTitle = (TextView) findViewById(R.id.tvTitle);
        mPvPhoto = (PhotoView) findViewById(R.id.pvPhoto);

    }

    private void showPic() {

        // An empty or missing file_path makes the request go to the bare HOST value.
        String imageUrl = mDetail.optString("file_path", "");

        mImageLoader.displayImage(mHttpRoot + imageUrl, mPvPhoto, mOptions, this);
    }

    private void initImageOptions() {
        // EXIF parameters are considered so that photos are displayed in their recorded
        // orientation.
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true).build();

        mImageLoader = ImageLoader.getInstance();
    }

    @Override
    public void onClick(View v) {
        int _id = v.getId();

        if (_id == R.id.ibLeftButton) {
            finish();
        } else if ( _id == mLoadingUI.getRefreshId() ) {
            showPic();
        }
    }

    @Override
    public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
        mLoadingUI.showError(R.string.xgzl_error_pic);
    }

    @Override
    public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
        mLoadingUI.hide();

    }

    /**
     * A cancelled load leaves the loading UI in whatever state it was in.
     */
    @Override
    public void onLoadingCancelled(String arg0, View arg1) {
    }

    /**
     * Not a loader callback. onLoadingStarted routes through it to show the loading state.
     */
    public void onLoadingPrepare(String arg0, View arg1) {
        mLoadingUI.showLoading();
    }

    @Override
    public void onLoadingStarted(String arg0, View arg1) {
        onLoadingPrepare(arg0, arg1);
    }

}
