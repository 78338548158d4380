// Stand-in for the AMap map SDK (not available here): a source of the user's location for the my-location layer.
// AMap.setMyLocationEnabled(true) activates it with a listener that shows the fixes on the map.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
