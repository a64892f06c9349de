// Stand-in for the maker's net.synero.common.androidutils library (not served by any registry): only the members this app calls.
package net.synero.common.androidutils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Small file cache of strings under cacheDir/&lt;name&gt;. Each key is one file named by the MD5 of
 * the key; the file holds the expiry time (ms since epoch), a newline, then the value in UTF-8.
 */
public class ACache {
    private static final String DEFAULT_NAME = "ACache";

    private final File mDir;

    private ACache(File dir) {
        mDir = dir;
    }

    /** Cache kept in cacheDir/cacheName ("ACache" when the name is null or empty). */
    public static ACache get(Context context, String cacheName) {
        String name = cacheName == null || cacheName.length() == 0 ? DEFAULT_NAME : cacheName;
        return new ACache(new File(context.getCacheDir(), name));
    }

    /** Stores value for key, valid for saveTimeSeconds. */
    public void put(String key, String value, int saveTimeSeconds) {
        if (value == null) {
            return;
        }
        long expiry = System.currentTimeMillis() + saveTimeSeconds * 1000L;
        mDir.mkdirs();
        File target = fileFor(key);
        File tmp = new File(mDir, target.getName() + "." + Thread.currentThread().getId() + ".tmp");
        OutputStream out = null;
        try {
            out = new FileOutputStream(tmp);
            out.write((expiry + "\n" + value).getBytes("UTF-8"));
            out.close();
            out = null;
            if (!tmp.renameTo(target)) {
                tmp.delete();
            }
        } catch (IOException e) {
            tmp.delete();
        } finally {
            close(out);
        }
    }

    /** The stored value, or null when absent or expired (an expired entry is deleted). */
    public String getAsString(String key) {
        File file = fileFor(key);
        if (!file.exists()) {
            return null;
        }
        String text = read(file);
        int nl = text == null ? -1 : text.indexOf('\n');
        if (nl < 0) {
            file.delete();
            return null;
        }
        long expiry;
        try {
            expiry = Long.parseLong(text.substring(0, nl));
        } catch (NumberFormatException e) {
            file.delete();
            return null;
        }
        if (System.currentTimeMillis() > expiry) {
            file.delete();
            return null;
        }
        return text.substring(nl + 1);
    }

    private File fileFor(String key) {
        return new File(mDir, md5(key));
    }

    private static String read(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) != -1) {
                off += n;
            }
            return new String(data, 0, off, "UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    private static String md5(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(key).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            return String.valueOf(String.valueOf(key).hashCode());
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignore) {
            }
        }
    }
}
