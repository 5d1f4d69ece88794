// Stand-in for the Baidu location SDK (com.baidu.location.LocationClient), a device stand-in: a fix is the platform
// LocationManager's last known location (GPS when the option opens it, else network), with city and address from
// android's Geocoder when it knows them, delivered to the listeners on the main thread. No location, no delivery.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private Context mContext;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private ArrayList<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    /** Locates, then again every scanSpan ms while started when scanSpan is 1000 or more. */
    private Runnable mScan = new Runnable() {
        @Override
        public void run() {
            locate();
            if (mStarted && mOption.scanSpan >= 1000) mHandler.postDelayed(this, mOption.scanSpan);
        }
    };

    public LocationClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void start() {
        if (mStarted) return;
        mStarted = true;
        mHandler.post(mScan);
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mScan);
    }

    public boolean isStarted() {
        return mStarted;
    }

    /** Asks for one more fix; 0 when asked, 1 when the client is not started. */
    public int requestLocation() {
        if (!mStarted) return 1;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                locate();
            }
        });
        return 0;
    }

    private void locate() {
        if (!mStarted) return;
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location location = mOption.openGps ? manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
        if (location == null) location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location == null) return;
        Address address = null;
        if (mOption.isNeedAddress) {
            try {
                List<Address> list = new Geocoder(mContext).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (list != null && !list.isEmpty()) address = list.get(0);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        BDLocation bdLocation = new BDLocation(location, address);
        for (BDLocationListener listener : mListeners) {
            listener.onReceiveLocation(bdLocation);
        }
    }
}
