/*
 * Sends a GET to the given URL through OkHttpUtils and passes the outcome back to the
 * IResponseCallBack: the response text on success, the exception's message on failure.
 */
package com.synero.fjfxt_v2.login.mvp.model;

import com.synero.fjfxt_v2.common.base.BaseModelImpl;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.login.mvp.contract.LoginContract;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 请求登录服务（PhoneAuthorize），原样交回应答文本或错误信息。
 */
public class LoginModelImpl extends BaseModelImpl implements LoginContract.Model {

    @Override
    public void requestMenuConfig(String url, final IResponseCallBack callBack) {
        // Tagging the request with this model lets OkHttpUtils cancel this model's pending calls
        // by tag.
        OkHttpUtils.get()
                .tag(this)
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // getMessage can be null, so onError may receive null.
                        callBack.onError(e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        callBack.onResponse(response);
                    }
                });
    }
}
