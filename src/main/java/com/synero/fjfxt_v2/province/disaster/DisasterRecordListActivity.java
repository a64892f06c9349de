/*
 * Shows disaster records reported within a chosen time range and opens the upload screen to add a
 * new record or view one read-only. A URL template from the app configuration has its start and
 * end placeholders filled from the current range. The response's data array then feeds a new list
 * adapter, and loading, error and empty states go through a loading UI. The range starts as the
 * last three days and can be changed in a sliding time panel. The list also reloads when an event
 * bus message asks for a refresh, and onDestroy ends pending requests and the bus subscription.
 */
package com.synero.fjfxt_v2.province.disaster;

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

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.TimeUtils;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class DisasterRecordListActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    protected ListView lvDisasterRecord;
    protected Button btnAdd;
    private DisasterRecordAdapter distasterAdapter;
    private JSONArray disasterArray;
    private String mStartTime;
    private String mEndTime;
    private String recordURL;
    private LoadingUI mLoadingUI;
    protected TextView tvTimeShow;
    protected EditText editStartTime;
    protected EditText editEndTime;
    protected Button btnOK;
    protected Button btnCancel;
    protected RelativeLayout rlTimeChoice;
    private EditTimeListener editTimeListener;


    @Override
    public void initComponent() {
        super.initComponent();
        setContentView(R.layout.disaster_list_layout);
        // initAppData uses the views bound here, so they must be found before that method wires
        // listeners to them.
        initView();
    }

    @Override
    public void initAppData() {
        super.initAppData();
        // This registration pairs with the unregister in onDestroy; without it the refresh events
        // handled below would never arrive.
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
        // The activity is passed as the refresh listener, and onClick handles the btnRefresh id by
        // querying again.
        mLoadingUI.setOnRefreshListener(this);

        // The template must hold the @start@ and @end@ placeholders that queryData replaces;
        // without them every query uses the same URL.
        recordURL = getAppExt().optString("RECORDURL");

        // initTime must run before queryData, because the query reads mStartTime and mEndTime.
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
    }

    private void queryData() {
        mLoadingUI.showLoading();
        // Both placeholders are replaced by the current range strings exactly as held, including
        // the space between date and hour.
        String url = recordURL.replace("@start@", mStartTime)
                .replace("@end@", mEndTime);


        // Tagging the request with the activity lets onDestroy cancel it by that tag.
        OkHttpUtils.get().tag(this).url(url).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                mLoadingUI.hide();
                JSONObject obj = JsonUtil.toJSONObject(response);
                // An object with no keys gives an empty array. Otherwise the data member is used,
                // which is null when it is missing or not an array, and both blindData and the
                // adapter accept that case.
                disasterArray = obj.length() == 0 ? new JSONArray() : obj.optJSONArray("data");
                blindData();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                mLoadingUI.hide();
                mLoadingUI.showError(R.string.error_msg);
            }
        });
    }



    private void blindData() {
        // Null and empty results both show the empty state, yet an adapter is still set so that
        // the previous rows are replaced.
        if (disasterArray == null || disasterArray.length() == 0) {
            mLoadingUI.showNodataEmpty();
        }
        distasterAdapter = new DisasterRecordAdapter(DisasterRecordListActivity.this,
                disasterArray);
        lvDisasterRecord.setAdapter(distasterAdapter);
    }

    private void initTime() {
        // Start is three days back at 08 o'clock and end is one hour ahead, both cut to the whole
        // hour by the HH:00 pattern. For example, at 14:37 the range runs from 08:00 three days
        // earlier to 15:00 today.
        Calendar mCalendarStart = Calendar.getInstance();
        Calendar mCalendarEnd = Calendar.getInstance();
        mCalendarStart.add(Calendar.DATE, -3);
        mCalendarStart.set(Calendar.HOUR_OF_DAY, 8);

        mStartTime = TimeUtils.date2String(mCalendarStart.getTime(),
                "yyyy-MM-dd HH:00");

        mCalendarEnd.add(Calendar.HOUR_OF_DAY, 1);
        mEndTime = TimeUtils.date2String(mCalendarEnd.getTime(),
                "yyyy-MM-dd HH:00");
        editStartTime.setText(mStartTime);
        editEndTime.setText(mEndTime);
        tvTimeShow.setText(mStartTime + "~" + mEndTime);
    }


    private void showHideTimeChoice() {
        // Any state other than GONE, including INVISIBLE, counts as shown, so the panel slides
        // out; otherwise it slides in.
        if (rlTimeChoice.getVisibility() != View.GONE) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.up_out);
            rlTimeChoice.setAnimation(animation);
            animation.start();
            rlTimeChoice.setVisibility(View.GONE);
        } else {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.up_in);
            rlTimeChoice.setAnimation(animation);
            animation.start();
            rlTimeChoice.setVisibility(View.VISIBLE);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData eventData) {
        // The upload service posts this op after handling a record, so the list fetches the
        // current range again.
        if (eventData.getOp().equals("OP_ZQSB_REFRESH_LIST")) {
            queryData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRefresh:
                queryData();
                break;
            case R.id.ibRightButton:
                showHideTimeChoice();
                break;
            case R.id.btnCx:
                // The field text becomes the new range as typed, then the header, the panel and
                // the list are updated in that order.
                mStartTime = editStartTime.getText().toString();
                mEndTime = editEndTime.getText().toString();
                tvTimeShow.setText(mStartTime + "~" + mEndTime);
                showHideTimeChoice();
                queryData();
                break;
            case R.id.btnQx:
                showHideTimeChoice();
                break;
            case R.id.btnAdd:
                Intent addIntent = new Intent(this, DisasterUploadActivity.class);
                // The app descriptor goes along as a string extra in both launch paths.
                addIntent.putExtra("UPLOAD_TYPE", DisasterUploadActivity.EDIT_TYPE_NEW);
                addIntent.putExtra("APP", getApp().toString());
                startActivity(addIntent);
                break;
            case R.id.ibLeftButton:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The record comes from the keyed tag the adapter set on this row, not from the position.
        // It is handed over as JSON text for read-only display.
        JSONObject obj = (JSONObject) view.getTag(R.id.danger_item_value);
        Intent intent = new Intent(this, DisasterUploadActivity.class);
        intent.putExtra("UPLOAD_TYPE", DisasterUploadActivity.EDIT_TYPE_READONLY);
        intent.putExtra("data", obj.toString());
        intent.putExtra("APP", getApp().toString());
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling by tag keeps callbacks of pending queries away from a destroyed screen, and
        // unregistering stops refresh events.
        OkHttpUtils.getInstance().cancelTag(this);
        EventData.unregister(this);
    }
}
