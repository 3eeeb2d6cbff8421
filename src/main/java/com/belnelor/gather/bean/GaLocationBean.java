package com.belnelor.gather.bean;

/**
 * The device's last location as the page gets it (serialised with Gson).
 */
public class GaLocationBean {
    /**
     * Only latitude and longitude have getters; the other fields reach the page through Gson,
     * which reads fields directly, so they are filled only through their setters.
     */
    private double latitude;
    private double longitude;
    private String coorType;
    private String province;
    private String city;
    private String district;
    private String street;
    private String address;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
