// Stand-in for Google Play services' LocationRequest (play-services-location), not the real
// library: the settings check of the stand-in does not read it.
package com.google.android.gms.location;

public class LocationRequest {
  public static LocationRequest create() {
    return new LocationRequest();
  }
}
