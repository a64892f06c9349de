/*
 * Sets up process-wide services when the app starts: it keeps itself in a static field for
 * getApplication, installs MultiDex, creates the image directory, configures the image loader's
 * disk cache, opens the ActiveAndroid database and gives OkHttpUtils a client with 30-second
 * connect and read timeouts. Static fields hold state shared across screens.
 */
package com.synero.fjfxt_v2.common.base;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.activeandroid.ActiveAndroid;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.synero.fjfxt_v2.common.config.ImageConfig;
import com.synero.fjfxt_v2.common.entity.LatLngItem;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class BaseApplication extends Application {
	private static BaseApplication mApp;

	public static ArrayList<LatLngItem> mRouterLatlngList = new ArrayList<LatLngItem>();// 全局路线点位信息
	public static String mDefaultAreaCode = "";

	public static String mDefaultAreaName = "";

	public boolean m_bKeyRight = true;

	public static BaseApplication getApplication() {
		return mApp;
	}

	@Override
	protected void attachBaseContext(Context base) {
		// attachBaseContext runs before onCreate, so secondary dex classes are loadable before any
		// setup code touches them.
		super.attachBaseContext(base);
		//启用MultiDex
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		// Set first, so code run during the setup below can already use getApplication; before
		// this point it returns null.
		mApp = this;

		super.onCreate();
		ImageConfig.createImageDir(getApplicationContext(), "/ylfbt");
		// 初始化配置文件
		initImageLoaderConfigure();

		//初始化数据库
		ActiveAndroid.initialize(this);

		//初始化okHttpUtils
		OkHttpClient client = new OkHttpClient.Builder()
				.connectTimeout(30000L, TimeUnit.MILLISECONDS)
				.readTimeout(30000L, TimeUnit.MILLISECONDS)
				.build();
		OkHttpUtils.initClient(client);

	}

	@Override
	public void onTerminate() {
		// Android does not call onTerminate on real devices, so this dispose may never run.
		super.onTerminate();
		// 释放Activeandroid框架连接。
		ActiveAndroid.dispose();
	}

	// 最多500个文件、MD5命名的磁盘缓存(UIL 1.9.5 以 LruDiskCache 限定文件数)；打不开时交由默认缓存
	private static DiskCache fileCountLimitedDiscCache(File dir) {
		try {
			return new LruDiskCache(dir, null, new Md5FileNameGenerator(), 0, 500);
		} catch (IOException e) {
			return null;
		}
	}

	private void initImageLoaderConfigure() {
		String netImagePath = ImageConfig.getNetImagePath(getApplicationContext()) + File.separator;
		// LIFO loads the most recently requested images first; one image size per URI is kept in
		// memory, and loader threads run at priority 3, two below normal.
		ImageLoaderConfiguration conf = new ImageLoaderConfiguration.Builder(getApplicationContext()).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
				.discCache(fileCountLimitedDiscCache(new File(netImagePath))).tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();

		// 全局初始化此配置
		ImageLoader.getInstance().init(conf);
	}
}
