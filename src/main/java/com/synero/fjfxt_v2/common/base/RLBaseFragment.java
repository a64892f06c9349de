/*
 * Base for the pages that RLBaseActivity hosts. The activity stores a ParamBean under VALUE in the
 * page's arguments, and changeData reads it back and calls the subclass's getData. A reload
 * happens when the activity calls changeData and each time the page becomes visible again.
 * onAttach casts the host to DataLoadListener, so the host must implement it.
 */
package com.synero.fjfxt_v2.common.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synero.fjfxt_v2.common.entity.IntentBean;
import com.synero.fjfxt_v2.common.entity.ParamBean;
import com.synero.fjfxt_v2.common.fragment.DataLoadListener;

import net.synero.common.androidutils.LogUtils;

import org.json.JSONObject;

public abstract class RLBaseFragment extends BaseFragment {
    protected DataLoadListener mDataListener;
    protected Bundle mBundle;
    protected ParamBean paramBean;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.d("fragment","RLBaseFragment onCreateView()");
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated first, so subclasses can look up their views in initView.
        View view = inflater.inflate(getViewResourceID(),null);
        initView(view);

        // 返回布局视图
        return view;
    }


    public abstract void initView(View view);

    public abstract int getViewResourceID();

    /**
     * 获取数据的方法
     */
    public abstract void getData();

    /**
     * Fragment 创建完毕后调用的回调方法
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        LogUtils.d("fragment","RLBaseFragment onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * 当Fragment Hidden 改变时调用的回调方法，在显示时重新获取数据
     */
    @Override
    public void onHiddenChanged(boolean hidden) {

        LogUtils.d("fragment","RLBaseFragment onHiddenChanged()");
        super.onHiddenChanged(hidden);
        // Reloads with whatever params the activity last stored in the arguments.
        if(hidden == false)
            changeData();
    }

    @Override
    public void changeData()
    {
        LogUtils.d("fragment","RLBaseFragment changeData()");
        // 获取传递的参数
        mBundle = getArguments();
        // Sets paramBean; initParams reads it, so changeData must have run before onClick.
        paramBean = (ParamBean) mBundle.getSerializable("VALUE");
        getData();
    }

    @Override
    public void onAttach(Context context) {

        // The cast below throws ClassCastException if the host activity does not implement
        // DataLoadListener.
        LogUtils.d("fragment","RLBaseFragment onAttach()");
        super.onAttach(context);
        // 创建回调的接口对象
        mDataListener = (DataLoadListener) getActivity();
    }

    // 按钮点击事件处理
    public void onClick(Class<?> target, JSONObject app,String type) {
        // Passes the query times and the record's station id, name and address under VALUE, along
        // with the app JSON.
        Intent intent = new Intent(getActivity(), target);
        Bundle bundle = new Bundle();
        bundle.putParcelable("PARCEL_VALUE",initParams(app,type));
        intent.putExtra("VALUE", bundle);
        intent.putExtra("APP", mApp.toString());
        startActivity(intent);
    }

    private IntentBean initParams(JSONObject app, String stationType) {
        IntentBean intentBean = new IntentBean();
        intentBean.setStartTime(paramBean.getStartTime());
        intentBean.setEndTime(paramBean.getEndTime());
        // A missing _id or address becomes an empty string.
        intentBean.setStationID(app.optString("_id",""));
        intentBean.setStationName(app.optString("name"));
        intentBean.setStationAddress(app.optString("address",""));
        intentBean.setType(stationType);
        return intentBean;
    }
}
