/*
 * Declares one parameterless void callback, locationListner, for implementers to supply.
 */
package com.ralrato.util;

public interface LocationCallBack {

  void locationListner();
}
