// Stand-in for the Baidu location SDK (com.baidu.location.BDLocation): one fix, with city and address when known.
package com.baidu.location;

import android.location.Address;
import android.location.Location;

/**
 * Holds one fix: a Location's coordinates, plus place names only when an Address is given.
 */
public class BDLocation {

    private double latitude;
    private double longitude;
    private String city;
    private String street;
    private String addrStr;

    BDLocation(Location location, Address address) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        if (address != null) {
            city = address.getLocality();
            street = address.getThoroughfare();
            addrStr = address.getAddressLine(0);
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getStreet() {
        return street;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
