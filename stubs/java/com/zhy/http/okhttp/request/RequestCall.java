// Stand-in for okhttputils (com.zhy.http.okhttp, not served by any registry): only the members this app calls.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/** A built request; execute() sends it asynchronously on the shared client. */
public class RequestCall {

    /**
     * Builds an OkHttp request from the stored URL, tag, headers and optional body, enqueues it,
     * and passes each stage to the callback on the main thread through deliver.
     */
    private final String mUrl;
    private final Object mTag;
    private final Map<String, String> mHeaders;
    private final RequestBody mBody;

    /** body null means GET. */
    public RequestCall(String url, Object tag, Map<String, String> headers, RequestBody body) {
        mUrl = url;
        mTag = tag;
        mHeaders = headers;
        mBody = body;
    }

    public <T> void execute(final Callback<T> callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        Request.Builder builder = new Request.Builder().url(mUrl).tag(mTag);
        if (mHeaders != null) {
            for (Map.Entry<String, String> e : mHeaders.entrySet()) {
                builder.addHeader(e.getKey(), e.getValue());
            }
        }
        ProgressBody progressBody = null;
        if (mBody != null) {
            progressBody = new ProgressBody(mBody, callback);
            builder.post(progressBody);
        }
        final Request request = builder.build();
        final Call call = utils.getOkHttpClient().newCall(request);
        if (progressBody != null) {
            progressBody.call = call;
        }
        utils.deliver(call, new Runnable() {
            @Override
            public void run() {
                // Every callback here gets id 0, where okhttputils passes the id given to its
                // request builder.
                callback.onBefore(request, 0);
            }
        });
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                fail(utils, c, callback, e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        String text = response.body() == null ? "" : response.body().string();
                        // A non-2xx reply fails with its body text, or "HTTP" and the code when
                        // that text is empty, whereas okhttputils reports only the status code.
                        fail(utils, c, callback, new IOException(text.isEmpty() ? "HTTP " + response.code() : text));
                        return;
                    }
                    final T result = callback.parseNetworkResponse(c, response);
                    utils.deliver(c, new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, 0);
                            callback.onAfter(0);
                        }
                    });
                } catch (Exception e) {
                    fail(utils, c, callback, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void fail(OkHttpUtils utils, final Call call, final Callback<?> callback, final Exception e) {
        utils.deliver(call, new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, 0);
                callback.onAfter(0);
            }
        });
    }

    /** Wraps a request body to report upload progress through callback.inProgress. */
    private static final class ProgressBody extends RequestBody {
        private final RequestBody mDelegate;
        private final Callback<?> mCallback;
        Call call;

        ProgressBody(RequestBody delegate, Callback<?> callback) {
            mDelegate = delegate;
            mCallback = callback;
        }

        @Override
        public MediaType contentType() {
            return mDelegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return mDelegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long mDone;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    mDone += byteCount;
                    mCallback.postProgress(call, mDone, total);
                }
            });
            mDelegate.writeTo(counting);
            counting.flush();
        }
    }
}
