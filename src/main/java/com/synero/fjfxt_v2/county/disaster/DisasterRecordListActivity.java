/*
 * Shows disaster records for a chosen time range and opens DisasterUploadActivity to add a record
 * or view one. initComponent sets the layout and looks up the views. initAppData then wires the
 * listeners, registers for EventData, reads the URL template from the app config, sets a default
 * range and runs the first query, so the views must exist before it runs. queryData puts the range
 * into the template, sends a GET tagged with the activity and rebuilds the list adapter from the
 * JSON array reply. The range is edited in a sliding panel, and an OP_ZQSB_REFRESH_LIST event
 * triggers a fresh query.
 */
package com.synero.fjfxt_v2.county.disaster;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.ui.other.EditTimeListener;
import com.synero.ui.other.LoadingUI;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Calendar;

import net.synero.common.androidutils.TimeUtils;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisasterRecordListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    protected TextView tvTimeShow;
    protected ListView lvDisasterRecord;
    protected Button btnAdd, btnOK, btnCancel;
    protected TextView mTvEmtpy;

    protected EditText editStartTime, editEndTime;
    protected RelativeLayout rlTimeChoice;

    private JSONArray disasterArray;

    private EditTimeListener editTimeListener;

    /**
     * Current range as formatted text; queryData puts these into the URL, so initTime must run
     * before the first query.
     */
    private String mStartTime, mEndTime;

    private String recordURL;

    private LoadingUI mLoadingUI;

    private DisasterRecordAdapter distasterAdapter;

    @Override
    public void initComponent() {
        super.initComponent();

        setContentView(R.layout.disaster_list_layout);
        initView();
    }

    @Override
    public void initAppData() {
        super.initAppData();

        // Registration is what lets onEventMainThread receive events; onDestroy undoes it.
        EventData.register(this);

        setHeadTitle();
        initButton();
        showLeftButton(R.drawable.title_icon_fh);
        showRightButton(R.drawable.title_icon_sjxz);
        getBtnLeft().setOnClickListener(this);
        getBtnRight().setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        btnOK.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        editTimeListener = new EditTimeListener(this, rlTimeChoice);

        editStartTime.setOnFocusChangeListener(editTimeListener);
        editEndTime.setOnFocusChangeListener(editTimeListener);
        lvDisasterRecord.setOnItemClickListener(this);
        mLoadingUI = new LoadingUI(this);
        mLoadingUI.setOnRefreshListener(this);
        recordURL = this.getAppExt().optString("RECORDURL");
        initTime();
        queryData();
    }

    private void initView() {
        tvTimeShow = (TextView) findViewById(R.id.tvTimeShow);
        lvDisasterRecord = (ListView) findViewById(R.id.lvDisasterRecord);
        btnAdd = (Button) findViewById(R.id.btnAdd);
        editStartTime = (EditText) findViewById(R.id.editBegin);
        editEndTime = (EditText) findViewById(R.id.editEnd);
        btnOK = (Button) findViewById(R.id.btnCx);
        btnCancel = (Button) findViewById(R.id.btnQx);
        rlTimeChoice = (RelativeLayout) findViewById(R.id.rlTimeChoice);
        mTvEmtpy = (TextView) findViewById(R.id.tvEmpty);
        // The list shows tvEmpty whenever its adapter has no rows, including after a reply that
        // failed to parse.
        lvDisasterRecord.setEmptyView(mTvEmtpy);
    }

    private void queryData() {
        mLoadingUI.showLoading();
        String url = recordURL.replace("@start@", mStartTime).replace("@end@", mEndTime);

        // The activity is the request tag so that onDestroy can cancel the call with
        // cancelTag(this).
        OkHttpUtils.get().tag(this).url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On a network failure the loading view shows the error message, and disasterArray
                // and the list keep their previous content.
                mLoadingUI.hide();
                mLoadingUI.showError(R.string.error_msg);
            }

            @Override
            public void onResponse(String response, int id) {
                mLoadingUI.hide();
                // A reply that is not a JSON array is treated as no records, which leaves an empty
                // list showing tvEmpty.
                try {
                    disasterArray = new JSONArray(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    disasterArray = new JSONArray();
                }
                blindData();
            }
        });
    }

    /**
     * Builds a new adapter on each reply instead of updating the old one, so the list starts again
     * from its top.
     */
    private void blindData() {
        distasterAdapter = new DisasterRecordAdapter(this, disasterArray);
        lvDisasterRecord.setAdapter(distasterAdapter);
    }

    /**
     * Default range runs from three days back at hour 8 to one hour ahead. The pattern writes a
     * literal 00 for minutes, so at 14:35 the end becomes 15:35 and prints with hour 15 and
     * minutes 00. Calendar.add carries past midnight, so at 23:10 the end falls on the next day at
     * 00:00.
     */
    private void initTime() {
        Calendar mBegin = Calendar.getInstance();
        Calendar mEnd = Calendar.getInstance();

        //起始点为三天前8点
        mBegin.add(Calendar.DATE, -3);
        mBegin.set(Calendar.HOUR_OF_DAY, 8);
        mStartTime = TimeUtils.date2String(mBegin.getTime(), "yyyy-MM-dd HH:00");
        //截至点为1个小时后
        mEnd.add(Calendar.HOUR_OF_DAY, 1);
        mEndTime = TimeUtils.date2String(mEnd.getTime(), "yyyy-MM-dd HH:00");

        editStartTime.setText(mStartTime);
        editEndTime.setText(mEndTime);

        tvTimeShow.setText(mStartTime + "~" + mEndTime);
    }

    /**
     * Any visibility other than GONE, INVISIBLE included, counts as shown and gets hidden; only
     * GONE brings the panel in.
     */
    private void showHideTimeChoice() {
        if (rlTimeChoice.getVisibility() != View.GONE) {
            Animation mOut = AnimationUtils.loadAnimation(this, R.anim.up_out);
            rlTimeChoice.setAnimation(mOut);
            mOut.start();
            rlTimeChoice.setVisibility(View.GONE);
        } else {
            Animation mIn = AnimationUtils.loadAnimation(this, R.anim.up_in);
            rlTimeChoice.setAnimation(mIn);
            mIn.start();
            rlTimeChoice.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on the main thread so queryData can touch the loading view; events with any other op
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData data) {
        if (data.getOp().equals("OP_ZQSB_REFRESH_LIST")) {
            queryData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibLeftButton:
                finish();
                break;
            case R.id.ibRightButton:
                showHideTimeChoice();
                break;
            // Opens the upload screen in new-record mode and passes the app config as JSON text.
            case R.id.btnAdd:
                Intent mIntent = new Intent(this, DisasterUploadActivity.class);
                mIntent.putExtra("UPLOAD_TYPE", DisasterUploadActivity.EDIT_TYPE_NEW);
                mIntent.putExtra("APP", getApp().toString());
                startActivity(mIntent);
                break;
            // Takes whatever text the two fields hold as the new range, updates the summary,
            // closes the panel and queries again.
            case R.id.btnCx:
                mStartTime = editStartTime.getText().toString();
                mEndTime = editEndTime.getText().toString();
                tvTimeShow.setText(mStartTime + "~" + mEndTime);
                showHideTimeChoice();
                queryData();
                break;
            case R.id.btnQx:
                showHideTimeChoice();
                break;
            case R.id.btnRefresh:
                queryData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The record comes from the row's tag set in DisasterRecordAdapter.getView, not from the
        // position.
        JSONObject temp = (JSONObject) view.getTag(R.id.danger_item_value);
        Intent mIntent = new Intent(this, DisasterUploadActivity.class);
        // Read-only mode; the record goes along as JSON text under "data".
        mIntent.putExtra("UPLOAD_TYPE", DisasterUploadActivity.EDIT_TYPE_READONLY);
        mIntent.putExtra("data", temp.toString());
        mIntent.putExtra("APP", getApp().toString());
        startActivity(mIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests still running under this activity's tag.
        OkHttpUtils.getInstance().cancelTag(this);
        EventData.unregister(this);
    }
}
