/*
 * Lists warning records for one area code over a chosen time range in a table with fixed headers.
 * On start it sets a default range and the stored area code, fills the request URL template from
 * the app settings, and fetches a JSON array. Each response replaces the table's adapter, and
 * tapping a row opens WarnDetailActivity with that row's JSON. The right title button toggles a
 * time panel; its query button reads the two edit fields, updates the shown range and fetches
 * again.
 */
package com.synero.fjfxt_v2.county.warn;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.push.LogUtils;
import com.synero.fjfxt_v2.sp.AppShare;
import com.synero.ui.other.EditTimeListener;
import com.synero.ui.other.LoadingUI;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Calendar;

import net.synero.common.androidutils.TimeUtils;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WarnListActivity extends BaseActivity implements View.OnClickListener{

    protected TextView mTvTimeShow;
    /**
     * 时间选择
     */
    protected RelativeLayout rlTime;
    /**
     * Text edited in these fields only takes effect when the query button copies it into
     * mStartTime and mEndTime.
     */
    protected EditText mEditStartTime, mEditEndTime;
    protected Button btnCancel, btnOK;

    protected TableFixHeaders mWarnTable;

    private LoadingUI mLoadingUI;
    protected EditTimeListener editTimeListener;
    /**
     * Holds text in the "yyyy-MM-dd HH:00" form set by initTime until a query copies in whatever
     * the user typed.
     */
    private String mStartTime;
    private String mEndTime;
    private String mAdcd = "";
    private String warnListURL = "";

    @Override
    public void initComponent() {
        super.initComponent();
        setContentView(R.layout.warn_list_layout);
        initView();
    }

    @Override
    public void initAppData() {
        super.initAppData();
        setHeadTitle();
        initButton();
        initTime();
        showLeftButton(R.drawable.title_icon_fh);
        showRightButton(R.drawable.title_icon_sjxz);

        mLoadingUI = new LoadingUI(this);
        warnListURL = getAppExt().optString("WARNLIST");

        init();
        initDefaultArea();
        queryData();
    }

    private void initView(){
        mTvTimeShow = (TextView) findViewById(R.id.tvTimeShow);
        mWarnTable = (TableFixHeaders) findViewById(R.id.warnListTable);
        btnCancel = (Button) findViewById(R.id.btnQx);
        btnOK = (Button) findViewById(R.id.btnCx);
        mEditStartTime = (EditText) findViewById(R.id.editBegin);
        mEditEndTime = (EditText) findViewById(R.id.editEnd);
        rlTime = (RelativeLayout) findViewById(R.id.rlTimeChoice);
    }

    private void init(){
        getBtnLeft().setOnClickListener(this);
        getBtnRight().setOnClickListener(this);
        btnOK.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        editTimeListener = new EditTimeListener(this, rlTime);
        mEditStartTime.setOnFocusChangeListener(editTimeListener);
        mEditEndTime.setOnFocusChangeListener(editTimeListener);
    }

    /**
     * Substitutes the current range and area code into the template and loads the result with a
     * GET. The loading view is hidden on both success and failure.
     */
    protected void queryData(){
        mLoadingUI.showLoading();
        String url = warnListURL
                .replace("@start@",mStartTime)
                .replace("@end@",mEndTime)
                .replace("@adcd@",mAdcd);

        LogUtils.e("show", "----->" + url);


        // Tagging the request with this activity lets onDestroy cancel it.
        OkHttpUtils.get()
                .tag(this)
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String s, int i) {
                        mLoadingUI.hide();
                        JSONArray array = null;

                        try {
                            array = new JSONArray(s);
                        } catch (JSONException e) {
                            // A body that cannot be parsed is reported as an error.
                            e.printStackTrace();
                            mLoadingUI.showError();
                            return;
                        }

                        blindData(array);
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        mLoadingUI.hide();
                        mLoadingUI.showError();
                    }
                });
    }

    /**
     * A new adapter is built for each result, so an empty result clears the table from an
     * earlier query.
     */
    private void blindData(JSONArray array){
        if(array == null){
            return;
        }
        // Six labels cover five data columns plus the fixed first column. The adapter shows
        // head.get(0) over the area-name column and head.get(c + 1) over column c.
        ArrayList<String> head = new ArrayList<>();
        head.add("行政区划");
        head.add("预警名称");
        head.add("预警等级");
        head.add("预警状态");
        head.add("开始时间");
        head.add("结束时间");
        WarnTableAdapter adapter = new WarnTableAdapter(this, array, head);
        adapter.setCellOnClickLiterner(new WarnTableAdapter.CellViewOnClickListerner() {
            @Override
            public void onClick(JSONObject jsonObject) {
                Intent intent = new Intent(WarnListActivity.this, WarnDetailActivity.class);
                // The row is passed as JSON text under "data", the key WarnDetailActivity reads.
                intent.putExtra("data",jsonObject.toString());
                startActivity(intent);
            }
        });
        mWarnTable.setAdapter(adapter);
        mWarnTable.setRowFoucs(R.color.list_item_selected, R.color.list_item_bg);
    }

    /**
     * The default range runs from 08:00 three days ago to the next whole hour after now. The
     * pattern drops minutes, so at 14:25 the range is 08:00 three days back to 15:00 today.
     */
    private void initTime() {
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();

        start.add(Calendar.DAY_OF_MONTH,-3);
        start.set(Calendar.HOUR_OF_DAY,8);
        mStartTime = TimeUtils.date2String(start.getTime(), "yyyy-MM-dd HH:00");


        end.add(Calendar.HOUR_OF_DAY,1);
        mEndTime = TimeUtils.date2String(end.getTime(), "yyyy-MM-dd HH:00");

        mEditStartTime.setText(mStartTime);
        mEditEndTime.setText(mEndTime);
        mTvTimeShow.setText(mStartTime + "~" + mEndTime);
    }

    private void showHideTimeChoice(){
        // Any state other than GONE, including INVISIBLE, counts as shown, so the panel is hidden.
        if(rlTime.getVisibility() != View.GONE){
            Animation ani = AnimationUtils.loadAnimation(this, R.anim.up_out);
            rlTime.setAnimation(ani);
            ani.start();
            rlTime.setVisibility(View.GONE);
        }else{
            Animation ani = AnimationUtils.loadAnimation(this,R.anim.up_in);
            rlTime.setAnimation(ani);
            ani.start();
            rlTime.setVisibility(View.VISIBLE);
        }
    }

    private void initDefaultArea() {
        // Reads the area_code field of the stored current-area record.
        mAdcd = AppShare.getValue(this, "curareacode").optString(
                "area_code");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ibLeftButton:
                finish();
                break;
            case R.id.ibRightButton:
                showHideTimeChoice();
                break;
            // Cancel only hides the panel. Typed times stay in the fields but are not applied.
            case R.id.btnQx:
                showHideTimeChoice();
                break;
            case R.id.btnCx:
                // The typed text is used as is, with no format check, both in the URL and in the
                // range label.
                mStartTime = mEditStartTime.getText().toString();
                mEndTime = mEditEndTime.getText().toString();
                mTvTimeShow.setText(mStartTime + "~" + mEndTime);
                queryData();
                showHideTimeChoice();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels any request still pending for this screen.
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
