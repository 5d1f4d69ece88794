// Stand-in for the Baidu location SDK (com.baidu.location.LocationClientOption): the client's settings.
package com.baidu.location;

public class LocationClientOption {

    boolean isNeedAddress;
    int scanSpan;
    boolean openGps;

    /** Look up city and address for each fix. */
    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    /** Milliseconds between fixes; below 1000 locates once. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    /** Use GPS fixes, not only network ones. */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }
}
