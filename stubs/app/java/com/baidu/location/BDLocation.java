/*
 * Stand-in for the Baidu location SDK's BDLocation (see LocationClient): a platform fix and the address
 * the platform's Geocoder gives for it. Without a fix or an address the address string stays empty.
 * Coordinates are the platform's, WGS84.
 */
package com.baidu.location;

public class BDLocation {

    double latitude;
    double longitude;
    String coorType;
    String province;
    String city;
    String district;
    String street;
    String addrStr;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCoorType() {
        return coorType;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
