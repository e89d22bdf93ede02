/*
 * Asks Google Play services whether the location settings meet a default location request. If the
 * user can fix them, it shows the system dialog to turn location on. All the work starts in the
 * constructor, and the check answers later through the result callback.
 */
package com.ralrato.util;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

/**
 * Checks the location settings and, when location is off, asks the user to turn it on. The
 * answer arrives in the activity's onActivityResult under request code 199.
 */
public class StartLocationAlert {

  /**
   * An activity that receives the dialog's answer in onActivityResult must match on this code.
   */
  public static final int REQUEST_CHECK_SETTINGS = 199;

  public StartLocationAlert(final Activity activity) {
    GoogleApiClient client = new GoogleApiClient.Builder(activity).addApi(LocationServices.API).build();
    client.connect();
    LocationSettingsRequest request = new LocationSettingsRequest.Builder()
        .addLocationRequest(LocationRequest.create())
        .build();
    LocationServices.SettingsApi.checkLocationSettings(client, request)
        .setResultCallback(new ResultCallback<LocationSettingsResult>() {
          @Override
          public void onResult(LocationSettingsResult result) {
            Status status = result.getStatus();
            // Only RESOLUTION_REQUIRED leads to any action. When the settings already suffice, or
            // cannot be changed from a dialog, nothing is shown.
            if (status.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
              try {
                status.startResolutionForResult(activity, REQUEST_CHECK_SETTINGS);
              } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
              }
            }
          }
        });
  }
}
