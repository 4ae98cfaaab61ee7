/*
 * Shows a single named pin on a map. onCreate reads the "lat", "long" and "message" string extras,
 * makes a MapView the whole content and requests the map asynchronously. onMapReady then places
 * the marker and moves the camera to it at zoom 15. Each lifecycle method forwards to the MapView,
 * which needs these calls to run the map.
 */
package com.bellelor.sape;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMapActivity extends Activity implements OnMapReadyCallback {

    MapView mapView;
    /**
     * An empty value means there is no location: if either coordinate is empty, the map is shown
     * with no marker and no camera move.
     */
    String lat = "", lng = "", name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            lat = extras.getString("lat", "");
            lng = extras.getString("long", "");
            name = extras.getString("message", "");
        }
        mapView = new MapView(this);
        setContentView(mapView);
        // The MapView must receive onCreate with the saved state before getMapAsync is called.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (lat == null || lng == null || lat.isEmpty() || lng.isEmpty()) {
            return;
        }
        // A value that is not a number throws NumberFormatException here.
        LatLng place = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
        googleMap.addMarker(new MarkerOptions().position(place).title(name));
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(place, 15));
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
}
