/*
 * Loads a JSON document from the APPURL of the app record, groups its "data" entries by the "gm"
 * field through GqGroupConfig, and shows the result in an ExpandableListView through SZexAdapter.
 * initView must run before getData, because the response handler writes to mTvNodata and
 * mSZexAdapter. The back button and refresh share onClick. Tapping a child opens
 * GQAllDetailActivity with the child's record, its displayed name and the response's "schema"
 * object, each passed as a JSON string.
 */
package com.synero.fjfxt_v2.gqxx.sz;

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

public class SZActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept so the refresh button repeats the same request.
     */
    private String mUrl = "";
    private ExpandableListView mExpandableListView;
    private SZexAdapter mSZexAdapter;
    private TextView mTvNodata;
    private LoadingUI mLoadingUI;
    /**
     * The schema from the last successful response, forwarded to the detail screen.
     */
    private JSONObject mObjSchema;

    @Override
    public void initComponent() {
        super.initComponent();
        setContentView(R.layout.gqsz_layout);
        initView();
    }

    @Override
    public void initAppData() {
        super.initAppData();
        mLoadingUI = new LoadingUI(this);
        // This activity is registered as the refresh listener, and onClick handles that through
        // its btnRefresh case.
        mLoadingUI.setOnRefreshListener(this);
        initButton();

        setHeadTitle(getApp().optString("APPNAME"));
        showLeftButton(R.drawable.title_icon_fh);
        getBtnLeft().setOnClickListener(this);
        mUrl = getApp().optString("APPURL");
        getData(mUrl);
    }

    private void initView() {
        mExpandableListView = (ExpandableListView) findViewById(R.id.gqxx_exlistview);
        mTvNodata = (TextView) findViewById(R.id.tvNodata);
        // Starts empty: the adapter turns null into an empty array.
        mSZexAdapter = new SZexAdapter(this, null);
        mExpandableListView.setAdapter(mSZexAdapter);

        mExpandableListView.setOnChildClickListener(mChildClickListener);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ibLeftButton:
                this.finish();
                break;
            case R.id.btnRefresh:
                getData(mUrl);
                break;
        }
    }

    private void getData(String str) {
        mLoadingUI.showLoading();
        OkHttpUtils.get().tag(this).url(str).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                mLoadingUI.hide();
                mLoadingUI.showError(R.string.error_msg);
            }

            @Override
            public void onResponse(String response, int id) {
                mLoadingUI.hide();
                JSONObject object = new JSONObject();
                try {
                    object = new JSONObject(response);
                    JSONArray array = object.optJSONArray("data");
                    mObjSchema = object.optJSONObject("schema");
                    // Missing or empty data shows the no-data text and leaves the adapter holding
                    // its previous groups.
                    if (null == array || array.length() == 0) {
                        mTvNodata.setText(getResources().getString(R.string.gqxx_nodata));
                        return;
                    }
                    // Clears any earlier no-data message before new groups are shown.
                    mTvNodata.setText("");
                    // Group keys come from the "gm" field of each record. SZexAdapter then reads
                    // GROUP_NAME and GROUP_ITEMS from each object that doCreateData returns.
                    List<String> groupArray = GqGroupConfig.getGroup(array, "gm");
                    JSONArray resutArray = GqGroupConfig.doCreateData(SZActivity.this, array, groupArray, "gm");
                    mSZexAdapter.setData(resutArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                    object = new JSONObject();
                    mLoadingUI.showError(R.string.error_msg);
                }
            }
        });
    }

    public ExpandableListView.OnChildClickListener mChildClickListener = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                    int childPosition, long id) {
            // The tag is the Child holder that SZexAdapter.getChildView stores and rebinds, so it
            // carries the record currently shown in that row.
            SZexAdapter.Child child = (SZexAdapter.Child) v.getTag();
            JSONObject mJSONObject = child.mJSONObject;
            Intent intent = new Intent(SZActivity.this, GQAllDetailActivity.class);
            // The name is taken from the row's TextView, so it is the trimmed text as displayed.
            intent.putExtra("STCDNAME", child.tvName.getText().toString().trim());
            intent.putExtra("RESULTOBJ", mJSONObject.toString());
            intent.putExtra("SHEMAOBJ", mObjSchema.toString());
            SZActivity.this.startActivity(intent);
            // Returning false leaves the click unconsumed, so the list's default handling still
            // runs.
            return false;
        }
    };

}
