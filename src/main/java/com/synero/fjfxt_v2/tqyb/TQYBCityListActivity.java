/*
 * Lists the user's saved cities with their current weather, lets the user remove a city by
 * swiping, and opens a city by tapping it. At start-up the stored area codes are put into the
 * "TEMP" URL template. parseData and then bindData turn the response into one TQModel row per
 * code, for a TQYBCityListAdapter that shares mArrayList. The screen registers on the EventData
 * bus in initAppData and unregisters in onDestroy. An "OP_TQYB_UPDATE_CITY" event, posted when the
 * selection screen closes, makes it re-read the stored codes and fetch again.
 */
package com.synero.fjfxt_v2.tqyb;

import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.ui.other.LoadingUI;

import java.util.ArrayList;
import java.util.List;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.NetworkUtils;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class TQYBCityListActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * The adapter holds this same list object, so it is changed in place (clear, addAll, remove)
	 * and then followed by notifyDataSetChanged or a new adapter.
	 */
	private ArrayList<TQModel> mArrayList = new ArrayList<>();// 适配器绑定的数据
	protected Button btnAddCity;
	protected SwipeMenuListView mSwipeMenuListView;// 侧拉删除的listview
	private LoadingUI mLoadingUI;// loading界面
	private TQYBCityListAdapter adapter;// listview的适配器
	/**
	 * parseData treats this as a comma-separated list, while the whole string, commas included,
	 * replaces the URL placeholder.
	 */
	private String areacodes;// 存储从本地读取出来的areacode
	private TQYBUpdateCity updateCity;

	@Override
	public void initComponent() {
		super.initComponent();
		setContentView(R.layout.tqyb_citylist_layout);
		initView();
	}

	@Override
	public void initAppData() {
		super.initAppData();
		// Registering here lets onEventMainThread receive the update event posted by the selection
		// screen.
		EventData.register(this);
		mLoadingUI = new LoadingUI(this);
		setHeadTitle();
		initButton();// 显示按钮
		showLeftButton(R.drawable.title_icon_fh);// 显示左上角返回按钮
		getBtnLeft().setOnClickListener(this);
		btnAddCity.setOnClickListener(this);
		updateCity = new TQYBUpdateCity(this);
		areacodes = updateCity.getCityStr();// 从本地读取所要获取天气的城市areacode
		// getData relies on areacodes being set on the line above; with no codes stored it shows
		// the empty view and sends no request.
		getData();// 从服务器读取城市天气数据
		initListIiew();// 初始化ListView
	}

	private void initView() {
		mSwipeMenuListView = (SwipeMenuListView) findViewById(R.id.list);
		btnAddCity = (Button) findViewById(R.id.btnAddCity);
	}

	private void initListIiew() {
		mSwipeMenuListView.setMenuCreator(creator);
		mSwipeMenuListView.setOnItemClickListener(onItemClickListener);
		mSwipeMenuListView.setOnMenuItemClickListener(onMenuClickListener);
	}

	private void getData() {
		String temp = getAppExt().optString("TEMP");
		// For example, codes "350100,350200" turn a template containing @areacode@ into one URL
		// asking for both cities; every occurrence of the placeholder is replaced.
		if (StringUtils.isEmpty(areacodes)) {
			mLoadingUI.showNodataEmpty();
		} else {
			// 替换模板，从服务器获取数据
			getNetData(StringUtils.replace(temp, "@areacode@", areacodes));
		}
	}

	/**
	 * dp值转px值
	 */
	private int dp2px(int dp) {
		// Scales by screen density and truncates, so 80 dp at density 2.0 gives 160 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	private void getNetData(String url) {
		mLoadingUI.showLoading();
		UrlCache.getNetData(url, new IResponseCallBack() {

			@Override
			public void onResponse(String response) {
				mLoadingUI.hide();
				// Cleared before binding so a refresh does not append to the old rows.
				mArrayList.clear();
				bindData(response, areacodes);
			}

			@Override
			public void onError(String msg) {
				mLoadingUI.showError(msg);
			}
		});
	}

	/**
	 * Builds one row per stored area code that has a forecast, in stored order. Only the
	 * first TQModel of each group is kept.
	 */
	private void bindData(String response, String areacodes) {

		JSONArray jsonArray = JsonUtil.toJSONArray(response);
		// An empty response shows the empty view, but binding goes on and still installs an
		// adapter over the now empty list.
		if (JsonUtil.getLength(jsonArray) == 0) {
			mLoadingUI.showNodataEmpty();
		}

		JSONArray parseJsonArray = parseData(jsonArray, areacodes);

		ArrayList<TQModel> models = new ArrayList<>();

		if (parseJsonArray != null && parseJsonArray.length() != 0) {
			int size = parseJsonArray.length();
			for (int i = 0; i < size; i++) {
				ArrayList<TQModel> cityForecasts = TQModel
						.createList(parseJsonArray.optJSONArray(i), this);
				// A code with no matching records gives an empty group, and an empty or null
				// result from createList adds no row, so rows can be fewer than stored codes.
				if (cityForecasts != null && cityForecasts.size() != 0)
					models.add(cityForecasts.get(0));
			}
		}

		if (models != null && models.size() != 0) {
			mArrayList.addAll(models);
		}
		// 绑定适配器
		adapter = new TQYBCityListAdapter(this, mArrayList);
		mSwipeMenuListView.setAdapter(adapter);
	}

	private JSONArray dealData(JSONArray jsons) {
		if (jsons == null || jsons.length() == 0) {
			return null;
		}
		JSONArray nResult = new JSONArray();
		int len = jsons.length();
		List<String> codes = new ArrayList<>();

		for (int i = 0; i < len; i++) {
			JSONObject joo = jsons.optJSONObject(i);
			String code = joo.optString("_id");
			if (i == 0 || !codes.contains(code)) {
				codes.add(code);
			}
		}

		int count = codes.size();

		for (int j = 0; j < count; j++) {
			String areaCode = codes.get(j);
			JSONArray array = new JSONArray();
			for (int i = 0; i < len; i++) {
				JSONObject jsonObject = jsons.optJSONObject(i);
				if (jsonObject.optString("_id").equals(areaCode)) {
					array.put(jsonObject);
				}
			}

			nResult.put(array);
		}
		return nResult;
	}

	private JSONArray parseData(JSONArray response, String areaCodes) {
		// Example: codes "350100,350200" and records with _id 350200, 350100, 350100 give
		// [[350100, 350100], [350200]]. The outer order follows the stored codes, not the
		// response, and a code with no record yields an empty inner array.
		String[] arr = StringUtils.isEmpty(areaCodes) ? new String[0]
				: areaCodes.split(",");
		if (arr == null || arr.length == 0 || JsonUtil.getLength(response) == 0) {
			return null;
		}
		int size = response.length();
		JSONArray nResult = new JSONArray();

		for (String areaCode : arr) {
			JSONArray array = new JSONArray();

			for (int i = 0; i < size; i++) {
				JSONObject obj = response.optJSONObject(i);
				if (areaCode.equals(obj.optString("_id"))) {
					array.put(obj);
				}
			}
			nResult.put(array);
		}

		return nResult;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnAddCity:// 点击加号按钮，切换到城市选择界面
			// Reuses the intent that started this screen, so its extras go along to the selection
			// screen.
			Intent intent = getIntent();
			intent.setClass(this, TQYBCitySelectActivity.class);
			startActivity(intent);
			break;

		case R.id.ibLeftButton:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 删除城市
	 *
	 */
	private SwipeMenuListView.OnMenuItemClickListener onMenuClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
		// Index of the single item that creator adds to every row, so it is the only case handled.
		public static final int DELETE = 0;

		@Override
		public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
			switch (index) {
			case DELETE:
				// Other subscribers receive the removed id and its list position; this screen's
				// own handler reacts only to OP_TQYB_UPDATE_CITY.
				EventData data = new EventData("OP_TQYB_REMOVE_CITY");
				data.put("_id", mArrayList.get(position)._id);
				data.put("POSITION", position);
				EventData.post(data);

				// The row's own _id is its stored city; a stored city without forecast has no row.
				updateCity.removeCity(mArrayList.get(position)._id);
				// The removal has to come after the two reads of this position above; the shared
				// adapter sees it on notifyDataSetChanged.
				mArrayList.remove(position);
				if (mArrayList.size() == 0)
					mLoadingUI.showMsg(R.string.tqyb_no_city);
				adapter.notifyDataSetChanged();
				break;
			}
			return false;
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent();
			// The tapped row's position goes back as CURRENTPAGE, with
			// TQYBActivity.RESULT_CODE_OK, to the screen that started this one.
			intent.putExtra("CURRENTPAGE", position);
			setResult(TQYBActivity.RESULT_CODE_OK, intent);
			finish();
		}
	};

	private SwipeMenuCreator creator = new SwipeMenuCreator() {

		@Override
		public void create(SwipeMenu menu) {
			SwipeMenuItem deleteItem = new SwipeMenuItem(TQYBCityListActivity.this);
			deleteItem.setBackground(R.color.tqyb_delete_red);
			// set item width
			deleteItem.setWidth(dp2px(80));
			// set a icon
			deleteItem.setIcon(R.mipmap.btn_delete);
			// add to menu
			menu.addMenuItem(deleteItem);
		}
	};

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(EventData event) {
		if (event.getOp().equals("OP_TQYB_UPDATE_CITY")) {
			// Re-reads the stored codes, which the selection screen saves before it posts this
			// event.
			areacodes = updateCity.getCityStr();
			if (areacodes.equals("")) {
				mLoadingUI.showMsg(R.string.tqyb_no_city);
				// Without a network, the no-network message replaces the no-city message.
				if (!NetworkUtils.hasNetEnviroment(this)) {
					mLoadingUI.showMsg(R.string.nonetwork);
				}
			} else {
				getData();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventData.unregister(this);
	}

}
