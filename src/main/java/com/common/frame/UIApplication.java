/*
 * Application subclass that, on process start, sets up the location helper, the map SDK and the
 * speech utility, passes init a folder path under external storage, and loads saved login and
 * version values into Constants. The constructor records the instance that getInstance returns. As
 * an uncaught-exception handler it only prints the stack trace.
 */
package com.common.frame;

import android.content.pm.PackageManager;
import android.os.Environment;

import com.baidu.mapapi.SDKInitializer;
import com.common.frame.location.LocationUtils;
import com.framework.core.base.BaseApplication;
import com.framework.core.log.MyLogger;
import com.iflytek.cloud.SpeechUtility;

public class UIApplication
        extends BaseApplication
        implements Thread.UncaughtExceptionHandler
{

    protected static MyLogger logger = MyLogger.getLogger();

    private static UIApplication sInstance = null;

    @Override
    public void onCreate() {
        super.onCreate();
        LocationUtils.getInstance(this);
        SDKInitializer.initialize(this);
        String sdpath = Environment.getExternalStorageDirectory().getPath();
        init(sdpath + "/ZHEBusiness");
        SpeechUtility.createUtility(this, "appid=YOUR_APP_ID");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        logger.e("========onLowMemory========");
    }

    @Override
    protected void initSharePreference() {
        // Defaults matter on a fresh install: isFirstLogin reads true, the version and user fields
        // read empty, and city falls back to the same default Constants holds.
        Constants.isFirstLogin = getSharedPreferences(Constants.SP_NAME, MODE_PRIVATE).getBoolean("isFirstLogin", true);
        Constants.versionCode = getSharedPreferences(Constants.SP_NAME, MODE_PRIVATE).getString("version", "");
        Constants.userId = getSharedPreferences(Constants.SP_NAME, MODE_PRIVATE).getString("userId", "");
        Constants.userPhone = getSharedPreferences(Constants.SP_NAME, MODE_PRIVATE).getString("userPhone", "");
        Constants.city = getSharedPreferences(Constants.SP_NAME, MODE_PRIVATE).getString("city", "上海市");
        String version = "";
        try {
            version = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode
                    + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Example: stored "12" with installed versionCode 12 clears isFirstLogin, while installed
        // 13 keeps the stored flag. If the package lookup failed, version stays empty and matches
        // an empty stored value.
        if (Constants.versionCode.equals(version)) {// 如果版本相同 则第一次登陆改为
            // false
            Constants.isFirstLogin = false;
        }
    }

    public UIApplication() {
        sInstance = this;
    }

    /**
     * Returns the instance the constructor recorded and constructs one itself only when none
     * exists.
     */
    public static UIApplication getInstance() {
        if (sInstance == null) {
            sInstance = new UIApplication();
        }
        return sInstance;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        logger.e("========onTerminate========");
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        ex.printStackTrace();
    }
}
