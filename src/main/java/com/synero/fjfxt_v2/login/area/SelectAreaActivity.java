/*
 * Lets the user pick an area before a guest login. Setup requests the area list under parent code
 * 350000 and hands the JSON array to SelectAreaAdapter to build a two-level list. LoadingUI shows
 * the loading, error and empty states. Tapping a child row or the province button stores the
 * chosen code and name in LocalData and marks the session as guest and not logged in. It then
 * reopens LoginActivity asking for guest auto-login and closes itself.
 */
package com.synero.fjfxt_v2.login.area;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.fjfxt_v2.login.mvp.view.LoginActivity;
import com.synero.fjfxt_v2.sp.LocalData;
import com.synero.ui.other.LoadingUI;
import com.synero.fjfxt_v2.login.OAuth;

import net.synero.common.androidutils.JsonUtil;

import org.json.JSONArray;

/**
 * 选择地区
 */
public class SelectAreaActivity extends BaseActivity implements View.OnClickListener,
        ExpandableListView.OnChildClickListener {
    private LoadingUI mLoadingUI;

    private Button btnProvince;
    private ExpandableListView exListView;
    private LocalData mLocalData;

    @Override
    public void initComponent() {
        super.initComponent();
        setContentView(R.layout.login_selectarea_layout);
        // initView must run after setContentView, because it looks up the button and the list in
        // that layout.
        initView();
    }

    @Override
    public void initAppData() {
        super.initAppData();
        setHeadTitle(getString(R.string.select_area));

        initButton();

        showLeftButton(R.drawable.title_icon_fh);
        getBtnLeft().setOnClickListener(this);

        // LocalData and LoadingUI are created before queryData, which uses the loading view at
        // once. The activity is the loading view's refresh listener, so retries come back through
        // onClick.
        mLocalData = new LocalData(getApplicationContext());
        mLoadingUI = new LoadingUI(this);
        mLoadingUI.setOnRefreshListener(this);
        queryData();
    }

    /**
     * 请求数据
     */
    private void queryData() {
        mLoadingUI.showLoading();
        // The adapter drops any record whose code ends in 0000, such as 350000 itself if the
        // server returns it.
        String url = OAuth.SERVER + "/basic/areas?parent_code=350000&read_current=true&read_sub=true";
        UrlCache.getNetData(url, UrlCache.CACHETIME_30m, new IResponseCallBack() {
            @Override
            public void onResponse(String response) {
                mLoadingUI.hide();
                JSONArray array = JsonUtil.toJSONArray(response);
                blindData(array);
            }

            @Override
            public void onError(String error) {
                mLoadingUI.showError(R.string.error);
            }
        });
    }

    /**
     * 绑定数据
     *
     * @param data
     */
    private void blindData(JSONArray data) {
        // The empty state is shown for a null or empty array, and an adapter is set in either
        // case.
        if (data == null || data.length() == 0) {
            mLoadingUI.showNodataEmpty();
        }

        // The filter "@f@" is replaced by each row's code, so a row's value tag holds its bare
        // code, with a "p_" prefix on group rows.
        SelectAreaAdapter adapter = new SelectAreaAdapter(data, "@f@");
        exListView.setAdapter(adapter);
    }

    private void initView() {
        btnProvince = (Button) findViewById(R.id.btnProvince);
        exListView = (ExpandableListView) findViewById(R.id.exListView);

        btnProvince.setOnClickListener(this);
        exListView.setOnChildClickListener(this);
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view,
                                int group, int child, long id) {
        // SelectAreaAdapter.getChildView sets these two tags on every child row. Returning true
        // marks the click as handled.
        String code = view.getTag(R.id.filtercode).toString();
        String name = view.getTag(R.id.filtername).toString();
        saveArea(code, name);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnProvince:
                // The province button carries its area code as its plain tag and its name as its
                // text.
                String code = v.getTag().toString();
                String name = ((Button) v).getText().toString();
                saveArea(code, name);
                break;
            case R.id.btnRefresh:
                queryData();
                break;
            case R.id.ibLeftButton:
                finish();
                break;
        }
    }

    /**
     * 按下返回键
     *
     * @param keyCode
     * @param event
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity, and the event still goes on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 保存地区信息
     */
    private void saveArea(String code, String name) {
        // Choosing an area always switches to guest mode and clears the logged-in flag, so the
        // next login runs as a guest for this area.
        mLocalData.setHaslogin(false);
        mLocalData.setAreaCode(code);
        mLocalData.setAreaName(name);
        mLocalData.setGuest(true);
        goTargetActivity();
    }

    /**
     * 跳转到指定界面
     */
    private void goTargetActivity() {
        Intent intent = new Intent(SelectAreaActivity.this, LoginActivity.class);
        // CLEAR_TOP removes activities stacked above an existing LoginActivity. The extra asks it
        // to start a guest login. This screen finishes so that back does not return here.
        intent.putExtra("GUEST_AUTO_LOGIN", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
