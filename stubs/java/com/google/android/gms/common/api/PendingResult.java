// Stand-in for Google Play services' PendingResult (play-services-base), not the real library:
// the result is known when it is made, and is handed to the callback at once.
package com.google.android.gms.common.api;

public class PendingResult<R> {
  private final R result;

  public PendingResult(R result) {
    this.result = result;
  }

  public void setResultCallback(ResultCallback<? super R> callback) {
    callback.onResult(result);
  }
}
