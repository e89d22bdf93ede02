// Stand-in for Google Play services' GoogleMap (play-services-maps), not the real library: no map
// is drawn; it records its markers and camera and writes them as text on the map's plain view.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
  private final List<MarkerOptions> markers = new ArrayList<>();
  private final TextView view;
  private CameraUpdate camera;

  GoogleMap(TextView view) {
    this.view = view;
  }

  public void addMarker(MarkerOptions options) {
    markers.add(options);
    view.append(options.getTitle() + "\n" + options.getSnippet() + "\nat " + options.getPosition() + "\n");
  }

  public void moveCamera(CameraUpdate update) {
    camera = update;
  }

  public List<MarkerOptions> getMarkers() {
    return markers;
  }

  public CameraUpdate getCamera() {
    return camera;
  }
}
