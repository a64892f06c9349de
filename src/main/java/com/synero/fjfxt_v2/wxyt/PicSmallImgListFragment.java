/*
 * Shows a grid of pictures for the current app, using a URL handed over through the event bus.
 * Once the view is created, the fragment registers itself and posts OP_WXYT_GETPIC. It then waits
 * for an OP_GETPIC event that carries the URL. It fetches the JSON list from that URL, orders it
 * by LIST_ORDER, and binds it to the grid with a PicListAdapter. appCode is read from the APP
 * argument on attach, and it decides whether the URL is used as given or inserted into the PIC
 * template.
 */
package com.synero.fjfxt_v2.wxyt;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.base.BaseFragment;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.ui.other.LoadingUI;

import net.synero.common.androidutils.JsonUtil;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicSmallImgListFragment extends BaseFragment implements
		View.OnClickListener {

	protected GridView mGridView; //滚动列表
	protected LoadingUI mLoadingUI; //下载控件
	/**
	 * Only "DESC" changes the order. "ASC" and any other value keep the list as received.
	 */
	private String mListOrder = "ASC";
	String alignModel ;
	String type ;

	private String appCode = "";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The APP argument is a JSON string, and only its APPCODE is kept here for the URL choice
		// in getNetData.
		appCode = JsonUtil.toJSONObject(getArguments().get("APP").toString()).optString("APPCODE");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View viInflated = inflater.inflate(R.layout.wxyt_pic_smallimg_list, container, false);
		mGridView = (GridView) viInflated.findViewById(R.id.gridview);
		mLoadingUI = new LoadingUI(getActivity());
		mLoadingUI.setOnRefreshListener(this);
		
		// Registration has to come before the post. Otherwise the OP_GETPIC reply could arrive
		// before this fragment is subscribed and be missed.
		EventData.register(this);
		EventData.post(new EventData("OP_WXYT_GETPIC"));
		// The order is read after the request is posted, so it must be set before bindData runs on
		// the network reply.
		mListOrder = mAppExt.optString("LIST_ORDER", "ASC");
		return viInflated;
	}

	@Subscribe( threadMode = ThreadMode.MAIN )
	public void onEventMainThread(EventData eventdata){
		if (eventdata.getOp().equals("OP_GETPIC")) {
			// A missing URL becomes an empty string here rather than null.
			String url = ObjectUtils.toString(eventdata.get("URL"));
			getNetData(url);
		}
	}
	
	@Override
	public void changeData() {

	}
	
	private void getNetData(String string) {
		String url ;
		// For apps other than "jsybt", the received value is inserted into the PIC template. For
		// example, the template "x@url@y" with "a" gives "xay". If PIC is absent, the result is
		// the empty string.
		if(!appCode.equals("jsybt")){
			url = mAppExt.optString("PIC", "");
			url = StringUtils.replace(url, "@url@", string);
		}else{
			url = string;
		}

		mLoadingUI.showLoading();
		// The response goes through UrlCache, and the loading UI is switched to hidden or error
		// depending on the callback.
		UrlCache.getNetData(url, 60, new IResponseCallBack() {
			@Override
			public void onResponse(String str) {
				mLoadingUI.hide();
				bindData(str);
			}

			@Override
			public void onError(String err) {
				mLoadingUI.showError();
			}
		});
	}

	private void bindData(String json) {
		JSONArray lists = JsonUtil.toJSONArray(json);

		// DESC reverses the array, for example [a,b,c] becomes [c,b,a]. Other orders return the
		// same array.
		lists = orderList(lists, mListOrder);

		// Refreshes alignModel and type from the APP argument before they are passed to the
		// adapter.
		getAlignModel() ;

		// An empty or unparsable list leaves whatever adapter the grid already has.
		if (JsonUtil.getLength(lists) == 0) {
		} else {
			PicListAdapter adapter = new PicListAdapter(lists, alignModel, type);
			mGridView.setAdapter(adapter);
		}

	}
	private void getAlignModel() {
		String app = getArguments().getString("APP");

		try {
			JSONObject app_json = new JSONObject(app);
			type = app_json.optString("APPCODE") ;
			JSONObject alignModel_json = app_json.optJSONObject("APPEXT");
			// The align model falls back to "normal" when APPEXT has no ALIGNMODEL.
			alignModel = alignModel_json.optString("ALIGNMODEL", "normal");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 改变链表的顺序
	 */
	private JSONArray orderList(JSONArray lists, String order) {
		if ("ASC".equals(order))
			return lists;
		else if ("DESC".equals(order)) {
			JSONArray tmpLists = new JSONArray();
			for (int i = lists.length()-1; i >=0; i--) {
				tmpLists.put(lists.optJSONObject(i));
			}
			return tmpLists;
		}
		return lists;
	}
	
	@Override
	public void onDestroy() {
		EventData.unregister(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		// Refresh repeats the whole round trip: the activity answers OP_WXYT_GETPIC with a fresh
		// OP_GETPIC.
		if(view.getId() == mLoadingUI.getRefreshId()){
			EventData.post(new EventData("OP_WXYT_GETPIC"));
		}
	}
}
