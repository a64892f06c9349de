/*
 * Serves GET responses from a per-user disk cache and falls back to the network, storing fresh
 * responses with an expiry. getInitial keeps one ACache for the current login name. getNetData
 * reads that cache off the UI thread and requests the URL only on a miss. validateUrl escapes
 * characters that the two-argument getNetData would otherwise pass through raw.
 */
package com.synero.fjfxt_v2.common.net;

import android.content.Context;
import android.os.AsyncTask;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseApplication;
import com.synero.fjfxt_v2.sp.LocalData;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import net.synero.common.androidutils.ACache;
import net.synero.common.androidutils.LogUtils;
import net.synero.common.androidutils.NetworkUtils;
import net.synero.common.androidutils.StringUtils;

import okhttp3.Call;

public class UrlCache {
    private static ACache mCache;
    private static String mCacheName;
    private static final String TAG = "UrlCache";

    public static ACache getInitial() {
        LocalData lData = new LocalData(BaseApplication.getApplication());
        String loginName = lData.getLoginName();
        // The cache is reopened whenever the login name differs from the one it was opened for, so
        // each login name has its own cache. This StringUtils.equals also treats two nulls as
        // equal.
        if (null == mCache || !org.apache.commons.lang3.StringUtils.equals(mCacheName, loginName)) {
            mCache = ACache.get(BaseApplication.getApplication(), loginName);
            mCacheName = loginName;
        }
        return mCache;
    }

    /**
     * Cache lifetimes in seconds, as passed to ACache.put; CACHETIME_5m is 300.
     */
    public static final int CACHETIME_1m = 1 * 60;
    public static final int CACHETIME_5m = 5 * 60;
    public static final int CACHETIME_30m = 30 * 60;

    /**
     * 请求数据
     *
     * @param urlpath
     */
    public static void getNetData(final String urlpath, final int cacheTime, final IResponseCallBack callBack) {
        final Context context = BaseApplication.getApplication();
        final String url = urlpath;
        final ACache aCache = getInitial();
        final int cTime = cacheTime;
        //读取缓存
        new AsyncTask<String, Object, String>() {
            @Override
            protected String doInBackground(String... strings) {
                // The URL itself is the cache key, so the same address with different escaping is
                // cached separately.
                return aCache.getAsString(url);
            }

            @Override
            protected void onPostExecute(String s) {
                // Runs on the UI thread. An empty or missing cache entry starts the network path,
                // while a hit answers the callback at once without any request.
                if (StringUtils.isEmpty(s)) {
                    //判断网络是否可用
                    if (!NetworkUtils.hasNetEnviroment(context)) {
                        callBack.onError(context.getString(R.string.nonetwork));
                        return;
                    }
                    LogUtils.d(TAG, "url=" + url);
                    OkHttpUtils
                            .get()
                            .tag(context)
                            .url(url)
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    callBack.onError(e.getMessage());
                                }

                                @Override
                                public void onResponse(final String response, int id) {
                                    callBack.onResponse(response);
                                    // A cacheTime of 0 skips caching entirely. Otherwise the write
                                    // happens on a separate thread after the callback has already
                                    // received the response.
                                    if (cTime != 0) {
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                aCache.put(url, response, cTime);
                                            }
                                        }).start();
                                    }
                                }
                            });
                } else {
                    callBack.onResponse(s);
                }
            }
        }.execute();
    }

    /**
     * 请求数据，缓存时间为1分钟
     *
     * @param urlpath
     */
    public static void getNetData(final String urlpath, final IResponseCallBack callBack) {
        // Only this overload escapes the URL, and it always caches for one minute.
        final String url = validateUrl(urlpath);
        getNetData(url, CACHETIME_1m, callBack);
    }

    /**
     * 转义URL中的非法字符
     *
     * @param rawStr
     * @return
     */
    public static String validateUrl(String rawStr) {
        // The two arrays are matched by position, so "a b|c" becomes "a+b%7Cc". replaceEach does a
        // single pass, so the % signs it inserts are not escaped again, and a '%' already in the
        // input is left unchanged.
        final String[] rawStrs = new String[]{" ", "\"", "<", ">", "[", "\\", "]", "^", "`", "{", "|", "}"};
        final String[] newStrs = new String[]{"+", "%22", "%3C", "%3E", "%5B", "%5C", "%5D", "%5E", "%60", "%7B", "%7C", "%7D"};
        return org.apache.commons.lang3.StringUtils.replaceEach(rawStr, rawStrs, newStrs);
    }

}
