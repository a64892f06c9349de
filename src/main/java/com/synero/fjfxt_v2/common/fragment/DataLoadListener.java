package com.synero.fjfxt_v2.common.fragment;

import org.json.JSONArray;

/**
 * Implemented by the host activity of an RLBaseFragment; the fragment reports each loaded list.
 */
public interface DataLoadListener {
    /**
     * @param data 加载到的站点列表
     * @param info 显示在时间栏后面的说明
     * @param type 数据类型（SQItem / YQItem 的常量）
     */
    void onLoadedData(JSONArray data, String info, String type);
}
