/*
 * Shows every water station for the current query parameters and lets the user search and open
 * them. getData fills the URL template with the time range, filter, unit and station range, and
 * getNetData fetches it through UrlCache behind the loading view. bindData builds an
 * AllStationAdapter from the response, reports the station count to mDataListener, and then
 * handles the empty case. Typing in the search box drives the adapter's filter, and a row click
 * opens WaterDetailActivity with the JSON tagged on that row.
 */
package com.synero.fjfxt_v2.water;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.RLBaseFragment;
import com.synero.fjfxt_v2.common.entity.SQItem;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.fjfxt_v2.common.util.UrlReplaceUtil;
import com.synero.ui.other.LoadingUI;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllStationFragment extends RLBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {
	private final String TAG = AllStationFragment.class.getSimpleName();
	private ListView mLvYqList;
	private EditText mEtSearch;
	private AllStationAdapter mAdapter;
	private LoadingUI mLoadingUI;

	@Override
	public int getViewResourceID() {
		return R.layout.sqfw_allstation;
	}

	@Override
	public void initView(View v) {
		mLvYqList = (ListView) v.findViewById(R.id.lvYQlist);
		mEtSearch = (EditText) v.findViewById(R.id.edit_seach);
		mLoadingUI = new LoadingUI(v.findViewById(R.id.flloadingui));
		mLoadingUI.setOnRefreshListener(this);
		mLvYqList.setOnItemClickListener(this);
		// The fragment is its own TextWatcher, so each edit reaches afterTextChanged and
		// re-filters the list.
		mEtSearch.addTextChangedListener(this);
	}

	@Override
	public void getData() {
        String allUrl = mAppExt.optString("SQXX_ALL_STATION_URL", "");
        // Each @st@, @et@ and @filter@ placeholder is replaced with the matching value from
        // paramBean. After that the unit parameter and the station-range prefix are applied to the
        // result.
        String url = UrlReplaceUtil.replaceUrlParams(allUrl,new String[]{"@st@","@et@","@filter@"},new String[]{paramBean.getStartTime(),paramBean.getEndTime(),paramBean.getFilter()});
        url = UrlReplaceUtil.replaceUrlParam(url,paramBean.getAtcunit());
        url = UrlReplaceUtil.replaceUrlPrefix(url, paramBean.getStationRange());
        LogUtils.i(TAG, "allUrl:" + url);
		getNetData(url);
	}

	/**
	 * 获取 数据
	 * 
	 */
	private void getNetData(String allstationurl) {
		mLoadingUI.showLoading();
		UrlCache.getNetData(allstationurl, new IResponseCallBack() {

			@Override
			public void onResponse(String response) {
				// The loading view is hidden before binding, so the no-data message set in
				// bindData is not covered by the spinner.
				mLoadingUI.hide();
				bindData(response);
			}

			@Override
			public void onError(String errorMsg) {
				JSONObject jobj = JsonUtil.toJSONObject(errorMsg);
				// getString needs the fragment to be attached, so a detached fragment gets an
				// empty prefix instead. The error text is parsed as JSON and only its message
				// field is shown.
				String perfix = getActivity() != null ? getString(R.string.error) : "";
				mLoadingUI.showError(perfix + "\n" + jobj.optString("message"));
			}
		});
	}

	private void bindData(String data) {
		// The callback can arrive after the fragment has left its activity. Returning here skips
		// all view and listener work.
		if (getActivity() == null) {
			return;
		}
		JSONArray jarr = JsonUtil.toJSONArray(data);
		// The stations sit in the "data" array of the response's first element. An empty or
		// unparsable response becomes null, and the adapter treats that as zero rows.
		if (JsonUtil.getLength(jarr) > 0) {
			JSONObject jobj = jarr.optJSONObject(0);
			jarr = jobj.optJSONArray("data");
		} else {
			jarr = null;
		}
		// A new adapter is set on every load, so any search text from before is not applied to the
		// fresh list until the user types again.
		mAdapter = new AllStationAdapter(jarr);
		mLvYqList.setAdapter(mAdapter);

		// The listener is told about every load, including empty ones. It receives the station
		// array, a summary such as "共25个站" for 25 stations, and the all-stations type.
		mDataListener.onLoadedData(jarr, String.format("共%s个站", JsonUtil.getLength(jarr)), SQItem.SQ_ALL);
		if(JsonUtil.getLength(jarr) == 0){
			// With no stations the message is shown and the method returns before an empty view is
			// attached.
			mLoadingUI.showMsg(R.string.nodata);
			return;
		}
		View emptyView = null;
		if(getActivity() != null){
			emptyView = View.inflate(getActivity(), R.layout.empty_nodata_layout, null);
		}
		mLvYqList.setEmptyView(emptyView);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == mLoadingUI.getRefreshId()) {
			// The loading view's retry button goes through the inherited changeData instead of
			// calling getData directly.
			changeData();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Class jumpto = WaterDetailActivity.class;

		// The JSON tagged in AllStationAdapter.getView holds _id, name, address and type. It is
		// wrapped in an SQItem only to read its type for the navigation call.
		JSONObject jobj = (JSONObject) view.getTag(R.id.item_value);

		SQItem item = new SQItem(jobj);
		onClick(jumpto,jobj,item.type);
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The adapter exists only after the first successful bindData, so typing before then is
		// ignored.
		if(mAdapter != null){
			mAdapter.getFilter().filter(s.toString());
		}
	}
}
