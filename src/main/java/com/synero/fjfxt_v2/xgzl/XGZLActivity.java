/*
 * Shows a browsable folder tree of documents loaded from the URL stored under "XGZL" in the app
 * extras. getData fetches the JSON, bindData turns its flat "data" array into a nested tree
 * through dealTree and dealSonTree, and XGZLAdpter renders one level of it at a time. Tapping a
 * folder pushes the current level and title onto two stacks and shows that folder; back pops them,
 * and closes the activity once the stacks are empty. Tapping a file opens images in PicActivity
 * and otherwise downloads the file into the local file directory, reusing a non-empty copy already
 * there, and opens it.
 */
package com.synero.fjfxt_v2.xgzl;

import android.Manifest;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.config.ImageConfig;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.fjfxt_v2.common.permission.PermissionRequest;
import com.synero.fjfxt_v2.push.LogUtils;
import com.synero.ui.other.LoadingUI;
import com.synero.util.FileProvideUtil;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Stack;

import net.synero.common.androidutils.FileUtils;
import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.ToastUtils;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XGZLActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,  TextWatcher {

    private final String TAG = XGZLActivity.class.getSimpleName();
    private XGZLAdpter mAdapter;
    protected ListView mList;
    /**
     * Node whose "sonorg" array is currently listed: the tree root after loading, or a folder
     * object after navigation.
     */
    private JSONObject organizeData;
    /**
     * mHttpRoot is the prefix for download URLs; mFileDir always ends with a separator, so a
     * relative file path can be appended to it directly.
     */
    private String mFileDir,mHttpRoot;
    //缓存机构父id
    private Stack<JSONObject> mParentStack = new Stack<JSONObject>();
    //缓存机构标题
    private Stack<String> mTitleStack = new Stack<String>();

    /**
     * Title of the level shown; pushed and popped together with organizeData so both stacks keep
     * the same depth.
     */
    private String mTitle;

    protected EditText etSearch;

    private LoadingUI mLoadingUI;

    private PermissionRequest permissionRequest;

    //权限请求结果
    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // Only failures for request code 104 get feedback: permissions that can no longer be
            // asked for lead to the settings dialog, others to a toast. Success needs no action.
            if (requestCode == 104) {
                if (AndPermission.hasAlwaysDeniedPermission(XGZLActivity.this, deniedPermissions)) {
                    AndPermission.defaultSettingDialog(XGZLActivity.this, 100).show();
                } else {
                    ToastUtils.showShortToast(XGZLActivity.this, R.string.permission_error);
                }
            }
        }

        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
        }
    };

    @Override
    public void initComponent() {
        super.initComponent();
        setContentView(R.layout.txl);
        initView();
        //请求权限
        permissionRequest = new PermissionRequest(this, listener);
        // Asked once at start; file taps check storage permission again before opening anything.
        permissionRequest.requestFileSystemPermission();
    }


    @Override
    public void initAppData() {
        super.initAppData();
        // Registered here and unregistered in onDestroy so onEventMainThread receives posts while
        // the screen lives.
        EventData.register(this);
        mLoadingUI = new LoadingUI(this);
        mLoadingUI.setOnRefreshListener(this);

        setHeadTitle();
        initButton();
        showLeftButton(R.drawable.title_icon_fh);
        getBtnLeft().setOnClickListener(this);
        mList.setOnItemClickListener(this);

        etSearch.setHint(R.string.xgzl_search_hint);
        etSearch.addTextChangedListener(this);
        mHttpRoot = getAppExt().optString("HOST","");
        mFileDir = ImageConfig.getFilePath(this)+ File.separator;
        //请求数据
        getData(false);

    }
    private void initView(){
        mList = (ListView) findViewById(R.id.list);
        etSearch = (EditText) findViewById(R.id.edit_seach);
    }

    /**
     * Reads the list URL from the "XGZL" app extra and loads it.
     */
    private void getData(boolean isRefresh){
        getData(getAppExt().optString("XGZL"));
    }

    /*解析树*/
    private JSONObject dealTree(JSONArray all) throws JSONException {
        // parId is the directory id treated as top level; without a "PARENTID" extra it is -1,
        // which matches folders whose parent id equals their own id after the normalisation below.
        int parId = getAppExt().optInt("PARENTID",-1);
        int allLen = all == null ? 0 : all.length();
        JSONArray sonorg = new JSONArray();
        JSONArray notAppend = new JSONArray();
        JSONObject ope;
        for (int i = 0; i < allLen; i++) {
            ope = all.optJSONObject(i);
            if(ope == null)
                continue;
            // Entries with an "_id" are files, filed under their "directory_id"; entries without
            // one are folders, with "directory_id" as their own id and "directory_parent_id" as
            // their parent.
            int sparId = ope.optInt("directory_parent_id", -1);
            int eparId = ope.optInt("directory_id", -1);
            int opeId = ope.optInt("_id",-99);
            //父id与自身id相同时视为根 (-1)
            if(sparId == eparId){
                // Example with parId -1: folder {directory_id 5, directory_parent_id 5} gets
                // parent -1 and becomes a root; file {_id 7, directory_id 5} waits until
                // dealSonTree files it under folder 5.
                sparId = -1;
            }
            //根目录
            if(opeId != -99 && eparId == parId){
                //根节点
                sonorg.put(ope);
            }else if(opeId != -99 ){ //文件
                // Files in any other directory wait for dealSonTree.
                notAppend.put(ope);
            }else if(sparId == parId){//有父id
                // Folders directly under parId.
                sonorg.put(ope);
            }else if(eparId != parId){//没有一级目录
                // Other folders wait; a folder whose own id equals parId goes into neither list,
                // so the top folder itself is never listed.
                notAppend.put(ope);
            }
        }
        //开始递归解析树
        dealSonTree(sonorg, notAppend);
        // The result is shaped like a folder node so the adapter can list its "sonorg" like any
        // other level.
        JSONObject organization = new JSONObject();
        organization.put("sonorg", sonorg);
        return organization;
    }

    /**
     * Attaches pending entries one level per call. Folders placed in this pass become the parents
     * for the next pass. Recursion stops once nothing is pending or no parent is left to attach to.
     */
    private void dealSonTree(JSONArray tempParent, JSONArray tempNotPar) throws JSONException {
        if(tempNotPar.length() == 0 || tempParent.length() == 0)
            return ;
        JSONArray child;
        JSONArray tempParentH = new JSONArray();
        JSONObject overParentObj;
        int tempParentLen = tempParent.length();
        // Each parent scans only what earlier parents left over, because tempNotPar is replaced by
        // child after every parent.
        for (int i = 0; i < tempParentLen; i++) {
            {
                //未添加节点
                child = new JSONArray();
                overParentObj = tempParent.optJSONObject(i);
                //机构id
                int overId = overParentObj.optInt("directory_id",-99);
                //二级目录
                JSONArray allNode = overParentObj.optJSONArray("sonorg");
                // Parents are changed in place; since the same objects sit in the root array,
                // everything attached here appears in the final tree.
                if(allNode == null){
                    allNode = new JSONArray();
                    //添加二级目录
                    overParentObj.putOpt("sonorg", allNode);
                }

                int tempNotParLen = tempNotPar.length();
                JSONObject noObj;
                for (int j = 0; j < tempNotParLen; j++) {
                    noObj = tempNotPar.optJSONObject(j);
                    int opOverId = noObj.optInt("directory_parent_id", -1);
                    int noriId = noObj.optInt("_id",-99);
                    int nooveId = noObj.optInt("directory_id",-99);
                    //文件对应的文件夹
                    if(noriId != -99 && nooveId != -99 && nooveId == overId){
                        // A file belongs to the folder whose id equals its directory_id, whatever
                        // its parent id.
                        allNode.put(noObj);
                    }
                    else if(opOverId == overId){
                        // A file matched only by directory_parent_id stays pending and can still
                        // be picked up later by the folder its directory_id names.
                        if(noriId != -99){
                            //文件 暂不归档
                            child.put(noObj);
                        }else{
                            //归档文件夹
                            allNode.put(noObj);
                            //子文件夹 也要作为父级
                            tempParentH.put(noObj);
                        }
                    }else{
                        // Not for this parent; kept for the following parents or the next level.
                        child.put(noObj);
                    }
                }
                tempNotPar = child;
            }

        }
        // Entries still pending when recursion stops are left out of the tree.
        dealSonTree(tempParentH, tempNotPar);
    }

    /*物理返回按键返回*/
    private void backClick() {
        // Restores the previous level and its title; at top level the activity closes.
        if (mParentStack.size() != 0) {
            organizeData = mParentStack.pop();
            mTitle = mTitleStack.pop();
            // A new adapter is built, so a search filter applied to the previous adapter does not
            // carry over.
            mAdapter = new XGZLAdpter(this,organizeData);
            mList.setAdapter(mAdapter);
            setHeadTitle(mTitle);
        } else {
            finish();
        }
    }

    /*物理按键*/
    @Override
    public void onBackPressed() {
        backClick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibLeftButton: { //返回按键
                if (mParentStack.size() != 0) {
                    backClick();
                } else {
                    finish();
                }
            }
            break;
            case R.id.btnRefresh: { //刷新按键
               // Reloads the tree; bindData then returns the screen to the top level.
               getData(false);
            }

            break;
            default:
                break;
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if(mAdapter != null){
            // Searches the current level and everything below it, as implemented by XGZLAdpter's
            // filter.
            mAdapter.getFilter().filter(s);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both the tag and the "isdirectory" flag are set on this row by XGZLAdpter.getView.
        JSONObject cljg = (JSONObject) view.getTag();
        boolean isDir = cljg.optBoolean("isdirectory", false);
        if (isDir) {
            mParentStack.push(organizeData);
            mTitleStack.push(mTitle);
            organizeData = cljg;
            mTitle = cljg.optString("directory_name", "");
            mAdapter = new XGZLAdpter(this,organizeData);
            mList.setAdapter(mAdapter);
            setHeadTitle(mTitle);
        } else {
            // Storage permission is needed for the local copy; without it the tap only requests
            // permission and has to be repeated.
            if(!permissionRequest.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                ToastUtils.showShortToast(this, R.string.permission_storge_error);
                permissionRequest.requestStorgePermission();
                return;
            }
            Intent gowhere = null;
            String fileType = cljg.optString("file_type","");
            // Only these image extensions, compared case-insensitively, go to the image viewer;
            // every other type is downloaded and opened.
            if(fileType.equalsIgnoreCase(".png")
                    || fileType.equalsIgnoreCase(".jpg")
                    || fileType.equalsIgnoreCase(".jpeg")
                    || fileType.equalsIgnoreCase(".bmp")
                    ){
                gowhere = new Intent(this, PicActivity.class);
            }

            if(gowhere != null){
                gowhere.putExtra("APP",getApp().toString());
                gowhere.putExtra("XGZLONE",cljg.toString());
                startActivity(gowhere);
                return;
            }
            //下载文件并打开
            downLoadFile(cljg.optString("file_path",""));
        }
    }

    @Override
    protected void onDestroy() {
        EventData.unregister(this);
        super.onDestroy();
    }
    /**
     * Returns to the top level: title from "APPNAME" and both navigation stacks emptied together.
     */
    private void baseDataResest(){
        mTitle = getApp().optString("APPNAME");
        setHeadTitle(mTitle);
        mParentStack.clear();
        mTitleStack.clear();
    }

    private void getData(final String url) {
        // A response hides the loading view and rebuilds the tree; an error switches it to its
        // error state.
        mLoadingUI.showLoading();
        //加载数据
        UrlCache.getNetData(url, 1800, new IResponseCallBack() {

            @Override
            public void onResponse(String response) {
                mLoadingUI.hide();
                bindData(response);
            }

            @Override
            public void onError(String message) {
                mLoadingUI.showError();
            }
        });
    }

    private void bindData(String response){
        // If dealTree throws, organizeData is not reassigned and the list keeps its previous
        // level; a missing "data" array yields an empty tree.
        JSONObject res = JsonUtil.toJSONObject(response);
        JSONArray jsAr = res.optJSONArray("data");
        try {
            organizeData = this.dealTree(jsAr);
            if (organizeData != null){
                // A fresh tree makes every stacked level stale, so navigation state is reset
                // before it is shown.
                baseDataResest();
                mAdapter = new XGZLAdpter(this, organizeData);
                mList.setAdapter(mAdapter);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*下载文件并打开*/
    private void downLoadFile(String fileName){

        // fileName is the relative "file_path"; the same relative path locates the cached copy
        // under mFileDir and the remote file under mHttpRoot.
        final String localFile = mFileDir + fileName;

        File localFileTemp = new File(localFile);
        // Rejects paths that resolve outside mFileDir, such as ones climbing out with "..", before
        // anything is deleted or written.
        if(!isInFileDir(localFileTemp)){
            ToastUtils.showShortToast(this, R.string.xgzl_error_openfile);
            return;
        }
        // A zero-length file is treated as a failed earlier download and removed so it is fetched
        // again.
        if(localFileTemp.exists() && localFileTemp.length() == 0){ //文件存在 长度为0 删除空文件
            localFileTemp.delete();
            LogUtils.d(TAG,"删除空白文件");
        }
        // A directory sitting at the file's path is removed so the download can create the file
        // there.
        if(FileUtils.isFileExists(localFileTemp) && FileUtils.isDir(localFileTemp)){
            FileUtils.deleteDir(localFileTemp);
        }

        if(FileUtils.isFileExists(localFileTemp)){
            //打开本地文件
            FileProvideUtil.openFile(localFile,this,R.string.xgzl_error_openfile);
        }else{
            //打开远程文件
            String subFolder = fileName.substring(0,fileName.lastIndexOf("/")+1);
            // Example: "docs/a/b.pdf" gives sub folder "docs/a/" and URL mHttpRoot +
            // "docs/a/b.pdf"; a name without "/" gives an empty sub folder, so the file lands
            // directly in mFileDir.
            final String localSFile = mFileDir + subFolder;
            String downLoadUrl = mHttpRoot+fileName;
            OkHttpUtils.get().tag(this).url(downLoadUrl).build().execute(new FileCallBack(localSFile,FileUtils.getFileName(fileName)) {
                @Override
                public void onBefore(Request request, int id) {
                    super.onBefore(request, id);
                    mLoadingUI.showLoading();
                }
                @Override
                public void onError(Call call, Exception e, int id) {
                    // A broken download leaves no part file to be opened later as if complete.
                    localFileTemp.delete();
                    //附件是文档 无法查看
                    mLoadingUI.showError(R.string.xgzl_error_doc);
                }
                @Override
                public void onResponse(File response, int id) {
                    // Opens the path computed before the download, where the saved file is
                    // expected to be.
                    mLoadingUI.hide();
                    //调用打开文件方法
                    FileProvideUtil.openFile(localFile,XGZLActivity.this,R.string.xgzl_error_openfile);
                }
            });
        }
    }

    /**
     * Compares canonical paths so ".", ".." and links are resolved first; the separator appended
     * to the base stops a sibling such as "files2" from passing as inside "files". An IOException
     * counts as outside.
     */
    private boolean isInFileDir(File file) {
        try {
            String base = new File(mFileDir).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String orderType){
        // Any posted String other than "error" is ignored.
        if(orderType.equals("error")){
            Toast.makeText(this, R.string.xgzl_error_openfile, Toast.LENGTH_SHORT).show();
        }
    }
}
