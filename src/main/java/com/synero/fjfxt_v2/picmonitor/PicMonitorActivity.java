/*
 * Fetches a JSON list of monitoring points from the URL stored under the app extension's "IMAGE"
 * key, groups the points by city and shows one expandable group per city. initAppData wires the
 * back button, child clicks and the loading view's refresh to this activity, reads the URLs and
 * calls getData. On success the response's "data" array goes through dealData and then blindData;
 * on failure the message is shown on the loading view. Tapping a point opens PictureActivity with
 * the id the adapter stored on the row view, and onDestroy cancels requests tagged with this
 * activity.
 */
package com.synero.fjfxt_v2.picmonitor;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.picshow.PictureActivity;
import com.synero.fjfxt_v2.push.LogUtils;
import com.synero.ui.list.ExpandViewListEx;
import com.synero.ui.other.LoadingUI;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import net.synero.common.androidutils.JsonUtil;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicMonitorActivity extends BaseActivity implements View.OnClickListener, ExpandableListView.OnChildClickListener {

    private ExpandViewListEx mExView;
    /**
     * Request URL for the point list, read in initAppData from the "IMAGE" extension key and
     * passed to the request unchanged.
     */
    private String mUlr;
    /**
     * Holds the "IMAGEDETAIL" extension value read in initAppData.
     */
    private String mDetailUrl;
    private LoadingUI mLoadingUI;

    @Override
    public void initComponent() {
        super.initComponent();
        setContentView(R.layout.imgmornitor_main_layout);
        initView();
    }

    private void initView() {
        // initAppData attaches the child click listener to this view, so it has to be found here
        // first.
        mExView = (ExpandViewListEx) findViewById(R.id.list);
    }

    @Override
    public void initAppData() {
        super.initAppData();
        // Created before getData runs, because getData calls showLoading straight away.
        mLoadingUI = new LoadingUI(this);
        setHeadTitle();
        initButton();
        showLeftButton(R.drawable.title_icon_fh);
        getBtnLeft().setOnClickListener(this);
        mExView.setOnChildClickListener(this);
        mUlr = getAppExt().optString("IMAGE");
        mDetailUrl = getAppExt().optString("IMAGEDETAIL");
        // A refresh press reaches onClick, where the btnRefresh case runs getData again.
        mLoadingUI.setOnRefreshListener(this);
        getData();
    }

    private void getData() {
        mLoadingUI.showLoading();
        // Tagging the request with this activity lets onDestroy cancel it through cancelTag.
        OkHttpUtils.get().tag(this).url(mUlr).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.e("error", e.getMessage());
                // The exception message is parsed as JSON; when it holds an "error" object, its
                // "status_code" is shown, otherwise a generic message.
                JSONObject err = JsonUtil.toJSONObject(e.getMessage());
                err = err.optJSONObject("error");
                if (err != null) {
                    mLoadingUI.showError("错误代码:" + err.optString("status_code"));
                } else {
                    mLoadingUI.showError("获取数据出错!");
                }
            }

            @Override
            public void onResponse(String response, int id) {
                mLoadingUI.hide();
                JSONObject obj = JsonUtil.toJSONObject(response);
                JSONArray arr = obj.optJSONArray("data");
                // dealData returns null for a missing or empty array, and the adapter then reports
                // zero groups.
                arr = dealData(arr);
                blindData(arr);
            }
        });
    }

    /**
     * A new adapter is built on every load, so a refresh replaces the whole list.
     */
    private void blindData(JSONArray arr) {
        PicMonitorAdapter adapter = new PicMonitorAdapter();
        adapter.setArray(arr);
        mExView.setAdapter(adapter);
    }

    /**
     * Groups the items by city_code; each group object gets its items under "data".
     */
    private JSONArray dealData(JSONArray arr) {
        if (arr == null || arr.length() == 0)
            return null;
        int len = arr.length();
        JSONArray rtnArr = new JSONArray();
        // First pass keeps the first item for each distinct city_code, in order of first
        // appearance, and uses that item object itself as the group header. Codes A, B, A, C give
        // headers from items 0, 1 and 3.
        for (int i = 0; i < len; i++) {
            JSONObject obj = arr.optJSONObject(i);
            String city_code = obj.optString("city_code");
            if (i == 0)
                rtnArr.put(obj);
            else {
                int rtnLen = rtnArr.length();
                boolean found = false;
                for (int j = 0; j < rtnLen; j++) {
                    if (city_code.equals(rtnArr.optJSONObject(j).optString("city_code"))) {
                        found = true;
                        break;
                    }
                }
                if (!found)
                    rtnArr.put(obj);
            }
        }
        int rtnLen = rtnArr.length();
        // Second pass gives each header every input item with the same city_code, the header item
        // included. In the A, B, A, C example, group A gets items 0 and 2, and the "data" key is
        // written onto item 0 itself.
        for (int j = 0; j < rtnLen; j++) {
            JSONObject rtnObj = rtnArr.optJSONObject(j);
            String city_code = rtnObj.optString("city_code");
            JSONArray childArr = new JSONArray();
            for (int i = 0; i < len; i++) {
                JSONObject obj = arr.optJSONObject(i);
                // optString yields "" for a missing city_code, so all items without one fall into
                // a single group.
                if (city_code.equals(arr.optJSONObject(i).optString("city_code"))) {
                    childArr.put(obj);
                }
            }
            try {
                rtnObj.putOpt("data", childArr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return rtnArr;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRefresh:
                getData();
                break;
            case R.id.ibLeftButton:
                finish();
                break;
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // getChildView stores the child's "id" under the R.id.value tag on every bind, so a
        // recycled row still carries the current child's id.
        String pointId = v.getTag(R.id.value).toString();
        Intent intent = new Intent(this, PictureActivity.class);
        // PictureActivity receives the whole app config as a JSON string under "APP", together
        // with the point id.
        intent.putExtra("APP", getApp().toString());
        intent.putExtra("id", pointId);
        startActivity(intent);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any list request still tagged with this activity once it is destroyed.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
