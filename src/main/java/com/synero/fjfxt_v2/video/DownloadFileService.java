/*
 * Downloads queued files one at a time on a background thread and reports progress through
 * EventData events. Callers add DownloadFileInfo entries to a static list shared by every instance
 * and then start the service; onStartCommand starts a worker only when none is running, and run
 * takes entries from the front of the list, writes each into an apk directory, fills the entry's
 * total, down and state fields, and posts OP_INSTALL_APK with the saved path after a successful
 * download. Each entry stays in the list, visible to getDownloadFile, until its download ends, and
 * is then removed whatever the outcome.
 */
package com.synero.fjfxt_v2.video;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.config.ImageConfig;
import com.synero.fjfxt_v2.video.modal.DownloadFileInfo;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class DownloadFileService extends Service implements Runnable {

    /**
     * Guarded by synchronizing on the list itself; the head entry is the one being downloaded.
     */
    private static ArrayList<DownloadFileInfo> fileUrlList = new ArrayList<>();

    /**
     * volatile because it is written by the worker thread and read in onStartCommand on the main
     * thread.
     */
    private volatile boolean isFinish = true;

    private String apkdir = "/apks";

    public DownloadFileService() {
    }

    public static void addDownloadFile(DownloadFileInfo file) {
        synchronized (fileUrlList) {
            fileUrlList.add(file);
        }
    }

    /**
     * Linear scan returning the first entry with an equal URL; returns null once the entry has
     * been removed, so finished downloads drop out of lookups.
     */
    public static DownloadFileInfo getDownloadFile(String url) {

        synchronized (fileUrlList) {
            int len = fileUrlList.size();
            for (int i = 0; i < len; i++) {
                if (StringUtils.equals(fileUrlList.get(i).url, url)) {
                    return fileUrlList.get(i);
                }
            }
        }
        return null;
    }

    private static int pendingCount() {
        synchronized (fileUrlList) {
            return fileUrlList.size();
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Further starts while a worker runs just return, and the running loop still picks up new
        // entries because it rechecks the list size on every pass.
        if (isFinish) {
            isFinish = false;
            Thread t = new Thread(this);
            t.start();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void run() {

        isFinish = false;

        //存储目录
        String saveDir;
        while (pendingCount() != 0) {
            saveDir = ImageConfig.createDir(getApplicationContext(), apkdir);
            DownloadFileInfo downloadFileInfo;
            synchronized (fileUrlList) {
                // The entry is read but left in the list, so the list screen can show its progress
                // while it downloads.
                downloadFileInfo = fileUrlList.get(0);
            }
            String sDownloadFileUrl = downloadFileInfo.url;

            /** 得到要下载的文件名 */
            int nPos = sDownloadFileUrl.lastIndexOf("/");
            // The file name is everything after the last slash, for example "a/b.apk" gives
            // "b.apk".
            String sFileName = sDownloadFileUrl.substring(nPos + 1);
            /** 创建要保存的文件 */
            File file = new File(saveDir, sFileName);
            String path = file.getAbsolutePath();

            if (file.exists()) {
                file.delete();
            }

            InputStream is = null;
            FileOutputStream fos = null;
            try {

                URL myURL = new URL(sDownloadFileUrl);
                URLConnection conn = myURL.openConnection();
                // URLConnection reports -1 when the server sends no length, and that value is
                // stored as total.
                int nFileLength = conn.getContentLength();

                //设置总大小
                downloadFileInfo.total = nFileLength;

                is = conn.getInputStream();

                int BUFFER_SIZE = 30 * 1024;

                byte[] buf = new byte[BUFFER_SIZE];
                fos = new FileOutputStream(path);
                int numread = 0;

                //开始接受数据
                long lastPost = 0;
                while ((numread = is.read(buf)) != -1) {
                    fos.write(buf, 0, numread);
                    downloadFileInfo.down += numread;
                    // The list is told of the progress at most every half second.
                    long now = System.currentTimeMillis();
                    // lastPost starts at 0, so the first chunk always posts a refresh.
                    if (now - lastPost >= 500) {
                        lastPost = now;
                        EventData.post(new EventData("OP_APK_REFRESH_LIST"));
                    }
                }

                // Streams are closed before the install event so the file is fully written when
                // the installer opens it.
                fos.close();
                is.close();
                //文件接收结束，安装

                install(path);
                downloadFileInfo.state = "ok";

            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, from a bad URL to a write error, marks the entry failed.
                downloadFileInfo.state = "fail";
            } finally {
                closeQuietly(fos);
                closeQuietly(is);
            }

            // Removal happens after success or failure alike, and the refresh that follows makes
            // the list redraw without this entry.
            synchronized (fileUrlList) {
                fileUrlList.remove(downloadFileInfo);
            }
            EventData.post(new EventData("OP_APK_REFRESH_LIST"));
        }

        isFinish = true;
    }

    private void install(String apkPath) {
        EventData post = new EventData("OP_INSTALL_APK");
        post.put("APKPATH", apkPath);
        EventData.post(post);
    }
}
