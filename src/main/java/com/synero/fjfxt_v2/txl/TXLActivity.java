/*
 * Browses a contacts directory stored in SQLite as a tree of units and people, one level at a
 * time. A CursorLoader (loadData) queries the children of mCurrentId through TxlDao.querySubs and
 * feeds the cursor to TXLCursorAdpter. Tapping a department pushes the current id and title onto
 * two parallel stacks and restarts the loader; going back pops them. When the root level comes
 * back empty before any successful download, or when refresh is pressed, getNetData fetches JSON,
 * stores it on a worker thread and posts the outcome to MyHandler, which resets to the root and
 * reloads. Typing in the search box switches to a filter query over the database.
 */
package com.synero.fjfxt_v2.txl;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ListView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.fjfxt_v2.db.DBHelper;
import com.synero.fjfxt_v2.db.TxlDao;
import com.synero.fjfxt_v2.push.LogUtils;
import com.synero.ui.other.LoadingUI;

import java.lang.ref.WeakReference;
import java.util.Stack;

import net.synero.common.androidutils.JsonUtil;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class TXLActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher, LoaderManager.LoaderCallbacks<Cursor> {

    private final String TAG = getClass().getSimpleName();
    protected ListView mList;
    private String mTitle;
    private LoadingUI mLoadingUI;
    protected EditText etSearch;
    private DBHelper mOpenHelper;
    static final int HANDLER_MSG_STATE_ERROR = 1;
    static final int HANDLER_MSG_STATE_SUCCESS = 2;
    /**
     * Id of the unit whose children are listed; it stays -1 until baseDataResest reads PARENTID.
     */
    private int mCurrentId = -1;
    /**
     * Both stacks are pushed and popped together, so their sizes always match, and an empty id
     * stack means the list is at the root.
     */
    private Stack<Integer> mParentIdStack = new Stack<Integer>();
    private Stack<String> mTitleStack = new Stack<String>();
    private MyHandler mHandler;
    private TXLCursorAdpter mAdapter;

    /**
     * Set once a download has been stored; after that an empty root no longer starts a download by
     * itself.
     */
    private boolean mHasNetLoad = false;

    @Override
    public void initComponent() {
        super.initComponent();
        setContentView(R.layout.txl);
        initView();

    }

    @Override
    public void initAppData() {
        super.initAppData();
        mLoadingUI = new LoadingUI(this);
        mHandler = new MyHandler(this);


        setHeadTitle();
        initButton();
        showLeftButton(R.drawable.title_icon_fh);
        showRightButton(R.drawable.title_icon_sx);
        getBtnLeft().setOnClickListener(this);
        getBtnRight().setOnClickListener(this);
        mList.setOnItemClickListener(this);
        etSearch.addTextChangedListener(this);
        mLoadingUI.setOnRefreshListener(this);
        mOpenHelper = new DBHelper(this);
        // The adapter starts with no cursor; onLoadFinished supplies one.
        mAdapter = new TXLCursorAdpter(this, null);
        mList.setAdapter(mAdapter);
        setSeachFiter(mAdapter);
        // Must run before initLoader so that the first query uses the root id rather than -1.
        baseDataResest();
        // Loader id 0 is used by every restartLoader call here, so each restart replaces the
        // previous query.
        getSupportLoaderManager().initLoader(0, null, this);

    }

    private void initView() {
        mList = (ListView) findViewById(R.id.list);
        etSearch = (EditText) findViewById(R.id.edit_seach);
    }

    private void getData() {
        String url = getAppExt().optString("TXL");
        getNetData(url);
    }

    private void backClick() {
        if (mParentIdStack.size() != 0) {
            // The id and title are restored together, and restarting the loader then requeries
            // with the restored id.
            mCurrentId = mParentIdStack.pop();
            mTitle = mTitleStack.pop();
            getSupportLoaderManager().restartLoader(0, null, this);
            setHeadTitle(mTitle);
            changeSettingRes();
        } else {
            // At the root, back leaves the activity.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        backClick();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.ibLeftButton) {
            if (mParentIdStack.size() != 0) {
                backClick();
            } else {
                finish();
            }

        } else if (id == R.id.ibRightButton) {
            // Both the title refresh button and the loading view's retry button start a fresh
            // download.
            getData();

        } else if (id == mLoadingUI.getRefreshId()) {
            getData();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit refilters through the FilterQueryProvider that setSeachFiter installs.
        if (mAdapter != null)
            mAdapter.getFilter().filter(s.toString());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        TxlDao txlDao = new TxlDao();
        Cursor cursor = (Cursor) mList.getItemAtPosition(position);
        String D_id = cursor.getString(cursor.getColumnIndex("D_id"));

        String unit_name = cursor.getString(cursor.getColumnIndex("unit_name"));
        int unit_id = cursor.getInt(cursor.getColumnIndex("unit_id"));
        // D_id decides the row kind, by the same rule TXLCursorAdpter uses: a value starting with
        // "p" is an organization, the text "null" is a department, and anything else is a person.
        if (StringUtils.startsWith(D_id, "p")) {
            //跟组织
            Intent orgintent = new Intent(this, TXLUnitDetailActivity.class);
            // The row travels as JSON text, together with the app description, in string extras.
            orgintent.putExtra("TXL_PERSON", txlDao.curToJson(cursor).toString());
            orgintent.putExtra("APP", getApp().toString());
            startActivity(orgintent);
        } else {
            if ("null".equals(D_id)) {

                //说明是部门
                mParentIdStack.push(mCurrentId);
                mTitleStack.push(mTitle);
                mTitle = unit_name;
                mCurrentId = unit_id;

                Cursor ycursor = txlDao.querySubs(this, mOpenHelper.getReadableDatabase(), unit_id + "");
                if(ycursor==null)return;

                // A department whose only child is an organization is skipped. backClick undoes
                // the push made above, and the organization's detail page opens directly.
                if(ycursor.getCount()==1){
                    if(ycursor.moveToFirst()){
                       String d_id =  ycursor.getString(ycursor.getColumnIndex("D_id"));
                        LogUtils.d("show",D_id);
                        if(StringUtils.startsWith(d_id,"p")){
                            backClick();
                            TxlDao txlDao1 = new TxlDao();
                            Intent orgintent = new Intent(this, TXLUnitDetailActivity.class);
                            orgintent.putExtra("TXL_PERSON", txlDao1.curToJson(ycursor).toString());
                            orgintent.putExtra("APP", getApp().toString());
                            startActivity(orgintent);
                        }

                    }
                } else {
                    // With any other number of children, the loader reloads at the new level and
                    // the title follows.
                    getSupportLoaderManager().restartLoader(0, null, this);
                    setHeadTitle(mTitle);
                    changeSettingRes();
                }
                // ycursor is a separate query from the adapter's cursor, so it is closed here.
                ycursor.close();

            } else {
                //说明是个人哟
                Intent intent = new Intent(this, TXLDetailActivity.class);
                intent.putExtra("TXL_PERSON", txlDao.curToJson(cursor).toString());
                intent.putExtra("APP", getApp().toString());
                startActivity(intent);

            }

        }




    }


    private void baseDataResest() {
        // Returns to the root: the title comes from APPNAME, the id from PARENTID (default -1),
        // and both stacks are emptied.
        mTitle = getApp().optString("APPNAME");
        setHeadTitle(mTitle);
        mCurrentId = getAppExt().optInt("PARENTID", -1);
        mParentIdStack.clear();
        mTitleStack.clear();
    }

    public void changeSettingRes() {
        // The refresh button is offered only at the root level.
        if (mParentIdStack.size() == 0) {
            showRightButton(R.drawable.title_icon_sx);
        } else {
            hiddenRightButton();
        }
    }

    private void getNetData(String url) {
        // The loading view stays up until MyHandler hides it or an error replaces it.
        mLoadingUI.showLoading();

        UrlCache.getNetData(url, new IResponseCallBack() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject = JsonUtil.toJSONObject(response);
                final JSONArray data = jsonObject.optJSONArray("data");
                // Storing runs on a new thread. The outcome is sent to mHandler, which initAppData
                // created on the main thread, so the UI changes happen there.
                new Thread() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        Boolean save;
                        Message msg = Message.obtain();
                        try {
                             save = new TxlDao().loadNewData(TXLActivity.this, data);
                            // Only Boolean true counts as success; null, false or an exception all
                            // send HANDLER_MSG_STATE_ERROR.
                            if(save!=null&&save== true){
                                msg.what = HANDLER_MSG_STATE_SUCCESS;
                                // Set before the message is sent, so an empty reload afterwards
                                // does not start another download.
                                mHasNetLoad = true;
                            }else{

                                msg.what = HANDLER_MSG_STATE_ERROR;
                            }

                        } catch (Exception e) {
                        	e.printStackTrace();
                            msg.what = HANDLER_MSG_STATE_ERROR;
                        }
                      mHandler.sendMessage(msg);
                        Looper.myLooper().quit();
                    }

                }.start();

            }

            @Override
            public void onError(String errorInfo) {
                mLoadingUI.showError(errorInfo);
            }
        });

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }



    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {


        // The loader captures mCurrentId when it is created, so only restartLoader picks up a
        // changed id; the PARENTID root id (default -99) goes to TxlDao.rootId.
        return new loadData(this, mCurrentId, getAppExt().optInt("PARENTID", -99));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (data != null) {
            mAdapter.swapCursor(data);

            // An empty or missing result may start a download through judgeNeedNetLoad.
            if (!data.moveToFirst()) {
                judgeNeedNetLoad();
            }

        } else {
            mAdapter.swapCursor(null);
            judgeNeedNetLoad();
        }

        if (mAdapter.getCount() > 0) {
            LogUtils.d(TAG, "数据刷新完毕..");
            // Each new result scrolls the list back to its top.
            mList.setSelection(0);
        }
    }




    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Runs the child query for one parent id on a background thread and opens its own DBHelper for
     * each load; the lifecycle overrides only call super.
     */
    static class loadData extends CursorLoader {
        private Activity context;
        private int parentId;
        private int rootid;

        public loadData(Activity context, int parentId, int rootid) {
            super(context);
            this.context = context;
            this.parentId = parentId;
            this.rootid = rootid;
        }

        @Override
        public void deliverResult(Cursor data) {
            super.deliverResult(data);
        }


        @Override
        public Cursor loadInBackground() {
            DBHelper DBHelper = new DBHelper(context);
            SQLiteDatabase readableDatabase = DBHelper.getReadableDatabase();
            TxlDao txlDao = new TxlDao();
            txlDao.rootId = rootid;
            return txlDao
                    .querySubs(context, readableDatabase, String.valueOf(parentId));
        }

        @Override
        protected void onReset() {
            super.onReset();
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
        }

        @Override
        protected void onStopLoading() {
            super.onStopLoading();
        }
    }


    private void setSeachFiter(CursorAdapter adapter) {

        adapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {

                String trim = constraint.toString().trim();

                TxlDao txlDao = new TxlDao();
                SQLiteDatabase readableDatabase = mOpenHelper.getReadableDatabase();

                Cursor cursor;

                if (!TextUtils.isEmpty(trim)) {
                    cursor = txlDao.querySeach(TXLActivity.this, readableDatabase, trim);
                } else {
                    // A blank search shows the current level's children again instead of
                    // searching.
                    cursor = txlDao.querySubs(TXLActivity.this, readableDatabase, mCurrentId + "");
                }

                return cursor;

            }
        });
    }

    private static class MyHandler extends Handler {
        /**
         * The weak reference lets the activity be collected while a message is still queued; a
         * message that arrives after that is dropped.
         */
        private final WeakReference<TXLActivity> mActivity;

        public MyHandler(TXLActivity activity) {
            mActivity = new WeakReference<TXLActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            TXLActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case HANDLER_MSG_STATE_ERROR:
                        activity.mLoadingUI.showError(R.string.nodata);
                        break;
                    case HANDLER_MSG_STATE_SUCCESS:
                        activity.mLoadingUI.hide();
                        // On success, the list jumps back to the root and reloads so the new data
                        // shows from the top.
                        activity.baseDataResest();
                        activity.getSupportLoaderManager().restartLoader(0, null, activity);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void judgeNeedNetLoad() {


        // Downloads by itself only at the root level, and only while no download has succeeded in
        // this activity instance.
        if (!mHasNetLoad) {
            if (mCurrentId == getAppExt().optInt("PARENTID", -1)) {
                getData();
            }
        }

    }


}
