package com.synero.fjfxt_v2.video;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.config.ImageConfig;
import com.synero.fjfxt_v2.video.modal.DownloadFileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class DownloadFileService extends Service implements Runnable {

    private static ArrayList<DownloadFileInfo> fileUrlList = new ArrayList<>();

    private boolean isFinish = true;

    private String apkdir = "/apks";

    public DownloadFileService() {
    }

    public static void addDownloadFile(DownloadFileInfo file) {
        fileUrlList.add(file);
    }

    public static DownloadFileInfo getDownloadFile(String url) {

        int len = fileUrlList.size();
        for (int i = 0; i < len; i++) {
            if (StringUtils.equals(fileUrlList.get(i).url, url)) {
                return fileUrlList.get(i);
            }
        }
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (isFinish) {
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
        while (fileUrlList.size() != 0) {
            saveDir = ImageConfig.createDir(getApplicationContext(), apkdir);
            DownloadFileInfo downloadFileInfo = fileUrlList.get(0);
            String sDownloadFileUrl = downloadFileInfo.url;

            /** 得到要下载的文件名 */
            int nPos = sDownloadFileUrl.lastIndexOf("/");
            String sFileName = sDownloadFileUrl.substring(nPos + 1);
            /** 创建要保存的文件 */
            File file = new File(saveDir, sFileName);
            String path = file.getAbsolutePath();

            if (file.exists()) {
                file.delete();
            }

            try {

                URL myURL = new URL(sDownloadFileUrl);
                URLConnection conn = myURL.openConnection();
                int nFileLength = conn.getContentLength();

                //设置总大小
                downloadFileInfo.total = nFileLength;

                InputStream is = conn.getInputStream();

                int BUFFER_SIZE = 30 * 1024;

                byte[] buf = new byte[BUFFER_SIZE];
                FileOutputStream fos = new FileOutputStream(path);
                int numread = 0;

                //开始接受数据
                while ((numread = is.read(buf)) != -1) {
                    fos.write(buf, 0, numread);
                    downloadFileInfo.down += numread;
                    EventData.post(new EventData("OP_APK_REFRESH_LIST"));
                    Thread.sleep(500);
                }

                fos.close();
                is.close();
                //文件接收结束，安装

                install(path);
                downloadFileInfo.state = "ok";

            } catch (Exception e) {
                e.printStackTrace();
                downloadFileInfo.state = "fail";
            }

            fileUrlList.remove(downloadFileInfo);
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
