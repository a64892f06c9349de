/*
 * Loads one query's station list and shows it in a ListView through FQAdapter. getData builds the
 * request URL from the FQ_NEW template, the parameter bean's time range, area code and unit, and
 * the Representative flag in the bundle. getNetData fetches it behind a loading overlay, and
 * bindData installs the adapter, hooks up the empty view and passes the rows and a count label to
 * mDataListener. The overlay's refresh button calls getData again, and tapping a row opens
 * FQXXDetailActivity with that row's JSON.
 */
package com.synero.fjfxt_v2.fqxx;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseApplication;
import com.synero.fjfxt_v2.common.base.RLBaseFragment;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.fjfxt_v2.common.util.UrlReplaceUtil;
import com.synero.ui.other.LoadingUI;

import net.synero.common.androidutils.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class FQFragment extends RLBaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private LoadingUI mLoadingUI;
	private View mLoadingView;
	public ListView mLvSqList;
	private boolean isRepresentative;

	@Override
	public int getViewResourceID() {
		return R.layout.fqxx_list;
	}

	@Override
	public void initView(View root) {
		mLvSqList = (ListView) root.findViewById(R.id.lvSQlist);

		mLoadingView = root.findViewById(R.id.flloadingui);

		mLoadingUI = new LoadingUI(mLoadingView);

		mLoadingUI.setOnRefreshListener(this);
		mLvSqList.setOnItemClickListener(this);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		changeData();
	}

	@Override
	public void getData() {
		isRepresentative = mBundle.getBoolean("Representative");
		String theURI = mAppExt.optString("FQ_NEW", "");
		String areaCode = paramBean.getCode();
		// Trailing zero pairs become a wildcard: 350000 becomes 35*, 350100 becomes 3501*, and
		// 350102 is sent unchanged. Testing 0000 first matters, since 350000 also ends in 00 and
		// would otherwise become 3500*.
		if (areaCode.endsWith("0000")) {
			areaCode = areaCode.substring(0, areaCode.length() - 4) + "*";
		} else if (areaCode.endsWith("00")) {
			areaCode = areaCode.substring(0, areaCode.length() - 2) + "*";
		}

		String[] oldArray = { "@st@", "@et@", "@areacode@" };
		String[] newArray = { paramBean.getStartTime(), paramBean.getEndTime(),
				areaCode };

		theURI = UrlReplaceUtil.replaceUrlParams(theURI, oldArray, newArray);
		theURI = UrlReplaceUtil.replaceUrlParam(theURI,
				paramBean.getAtcunit());
		// With the representative box on, the defaultQX value from the app settings is added to
		// the URL as a suffix.
		if (isRepresentative) {
			theURI = UrlReplaceUtil.addUrlSuffix(theURI,
					mAppExt.optString("defaultQX"));
		}
		getNetData(theURI);
	}

	private void getNetData(String theURI) {
		mLoadingUI.showLoading();

		UrlCache.getNetData(theURI, new IResponseCallBack() {

			@Override
			public void onResponse(String result) {
				// The reply can arrive after the fragment has left its activity. bindData needs
				// getActivity() to find the empty view, so the result is dropped in that case.
				if (getActivity() == null) {
					return;
				}
				mLoadingUI.hide();
				bindData(result);
			}

			@Override
			public void onError(String msg) {
				mLoadingUI.showError(msg);
			}
		});
	}

	private void bindData(String response) {
		JSONObject jsonResponse = JsonUtil.toJSONObject(response);
		JSONArray jsonArray;
		// An empty parsed object yields an empty array, so the adapter, the count label and the
		// listener all see zero rows.
		if (jsonResponse.length() == 0) {
			jsonArray = new JSONArray();
		}else {
			jsonArray = jsonResponse.optJSONArray("data");
		}
		FQAdapter adapter = new FQAdapter(jsonArray);
		mLvSqList.setAdapter(adapter);
		View emptyView = getActivity().findViewById(R.id.inc_empty);
		mLvSqList.setEmptyView(emptyView);
		String format = BaseApplication.getApplication().getString(R.string.fqxx_typename);
		// The label is a total count followed by the type name from fqxx_typename; for example, 12
		// rows give 共12个 followed by that name.
		String strInfo = String.format("共%s个" + format, JsonUtil.getLength(jsonArray));
		mDataListener.onLoadedData(jsonArray, strInfo, null);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the loading overlay's refresh button triggers a reload here.
		if (mLoadingUI.getRefreshId() == id) {
			getData();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row's JSON is read from the tag FQAdapter.getView stored on the clicked view, not
		// looked up by position.
		JSONObject object = (JSONObject) view.getTag(R.id.item_value);
		onClick(FQXXDetailActivity.class, object, "");
	}
}
