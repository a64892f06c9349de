/*
 * Loads the all-stations rainfall list for the fragment's current query parameters, shows it
 * through AllStationAdapter, and lets the user search it and open a station's details. getData
 * builds the request URL and getNetData fetches it behind a LoadingUI spinner. bindData then
 * builds a fresh adapter and reports the raw response and a station total to mDataListener. Typing
 * in the search box filters the current adapter, and tapping a row opens RainDetailActivity with
 * the JSON stored on that row.
 */
package com.synero.fjfxt_v2.rainfall;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.RLBaseFragment;
import com.synero.fjfxt_v2.common.entity.YQItem;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.fjfxt_v2.common.util.UrlReplaceUtil;
import com.synero.ui.other.LoadingUI;

import net.synero.common.androidutils.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllStationFragment extends RLBaseFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {
    private final String TAG = AllStationFragment.class.getSimpleName();
    private ListView mLvYqList;
    private LoadingUI mLoadingUI;
    private AllStationAdapter mAdapter;
    private EditText mEtSearch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void getData() {
        // The URL template comes from app configuration; an absent key gives an empty string,
        // which still goes through the replacements below.
        String url = mAppExt.optString("YQXX_ALL_STATION_URL", "");

        // Placeholders @st@, @et@ and @filter@ are filled, in that order, with the start time, end
        // time and filter from paramBean.
        url = UrlReplaceUtil.replaceUrlParams(url, new String[]{"@st@",
                        "@et@", "@filter@"},
                new String[]{paramBean.getStartTime(), paramBean.getEndTime(),
                        paramBean.getFilter()});

        url = UrlReplaceUtil.replaceUrlParam(url,
                paramBean.getAtcunit());
        url = UrlReplaceUtil.replaceUrlPrefix(url, paramBean.getStationRange());

        getNetData(url);
    }

    /**
     * 网络请求数据
     *
     * @param url 请求地址
     */
    private void getNetData(String url) {
        mLoadingUI.showLoading();
        UrlCache.getNetData(url, new IResponseCallBack() {

            @Override
            public void onResponse(String response) {
                mLoadingUI.hide();
                bindData(response);
            }

            @Override
            public void onError(String errMsg) {
                JSONObject jsonObject = JsonUtil.toJSONObject(errMsg);
                // getString needs an attached activity, so a detached fragment shows only the
                // message line.
                String title = getActivity() != null ? getString(R.string.error)
                        : "";
                mLoadingUI.showError(title + "\n"
                        + jsonObject.optString("message"));
            }
        });
    }

    /**
     * 绑定数据
     *
     * @param response 网络返回的数据
     */
    private void bindData(String response) {
        // The response can arrive after the fragment has left its activity; binding is then
        // skipped.
        if (getActivity() == null) {
            return;
        }
        JSONArray json = JsonUtil.toJSONArray(response);
        JSONArray data = null;
        if (JsonUtil.getLength(json) > 0) {
            // Station rows are the data array of the first element of the response array.
            data = json.optJSONObject(0).optJSONArray("data");
        }
        if (JsonUtil.getLength(data) == 0) {
            // The adapter is still set below, so the list is emptied as well; a null array yields
            // an adapter with no rows.
            mLoadingUI.showNodataEmpty();
        }

        mAdapter = new AllStationAdapter(data);
        mLvYqList.setAdapter(mAdapter);
        int size = data != null ? data.length() : 0;
        // For example, 25 stations give "共25个站".
        String total = String.format("共%s个站", size);
        mDataListener.onLoadedData(json, total, YQItem.YQ_ALL);
    }

    @Override
    public void initView(View rootView) {
        mLvYqList = (ListView) rootView.findViewById(R.id.lvYQlist);
        mEtSearch = (EditText) rootView.findViewById(R.id.edit_seach);
        mLoadingUI = new LoadingUI(rootView.findViewById(R.id.flloadingui));
        mLoadingUI.setOnRefreshListener(this);
        // 设置所有事件
        mLvYqList.setOnItemClickListener(this);
        mEtSearch.addTextChangedListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == mLoadingUI.getRefreshId()) {
            // The loading view's refresh control triggers a reload through changeData.
            changeData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        onClick(RainDetailActivity.class,
                (JSONObject) view.getTag(R.id.item_value), "");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mAdapter != null) {
            // Each edit re-filters the current adapter; an adapter created by a later load starts
            // unfiltered.
            mAdapter.getFilter().filter(s.toString());
        }
    }

    @Override
    public int getViewResourceID() {
        return R.layout.yqfw_allstation;
    }

}
