/*
 * Shows a pushed message's title and content in two text views. With intent type "push" the
 * message id in "content" is put into the app's DETAIL URL template and fetched over HTTP; the
 * intent's own title and description are shown whenever the fetch fails or returns no data. Any
 * other type parses the item JSON passed by SFWCXActivity and shows it directly, replacing missing
 * values with "--". Requests are tagged with the activity and cancelled in onDestroy.
 */
package com.synero.fjfxt_v2.sfwcx;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.ui.other.LoadingUI;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.StringUtils;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推送消息详情
 */
public class SFWCXDetailActivity extends BaseActivity implements View.OnClickListener {
    protected TextView mTvMsgTitle;
    protected TextView mTvMsgContext;
    private LoadingUI mLoadingUI;
    private JSONObject mPerson;
    private String mUrl;
    private String mTitle;
    private String mDescription;//详细信息

    @Override
    public void initComponent() {
        super.initComponent();
        setContentView(R.layout.sfwcx_detail);
        initView();
    }


    @Override
    public void initAppData() {
        super.initAppData();
        setHeadTitle();
        initButton();
        showLeftButton(R.drawable.title_icon_fh);
        getBtnLeft().setOnClickListener(this);
        mLoadingUI = new LoadingUI(this);
        showData();
    }

    private void initView() {
        mTvMsgTitle = (TextView) findViewById(R.id.tvMsgtitle);
        mTvMsgContext = (TextView) findViewById(R.id.tvMsgContext);
    }



    private void showData() {
        Intent intent = getIntent();
        if (intent == null)
            return;

        // The "type" extra picks the path; SFWCXActivity passes "onitemclick", so its items take
        // the else branch.
        if (intent.getStringExtra("type").equals("push")) {
            mTitle = intent.getStringExtra("title");
            mDescription = intent.getStringExtra("description");
            // For push intents the "content" extra holds the message id, not the text.
            String messageId = intent.getStringExtra("content");
            mUrl = getAppExt().optString("DETAIL");
            querData(messageId);
        } else {
            mPerson = JsonUtil.toJSONObject(intent.getStringExtra("TXL_PERSON"));

            String title = getValue(mPerson.optString("title", ""));
            String context = getValue(mPerson.optString("msg_content", ""));
            mTvMsgTitle.setText(title);
            mTvMsgContext.setText(context);
        }
    }

    /*
   * 获取网络数据
   */
    private void querData(String messageId) {
        mLoadingUI.showLoading();
        // The id replaces the @id@ placeholder in the DETAIL template.
        String uUrl = mUrl.replace("@id@", messageId);
        OkHttpUtils
                .get()
                .tag(this)
                .url(uUrl)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        mLoadingUI.hide();
                        mTvMsgTitle.setText(mTitle);
                        mTvMsgContext.setText(mDescription);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        mLoadingUI.hide();
                        JSONObject Obj = JsonUtil.toJSONObject(response);
                        JSONArray dataArray = Obj.optJSONArray("data");
                        // Falls back to the intent's title and description so the screen is not
                        // left empty.
                        if (dataArray == null || dataArray.length() == 0) {
                            mTvMsgTitle.setText(mTitle);
                            mTvMsgContext.setText(mDescription);
                            return;
                        }
                        // Only the first entry of "data" is shown.
                        JSONObject obj = dataArray.optJSONObject(0);
                        mTvMsgTitle.setText(obj.optString("title", ""));
                        mTvMsgContext.setText(obj.optString("msg_content", ""));

                    }
                });

    }

    /**
     * Maps the text "null" in any case and the empty string to "--"; other values pass unchanged.
     */
    private String getValue(String value) {
        if ("null".equalsIgnoreCase(value)) {
            return "--";
        }

        if (!StringUtils.isEmpty(value)) {
            return value;
        }
        return "--";

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the request tagged in querData so its callbacks do not run after the activity is
        // destroyed.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibLeftButton:
                finish();
                break;
        }
    }
}
