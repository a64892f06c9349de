/*
 * Offers a two-choice picker for how the duty timetable is laid out, vertical or horizontal, and
 * on confirmation reopens the timetable screen with the choice saved. onCreateView builds the list
 * from two in-memory JSON items and preselects the one stored under IWT in the HXZX preferences.
 * Tapping an item records its JSON tag. The button calls saveSP, which starts one of the two
 * timetable activities with the APP argument passed on, finishes the current activity and stores
 * the checked position.
 */
package com.synero.fjfxt_v2.zbxx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.base.BaseFragment;

import net.synero.common.androidutils.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	TextView mTvYear;
	ListView mListType;
	Button mBtnSearch;
	SharedPreferences sharedPreferences;

	private String appCode = "";// 传递过来的APPCODE

	private JSONObject mAPP;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.wxyt_list, container, false);
		mTvYear = (TextView) v.findViewById(R.id.tvyear);
		mListType = (ListView) v.findViewById(R.id.listType);
		mBtnSearch = (Button) v.findViewById(R.id.btnSearch);

		sharedPreferences = this.getActivity().getSharedPreferences("HXZX",
				Context.MODE_PRIVATE);
		/**
		 * 读取参数，0 为纵向显示，1 为 横向显示
		 */
		int iTm = sharedPreferences.getInt("IWT", 0);

		mTvYear.setText(R.string.zbxx_header);
		mTvYear.setOnClickListener(this);

		mListType.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mBtnSearch.setOnClickListener(this);
		mBtnSearch.setText("确定");

		mListType.setOnItemClickListener(this);

		JSONObject ohl = new JSONObject();
		JSONObject ovl = new JSONObject();
		JSONArray oData = new JSONArray();
		try {
			ovl.put("NAME", "纵向显示时间");
			ohl.put("NAME", "横向显示时间");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Insertion order fixes the positions: vertical is 0 and horizontal is 1, matching the IWT
		// values read above and written in saveSP.
		oData.put(ovl);
		oData.put(ohl);
		mListType.setAdapter(new Adatper(oData));
		mListType.setItemChecked(iTm == 0 ? 0 : 1, true);

		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Requires arguments to be set; a missing APP value is passed to JsonUtil as an empty
		// string.
		Object appstr = this.getArguments().get("APP");
		mAPP = JsonUtil.toJSONObject(appstr == null ? "" : appstr.toString());
		appCode = mAPP.optString("APPCODE");
	}

	private int nowPsi;
	JSONObject mCurData;

	private void getPic() {
		if (mCurData == null) {
			mCurData = (JSONObject) mListType.getChildAt(0).getTag();
		}
		JSONObject picType = mCurData;
		EventData eventData = new EventData("OP_CLOSEBOX");
		eventData.put("NAME", picType.optString("NAME", ""));
		eventData.put("URL", picType.optString("URL", ""));
		EventData.post(eventData);
	}

	/**
	 * 记录选中的项
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tag is the JSON item that getView attached to this row.
		mCurData = (JSONObject) view.getTag();
	}

	private class Adatper extends BaseAdapter {
		JSONArray data;

		public Adatper(JSONArray data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return JsonUtil.getLength(data);
		}

		@Override
		public JSONObject getItem(int position) {
			return data.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// The row layout's root must be a CheckedTextView because it is cast to one below;
				// recycled rows skip the inflate.
				convertView = View.inflate(getActivity(),
						R.layout.tflj_list_item, null);
			}
			JSONObject item = getItem(position);
			String name = item.optString("NAME", "");// 显示方式名字
												// （纵向显示和横向显示）

			((CheckedTextView) convertView).setText(name);
			convertView.setTag(item);
			return convertView;
		}
	}

	/**
	 * 按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSearch:
			saveSP();
		}

	}

	/**
	 * 保存参数
	 */
	private void saveSP() {
		// Gives ListView.INVALID_POSITION, -1, when no row is checked, and that value is stored as
		// is.
		int id = mListType.getCheckedItemPosition();
		Intent intent;
		// If the name read is ZBXXActivity, ZBXXHActivity is started; any other name starts
		// ZBXXActivity.
		if (getRunningActivityName().equals("ZBXXActivity")) { // 防止重复 打开同一个
																// activity
			intent = new Intent(getActivity().getApplicationContext(),
					ZBXXHActivity.class);
		} else {
			intent = new Intent(getActivity().getApplicationContext(),
					ZBXXActivity.class);
		}
		intent.putExtra("APP", mAPP.toString());
		startActivity(intent);
		// The current activity is finished before the preference is written; apply() queues the
		// write and returns without waiting for it.
		this.getActivity().finish();

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("IWT", id);
		editor.apply();
	}

	/**
	 * 从应用上下文的字符串中截取类名
	 */
	private String getRunningActivityName() {
		// Takes the text between the last dot and the first @ of the context's toString, so
		// "a.b.Foo@1f2e" gives "Foo". It throws if there is no @, or if the @ comes before the
		// last dot.
		Context context = this.getActivity().getApplicationContext();
		String contextString = context.toString();
		return contextString.substring(contextString.lastIndexOf(".") + 1,
				contextString.indexOf("@"));
	}

	@Override
	public void changeData() {

	}

}
