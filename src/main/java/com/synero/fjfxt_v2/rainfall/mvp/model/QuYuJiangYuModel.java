/*
 * Issues a plain HTTP GET through OkHttpUtils and forwards either the string body or the exception
 * message to an IResponseCallBack.
 */
package com.synero.fjfxt_v2.rainfall.mvp.model;

import com.synero.fjfxt_v2.common.base.BaseModelImpl;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import net.synero.common.androidutils.StringUtils;

import okhttp3.Call;
import okhttp3.Request;

/**
 * @ClassName: QuYuJiangYuModel
 */

public class QuYuJiangYuModel extends BaseModelImpl {

    public void requestData(String url, final IResponseCallBack callBack) {
        // An empty URL returns without invoking any callback, so a caller that already showed a
        // loading state gets no reply from this call.
        if (StringUtils.isEmpty(url)){return;}
        // Tagging with this model instance groups its pending requests under one tag.
        OkHttpUtils.get()
                .tag(this)
                .url(url)
                .build()
                .execute(
                        new StringCallback() {
                            @Override
                            public void onBefore(Request request, int id) {
                                super.onBefore(request, id);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Only the exception message is passed on; the call and request id
                                // are dropped.
                                callBack.onError(e.getMessage());
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                callBack.onResponse(response);
                            }
                        }
                );
    }
}
