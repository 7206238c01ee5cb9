// Stand-in for the AMap location SDK's AMapLocation: a fix from the framework's LocationManager with the address
// Geocoder gives for it, or an error code and text.
package com.amap.api.location;

import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

public class AMapLocation extends Location {
    public static final int LOCATION_SUCCESS = 0;
    public static final int ERROR_CODE_FAILURE_LOCATION = 13;
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    public static final int LOCATION_TYPE_GPS = 1;
    public static final int LOCATION_TYPE_WIFI = 5;

    private int errorCode = LOCATION_SUCCESS;
    private String errorInfo = "success";
    private String country = "";
    private String province = "";
    private String city = "";
    private String district = "";
    private String street = "";

    AMapLocation(Location fix, Address address) {
        // The coordinates are kept exactly as LocationManager reports them, in WGS-84. AMap's own
        // client gives GCJ-02 coordinates in mainland China, so a fix from this client can sit a
        // few hundred metres off from AMap's.
        super(fix);
        if (address != null) {
            country = orEmpty(address.getCountryName());
            province = orEmpty(address.getAdminArea());
            city = orEmpty(address.getLocality());
            district = orEmpty(address.getSubLocality());
            street = orEmpty(address.getThoroughfare());
        }
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    /** 1 for a satellite fix, 5 for a network one. */
    public int getLocationType() {
        // AMap also reports other types, such as cell, cache and offline fixes. This method only
        // ever returns 1 or 5.
        return LocationManager.GPS_PROVIDER.equals(getProvider()) ? LOCATION_TYPE_GPS : LOCATION_TYPE_WIFI;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    /** The city's telephone area code: Geocoder does not give it, so it stays empty. */
    public String getCityCode() {
        return "";
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    /** The administrative division code: Geocoder does not give it, so it stays empty. */
    public String getAdCode() {
        return "";
    }
}
