/*
 * Stand-in for the AMap location SDK's AMapLocation: an Android fix with an error code and the
 * address fields found by android.location.Geocoder. Like the SDK, a missing field reads as "".
 */
package com.amap.api.location;

import android.location.Address;
import android.location.Location;

public class AMapLocation extends Location {
    public static final int LOCATION_SUCCESS = 0;
    public static final int ERROR_CODE_FAILURE_LOCATION = 6;
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;

    private int errorCode = LOCATION_SUCCESS;
    private String address = "";
    private String province = "";
    private String city = "";
    private String district = "";

    AMapLocation(Location fix) {
        super(fix);
    }

    /**
     * A failed request, with no position.
     */
    AMapLocation(String provider, int errorCode) {
        super(provider);
        this.errorCode = errorCode;
    }

    /**
     * Province is the admin area, city the locality and district the sub-locality.
     */
    void setAddress(Address found) {
        address = orEmpty(found.getMaxAddressLineIndex() >= 0 ? found.getAddressLine(0) : null);
        province = orEmpty(found.getAdminArea());
        city = orEmpty(found.getLocality());
        district = orEmpty(found.getSubLocality());
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getAddress() {
        return address;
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
}
