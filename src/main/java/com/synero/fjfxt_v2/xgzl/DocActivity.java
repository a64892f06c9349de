/*
 * Downloads a single document from the app host and shows it as a PDF. The document's title and
 * file_path come from the JSON in the "XGZLONE" intent extra. The path's extension is changed to
 * pdf, and the path is checked to stay under the local file directory. The file is then fetched
 * from HOST plus path into that directory, and a PdfViewer is built on it through a shared decode
 * service. The decode service is created once during setup and recycled in onDestroy. The loading
 * UI's refresh button starts the download again.
 */
package com.synero.fjfxt_v2.xgzl;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.poqop.document.DecodeServiceBase;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.config.ImageConfig;
import com.synero.ui.other.LoadingUI;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.IOException;

import net.synero.common.androidutils.FileUtils;
import net.synero.common.androidutils.JsonUtil;

import okhttp3.Call;

import org.json.JSONObject;
import org.vudroid.pdfdroid.PdfViewer;
import org.vudroid.pdfdroid.codec.PdfContext;

public class DocActivity extends BaseActivity implements View.OnClickListener {

    protected TextView mTvTitle;
    protected FrameLayout mFlDoc;

    private LoadingUI mLoadingUI;

    private PdfViewer mPdfView;
    private DecodeServiceBase mPdfdecodeService;

    protected String mDetailString;
    private JSONObject mDetail;

    private String mHttpRoot;

    private String mFileDir;
    private String mFilePath;

    @Override
    public void initComponent() {
        super.initComponent();

        setContentView(R.layout.xgzl_doc);

        initView();
    }

    @Override
    public void initAppData() {
        super.initAppData();

        mLoadingUI = new LoadingUI(this);
        mLoadingUI.setOnRefreshListener(this);

        setHeadTitle();
        initButton();
        showLeftButton(R.drawable.title_icon_fh);

        getBtnLeft().setOnClickListener(this);

        mLoadingUI.setOnRefreshListener(this);

        Intent intent = getIntent();
        // Without an intent the detail is built from an empty string, so the title and path come
        // out empty.
        mDetailString = intent == null ? "" : intent.getStringExtra("XGZLONE");
        mDetail = JsonUtil.toJSONObject(mDetailString);

        mHttpRoot = getAppExt().optString("HOST", "");
        mFileDir = ImageConfig.getFilePath(this) + File.separator;

        mTvTitle.setText(mDetail.optString("file_title"));
        mFilePath = mDetail.optString("file_path", "");
        // Everything after the last dot is replaced, for example "docs/a.doc" becomes
        // "docs/a.pdf". A path with no dot is kept as it is.
        if (mFilePath.lastIndexOf(".") != -1) {
            mFilePath = mFilePath.substring(0, mFilePath.lastIndexOf(".") + 1)
                    + "pdf";
        }

        // The decode service is created only if none exists, and it is shared by every PdfViewer
        // built in showDoc.
        if (mPdfdecodeService == null) {
            mPdfdecodeService = new DecodeServiceBase(new PdfContext());
        }

        downloadFile();

    }

    private void initView() {

        mTvTitle = (TextView) findViewById(R.id.tvTitle);
        mFlDoc = (FrameLayout) findViewById(R.id.flDoc);

    }


    private void downloadFile() {
        getNetData(mFilePath);
    }


    private void showDoc() {
        // Reads the file from the same local path that the download callback wrote to.
        String filePath = mFileDir + mFilePath;
        mPdfView = new PdfViewer(this, Uri.fromFile(new File(filePath)),
                mPdfdecodeService);
        mFlDoc.addView(mPdfView);

    }

    /**
     * 程序退出时，清理渲染类，释放资源
     */
    private void clearServer() {
        if (mPdfdecodeService != null) {
            // Nulled after recycling so that the field never refers to a released service.
            mPdfdecodeService.recycle();
            mPdfdecodeService = null;
        }
    }

    @Override
    protected void onDestroy() {

        clearServer();

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int _id = v.getId();

        if (_id == R.id.ibLeftButton) {
            finish();
        } else if (_id == mLoadingUI.getRefreshId()) {
            downloadFile();
        }
    }

    /**
     * Compares canonical paths, so ".." segments and links are resolved first. For example,
     * "../x.pdf" resolves to the parent of mFileDir and is rejected. A separator is added to the
     * base before the prefix check, so a sibling such as "filesX" does not match "files". If the
     * paths cannot be resolved, the result is false.
     */
    private boolean isInsideFileDir(String filePath) {
        try {
            String base = new File(mFileDir).getCanonicalPath();
            String target = new File(mFileDir + filePath).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private void getNetData(String filePath) {
        // A path outside the directory shows the same error as a failed download, and no request
        // is sent.
        if (!isInsideFileDir(filePath)) {
            mLoadingUI.showError(R.string.xgzl_error_doc);
            return;
        }
        mLoadingUI.showLoading();

        OkHttpUtils
                .get()
                .tag(this)
                .url(mHttpRoot + filePath)
                .build()
                .execute(
                        new FileCallBack(mFileDir + filePath.substring(0, filePath.lastIndexOf("/") + 1), FileUtils.getFileName(filePath)) {

                            @Override
                            public void onError(Call call, Exception e, int id) {

                                mLoadingUI.showError(R.string.xgzl_error_doc);
                            }

                            @Override
                            public void onResponse(File response, int id) {

                                mLoadingUI.hide();
                                // The viewer is built only after the file has been fully written.
                                showDoc();
                            }
                        });

    }

}
