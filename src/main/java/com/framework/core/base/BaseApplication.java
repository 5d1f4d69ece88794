/*
 * Base Application whose subclass calls init with a root directory to prepare shared state. init
 * runs Certificate.certificate first, then records the root, image cache and download paths in
 * ConstantStore and creates those folders. It then stores the screen size and version name,
 * configures the global ImageLoader, and finally calls the subclass's initSharePreference. The
 * order matters because initImageLoader reads the image cache path that initStore has just
 * written.
 */
package com.framework.core.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.framework.core.encrypt.Certificate;
import com.framework.core.log.MyLogger;
import com.framework.core.utils.Utils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

/**
 * 功能：基础Application<br>
 * 说明：应用Application需要继承当前类<br>
 * 注意：需要在AndroidManifest中配置该继承类
 * 
 */
public abstract class BaseApplication extends Application {
	protected MyLogger logger = MyLogger.getLogger();

	@Override
	public void onCreate() {
		// 程序创建
		logger.e("=======BaseApplication onCreate======");
		super.onCreate();
	}

	@Override
	public void onTerminate() {
		// 程序终止的时候执行
		logger.e("=======BaseApplication onTerminate======");
		super.onTerminate();
	}

	/**
	 * 方法描述：初始化,Application执行此方法
	 */
	protected void init(String rootPath) {
		// 环境初始化
		initFrameworkEvn();
		// 配置目录初始化
		initStore(rootPath);
		// 初始化设备信息
		initDeviceInfo();
		// 初始化图片加载
		initImageLoader(getApplicationContext());
		// 初始化SharedPreferences
		initSharePreference();
	}

	/**
	 * 方法描述：初始化SharePreferences
	 */
	protected abstract void initSharePreference();

	/**
	 * 方法描述：初始化环境
	 */
	private void initFrameworkEvn() {
		Context ctx = getApplicationContext();
		Certificate.certificate(ctx);
	}

	/**
	 * 方法描述：初始化ImageLoader
	 * 
	 * @param context
	 *            上下文
	 */
	private void initImageLoader(Context context) {
		// Resolves the cache directory from the path set by initStore, which is why initStore must
		// run first.
		StorageUtils.getOwnCacheDirectory(context,
				ConstantStore.getInstance().getImageCachePath());
		// Loader threads run at NORM_PRIORITY - 2, that is 5 - 2 = 3. Only one decoded size per
		// URI is kept in memory, disk cache files are named by the MD5 of the URI, and LIFO loads
		// the most recently requested image first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
		Certificate.checkCertification();
	}

	/**
	 * 方法描述：初始化设备信息
	 */
	private void initDeviceInfo() {
		// Width and height are in pixels for the orientation at startup.
		DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
		// 设备屏幕分辨率
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		logger.d("screenWidth = " + screenWidth);
		logger.d("screenHeight = " + screenHeight);
		ConstantStore.getInstance().setScreenWidth(screenWidth);
		ConstantStore.getInstance().setScreenHeight(screenHeight);
		//软件版本号
		Context c = getApplicationContext();
		PackageManager pm;
		try {
			pm = getPackageManager();
			// Reads versionName from the app's own package; on NameNotFoundException it is only
			// printed and the stored version stays unset.
			PackageInfo pinfo = pm.getPackageInfo(c.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			String versionName = pinfo.versionName;
			ConstantStore.getInstance().setVersion(versionName);
			logger.d("versionName = " + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Certificate.checkCertification();
	}

	/**
	 * 方法描述：初始化Store
	 * 
	 * @param rootPath
	 *            根目录
	 */
	private void initStore(String rootPath) {
		//  设置主目录
		ConstantStore.getInstance().setRootPath(rootPath);
		//  设置图片缓存目录
		ConstantStore.getInstance().setImageCachePath(
				rootPath + "/" + ".cache_pic" + "/");
		// 设置文件下载的路径
		ConstantStore.getInstance().setFileDownloadPath(
				rootPath + "/" + ".mydownload" + "/");
		// 创建目录
		Utils.createFolder(rootPath);
		// A root of "R" gives "R/.cache_pic/" and "R/.mydownload/", the same strings stored in
		// ConstantStore above.
		Utils.createFolder(rootPath + "/" + ".cache_pic" + "/");
		Utils.createFolder(rootPath + "/" + ".mydownload" + "/");
		Certificate.checkCertification();
	}
}
