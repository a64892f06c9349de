package com.synero.util;

import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadFileUtil {
    private static final String TAG = "DownLoadFileUtil";
    private static final int TIMEOUT = 30 * 1000;

    /**
     * Downloads each URL of urls (several may be joined with ';') into dir, under the URL's file
     * name (the text after the last '/'), so Icon.getIcon finds it by that name. A failed URL is
     * skipped and leaves no partial file. Runs synchronously, except on the main thread, where it
     * moves to a background thread.
     *
     * @param dir folder path ending with a separator
     */
    public static void downLoadFile(final String urls, final String dir) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    downLoadAll(urls, dir);
                }
            }).start();
        } else {
            downLoadAll(urls, dir);
        }
    }

    private static void downLoadAll(String urls, String dir) {
        for (String url : urls.split(";")) {
            url = url.trim();
            if (url.length() > 0) {
                downLoadOne(url, dir);
            }
        }
    }

    private static void downLoadOne(String url, String dir) {
        File folder = new File(dir);
        folder.mkdirs();
        String name = url.substring(url.lastIndexOf('/') + 1);
        // 先写临时文件，完整下载后再改名，避免留下不完整的图标
        File temp = new File(folder, name + ".tmp");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (conn.getResponseCode() / 100 != 2) {
                Log.e(TAG, "HTTP " + conn.getResponseCode() + " " + url);
                return;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
                in.close();
            }
            if (!temp.renameTo(new File(folder, name))) {
                temp.delete();
            }
        } catch (IOException e) {
            Log.e(TAG, "download failed: " + url, e);
            temp.delete();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
