/*
 * Turns a button into a current-location control: the constructor wires the button's clicks and a
 * LocaltionCtrl result listener, startLoc asks for a fix, and each location event rewrites the
 * button text through the sqfw_cur_location string. The button's view tags hold the shared state.
 * The location callbacks write the area code, district name and a status flag there, and onClick
 * reads them back. A click reaches the registered callback only after a successful fix.
 */
package com.synero.fjfxt_v2.location;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.county.map.MapMarkCtrl;

/**
 * 实现定位按钮的定位功能
 * <p>
 * 定位中，按钮显示: "定位中..."，定位成功时，按钮显示: 当前位置 + 区县名 定位失败时，按钮显示: 未获取到定位
 *
 */
public class LocButtonBiz implements View.OnClickListener {

    Context mContext;
    Button mBtnCurLoc; // 当前位置按钮

    LocaltionCtrl mLocaltionCtrl; // 定位控制类
    MapMarkCtrl mMapMarkCtrl;

    LocButtonOnClickCallback mCallback = null;

    public LocButtonBiz(Context context, Button btnCurLoc) {
        this.mContext = context;
        this.mBtnCurLoc = btnCurLoc;
        initLoc();
    }

    /** 定位初始化 */
    private void initLoc() {
        if (mLocaltionCtrl == null) {
            mLocaltionCtrl = new LocaltionCtrl(mContext);
        }
        // mLocationCallback is a field with an initializer, so it already exists here even though
        // initLoc runs from the constructor.
        mLocaltionCtrl.setListerner(mLocationCallback);
        mBtnCurLoc.setOnClickListener(this);
    }

    /**
     * 启动定位
     */
    public void startLoc() {
        mLocaltionCtrl.startLocation(1);
    }

    LocaltionCtrl.LocationResultCallback mLocationCallback = new LocaltionCtrl.LocationResultCallback() {
        @Override
        public void onSuccessful(String province, String city,
                String cityCode, String district, String adCode, Object locationInfo) {
            // The result is stored on the button itself so onClick can read it from the clicked
            // view; the state tag "ok" is what lets a click be forwarded.
            mBtnCurLoc.setTag(R.id.filtercode, adCode);
            mBtnCurLoc.setTag(R.id.filtername, district);
            mBtnCurLoc.setTag(R.id.state, "ok");

            String strText = mContext.getResources().getString(R.string.sqfw_cur_location, district);
            mBtnCurLoc.setText(strText);
        }

        @Override
        public void onFail() {
            // Clearing both codes and setting state to "error" makes a later click show the toast
            // instead of forwarding values from an earlier fix.
            mBtnCurLoc.setTag(R.id.filtercode, "");
            mBtnCurLoc.setTag(R.id.filtername, "");
            mBtnCurLoc.setTag(R.id.state, "error");
            String strText = mContext.getResources().getString(R.string.sqfw_cur_location, "未获取到定位");
            mBtnCurLoc.setText(strText);
        }

        @Override
        public void localtionStart() {
            String strText = mContext.getResources().getString(R.string.sqfw_cur_location, "定位中...");
            mBtnCurLoc.setText(strText);
        }

        @Override
        public void localtionStop() {
        }
    };

    @Override
    public void onClick(View v) {
        String filterCode = (String) v.getTag(R.id.filtercode);
        String filterName = (String) v.getTag(R.id.filtername);
        // Before any result arrives the state tag is null, so such a click also ends in the toast
        // branch.
        if ("ok".equals(v.getTag(R.id.state))) {
            if (mCallback != null) {
                mCallback.onClick(filterName, filterCode);
            }
        } else {
            // 未定位成功，提示用户
            Toast.makeText(mContext, "未定位成功！", Toast.LENGTH_SHORT).show();
        }
    }

    public void setCallback(LocButtonOnClickCallback cb) {
        this.mCallback = cb;
    }

    public interface LocButtonOnClickCallback {
        void onClick(String filterName, String filterCode);
    }
}
