package com.synero.fjfxt_v2.common.util;

import org.json.JSONArray;

public interface IRLCheckBox {
    /** 选中的复选框的 tag，以逗号连接 */
    String getCheckes();

    /** 按 [{tag, ischeck}] 设置复选框 */
    void setCheckes(JSONArray jsonArray);
}
