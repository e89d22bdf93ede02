package com.ralrato.util;

public class Constants {

  public static final String LATITUDE = "latitude";
  public static final String LONGITUDE = "longitude";
  /**
   * Both distance constants hold the same string, so each reads and writes one entry.
   */
  public static final String DISTANCE_SCRUTINIZED = "distance";
  public static final String DISTANCE_UNSCRUTINIZED = "distance";
  public static final String DISTANCE_PREF = "distance_PREF";
  public static final String DISTANCE_PREF1 = "distance_pref1";
  public static final String LOCATION_PREF = "location";
  public static final String fCM_TOKEN="fcm";

}
