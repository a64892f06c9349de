// Stand-in for okhttputils (com.zhy.http.okhttp, not served by any registry): only the members this app calls.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/** POST: form-urlencoded (UTF-8) without files, multipart/form-data with any file. */
public class PostFormBuilder {

    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    private String mUrl;
    private Object mTag;
    private final Map<String, String> mParams = new LinkedHashMap<String, String>();
    private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();
    /** Each entry: part name, file name, file. */
    private final List<Object[]> mFiles = new ArrayList<Object[]>();

    public PostFormBuilder url(String url) {
        mUrl = url;
        return this;
    }

    public PostFormBuilder tag(Object tag) {
        mTag = tag;
        return this;
    }

    public PostFormBuilder addParams(String key, String value) {
        mParams.put(key, value);
        return this;
    }

    /**
     * Unlike okhttputils, which replaces its params with the map given, this stub merges the map
     * into any params added before.
     */
    public PostFormBuilder params(Map<String, String> params) {
        mParams.putAll(params);
        return this;
    }

    public PostFormBuilder addHeader(String key, String value) {
        mHeaders.put(key, value);
        return this;
    }

    public PostFormBuilder addFile(String partName, String fileName, File file) {
        mFiles.add(new Object[]{partName, fileName, file});
        return this;
    }

    /** files: file name → file, each sent as a part named partName. */
    public PostFormBuilder files(String partName, Map<String, File> files) {
        for (Map.Entry<String, File> e : files.entrySet()) {
            mFiles.add(new Object[]{partName, e.getKey(), e.getValue()});
        }
        return this;
    }

    public RequestCall build() {
        RequestBody body;
        if (mFiles.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : mParams.entrySet()) {
                form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
            body = form.build();
        } else {
            MultipartBody.Builder multi = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : mParams.entrySet()) {
                multi.addFormDataPart(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
            for (Object[] f : mFiles) {
                // This stub sends every file part as application/octet-stream, while okhttputils
                // guesses each part's type from its file name.
                multi.addFormDataPart((String) f[0], (String) f[1], RequestBody.create(OCTET_STREAM, (File) f[2]));
            }
            body = multi.build();
        }
        return new RequestCall(mUrl, mTag, mHeaders, body);
    }
}
