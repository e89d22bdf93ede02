package com.ralrato.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the device's last known position, GPS first, then network.
 */
public class LocationAddress {

  private final Context context;

  public LocationAddress(Context context) {
    this.context = context;
  }

  /**
   * Null when neither provider has a fix or location access is refused.
   */
  public Location getLocation() {
    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    try {
      Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
      if (location == null) {
        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
      }
      return location;
    } catch (SecurityException e) {
      e.printStackTrace();
      return null;
    }
  }
}
