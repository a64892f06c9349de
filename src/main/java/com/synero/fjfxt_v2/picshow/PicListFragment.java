/*
 * Fragment that shows the pictures for one id and time range. changeData reads the times, id and
 * URL template from its arguments, fills in the template and fetches through UrlCache. bindData
 * then takes the first entry's "data" array, orders it by the LIST_ORDER setting and gives it to a
 * PicListAdapter whose align model comes from the "APP" argument. The refresh button posts an
 * "OP_WXYT_GETPIC" event instead of fetching directly.
 */
package com.synero.fjfxt_v2.picshow;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.base.BaseFragment;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.fjfxt_v2.push.LogUtils;
import com.synero.ui.other.LoadingUI;

import net.synero.common.androidutils.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicListFragment extends BaseFragment implements View.OnClickListener {

    private ListView mLvPicList;
    private String mStartTime;
    private String mEndTime;
    private String mID;
    private String mUrl;
    /**
     * onCreateView replaces this with the "LIST_ORDER" extension value, and orderList reads it.
     */
    private String mListOrder = "ASC";

    /**
     * Stays "" when the APP argument fails to parse, and the adapter then uses the small-image
     * layout.
     */
    private String alignModel = "";
    /**
     * Passed to PicListAdapter unchanged.
     */
    private String type ="";
    private String appCode = "";

    private LoadingUI mLoadingUI;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.wxyt_pic_list, container, false);
        mLvPicList = (ListView) view.findViewById(R.id.lvPicList);
        // Registered with this fragment as refresh listener; onClick matches the button through
        // getRefreshId.
        mLoadingUI = new LoadingUI(getActivity());
        mLoadingUI.setOnRefreshListener(this);
        mListOrder = mAppExt.optString("LIST_ORDER", "ASC");
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    private void getNetData() {
        // Fills the @id@, @st@ and @et@ placeholders. A template "p=@id@" with id "7" becomes
        // "p=7". String.replace throws on a null replacement, so all three values must be set.
        String url = mUrl.replace("@id@", mID)
                .replace("@st@", mStartTime)
                .replace("@et@", mEndTime);
        getNetData(url);
    }

    @Override
    public void changeData() {
        // The entry point for loading. The arguments must hold "startTime", "endTime", "id" and
        // "url".
        Bundle bundle = getArguments();
        mStartTime = bundle.getString("startTime");
        mEndTime = bundle.getString("endTime");
        mID = bundle.getString("id");
        mUrl = bundle.getString("url");
        getNetData();
    }

    /**
     * 获取网络数据
     *
     * @param url
     */
    private void getNetData(String url) {
        mLoadingUI.showLoading();
        // Goes through UrlCache with its CACHETIME_1m setting rather than a direct request.
        UrlCache.getNetData(url, UrlCache.CACHETIME_1m, new IResponseCallBack() {
            @Override
            public void onResponse(String result) {
                mLoadingUI.hide();
                bindData(result);
            }

            @Override
            public void onError(String result) {
                LogUtils.e("error", result);
                JSONObject err = JsonUtil.toJSONObject(result);
                // A result that is not JSON, or that lacks an "error" object, is shown as raw
                // text. Otherwise the status code and message are shown on two lines.
                err = err == null ? null : err.optJSONObject("error");
                if (err == null) {
                    mLoadingUI.showError(result);
                    return;
                }
                mLoadingUI.showError("错误代码:" + err.optString("status_code") + "\n" + err.optString("message"));
            }
        });
    }

    /**
     * 绑定数据
     *
     * @param result
     */
    private void bindData(String result) {

        JSONObject obj = JsonUtil.toJSONObject(result);
        // Expects an outer "data" array whose first object holds the inner "data" list. A missing
        // level at any depth gives null, and only the first outer entry is used.
        JSONArray results = obj == null ? null : obj.optJSONArray("data");
        JSONObject first = results == null ? null : results.optJSONObject(0);
        final JSONArray data = first == null ? null : first.optJSONArray("data");
        getAlignModel();
        // An empty result leaves the current adapter in place, so any list already shown stays
        // visible.
        if (JsonUtil.getLength(data) != 0) {
            PicListAdapter adapter = new PicListAdapter(orderList(data, mListOrder), alignModel,type);
            mLvPicList.setAdapter(adapter);
        }
    }

    private void getAlignModel(){
        // Reads "ALIGNMODEL" from the "APPEXT" object of the app config JSON. A parse failure only
        // logs, and alignModel keeps its previous value.
        String APP = getArguments().getString("APP");
        try {
            JSONObject object = new JSONObject(APP);
            JSONObject ext = object.optJSONObject("APPEXT");
            // A config without the key falls back to "normal".
            alignModel = ext.optString("ALIGNMODEL","normal");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Refresh is handed off through the event bus rather than calling changeData here.
        if (v.getId() == mLoadingUI.getRefreshId()) {
            EventData.post(new EventData("OP_WXYT_GETPIC"));
        }
    }

    /**
     * "ASC" and any unknown value return the same array object. "DESC" builds a reversed copy, so
     * [a, b, c] becomes [c, b, a].
     */
    private JSONArray orderList(JSONArray src, String orderType) {
        if ("ASC".equals(orderType)) {
            return src;
        } else if ("DESC".equals(orderType)) {
            JSONArray list = new JSONArray();
            for (int i = src.length() - 1; i >= 0; i--) {
                list.put(src.optJSONObject(i));
            }
            return list;
        }
        return src;

    }
}
