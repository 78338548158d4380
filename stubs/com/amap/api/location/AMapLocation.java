// Stand-in for the AMap location SDK (not available here): a location result. Error code 0 is a fix (with the city
// and address of the nearest place in the stand-in's place list); 12 means there was no fix.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    static final int LOCATION_SUCCESS = 0;
    static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    static final int LOCATION_TYPE_GPS = 1;

    private int errorCode;
    private String errorInfo;
    private int locationType;
    private String city;
    private String address;

    AMapLocation(Location fix, String city, String address) {
        super(fix);
        errorCode = LOCATION_SUCCESS;
        errorInfo = "success";
        locationType = LOCATION_TYPE_GPS;
        this.city = city;
        this.address = address;
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public int getLocationType() {
        return locationType;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }
}
