/*
 * Holds one bike's device, identity, lock and location data as a mutable bean: each of the twelve
 * fields has a setter and a getter that store and return the value as given, with no validation or
 * conversion.
 */
package com.dm.xiaohongqi.bean;

/**
 * 小红旗的部分领域bean
 *
 */
public class BikeBean {
    /**
     * Fields use underscore names and the accessors keep them (setDevice_id, getMac_address), so
     * callers must use these exact spellings.
     */
    private String id;
    private String device;
    private String device_id;
    private String password;
    private String mac_address;
    private String key;
    private String gps_num;
    private String qrcode;
    /**
     * Coordinates are doubles, so an unset bean reads 0.0 for lng and lat rather than null, while
     * the string fields read null until set.
     */
    private double lng;
    private double lat;
    private String position;
    private String address;

    public void setId(String id) {
        this.id = id;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setMac_address(String mac_address) {
        this.mac_address = mac_address;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setGps_num(String gps_num) {
        this.gps_num = gps_num;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    /**
     * Stored without any range check, so a longitude outside -180..180 is kept as is.
     */
    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getId() {
        return id;
    }

    public String getDevice() {
        return device;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getPassword() {
        return password;
    }

    public String getMac_address() {
        return mac_address;
    }

    public String getKey() {
        return key;
    }

    public String getGps_num() {
        return gps_num;
    }

    public String getQrcode() {
        return qrcode;
    }

    public double getLng() {
        return lng;
    }

    public double getLat() {
        return lat;
    }

    public String getPosition() {
        return position;
    }

    public String getAddress() {
        return address;
    }

}
