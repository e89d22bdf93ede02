// Stand-in for Google Play services' LocationSettingsRequest (play-services-location), not the
// real library: the settings check of the stand-in looks at the providers only.
package com.google.android.gms.location;

public class LocationSettingsRequest {

  public static class Builder {
    public Builder addLocationRequest(LocationRequest request) {
      return this;
    }

    public LocationSettingsRequest build() {
      return new LocationSettingsRequest();
    }
  }
}
