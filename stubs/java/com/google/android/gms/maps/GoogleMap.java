/*
 * Stand-in for the Google Maps map object (see MapView): markers, camera and tap listener.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final MapView view;
    final List<LatLng> markers = new ArrayList<>();
    LatLng target = new LatLng(0, 0);
    float zoom = 1;
    OnMapClickListener clickListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    /**
     * Google Maps returns the new Marker here. This stub returns nothing and keeps only the
     * marker's position.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options.getPosition());
        view.invalidate();
    }

    public void clear() {
        markers.clear();
        view.invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
        view.invalidate();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }
}
