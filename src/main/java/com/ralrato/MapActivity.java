/*
 * Shows one quake on a map. onCreate asks the map fragment for its map. onMapReady, called back
 * once the map is ready, reads latitude, longitude, magnitude and depth as string extras from the
 * starting intent, places one marker and centres the camera on it.
 */
package com.ralrato;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Shows one quake on the map: a marker at its position with its magnitude and depth.
 */
public class MapActivity extends AppCompatActivity implements OnMapReadyCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The coordinates arrive as text and are parsed here; for example "24.9716" and "94.1261"
        // give the point 24.9716, 94.1261.
        LatLng position = new LatLng(Double.parseDouble(getIntent().getStringExtra("latitude")),
                Double.parseDouble(getIntent().getStringExtra("longitude")));
        googleMap.addMarker(new MarkerOptions().position(position)
                .title("Magnitude: " + getIntent().getStringExtra("magnitude"))
                .snippet("Depth: " + getIntent().getStringExtra("depth")));
        // The camera jumps without animation to a fixed zoom of 6, so the marker is centred when
        // the map first appears.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 6));
    }
}
