/*
 * Contract between the rainfall view and its presenter: the presenter reads query settings from
 * getParamBean, builds URLs and drives the view through loading, refresh and error calls, each
 * tagged with a type string from QuYuJiangYuConfig so sections load and fail independently.
 */
package com.synero.fjfxt_v2.rainfall.mvp.contract;

import com.synero.fjfxt_v2.common.entity.ParamBean;

import java.util.HashMap;

import org.json.JSONArray;

/**
 * @ClassName: QuYuJiangYuContract
 */

public interface QuYuJiangYuContract {


    interface IView {
        ParamBean getParamBean();

        String getAvgTitle(String type, String... params);

        void refreshAvgRain(JSONArray rainArray);

        void refreshExtreme(String result);

        void refreshRadar(String result);

        void showLoading(String type);

        void hideLoading(String type);

        void showError(String type, String msg);
    }

    interface IPresenter {
        int getLvl();

        void requestExtreme();

        void requestRadar();

        boolean isRadarRainShow();

        void requestAvg();

        String getExtremeUrl();

        HashMap<String, String> getAreaAndBasinUrl();

        String getRadarRainUrl();
    }
}
