/*
 * Shows one record passed in by the caller as a label/value list, with no network request. The
 * intent supplies the title in "STCDNAME", the record as a JSON string in "RESULTOBJ" and its
 * field labels in "SHEMAOBJ". bindData parses both strings and hands them to GQAllDetailAdapter,
 * with tvNodata as the list's empty view.
 */
package com.synero.fjfxt_v2.gqxx.detail;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;

import net.synero.common.androidutils.JsonUtil;

import org.json.JSONObject;

public class GQAllDetailActivity extends BaseActivity implements View.OnClickListener {
	ListView mListView;
	TextView tvNodata;
	GQAllDetailAdapter adapter;

	@Override
	public void initComponent() {
		super.initComponent();
		this.setContentView(R.layout.gqxx_detail_layout);
		initView();
	}

	@Override
	public void initAppData() {
		super.initAppData();
		initButton();
		showLeftButton(R.drawable.title_icon_fh);
		getBtnLeft().setOnClickListener(this);
		Intent intent = this.getIntent();
		setHeadTitle(intent.getStringExtra("STCDNAME"));
		mListView.setEmptyView(tvNodata);
		String dataJson = intent.getStringExtra("RESULTOBJ");
		String schemaJson = intent.getStringExtra("SHEMAOBJ");
		bindData(dataJson, schemaJson);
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

	private void bindData(String dataJson, String schemaJson) {
		JSONObject resultJson = JsonUtil.toJSONObject(dataJson);
		JSONObject schemaJson2 = JsonUtil.toJSONObject(schemaJson);
		// A missing or empty record gets the no-data text; the adapter then has no rows, so
		// tvNodata is what the list shows.
		if (resultJson == null || resultJson.length() == 0) {
			tvNodata.setText(this.getResources().getString(R.string.gqxx_nodata));
		}
		adapter = new GQAllDetailAdapter(this, schemaJson2, resultJson);
		mListView.setAdapter(adapter);
	}
}
