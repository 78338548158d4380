/*
 * Draws one walking route on an AMap: a blue polyline through the path's points, plus green and
 * red markers at the given start and end. The constructor only turns the start and end into map
 * coordinates. Nothing is drawn until addToMap. removeFromMap takes down whatever addToMap added.
 */
package com.dm.xiaohongqi.method.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;

import java.util.ArrayList;
import java.util.List;

/**
 * 步行路线图层：路线、起点和终点标记
 */
public class WalkRouteOverlay {
    private final AMap aMap;
    private final WalkPath walkPath;
    private final LatLng startPoint;
    private final LatLng endPoint;
    /**
     * Null until addToMap runs; the handles let removeFromMap take these exact objects off the
     * map.
     */
    private Polyline polyline;
    private Marker startMarker;
    private Marker endMarker;

    public WalkRouteOverlay(Context context, AMap amap, WalkPath path, LatLonPoint start, LatLonPoint end) {
        this.aMap = amap;
        this.walkPath = path;
        // Converted once here from search-service points to map LatLng, because markers and the
        // camera need LatLng.
        this.startPoint = new LatLng(start.getLatitude(), start.getLongitude());
        this.endPoint = new LatLng(end.getLatitude(), end.getLongitude());
    }

    /**
     * 画出路线和起点、终点
     */
    public void addToMap() {
        List<LatLng> points = new ArrayList<>();
        // The line follows the path's own points. The markers use the start and end passed in, so
        // the line's ends need not sit exactly on the markers.
        for (LatLonPoint point : walkPath.getPolyline()) {
            points.add(new LatLng(point.getLatitude(), point.getLongitude()));
        }
        // Width 18 is in screen pixels, so the line keeps its thickness at every zoom.
        polyline = aMap.addPolyline(new PolylineOptions().addAll(points).color(Color.parseColor("#3F8CFF")).width(18));
        startMarker = aMap.addMarker(new MarkerOptions().position(startPoint).title("起点")
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
        endMarker = aMap.addMarker(new MarkerOptions().position(endPoint).title("终点")
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
    }

    /**
     * 去掉本图层画出的路线和标记
     */
    public void removeFromMap() {
        // The null checks let this run before addToMap, or twice, without failing.
        if (polyline != null) {
            polyline.remove();
        }
        if (startMarker != null) {
            startMarker.remove();
        }
        if (endMarker != null) {
            endMarker.remove();
        }
    }

    /**
     * 地图移到路线中间
     */
    public void zoomToSpan() {
        // Moves only the centre, to the plain average of start and end coordinates; newLatLng
        // keeps the current zoom, so a long route may still extend past the screen.
        aMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng((startPoint.latitude + endPoint.latitude) / 2,
                (startPoint.longitude + endPoint.longitude) / 2)));
    }
}
