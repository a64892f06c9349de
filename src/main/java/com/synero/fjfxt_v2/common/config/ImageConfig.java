/*
 * Builds folder paths under the external storage root from an app tag read through AppShare under
 * "applicationtag", defaulting to "strong", plus a fixed or caller-given subfolder. The two
 * getters only compute paths, while createImageDir and createDir also create the folders. Every
 * path is built fresh from the SD card path and the stored tag, so a changed tag changes all
 * results.
 */
package com.synero.fjfxt_v2.common.config;

import android.content.Context;

import com.synero.fjfxt_v2.sp.AppShare;

import java.io.File;

import net.synero.common.androidutils.SDCardUtils;

public class ImageConfig {
	public static final String NETIMAGE = "/netimage";
	public static final String Files = "/files";
	public static final String ICONS = "/icons";
	public static final String YLFBT = "/ylfbt";

	/**
	 * 获取图片目录路径
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getNetImagePath(Context ctx) {
		File sdcardDir = new File(SDCardUtils.getSDCardPath());
		File netImage = new File(sdcardDir,
				AppShare.getValue(ctx, "applicationtag", "strong") + NETIMAGE);
		return netImage.getAbsolutePath();
	}
		
	/**
	 * 获取文件目录路径
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getFilePath(Context ctx) {
		File sdcardDir = new File(SDCardUtils.getSDCardPath());
		File netImage = new File(sdcardDir,
				AppShare.getValue(ctx, "applicationtag", "strong") + Files);
		return netImage.getAbsolutePath();
	}

	/**
	 * 创建预览图片目录
	 * 
	 */
	public static void createImageDir(Context ctx, String folderName) {
		File sdcardDir = new File(SDCardUtils.getSDCardPath());
		File netImagePath = new File(sdcardDir,
				AppShare.getValue(ctx, "applicationtag", "strong") + NETIMAGE
						+ folderName + File.separator);
		// mkdirs also creates missing parents; its boolean result is ignored, so an existing
		// folder is not an error.
		netImagePath.mkdirs();

	}
	
	
	/**
	 * 创建目录
	 * @param ctx
	 * @param folderName
	 * @return
	 */
	public static String createDir(Context ctx, String folderName) {
		File sdcardDir = new File(SDCardUtils.getSDCardPath());
		File customize = new File(sdcardDir,
				AppShare.getValue(ctx, "applicationtag", "strong") + folderName
						+ File.separator);
		// folderName is appended straight after the tag, so it should begin with a separator such
		// as "/ylfbt".
		customize.mkdirs();
		return customize.getAbsolutePath();

	}
}
