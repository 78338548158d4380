// Stand-in for the AMap map SDK (not available here): a line on the map. Made by AMap.addPolyline; remove() takes
// it off its map.
package com.amap.api.maps.model;

import java.util.List;
import java.util.function.Consumer;

public class Polyline {
    private final PolylineOptions options;
    private final Consumer<Object> remover;

    public Polyline(PolylineOptions options, Consumer<Object> remover) {
        this.options = options;
        this.remover = remover;
    }

    public List<LatLng> getPoints() {
        return options.getPoints();
    }

    public int getColor() {
        return options.getColor();
    }

    public float getWidth() {
        return options.getWidth();
    }

    public void remove() {
        remover.accept(this);
    }
}
