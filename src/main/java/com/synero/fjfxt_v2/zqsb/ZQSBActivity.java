/*
 * Lists the stored ZQSB records and routes the user from that list. The title's right button opens
 * ZQSBMessageActivity, and tapping a row opens ZQSBDetailActivity with that row's record id. The
 * activity listens on EventData for two ops posted by ZQSBAdapter's row buttons: one reloads the
 * list and the other starts ZQSBUploadService. It registers in initAppData and unregisters in
 * onDestroy.
 */
package com.synero.fjfxt_v2.zqsb;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.sp.LocalData;
import com.synero.fjfxt_v2.zqsb.dao.ZqsbDao;
import com.synero.fjfxt_v2.zqsb.db.ZqsbModel;

import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ZQSBActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    public ListView mList;
    public LocalData mLocalData;

    @Override
    public void initComponent() {
        super.initComponent();
        // The layout must be set before initView, because findViewById only searches the content
        // already set. In the other order mList would be null.
        setContentView(R.layout.zqsb);
        initView();
    }

    @Override
    public void initAppData() {
        super.initAppData();
        EventData.register(this);

        setHeadTitle();
        initButton();
        showLeftButton(R.drawable.title_icon_fh);
        showRightButton(R.drawable.title_icon_add);

        getBtnLeft().setOnClickListener(this);
        getBtnRight().setOnClickListener(this);

        mLocalData = new LocalData(this);
        mLocalData.setUploadImageUrl(getAppExt().optString("IMG"));
        mLocalData.setUploadContentUrl(getAppExt().optString("REPORT"));

        mList.setOnItemClickListener(this);
        getData();
    }

    private void initView() {
        mList = (ListView) findViewById(R.id.list);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibLeftButton:
                finish();
                break;
            case R.id.ibRightButton:
                Intent intent = new Intent(this, ZQSBMessageActivity.class);
                intent.putExtra("APP", getApp().toString());
                startActivity(intent);
                break;
        }
    }

    /**
     * Reads the full list again and installs a new adapter each time, so a refresh rebuilds every
     * row.
     */
    private void getData() {
        List<ZqsbModel> zqsbList = new ZqsbDao().getZqsbList();
        ZQSBAdapter adapter = new ZQSBAdapter(zqsbList);
        mList.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        EventData.unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData data) {
        // An op must match exactly, and any other op is ignored.
        if (data.getOp().equals("OP_ZQSB_REFRESH_LIST")) {
            getData();
        } else if (data.getOp().equals("OP_ZQSB_STARTUPLOAD")) {
            startService(new Intent(this, ZQSBUploadService.class));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ZQSBDetailActivity.class);
        intent.putExtra("APP", getApp().toString());
        // ZQSBAdapter sets each row's tag to the record id as an Integer. NumberUtils.toInt
        // returns 0 for text that does not parse, e.g. a null tag becomes "null" and then 0.
        intent.putExtra("ZQSBID", NumberUtils.toInt("" + view.getTag()));
        startActivity(intent);
    }

}
