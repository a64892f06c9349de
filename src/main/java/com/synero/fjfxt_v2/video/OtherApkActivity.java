/*
 * Lists the APKS entries from the app's extended config and, on tap, opens the picture monitor
 * screen, launches an installed package, or downloads and installs that package's APK. Rows are
 * rebuilt whenever an OP_APK_REFRESH_LIST event arrives, and each row shows progress by looking up
 * its URL in DownloadFileService's shared queue, while an OP_INSTALL_APK event opens the given
 * file through FileProvideUtil. downLoadApk uses OkHttp with a progress dialog of its own rather
 * than that service. Registration with EventData in initAppData is undone in onDestroy.
 */
package com.synero.fjfxt_v2.video;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.base.BaseApplication;
import com.synero.fjfxt_v2.common.config.MenuConfig;
import com.synero.fjfxt_v2.picmonitor.PicMonitorActivity;
import com.synero.fjfxt_v2.video.modal.DownloadFileInfo;
import com.synero.util.FileProvideUtil;
import com.yanzhenjie.permission.AndPermission;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import net.synero.common.androidutils.FileUtils;
import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.LogUtils;
import net.synero.common.androidutils.NetworkUtils;
import net.synero.common.androidutils.NumberUtil;
import net.synero.common.androidutils.SDCardUtils;
import net.synero.common.androidutils.ToastUtils;

import okhttp3.Call;
import okhttp3.Request;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class OtherApkActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    public ListView mList;

    /**
     * Created on the first download and reused for later ones.
     */
    ProgressDialog mProDialog = null;

    public OtherApkActivity() {
    }

    @Override
    public void initComponent() {

        super.initComponent();
        setContentView(R.layout.videoapk);
        mList = (ListView) findViewById(R.id.lvlist);
    }

    @Override
    public void initAppData() {

        super.initAppData();
        // ThreadMode.MAIN on the subscriber means events posted from the download thread are
        // handled on the main thread, where touching the list is allowed.
        EventData.register(this);

        setHeadTitle();
        initButton();
        showLeftButton(R.drawable.title_icon_fh);
        getBtnLeft().setOnClickListener(this);

        bindList();
        mList.setOnItemClickListener(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData post) {

        if (post.getOp().equals("OP_APK_REFRESH_LIST")) {
            bindList();
        } else if (post.getOp().equals("OP_INSTALL_APK")) {
            // APKPATH is the saved file path put there by DownloadFileService.install.
            FileProvideUtil.openFile(post.get("APKPATH").toString(), this, R.string.install_error);
        }
    }

    @Override
    protected void onDestroy() {

        EventData.unregister(this);
        super.onDestroy();
    }

    /**
     * Each refresh builds a new adapter from the current APKS array rather than notifying the old
     * one.
     */
    private void bindList() {

        JSONArray menu = getAppExt().optJSONArray("APKS");
        NameList hb = new NameList(menu);
        mList.setAdapter(hb);
    }

    class NameList extends BaseAdapter {

        private JSONArray mData;
        private LayoutInflater mLayoutInflater;

        public NameList(JSONArray pArray) {
            this.mData = pArray;
            this.mLayoutInflater = LayoutInflater.from(BaseApplication.getApplication());
        }

        @Override
        public int getCount() {
            return JsonUtil.getLength(mData);
        }

        @Override
        public JSONObject getItem(int i) {
            return mData.optJSONObject(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are not used, so every row reports 0.
            return 0;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            View rootView;
            // Reuses a recycled row when the list passes one in.
            if (view == null) {
                rootView = mLayoutInflater.inflate(R.layout.videoapk_item, viewGroup, false);
            } else {
                rootView = view;
            }

            JSONObject json = getItem(i);
            // The URL is the key that links this row to its entry in the download queue.
            String url = json.optString("URL", "");

            TextView tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
            TextView tvPercent = (TextView) rootView.findViewById(R.id.tvPercent);

            tvTitle.setText(json.optString("NAME", ""));

            DownloadFileInfo file = DownloadFileService.getDownloadFile(url);

            // No queued entry for this URL means nothing is downloading, so the percentage is left
            // blank.
            if (file == null) {
                tvPercent.setText("");
            } else {
                if (StringUtils.equals(file.state, "fail")) {
                    tvPercent.setText("下载失败");
                } else {
                    // Example: a getPercent of 0.456 becomes 45.6, is truncated to 45 and shown as
                    // "45%".
                    double per = file.getPercent() * 100;
                    int has = (int) per;
                    tvPercent.setText(has + "%");
                }
            }

            // The row's JSON is stored on the view so onItemClick reads it from the tapped view
            // instead of by position.
            rootView.setTag(json);
            return rootView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        JSONObject json = (JSONObject) view.getTag();

        String act = json.optString("ACT", "");
        // The TYPE check comes before ACT, so a monitor row needs no ACT; the app's JSON is passed
        // along as a string.
        if ("monitor".equals(json.optString("TYPE"))) {
            Intent pic = new Intent(this, PicMonitorActivity.class);
            pic.putExtra("APP", getApp().toString());
            startActivity(pic);
            return;
        }

        if (!StringUtils.isEmpty(act)) {

            // ACT must hold at least two ';'-separated parts, of which only the first, a package
            // name, is used here. StringUtils.split drops empty tokens, so "pkg;" yields one part
            // and falls to the configuration-error toast.
            String[] temp = StringUtils.split(act, ";");

            if (temp.length >= 2) {

                if (MenuConfig.existPackage(this, temp[0])) {
                    // getLaunchIntentForPackage returns null for a package with no launcher
                    // activity, and the resulting failure of startActivity is caught below.
                    Intent intent = getPackageManager().getLaunchIntentForPackage(temp[0]);
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        LogUtils.d("error", e.getMessage());
                        ToastUtils.showShortToast(this, R.string.open_activity_error);
                    }
                } else {
                    // When the package is missing, its APK is fetched from the row's URL.
                    String downUrl = json.optString("URL", "");
                    downLoadApk(downUrl);
                }
            } else {
                Toast.makeText(this, "配置有错", Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(this, "未配置", Toast.LENGTH_SHORT).show();
        }
    }

    private void downLoadApk(String url) {

        // Files go to a fixed folder on external storage; the existence check, the download and
        // onResponse all build the same base path plus the URL's file name.
        String basePath = SDCardUtils.getSDCardPath() + File.separator + "synero/fjfxt_V2" + File.separator;
        String saveFileName = basePath + FileUtils.getFileName(url);
        // A file of that name already present is opened for install at once, with no new download.
        if (FileUtils.isFileExists(saveFileName)) {
            FileProvideUtil.openFile(saveFileName, this, R.string.install_error);
            return;
        }

        OkHttpUtils.get().tag(this).url(url).build().execute(new FileCallBack(basePath, FileUtils
                .getFileName(url)) {

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);

                // Dialog settings are applied only when it is first created; later downloads just
                // show it again.
                if (mProDialog == null) {
                    mProDialog = new ProgressDialog(OtherApkActivity.this);
                    mProDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    mProDialog.setTitle("请稍后");
                    mProDialog.setMessage("开始下载文件...");
                    mProDialog.setCancelable(true);
                    mProDialog.setProgress(0);
                    mProDialog.setMax(100);
                }
                mProDialog.show();
            }

            @SuppressLint("DefaultLocale")
            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);

                // progress is a fraction from 0 to 1; for example 0.375 becomes 37.5, and
                // setProgress below receives the truncated 37.
                float p = progress * 100;

                String msg = "文件下载中...[" + NumberUtil.format(p, "#") + "/100]";
                mProDialog.setMessage(msg);
                mProDialog.setProgress((int) p);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // The partial file is deleted so the existence check in downLoadApk does not later
                // treat it as a finished APK.
                new File(basePath, FileUtils.getFileName(url)).delete();
                if (null != mProDialog) {
                    mProDialog.cancel();
                }

                ToastUtils.showShortToast(OtherApkActivity.this, R.string.downApk_error);
                // Beyond the error toast, extra hints are shown when storage permission or a
                // network connection is missing.
                if (!AndPermission.hasPermission(OtherApkActivity.this, Manifest.permission
                        .READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ToastUtils.showShortToast(OtherApkActivity.this, R.string.storage_check);
                }//检测网络连接

                if (!NetworkUtils.hasNetEnviroment(OtherApkActivity.this)) {
                    ToastUtils.showShortToast(OtherApkActivity.this, R.string.net_check);
                }
            }

            @Override
            public void onResponse(File file, int id) {
                if (null != mProDialog) {
                    mProDialog.cancel();
                }

                // The path is rebuilt from basePath and the URL's file name instead of reading the
                // file argument.
                String saveFileName = basePath + FileUtils.getFileName(url);
                if (FileUtils.isFileExists(saveFileName)) {
                    FileProvideUtil.openFile(saveFileName, OtherApkActivity.this, R.string
                            .install_error);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();
        if (vId == R.id.ibLeftButton) {
            finish();
        }
    }
}
