/*
 * Shows a list of picture thumbnails fetched from the network whenever an OP_GETPIC event arrives
 * with a URL. On creation it registers for events and posts OP_WXYT_GETPIC. Unless the app code is
 * "jsybt", the event URL is inserted into the PIC template of mAppExt, then fetched through
 * UrlCache. The response array is reordered by LIST_ORDER and handed to a new PicListAdapter
 * configured from the APP argument. LoadingUI shows progress, errors and an empty state, and its
 * refresh control posts OP_WXYT_GETPIC again.
 */
package com.synero.fjfxt_v2.wxyt;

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
import com.synero.ui.other.LoadingUI;

import net.synero.common.androidutils.JsonUtil;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicListFragment extends BaseFragment implements View.OnClickListener {

    ListView mLvPicList;
    private LoadingUI mLoadingUI;

    /**
     * "DESC" reverses the fetched list; "ASC" or any other value keeps the order as received.
     */
    private String mListOrder = "ASC";

    String alignModel = "";
    String type = "";
    private String appCode="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.wxyt_pic_list, container, false);

        mLvPicList = view.findViewById(R.id.lvPicList);

        mLoadingUI = new LoadingUI(getActivity());
        mLoadingUI.setOnRefreshListener(this);

        // Registering here is paired with the unregister in onDestroy.
        EventData.register(this);
        EventData.post(new EventData("OP_WXYT_GETPIC"));

        // Read after the request is posted; it is only used later, when a response is bound.
        mListOrder = mAppExt.optString("LIST_ORDER", "ASC");
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Object appArg=getArguments().get("APP");
        JSONObject mAPP = JsonUtil.toJSONObject(appArg==null? "" :appArg.toString());
        appCode=mAPP.optString("APPCODE");
    }

    @Override
    public void changeData() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData event) {
        if (event.getOp().equals("OP_GETPIC")) {
            String url = ObjectUtils.toString(event.get("URL"));
            getNetData(url);
        }
    }

    private void getNetData(String url) {
        // Example: a PIC template "a/@url@/b" and url "x" give "a/x/b"; for "jsybt" the event URL
        // is used as is.
        if(!appCode.equals("jsybt")) url= StringUtils.replace(mAppExt.optString("PIC", ""),"@url@",url);
        mLoadingUI.showLoading();
        UrlCache.getNetData(url, 60, new IResponseCallBack() {
            @Override
            public void onError(String error) {
                mLoadingUI.showError(error);
            }

            @Override
            public void onResponse(String result) {
                mLoadingUI.hide();
                // The raw response string goes to bindData, which parses it as a JSON array.
                bindData(result);
            }
        });
    }

    private void bindData(String json) {
        JSONArray listArray = JsonUtil.toJSONArray(json);
        //列表排序
        listArray = orderList(listArray, mListOrder);
        getAlignModel();
        // A new adapter is built for every response, so the list always reflects the latest fetch.
        PicListAdapter adapter = new PicListAdapter(listArray, alignModel, type);
        mLvPicList.setAdapter(adapter);
        // The empty adapter is still set, clearing any earlier list, before the no-data view is
        // shown.
        if (JsonUtil.getLength(listArray) == 0) {
            mLoadingUI.showNodataEmpty();
        }
    }

    private void getAlignModel() {
        Bundle arguments = getArguments();
        // Unlike onAttach this reads APP with getString, so it expects a string argument; if
        // parsing fails, type and alignModel keep their previous values.
        String app = arguments.getString("APP");
        try {
            JSONObject jsonObject = new JSONObject(app);
            type = jsonObject.optString("APPCODE");
            JSONObject appext = jsonObject.optJSONObject("APPEXT");
            // A missing ALIGNMODEL gives "normal", the full-size row layout.
            alignModel = appext.optString("ALIGNMODEL", "normal");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        EventData.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only LoadingUI's refresh control is handled; it requests the picture event again.
        if (v.getId() == mLoadingUI.getRefreshId()) {
            EventData.post(new EventData("OP_WXYT_GETPIC"));
        }
    }

    private JSONArray orderList(JSONArray array, String order) {
        JSONArray listArray = null;
        if ("ASC".equals(order)) {//原始排列
            listArray = array;
        } else if ("DESC".equals(order)) {//倒序
            // DESC copies into a new array from the last index down, e.g. [a, b, c] becomes [c, b,
            // a]; the input array is left unchanged.
            listArray = new JSONArray();
            for (int i = array.length() - 1; i >= 0; i--) {
                listArray.put(array.optJSONObject(i));
            }
        } else {//原始排列
            listArray = array;
        }
        return listArray;
    }
}
