/*
 * Wraps one Baidu LocationClient for the whole process. The constructor turns on GPS and address
 * lookup, and registers one listener that forwards each non-null result to the LocListener most
 * recently passed to setListener. Callers get the instance, set a listener, then call start.
 * startPoi requests a fix and needs the client already started; stop ends the updates.
 */
package com.common.frame.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位工具(单例)：封装百度LocationClient，每次定位结果交给setListener设置的LocListener
 */
public class LocationUtils {

    private static LocationUtils instance;

    private LocationClient mLocationClient;

    private LocListener mListener;

    private LocationUtils(Context context) {
        // Uses the application context so that this long-lived singleton does not hold on to an
        // Activity.
        mLocationClient = new LocationClient(context.getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // 需要城市、街道和地址信息
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // mListener is read when each result arrives, so a later setListener call,
                // including setListener(null), applies to the next result.
                if (location != null && mListener != null) {
                    mListener.onLocation(location);
                }
            }
        });
    }

    /**
     * The context is used only on the first call, which creates the client. Later calls ignore
     * their argument.
     */
    public static synchronized LocationUtils getInstance(Context context) {
        if (instance == null) {
            instance = new LocationUtils(context);
        }
        return instance;
    }

    /**
     * 开始定位
     */
    public void start() {
        // Calling start again while the client is already running does nothing.
        if (!mLocationClient.isStarted()) {
            mLocationClient.start();
        }
    }

    /**
     * 请求一次带地址信息的定位(需先start)
     */
    public void startPoi() {
        mLocationClient.requestLocation();
    }

    /**
     * 停止定位
     */
    public void stop() {
        mLocationClient.stop();
    }

    public void setListener(LocListener listener) {
        // Only one listener is kept, and each call replaces the previous one.
        mListener = listener;
    }
}
