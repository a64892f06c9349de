// Stand-in for okhttputils (com.zhy.http.okhttp, not served by any registry): only the members this app calls.
package com.zhy.http.okhttp.callback;

import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Request callback. Order on the main looper: onBefore, inProgress (upload or file download),
 * then onResponse (2xx) or onError, then onAfter. id is always 0.
 */
public abstract class Callback<T> {

    public void onBefore(Request request, int id) {
    }

    public void inProgress(float progress, long total, int id) {
    }

    public void onAfter(int id) {
    }

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);

    /** Turns a 2xx response into T; runs on an OkHttp thread (internal). */
    public abstract T parseNetworkResponse(Call call, Response response) throws Exception;

    /** Posts inProgress(done/total) to the main looper; nothing when total is unknown (internal). */
    public void postProgress(Call call, long done, final long total) {
        if (total <= 0) {
            return;
        }
        final float progress = done / (float) total;
        OkHttpUtils.getInstance().deliver(call, new Runnable() {
            @Override
            public void run() {
                inProgress(progress, total, 0);
            }
        });
    }
}
