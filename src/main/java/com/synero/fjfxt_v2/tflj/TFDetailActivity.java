package com.synero.fjfxt_v2.tflj;

import android.view.View;
import android.widget.ListView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.gqxx.detail.GQAllDetailAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One typhoon track or forecast point. TFLJActivity.popClick passes its fields as the String array
 * "CURTFITEM" in this order: time, lon, lat, power, pressure, speed, move_dir, move_speed, radius7,
 * radius10, forecasttype, name, tfbh.
 */
public class TFDetailActivity extends BaseActivity implements View.OnClickListener {
	private static final String[] LABELS = {"时间", "经度", "纬度", "中心风力(级)", "中心气压(百帕)",
			"中心风速(米/秒)", "移动方向", "移动速度(公里/小时)", "7级风圈(公里)", "10级风圈(公里)", "类型"};

	@Override
	public void initComponent() {
		super.initComponent();
		setContentView(R.layout.gqxx_detail_layout);
	}

	@Override
	public void initAppData() {
		super.initAppData();
		String[] item = getIntent().getStringArrayExtra("CURTFITEM");
		initButton();
		showLeftButton(R.drawable.title_icon_fh);
		getBtnLeft().setOnClickListener(this);
		setHeadTitle(String.format("%s(%s)", item[11], item[12]));
		JSONObject schema = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			for (int i = 0; i < LABELS.length; i++) {
				schema.put("f" + i, LABELS[i]);
				data.put("f" + i, item[i] == null ? "" : item[i]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		((ListView) findViewById(R.id.gqxx_listview)).setAdapter(new GQAllDetailAdapter(this, schema, data));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ibLeftButton) {
			finish();
		}
	}
}
