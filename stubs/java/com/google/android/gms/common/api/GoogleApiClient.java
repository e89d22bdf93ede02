// Stand-in for Google Play services' GoogleApiClient (play-services-base), not the real library:
// no Google Play services app runs here, so there is nothing to connect to; the client only
// carries its context to the stand-in APIs.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {
  private final Context context;

  private GoogleApiClient(Context context) {
    this.context = context;
  }

  public Context getContext() {
    return context;
  }

  public void connect() {
  }

  public void disconnect() {
  }

  public static class Builder {
    private final Context context;

    public Builder(Context context) {
      this.context = context;
    }

    public Builder addApi(Api api) {
      return this;
    }

    public GoogleApiClient build() {
      return new GoogleApiClient(context);
    }
  }
}
