// Stand-in for the AMap map SDK (not available here): the look of the my-location dot's accuracy circle. The
// stand-in's map draws the dot without an accuracy circle, so these settings change nothing.
package com.amap.api.maps.model;

public class MyLocationStyle {
    public MyLocationStyle strokeColor(int color) {
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        return this;
    }
}
