/*
 * Downloads the Android icons named in a menu JSON into a local icons folder, and resolves a
 * Drawable for a menu entry from that folder, a built-in image table or a default. downloadIcon
 * runs the work on an AsyncTask and reports start and end through IconListener, while downloadImg
 * handles each URL's file. getIcon does not download anything; it only reads what is already on
 * disk.
 */
package com.synero.fjfxt_v2.common.net;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.config.ImageConfig;
import com.synero.fjfxt_v2.common.config.MenuConfig;
import com.synero.util.DownLoadFileUtil;

import java.io.File;
import java.util.regex.Pattern;

import net.synero.common.androidutils.FileUtils;
import net.synero.common.androidutils.JsonUtil;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Icon {
    public static void downloadIcon(final Context context, final String result, final IconListener callback) {
        final String iconDir = ImageConfig.getNetImagePath(context) + "/icons" + File.separator;
        // A plain file sitting on the icons folder path is removed so that the path is free for a
        // folder.
        if (FileUtils.isFileExists(iconDir) && !FileUtils.isDir(iconDir)) {
            FileUtils.deleteFile(iconDir);
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                callback.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                Pattern iconPattern = Pattern.compile("\"ICONBYANDROID\":\"(.*?)\"");
                JSONObject resultObj = JsonUtil.toJSONObject(result);
                JSONArray appsArray = resultObj.optJSONArray("APPS");
                int size = JsonUtil.getLength(appsArray);
                JSONObject appjObj;
                String appUrl;
                for (int i = 0; i < size; i++) {
                    appjObj = appsArray.optJSONObject(i);
                    appUrl = appjObj.optString("ICONBYANDROID");
                    // Child entries in APPNODE are visited only when their parent app has a
                    // non-empty ICONBYANDROID value.
                    if (!StringUtils.isEmpty(appUrl)) {
                        downloadImg(context, appUrl);
                        JSONArray appNodes = appjObj.optJSONArray("APPNODE");
                        if (appNodes != null && appNodes.length() >= 0) {
                            for (int i1 = 0; i1 < appNodes.length(); i1++) {
                                JSONObject nodeObj = appNodes.optJSONObject(i1);
                                appUrl = nodeObj.optString("ICONBYANDROID");
                                if (!StringUtils.isEmpty(appUrl)) {
                                    downloadImg(context, appUrl);
                                }
                            }
                        }
                    }
                }

                return null;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
            }


            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the UI thread once doInBackground has returned.
                callback.onPostExecute();
                this.cancel(true);
            }
        }.execute();
    }


    private static void downloadImg(Context context, String url) {
        String iconDir = ImageConfig.getNetImagePath(context) + "/icons" + File.separator;
        // One field may hold several URLs separated by ';'. Empty pieces are skipped, and a
        // JSON-escaped "\/" is turned back into "/" before the file name is taken.
        String[] urls = StringUtils.split(url, ';');
        int len = urls.length;
        for (int j = 0; j < len; j++) {
            if (StringUtils.isEmpty(urls[j])) continue;
            urls[j] = StringUtils.replace(urls[j], "\\/", "/");
            String filepath = iconDir + FileUtils.getFileName(urls[j]);
            // A folder with the icon's file name is deleted so the file can take its place. An
            // existing file is kept, so an icon already on disk is not fetched again.
            if (FileUtils.isFileExists(filepath) && FileUtils.isDir(filepath)) {
                FileUtils.deleteDir(filepath);
            }
            if (!FileUtils.isFileExists(filepath)) {
                DownLoadFileUtil.downLoadFile(urls[j], iconDir);
            }
        }
    }

    public static Drawable getIcon(String imgUrl, String callName, Context context){
        // The node id is the text before the first underscore, so "12_home" gives "12". It is used
        // only when imgUrl names no existing file.
        String nodeId = StringUtils.split(callName, "_")[0];
        if (FileUtils.isFileExists(imgUrl)) {
            Drawable drawable = Drawable.createFromPath(imgUrl);
            // A file that exists but cannot be decoded falls back to the default icon.
            return drawable == null ? context.getResources().getDrawable(R.mipmap.defaluticon) : drawable;
        } else {
            if (MenuConfig.LOCALIMAGE.containsKey(nodeId)) {
                return context.getResources().getDrawable(MenuConfig.LOCALIMAGE.get(nodeId));
            } else {
                return context.getResources().getDrawable(R.mipmap.defaluticon);
            }
        }
    }

    public interface IconListener{
        void onPreExecute();
        void onPostExecute();
    }
}
