package com.ralrato;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Application.ActivityLifecycleCallbacks;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import androidx.test.platform.app.InstrumentationRegistry;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import quakeservice.QuakeService;

/** Shared set-up for the app's tests: a device at a position, the quake service, waiting. */
final class AppTestSupport {

  static final double DELHI_LAT = 28.61;
  static final double DELHI_LON = 77.21;

  private AppTestSupport() {
  }

  static Application app() {
    return RuntimeEnvironment.getApplication();
  }

  /** Location permission granted, location on, last known position at the given point. */
  static void deviceAt(double latitude, double longitude) {
    shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION);
    setLocationOn(true);
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(latitude);
    location.setLongitude(longitude);
    location.setTime(System.currentTimeMillis());
    shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
  }

  static void setLocationOn(boolean on) {
    shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
  }

  static LocationManager locationManager() {
    return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
  }

  /**
   * The replacement quake service for one test: until started, the app's requests go to a closed
   * local port; start points the app at the service, and it stops after the test. The activities
   * that the test leaves open are destroyed after it, so that their timers end with it.
   */
  static final class Service extends ExternalResource {
    QuakeService quakes;
    private final Set<Activity> open = new HashSet<>();
    private final ActivityLifecycleCallbacks tracker = new ActivityLifecycleCallbacks() {
      @Override public void onActivityCreated(Activity activity, Bundle state) { open.add(activity); }
      @Override public void onActivityStarted(Activity activity) { }
      @Override public void onActivityResumed(Activity activity) { }
      @Override public void onActivityPaused(Activity activity) { }
      @Override public void onActivityStopped(Activity activity) { }
      @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
      @Override public void onActivityDestroyed(Activity activity) { open.remove(activity); }
    };

    @Override
    protected void before() {
      System.setProperty("quake.api", "http://localhost:1/");
      app().registerActivityLifecycleCallbacks(tracker);
    }

    QuakeService start(File dataDir) throws IOException {
      quakes = new QuakeService(0, dataDir);
      System.setProperty("quake.api", quakes.address());
      return quakes;
    }

    QuakeService start() throws IOException {
      return start(new File("stubs/quake-service"));
    }

    @Override
    protected void after() {
      app().unregisterActivityLifecycleCallbacks(tracker);
      for (Activity activity : open) {
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
      }
      if (quakes != null) {
        quakes.stop();
      }
    }
  }

  /** Runs the main looper until the condition holds, for at most ten seconds. */
  static void waitFor(Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + 10000;
    while (System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.call()) {
        return;
      }
      Thread.sleep(50);
    }
    fail("timed out");
  }

  @SuppressWarnings("unchecked")
  static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
    for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
      if (type.isInstance(fragment)) {
        return (T) fragment;
      }
    }
    return null;
  }

  /** Whether a shown TextView under the view holds exactly this text. */
  static boolean showsText(View view, String text) {
    if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
      return true;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        if (showsText(((ViewGroup) view).getChildAt(i), text)) {
          return true;
        }
      }
    }
    return false;
  }
}
