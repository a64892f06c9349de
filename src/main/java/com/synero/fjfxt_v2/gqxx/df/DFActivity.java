/*
 * Shows a two-level list of records fetched as JSON from the address stored under "APPURL", with
 * the title taken from "APPNAME". The response's "data" array is grouped by its "second_name"
 * values through GqGroupConfig and handed to DFexAdapter. Tapping a child row opens
 * GQAllDetailActivity with that row's JSON, its displayed name and the response's "schema" object.
 * The response callback and the child-click listener share that schema through mObjSchema. getData
 * calls setData on the adapter that initView creates, so initComponent has to have run before the
 * first response arrives.
 */
package com.synero.fjfxt_v2.gqxx.df;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.gqxx.GqGroupConfig;
import com.synero.fjfxt_v2.gqxx.detail.GQAllDetailActivity;
import com.synero.ui.other.LoadingUI;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DFActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Url
     */
    private String mUrl = "";

    /**
     * Created empty in initView, then filled again through setData after each successful response.
     */
    private DFexAdapter mDFexAdapter;

    private ExpandableListView mExpandableListView;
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
        // This activity is the refresh listener, and onClick's btnRefresh case sends the request
        // again.
        mLoadingUI.setOnRefreshListener(this);
        initButton();
        setHeadTitle(getApp().optString("APPNAME"));
        showLeftButton(R.drawable.title_icon_fh);
        getBtnLeft().setOnClickListener(this);

        // Kept in a field so that a refresh reuses the same address.
        mUrl = getApp().optString("APPURL");
        getData(mUrl);
    }

    private void initView() {
        mExpandableListView = (ExpandableListView) findViewById(R.id.gqxx_exlistview);
        mTvNodata = (TextView) findViewById(R.id.tvNodata);

        // A null array makes the adapter start from an empty JSONArray, so the list shows no
        // groups until data arrives.
        mDFexAdapter = new DFexAdapter(this, null);
        mExpandableListView.setAdapter(mDFexAdapter);
        mExpandableListView.setOnChildClickListener(mChildClickListener);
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
        mLoadingUI.showLoading();
        // The request is tagged with this activity so it can be found by that tag later.
        OkHttpUtils.get().tag(this).url(url).build().execute(new StringCallback() {

            @Override
            public void onResponse(String response, int id) {
                // Hidden before parsing, so the success branch, the no-data branch and the
                // parse-error branch all start with the loading view gone.
                mLoadingUI.hide();

                try {
                    JSONObject jsonObj = new JSONObject(response);
                    JSONArray mArray = jsonObj.optJSONArray("data");
                    // Stored before the emptiness check, so an empty "data" array still replaces
                    // the schema.
                    mObjSchema = jsonObj.optJSONObject("schema");
                    // A missing or empty array only sets the no-data text and does not clear the
                    // adapter, so groups from an earlier response stay on screen.
                    if (null != mArray && mArray.length() != 0) {

                        // 对数组进行分组
                        // 去掉重复的分组
                        List<String> uniqueArray = GqGroupConfig.getGroup(mArray, "second_name");
                        // DFexAdapter reads "GROUP_NAME" and a "GROUP_ITEMS" array from each
                        // element, so the grouped array must have that shape.
                        JSONArray groupArray = GqGroupConfig.doCreateData(DFActivity.this, mArray, uniqueArray, "second_name");

                        mDFexAdapter.setData(groupArray);
                    } else {
                        // 没有数据
                        mTvNodata.setText(getResources().getString(R.string.gqxx_nodata));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    JSONObject jsonObj = new JSONObject();
                    // A body that is not valid JSON shows the same error message as a failed
                    // request.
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
     * Written by the response callback and read by the child-click listener, so it stays null
     * until a response has been parsed.
     */
    private JSONObject mObjSchema;

    /**
     * ChildClickListener
     */
    public ExpandableListView.OnChildClickListener mChildClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // The tag is the Child holder that DFexAdapter.getChildView attaches, and it carries
            // the row's JSON object.
            DFexAdapter.Child holder = (DFexAdapter.Child) v.getTag();
            final JSONObject mObj = holder.mJSONObject;
            Intent next = new Intent(DFActivity.this, GQAllDetailActivity.class);
            // The name comes from the displayed text, which is the row's "name" after dealNull,
            // not from the JSON itself.
            next.putExtra("STCDNAME", holder.tvName.getText().toString().trim());
            next.putExtra("RESULTOBJ", mObj.toString());
            next.putExtra("SHEMAOBJ", mObjSchema.toString());
            startActivity(next);
            // Returning false reports the click as not handled by this listener.
            return false;
        }

    };

}
