// Stand-in for okhttputils (com.zhy.http.okhttp, not served by any registry): only the members this app calls.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/** Entry point: one shared OkHttpClient; every callback is delivered on the main looper. */
public class OkHttpUtils {

    private static OkHttpUtils sInstance;

    private volatile OkHttpClient mClient;

    private OkHttpUtils(OkHttpClient client) {
        mClient = client;
    }

    /** Sets the shared client (replaces any earlier one). */
    public static synchronized OkHttpUtils initClient(OkHttpClient client) {
        if (sInstance == null) {
            sInstance = new OkHttpUtils(client);
        } else {
            sInstance.mClient = client;
        }
        return sInstance;
    }

    /** The shared instance; makes a default client if initClient was never called. */
    public static synchronized OkHttpUtils getInstance() {
        if (sInstance == null) {
            sInstance = new OkHttpUtils(new OkHttpClient());
        }
        return sInstance;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public OkHttpClient getOkHttpClient() {
        return mClient;
    }

    /** Cancels the queued and running calls whose request tag equals tag; they get no more callbacks. */
    public void cancelTag(Object tag) {
        for (Call call : mClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : mClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /** Runs r on the main looper unless call has been cancelled by then (internal, used by RequestCall and callbacks). */
    public void deliver(final Call call, final Runnable r) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!call.isCanceled()) {
                    r.run();
                }
            }
        });
    }
}
