/*
 * Shows every city from the "CITY" URL grouped in an expandable list, marks the cities already
 * stored as selected, and saves the user's choice on leaving. initAppData installs an empty
 * adapter and starts the request. bindData marks the stored codes through parseData, replaces the
 * adapter and expands every group. Both the top-left and the top-right button pass the adapter's
 * selected codes to TQYBUpdateCity, close the screen and post "OP_TQYB_UPDATE_CITY" so the city
 * list reloads.
 */
package com.synero.fjfxt_v2.tqyb;

import android.view.View;
import android.widget.ExpandableListView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.ui.other.LoadingUI;

import java.util.ArrayList;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市选择
 *
 */
public class TQYBCitySelectActivity extends BaseActivity implements
		View.OnClickListener {

	protected ExpandableListView mExpandListView;// 可扩展的listview
	private TQYBCitySelectAdapter mAdapter;// 城市选择界面适配器
	private LoadingUI mLoadingUI;// LoadingUI的实例化
	private TQYBUpdateCity updateCity;

	@Override
	public void initComponent() {
		super.initComponent();
		setContentView(R.layout.tqyb_select_city_layout);

		initView();
	}

	@Override
	public void initAppData() {
		super.initAppData();

		setHeadTitle();
		initButton();

		// 左上角返回按钮、右上角确定按钮初始化、监听事件初始化
		showLeftButton(R.drawable.title_icon_fh);
		showRightButton(R.mipmap.btn_ok);
		getBtnLeft().setOnClickListener(this);
		getBtnRight().setOnClickListener(this);

		mLoadingUI = new LoadingUI(this);

		updateCity = new TQYBUpdateCity(this);
		// 初始化Adapter
		mAdapter = new TQYBCitySelectAdapter(this, null);
		mExpandListView.setAdapter(mAdapter);
		getData();
	}

	private void initView() {
		mExpandListView = (ExpandableListView) findViewById(R.id.expandablelistview);

	}

	/**
	 *
	 * 向服务器发送请求，获取数据
	 *
	 */
	private void getData() {
		getNetData(getAppExt().optString("CITY"));
	}

	/**
	 * 由server_url获取服务器数据
	 *
	 * @param server_url 请求地址
	 */
	private void getNetData(String server_url) {
		mLoadingUI.showLoading();
		UrlCache.getNetData(server_url, new IResponseCallBack() {

			@Override
			public void onResponse(String response) {
				mLoadingUI.hide();
				bindData(response);
			}

			@Override
			public void onError(String msg) {

				mLoadingUI.showError(msg);

			}
		});
	}

	/**
	 * 获取到数据之后绑定数据
	 *
	 * @param json 服务器返回的数据
	 */
	private void bindData(String json) {
		JSONObject jsonObject = JsonUtil.toJSONObject(json);
		// The city entries are read from the "data" key of the response object.
		JSONArray jsonArray = jsonObject.optJSONArray("data");

		try {
			// If marking throws, the original array is kept, possibly only partly marked.
			jsonArray = parseData(jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		mAdapter = new TQYBCitySelectAdapter(this, jsonArray);

		mExpandListView.setAdapter(mAdapter);
		// 初始化完毕后将父item展开,并且有不允许父item收缩的功能(需要在监听里面return true)
		int groupCount = mAdapter.getGroupCount();

		for (int i = 0; i < groupCount; i++) {
			mExpandListView.expandGroup(i);
		}

		// 点击父item的监听
		mExpandListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// 返回true，分组不会被收缩
						return true;
					}
				});
	}

	private JSONArray parseData(JSONArray jsons) throws JSONException {

		if (jsons == null || jsons.length() == 0)
			return jsons;
		int size = jsons.length();
		String[] items = updateCity.getCity();

		for (int i = 0; i < size; i++) {
			JSONObject jsonObj = jsons.optJSONObject(i);
			String areaCode = jsonObj.optString("areacode");
			// The flag is reset first so a stale value cannot survive; it becomes true only when
			// the area code equals a stored code, e.g. stored "350100" marks that city alone.
			jsonObj.put("isselected", false);
			for (String item : items) {
				if (item.equals(areaCode)) {
					jsonObj.put("isselected", true);
				}
			}
		}

		return jsons;

	}

	public void updateCity() {
		ArrayList<String> arrayList = mAdapter.getSelectData();
		// With nothing selected, an empty array rather than null is passed on.
		String[] items = new String[] {};
		if (arrayList != null && arrayList.size() != 0)
			items = arrayList.toArray(new String[arrayList.size()]);
		LogUtils.d("area", "" + items.length);
		updateCity.addCity(items);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibRightButton:
		case R.id.ibLeftButton:
			updateCity();
			finish();
			// Posted after the selection is saved, so the list screen's handler reads the new
			// codes; finish only schedules the close, so this line still runs.
			EventData.post(new EventData("OP_TQYB_UPDATE_CITY"));
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The system back key closes the screen without saving the selection or posting the update
		// event.
		super.onBackPressed();
		finish();
	}

}
