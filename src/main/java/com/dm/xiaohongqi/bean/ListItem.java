/*
 * One search history entry: a long id, a name, an address and coordinates. SearchRecordAdapter
 * shows the name and address. DbBean extends it without adding anything.
 */
package com.dm.xiaohongqi.bean;

/**
 * 搜索历史记录: id, name, address, lat, lng.
 */
public class ListItem {
    /**
     * A long that defaults to 0 until set, so 0 cannot tell "not stored yet" apart from a real id
     * 0.
     */
    private long id;
    private String name;
    private String address;
    /**
     * Unset coordinates read 0.0, which is a real point, not "missing".
     */
    private double lat;
    private double lng;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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
}
