// Stand-in for the AMap map SDK (not available here): the map model behind a MapView. It keeps the markers, the
// lines, the camera and the my-location dot, tells its MapView to redraw when they change, and calls the app's
// listeners: moveCamera -> OnCameraChangeListener; a tapped marker -> OnMarkerClickListener; a tap on the map
// background -> OnMapClickListener (with the camera centre, as taps carry no map position here).
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class AMap {
    private static final float MIN_ZOOM = 3, MAX_ZOOM = 19;

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    // the SDK's start camera: Beijing, zoom 10
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10);
    private LatLng myLocation;
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private boolean centreOnNextFix;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnCameraChangeListener cameraChangeListener;

    /** Shows the fixes of the LocationSource; the first fix after activation also centres the camera on it. */
    private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            myLocation = new LatLng(location.getLatitude(), location.getLongitude());
            if (centreOnNextFix) {
                centreOnNextFix = false;
                moveCamera(CameraUpdateFactory.newLatLng(myLocation));
            } else {
                view.refresh();
            }
        }
    };

    /** Takes a marker or line off the map (Marker.remove, Polyline.remove). */
    private final Consumer<Object> remover = new Consumer<Object>() {
        @Override
        public void accept(Object overlay) {
            markers.remove(overlay);
            polylines.remove(overlay);
            view.refresh();
        }
    };

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    /** true activates the location source (once, until set false again); false deactivates it and hides the dot. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && !myLocationEnabled && locationSource != null) {
            myLocationEnabled = true;
            centreOnNextFix = true;
            locationSource.activate(myLocationListener);
        } else if (!enabled && myLocationEnabled) {
            myLocationEnabled = false;
            locationSource.deactivate();
            myLocation = null;
            view.refresh();
        }
    }

    public void setMyLocationStyle(MyLocationStyle style) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Moves the camera at once, then tells the camera listener (change, then change finished). */
    public void moveCamera(CameraUpdate update) {
        CameraPosition moved = update.applyTo(camera);
        camera = new CameraPosition(moved.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, moved.zoom)));
        view.refresh();
        OnCameraChangeListener listener = cameraChangeListener;
        if (listener != null) {
            listener.onCameraChange(camera);
            listener.onCameraChangeFinish(camera);
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, remover);
        markers.add(marker);
        view.refresh();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, remover);
        polylines.add(polyline);
        view.refresh();
        return polyline;
    }

    /** Removes every marker and line (the my-location dot stays). */
    public void clear() {
        markers.clear();
        polylines.clear();
        view.refresh();
    }

    /** The markers on the map (this stand-in does not clip to the screen: every marker counts). */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }

    List<Polyline> getPolylines() {
        return polylines;
    }

    LatLng getMyLocation() {
        return myLocation;
    }

    void clickMarker(Marker marker) {
        if (markerClickListener != null) markerClickListener.onMarkerClick(marker);
    }

    void clickMap() {
        if (mapClickListener != null) mapClickListener.onMapClick(camera.target);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }
}
