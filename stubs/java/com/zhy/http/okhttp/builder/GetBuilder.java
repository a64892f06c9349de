// Stand-in for okhttputils (com.zhy.http.okhttp, not served by any registry): only the members this app calls.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** GET request; params are appended URL-encoded (UTF-8) to the query. */
public class GetBuilder {

    private String mUrl;
    private Object mTag;
    private final Map<String, String> mParams = new LinkedHashMap<String, String>();

    public GetBuilder url(String url) {
        mUrl = url;
        return this;
    }

    public GetBuilder tag(Object tag) {
        mTag = tag;
        return this;
    }

    /**
     * Unlike okhttputils, which replaces its params with the map given, this stub merges the map
     * into any params added before.
     */
    public GetBuilder params(Map<String, String> params) {
        mParams.putAll(params);
        return this;
    }

    public RequestCall build() {
        String url = mUrl;
        if (!mParams.isEmpty()) {
            StringBuilder sb = new StringBuilder(url);
            String sep = url.indexOf('?') < 0 ? "?" : (url.endsWith("?") || url.endsWith("&") ? "" : "&");
            for (Map.Entry<String, String> e : mParams.entrySet()) {
                sb.append(sep).append(encode(e.getKey())).append('=').append(encode(e.getValue()));
                sep = "&";
            }
            url = sb.toString();
        }
        return new RequestCall(url, mTag, null, null);
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
