package com.synero.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class WebUtil {
    private static final int TIMEOUT = 30 * 1000;

    /**
     * Synchronous GET (call it off the main thread). Returns the body as UTF-8 text, or null when
     * the request fails or the status is not 2xx.
     */
    public static String ReadUrlCon(String urlPath) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(urlPath).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Percent-encodes only the non-ASCII characters of url with the charset enc and keeps every
     * ASCII character as it is (so "@pi@" placeholders and "?&=" survive). For example
     * "http://h/a?n=福州" with "utf-8" gives "http://h/a?n=%E7%A6%8F%E5%B7%9E".
     */
    public static String encodeUrl(String url, String enc) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < url.length()) {
            if (url.charAt(i) < 0x80) {
                sb.append(url.charAt(i));
                i++;
                continue;
            }
            // 连续的非 ASCII 字符一起编码，代理对不会被拆开
            int start = i;
            while (i < url.length() && url.charAt(i) >= 0x80) {
                i++;
            }
            try {
                sb.append(URLEncoder.encode(url.substring(start, i), enc));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                sb.append(url, start, i);
            }
        }
        return sb.toString();
    }
}
