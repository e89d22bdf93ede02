// Stand-in for Google Play services' LocationServices (play-services-location), not the real
// library.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {
  public static final Api API = new Api();
  public static final SettingsApi SettingsApi = new SettingsApi();
}
