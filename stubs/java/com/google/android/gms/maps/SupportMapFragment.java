// Stand-in for Google Play services' SupportMapFragment (play-services-maps), not the real
// library: its view is a plain panel that lists the markers of its stand-in GoogleMap.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {
  private GoogleMap map;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    TextView view = new TextView(getActivity());
    view.setBackgroundColor(Color.rgb(170, 211, 223));
    view.setTextColor(Color.BLACK);
    map = new GoogleMap(view);
    return view;
  }

  /**
   * The callback gets the map at once; the map exists once the fragment's view does.
   */
  public void getMapAsync(OnMapReadyCallback callback) {
    callback.onMapReady(map);
  }
}
