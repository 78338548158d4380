// Stand-in for the AMap map SDK (not available here): a marker on the map (equal only to itself).
// Made by AMap.addMarker; remove() takes it off its map.
package com.amap.api.maps.model;

import java.util.function.Consumer;

public class Marker {
    private final MarkerOptions options;
    private final Consumer<Object> remover;

    public Marker(MarkerOptions options, Consumer<Object> remover) {
        this.options = options;
        this.remover = remover;
    }

    public String getTitle() {
        return options.getTitle();
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }

    public void remove() {
        remover.accept(this);
    }
}
