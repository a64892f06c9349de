/*
 * Shows one station's details for a chosen time as a label/value list. initAppData reads an
 * IntentBean from the launching intent's "VALUE" bundle. getData fills that bean's station ID and
 * time into the GQ_URL template from getAppExt, and getNetData fetches the URL through UrlCache
 * while LoadingUI is shown. On success bindData hands the whole response to GQDetailAdapter, and
 * tvNodata serves as the list's empty view. initView runs in initComponent and must come before
 * initAppData, which uses mListView.
 */
package com.synero.fjfxt_v2.gqxx;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.entity.IntentBean;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.ui.other.LoadingUI;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.LogUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class GQDetailActivity extends BaseActivity implements View.OnClickListener {
	private LoadingUI mLoadingUI;
	private String mGQUrl = "";
	private String mStcd = "";
	private Intent intent;
	ListView mListView;
	TextView tvNodata;
	GQDetailAdapter adapter;
	private IntentBean intentBean;

	@Override
	public void initComponent() {
		super.initComponent();
		this.setContentView(R.layout.gqxx_detail_layout);
		initView();
	}

	@Override
	public void initAppData() {
		super.initAppData();
		mLoadingUI = new LoadingUI(this);
		initButton();
		setHeadTitle(getString(R.string.gqxx_title));
		showLeftButton(R.drawable.title_icon_fh);
		getBtnLeft().setOnClickListener(this);
		intent = getIntent();
		mListView.setEmptyView(tvNodata);
		Intent intent = this.getIntent();
		// With no bundle a blank IntentBean is used; a bundle lacking "PARCEL_VALUE" gives null,
		// and getData then sends no request, so only the empty view shows.
		Bundle bd = (intent == null ? null : intent.getBundleExtra("VALUE"));
		if (bd == null) {
			intentBean = new IntentBean();
		} else {
			intentBean = bd.<IntentBean> getParcelable("PARCEL_VALUE");
		}
		getData();
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.gqxx_listview);
		tvNodata = (TextView) findViewById(R.id.tvNodata);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibLeftButton:
			this.finish();
			break;
		default:
			break;
		}
	}

	private void getData() {
		if (intentBean == null) {
			return;
		}
		String time = intentBean.getStartTime();// 要查询的时间
		String stcd = intentBean.getStationID();// 要查询的测站ID
		JSONObject appExt = getAppExt();
		String gqUrl = appExt.optString("GQ_URL");
		// Example: template "q?s=@stcd@&t=@time@" with station "A1" and time "T" becomes
		// "q?s=A1&t=T".
		gqUrl = StringUtils.replaceEach(gqUrl, new String[] { "@stcd@", "@time@" },
				new String[] { stcd, time });
		LogUtils.d("URL", gqUrl);
		getNetData(gqUrl);
	}

	private void getNetData(String url) {
		mLoadingUI.showLoading();
		UrlCache.getNetData(url, new IResponseCallBack() {

			@Override
			public void onResponse(String result) {
				// The loader is hidden before binding; on error it stays in its error state and no
				// adapter is set, so the previous list content remains.
				mLoadingUI.hide();
				bindData(result);
			}

			@Override
			public void onError(String error) {
				mLoadingUI.showError(error);
			}
		});

	}

	private void bindData(String result) {
		JSONObject resultJson = JsonUtil.toJSONObject(result);
		// An empty response object, or one without a non-empty "data" array, gets the no-data
		// text; the adapter then builds no rows, so the ListView falls back to tvNodata.
		JSONArray dataArray = (resultJson.length() == 0 ? null : resultJson.optJSONArray("data"));
		if (dataArray == null || dataArray.length() == 0) {
			tvNodata.setText(this.getResources().getString(R.string.gqxx_nodata));
		}
		adapter = new GQDetailAdapter(getApplicationContext(), resultJson);
		mListView.setAdapter(adapter);
	}
}
