package com.synero.fjfxt_v2.common.base;

/**
 * Common base of the model classes (SlidingSelectBiz, QuYuJiangYuModel, LoginModelImpl).
 */
public class BaseModelImpl {
}
