/*
 * Takes a point as latitude and longitude text, parses it and shows it on a MapView with a marker
 * at zoom 15. The two strings are written to the saved state and read back when the view is
 * recreated, so a dialog rebuilt through the no-argument constructor still has a point.
 */
package com.calmelin.sidra.views.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.calmelin.sidra.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Shows an order's location, given as latitude and longitude text, as a marker on the map.
 */
public class MapDialog extends DialogFragment {

    private String lat, lng;

    public MapDialog(String lat, String lng) {
        this.lat = lat;
        this.lng = lng;
    }

    /** Used when the dialog is recreated; onCreateView then takes the point from the saved state. */
    public MapDialog() {
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the point across recreation, since the no-argument constructor leaves both fields
        // null.
        outState.putString("lat", lat);
        outState.putString("lng", lng);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_map, container, false);
        // On first creation the bundle is null and the constructor's values stand.
        if (savedInstanceState != null) {
            lat = savedInstanceState.getString("lat");
            lng = savedInstanceState.getString("lng");
        }
        MapView mapView = view.findViewById(R.id.map_dialog_map);
        // Both strings must parse as decimals, for example "35.7" and "51.4" give the point (35.7,
        // 51.4); null or non-numeric text throws here, before the map is touched.
        LatLng point = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
        // The camera move and the marker wait until the map is ready.
        mapView.getMapAsync(googleMap -> {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 15));
            googleMap.addMarker(new MarkerOptions().position(point));
        });
        return view;
    }
}
