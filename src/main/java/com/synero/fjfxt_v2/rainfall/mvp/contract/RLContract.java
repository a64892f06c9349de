/*
 * Lists what a map-and-list query screen must provide: building its view, time and unit pickers,
 * fragments with radio buttons and a slide menu, then filtering, refreshing, showing a time note
 * and drawing markers from JSON data.
 */
package com.synero.fjfxt_v2.rainfall.mvp.contract;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: RLContract
 */

public interface RLContract {

    /**
     * The map+list query screen (RLBaseActivity and its subclasses).
     */
    interface IView {
        int getViewResourceID();

        void initView();

        void initTimeComponent();

        void initActunitComponent();

        /**
         * filterData and refreshData take the same code and filterType pair.
         */
        void filterData(String code, String filterType);

        void setUpRadioButton(JSONObject node, String appCode, int index);

        void initFragmentsAndRadioButtons();

        void setUpFragment(String appCode, int index);

        void defaultShowPage();

        void setUpSlideMenu();

        void showTime(String info);

        void refreshData(String code, String filterType);

        void setFragmentParams();

        void notifyFragment();

        void buildMark(JSONArray data, String type);

        boolean checkActunitIsNull(String actunit);
    }
}
