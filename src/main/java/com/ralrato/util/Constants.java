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
  public static final String FCM_TOKEN="fcm";

  /**
   * Address of the quake service, read on each request; the system property "quake.api" points
   * it at another server.
   */
  public static String quakeApi() {
    return System.getProperty("quake.api", "https://seismo.imd.gov.in/earthquakeapp/quakeapi/");
  }

}
