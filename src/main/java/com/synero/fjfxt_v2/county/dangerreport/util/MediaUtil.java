/*
 * Builds storage paths for captured media under a synero/fjfxt_V2 folder on the SD card.
 * getOutputMediaFile maps a media type to an Images, Videos or Audios folder and creates that
 * folder when it is missing. getMeidaFileName calls it and appends a timestamp name with the
 * matching extension. Types with no folder, such as MEDIA_TYPE_PICKER_PIC_LOCAL, give an empty
 * string from both methods.
 */
package com.synero.fjfxt_v2.county.dangerreport.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import net.synero.common.androidutils.SDCardUtils;
import net.synero.common.androidutils.StringUtils;

public class MediaUtil {

    // 清单类型 图像和视频
    public final static int MEDIA_TYPE_IMAGE = 1004;
    /**
     * MEDIA_TYPE_VIDEO and MEDIA_TYPE_VIDEO_RECORDER share the Videos folder and the .mp4
     * extension.
     */
    public final static int MEDIA_TYPE_VIDEO = 1005;
    public final static int MEDIA_TYPE_AUDIO = 1006;
    public final static int MEDIA_TYPE_VIDEO_RECORDER = 1007;
    public final static int MEDIA_TYPE_PICKER_PIC_LOCAL = 1008;

    /***
     * 图片文件大小控制在1M以内
     */
    public static final long IMAGE_MAX_SIZE = 1 * 1024 * 1024;

    /**
     * 产生媒体文件名称
     */
    public static String getMeidaFileName(int type) {
        // Names have one-second resolution, so two calls for the same type within one second
        // return the same path.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA)
                .format(Calendar.getInstance().getTime());
        File mediaStorageDir = new File(getOutputMediaFile(type));
        // Gives "" when the folder still does not exist, for example when it could not be created
        // or the type maps to no folder.
        if (!mediaStorageDir.exists()) {
            return "";
        }
        String fileName = "";
        if (type == MEDIA_TYPE_IMAGE) {
            // For example, MEDIA_TYPE_IMAGE gives
            // ".../synero/fjfxt_V2/Images/yyyyMMdd_HHmmss.jpg".
            fileName = mediaStorageDir.getAbsolutePath() + File.separator + timeStamp + ".jpg";
        } else if (type == MEDIA_TYPE_VIDEO || type == MEDIA_TYPE_VIDEO_RECORDER) {
            fileName = mediaStorageDir.getAbsolutePath() + File.separator + timeStamp + ".mp4";
        } else if (type == MEDIA_TYPE_AUDIO) {
            fileName = mediaStorageDir.getAbsolutePath() + File.separator + timeStamp + ".mp3";
        }
        return fileName;
    }

    /**
     * 产生媒体保存到文件夹路径
     */
    public static String getOutputMediaFile(int type) {
        //获取SD卡路径
        String base = SDCardUtils.getSDCardPath() + File.separator + "synero/fjfxt_V2";
        if (StringUtils.isEmpty(base)) {
            return "";
        }

        File mediaFolder = null;

        if (type == MEDIA_TYPE_IMAGE) {
            mediaFolder = new File(base + File.separator + "Images");

        } else if (type == MEDIA_TYPE_VIDEO || type == MEDIA_TYPE_VIDEO_RECORDER) {
            mediaFolder = new File(base + File.separator + "Videos");
        } else if (type == MEDIA_TYPE_AUDIO) {
            mediaFolder = new File(base + File.separator + "Audios");
        }

        // The result of mkdirs is not checked here; getMeidaFileName checks that the folder exists
        // instead.
        if (mediaFolder != null && !mediaFolder.exists()) {
            mediaFolder.mkdirs();
        }

        return mediaFolder == null ? "" : mediaFolder.getAbsolutePath();
    }


}
