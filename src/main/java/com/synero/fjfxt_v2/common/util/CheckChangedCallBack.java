package com.synero.fjfxt_v2.common.util;

/**
 * Callbacks of the unit check boxes in the time panel.
 */
public interface CheckChangedCallBack {
    /** 没有选中任何单位 */
    void actUnitEmpty();

    /** 关闭时间选择 */
    void DateChoiceDimiss();
}
