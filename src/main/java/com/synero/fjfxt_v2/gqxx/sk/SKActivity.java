/*
 * Shows records from the "APPURL" address as an expandable list grouped by each record's "encl"
 * value, using GqGroupConfig and SKexAdapter. Before each request, the "@time@" placeholder in the
 * address is replaced with DateConfig.getEndTime(). Only one group stays expanded at a time. Row
 * taps arrive through SKexAdapter's ViewOnClickListerner callback and open GQAllDetailActivity
 * with the row's JSON, its name and the "schema" object saved from the last response.
 */
package com.synero.fjfxt_v2.gqxx.sk;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.config.DateConfig;
import com.synero.fjfxt_v2.gqxx.GqGroupConfig;
import com.synero.fjfxt_v2.gqxx.detail.GQAllDetailActivity;
import com.synero.ui.list.ExpandViewListEx;
import com.synero.ui.other.LoadingUI;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.apache.commons.lang3.StringUtils;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two onClick overloads share the name: the View one handles the back and refresh buttons, and the
 * JSONObject one handles row taps reported by the adapter.
 */
public class SKActivity extends BaseActivity implements View.OnClickListener, SKexAdapter.ViewOnClickListerner {
    /**
     * Url
     */
    private String mUrl = "";
    private SKexAdapter mSKexAdapter;

    private ExpandViewListEx mExpandableListView;
    private LoadingUI mLoadingUI;
    private TextView mTvNodata;

    @Override
    public void initComponent() {
        super.initComponent();
        setContentView(R.layout.gqdf_layout);
        initView();
    }

    @Override
    public void initAppData() {
        super.initAppData();
        mLoadingUI = new LoadingUI(this);
        mLoadingUI.setOnRefreshListener(this);
        initButton();
        setHeadTitle(getApp().optString("APPNAME"));

        showLeftButton(R.drawable.title_icon_fh);
        getBtnLeft().setOnClickListener(this);

        mUrl = getApp().optString("APPURL");
        getData(mUrl);
    }


    private void initView() {
        // The layout is shared with DFActivity, and its llHeader row is hidden here.
        findViewById(R.id.llHeader).setVisibility(View.GONE);
        mExpandableListView = (ExpandViewListEx) findViewById(R.id.gqxx_exlistview);
        mTvNodata = (TextView) findViewById(R.id.tvNodata);

        mSKexAdapter = new SKexAdapter(this, null);
        // The click callback is registered on the adapter before the adapter is attached to the
        // list.
        mSKexAdapter.setClickLiterner(this);
        mExpandableListView.setAdapter(mSKexAdapter);

        // 展开一个分组时收起其它分组
        mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Every group except the one just expanded is collapsed; with four groups,
                // expanding group 2 collapses groups 0, 1 and 3.
                int groupCount = mExpandableListView.getExpandableListAdapter().getGroupCount();
                for (int i = 0; i < groupCount; i++) {
                    if (i != groupPosition) {
                        mExpandableListView.collapseGroup(i);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibLeftButton:
                finish();
                break;
            case R.id.btnRefresh:
                getData(mUrl);
                break;
            default:
                break;
        }
    }

    private void getData(String url) {
        // The end time is read again on each call, refreshes included, and an address without the
        // placeholder is sent unchanged.
        String requestUrl = StringUtils.replace(url, "@time@", DateConfig.getEndTime());
        mLoadingUI.showLoading();
        OkHttpUtils.get().tag(this).url(requestUrl).build().execute(new StringCallback() {

            @Override
            public void onResponse(String response, int id) {
                try {

                    JSONObject jsonObj = new JSONObject(response);
                    JSONArray mArray = jsonObj.optJSONArray("data");
                    // Stored before the emptiness check, so an empty "data" array still replaces
                    // the schema used by onClick.
                    mObjSchema = jsonObj.optJSONObject("schema");
                    if (null != mArray && mArray.length() != 0) {
                        // The same grouping helpers as DFActivity are used, keyed on "encl"
                        // instead of "second_name".
                        List<String> uniqueArray = GqGroupConfig.getGroup(mArray, "encl");
                        JSONArray groupArray = GqGroupConfig.doCreateData(SKActivity.this, mArray, uniqueArray, "encl");

                        mSKexAdapter.setData(groupArray);

                    } else {
                        // 没有数据
                        mTvNodata.setText(getResources().getString(R.string.gqxx_nodata));
                    }

                    // Unlike DFActivity, the loading view stays up until parsing and setData have
                    // finished.
                    mLoadingUI.hide();

                } catch (JSONException e) {
                    e.printStackTrace();
                    JSONObject jsonObj = new JSONObject();
                    // Hidden first so the error message replaces the loading state.
                    mLoadingUI.hide();
                    mLoadingUI.showError(R.string.error_msg);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                mLoadingUI.hide();
                mLoadingUI.showError(R.string.error_msg);

            }

        });
    }

    /**
     * Written by the response callback and read by onClick below, so it stays null until a
     * response has been parsed.
     */
    private JSONObject mObjSchema;

    @Override
    public void onClick(JSONObject mObj, String name) {
        Intent next = new Intent(SKActivity.this, GQAllDetailActivity.class);
        next.putExtra("STCDNAME", name);
        next.putExtra("RESULTOBJ", mObj.toString());
        next.putExtra("SHEMAOBJ", mObjSchema.toString());
        startActivity(next);
    }
}
