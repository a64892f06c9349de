/*
 * Shows a table of records fetched from a URL in the app config and opens a detail screen when a
 * body row is tapped. `initComponent` sets the layout and finds the table and the loading
 * container. `initAppData` must run after it, because it wraps that container in the loading
 * indicator, makes this activity the handler for back and refresh, and starts the first fetch.
 * Each fetch shows the loader, then on success hides it and builds a new adapter from the
 * response's `"data"` array. A row tap passes that row's JSON object to `goToActivity`, which
 * packs station fields and a default date range into a parcelable bean.
 */
package com.synero.fjfxt_v2.bxsk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.config.DateConfig;
import com.synero.fjfxt_v2.common.entity.IntentBean;
import com.synero.fjfxt_v2.common.entity.SQItem;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.ui.other.LoadingUI;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class BxskActivity extends BaseActivity implements View.OnClickListener {
    private TableFixHeaders mTable;
    private String url;
    private View mView;
    private LoadingUI mLoadingUI;

    @Override
    public void initComponent() {
        super.initComponent();
        setContentView(R.layout.bxsk);
        initView();
    }

    @Override
    public void initAppData() {
        super.initAppData();
        // `mView` is set only in `initView`, so `initComponent` must already have run or
        // `LoadingUI` receives null.
        mLoadingUI = new LoadingUI(mView);
        mLoadingUI.setOnRefreshListener(this);
        setHeadTitle();
        initButton();
        showLeftButton(R.drawable.title_icon_fh);
        getBtnLeft().setOnClickListener(this);
        // The URL is kept in a field so the refresh button can refetch the same address.
        url = getApp().optString("APPURL");
        getData(url);
    }

    private void initView() {
        mTable = (TableFixHeaders) findViewById(R.id.table);
        mView = findViewById(R.id.flloadingui);
    }

    private void getData(String url) {
        mLoadingUI.showLoading();
        UrlCache.getNetData(url, new IResponseCallBack() {
            @Override
            public void onResponse(String netData) {
                mLoadingUI.hide();
                bindData(netData);
            }

            @Override
            public void onError(String error) {
                mLoadingUI.showError(error);
            }
        });
    }

    public void bindData(String netData) {
        JSONObject data = JsonUtil.toJSONObject(netData);
        LogUtils.d("msg", data.toString());
        JSONArray array = data.optJSONArray("data");
        // A missing or non-array `"data"` gives an empty table rather than passing null to the
        // adapter, whose `getRowCount` calls `array.length()`.
        if (array == null) {
            array = new JSONArray();
        }
        // A new adapter is built on every successful fetch, so a refresh replaces the whole table
        // rather than merging rows.
        final BxskAdapter bxskAdapter = new BxskAdapter(this, array);
        bxskAdapter.setCellOnClickLiterner(cellViewOnClickListerner);
        mTable.setAdapter(bxskAdapter);
        mTable.setRowFoucs(R.color.list_item_selected, R.color.list_item_bg);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibLeftButton:
                finish();
                break;
            // Refresh repeats the fetch with the URL stored in `initAppData`, showing the loader
            // again.
            case R.id.btnRefresh:
                getData(url);
                break;
        }
    }

    BxskAdapter.CellViewOnClickListerner cellViewOnClickListerner = new BxskAdapter.CellViewOnClickListerner() {
        @Override
        public void onClick(JSONObject clickObject) {
            goToActivity(clickObject);
        }
    };

    // 跳转详情界面
    private void goToActivity(final JSONObject obj) {
        final Intent intent = new Intent(this, BxskDetailActivity.class);
        final String[] defaulDate = DateConfig.getDefaulDate();
        final IntentBean ibean = new IntentBean();
        ibean.setType(SQItem.TYPE_RR);
        // Both times take the same `DateConfig.END` suffix, appended to the first and second
        // default dates respectively.
        ibean.setStartTime(defaulDate[0] + DateConfig.END);
        ibean.setEndTime(defaulDate[1] + DateConfig.END);
        // A missing `_id` or `name` becomes an empty string; the name is trimmed before it is
        // sent.
        ibean.setStationID(obj.optString("_id", ""));
        ibean.setStationName(obj.optString("name", "").trim());
        ibean.setStationAddress(obj.optString("address"));
        final Bundle bundle = new Bundle();
        // The bean sits in a Bundle under `"PARCEL_VALUE"`, and that bundle goes under `"VALUE"`,
        // so the detail screen must unpack both keys. The app config travels separately as its
        // string form under `"APP"`.
        bundle.putParcelable("PARCEL_VALUE", ibean);
        intent.putExtra("VALUE", bundle);
        intent.putExtra("APP", getApp().toString());
        startActivity(intent);
    }

}
