// Stand-in for Google Play services' AppIndexApi (play-services-appindexing), not the real
// library: no index service runs here; it accepts each action and records the one in progress.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public class AppIndexApi {
  private Action current;

  public void start(GoogleApiClient client, Action action) {
    current = action;
  }

  public void end(GoogleApiClient client, Action action) {
    current = null;
  }

  public Action getCurrent() {
    return current;
  }
}
