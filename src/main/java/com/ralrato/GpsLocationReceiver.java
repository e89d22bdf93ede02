/*
 * Forwards each location-provider change to the fragments held by one FragmentManager, as one
 * on/off flag that is true when either the GPS or the network provider is on. The owner registers
 * and unregisters it, and it keeps no state besides that manager.
 */
package com.ralrato;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ralrato.util.Utility;

/**
 * Receives LocationManager.PROVIDERS_CHANGED_ACTION and tells each fragment of the given manager
 * that implements LocationDetector whether location is now on.
 */
public class GpsLocationReceiver extends BroadcastReceiver {

    public interface LocationDetector {
        boolean isLocationOn(boolean locationOn);
    }

    private final FragmentManager fragmentManager;

    public GpsLocationReceiver(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean locationOn = Utility.isLocationEnabled(context);
        for (Fragment fragment : fragmentManager.getFragments()) {
            // Null entries fail instanceof and are skipped, and fragments no longer added are left
            // out. onReceive ignores the boolean the callback returns.
            if (fragment instanceof LocationDetector && fragment.isAdded()) {
                ((LocationDetector) fragment).isLocationOn(locationOn);
            }
        }
    }
}
