/*
 * Holds one common address: an id, a latitude/longitude pair and two address strings. The
 * coordinates are doubles and read 0.0 until set. All other fields are strings, kept as given.
 */
package com.dm.xiaohongqi.bean;

/**
 * 常用地址 (Index 1011): id, lat, lng, address, s_address, create_time.
 */
public class CommonAddressBean {
    private String id;
    private double lat;
    private double lng;
    private String address;
    /**
     * Kept next to address with its own getter and setter; the code gives the two strings no link.
     */
    private String s_address;
    private String create_time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getS_address() {
        return s_address;
    }

    public void setS_address(String s_address) {
        this.s_address = s_address;
    }

    /**
     * create_time can be written but this class has no getter for it, so callers cannot read it
     * back from here.
     */
    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
