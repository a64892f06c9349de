package com.synero.fjfxt_v2.common.net;

/**
 * Result of a request made through UrlCache; both methods are called on the main thread.
 */
public interface IResponseCallBack {
    /** 请求成功，response 为原始响应文本 */
    void onResponse(String response);

    /** 请求失败，error 为错误信息 */
    void onError(String error);
}
