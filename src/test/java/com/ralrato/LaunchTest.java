/*
 * Drives the splash and disclaimer screens under Robolectric and checks where each one leads. Each
 * test builds an activity with setup(), which runs it up to resumed. It then reads what the
 * activity tried to start from its shadow: plain starts, starts for a result, or permission
 * requests. Answers are fed back by calling onRequestPermissionsResult directly or through
 * receiveResult, so the activity's own handlers run. Timed navigation is checked by moving the
 * main looper's clock forward by exact durations.
 */
package com.ralrato;

import static com.ralrato.AppTestSupport.app;
import static com.ralrato.AppTestSupport.deviceAt;
import static com.ralrato.AppTestSupport.setLocationOn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Launch and disclaimer. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

  @Test
  public void splashOpensDisclaimerAfterThreeSecondsWithLocationOn() {
    deviceAt(28.61, 77.21);
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    // The clock moves 2900 ms here and 200 ms more below, so the two checks fall on either side of
    // 3000 ms: nothing may start by 2900 ms, and the disclaimer must have started by 3100 ms.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
    assertNull(shadowOf(splash).getNextStartedActivity());

    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    // getNextStartedActivity removes the intent it returns, so this reads the first start after
    // the empty check above; the splash must also be finishing once it has handed over.
    assertEquals(Disclaimer.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    assertTrue(splash.isFinishing());
  }

  @Test
  public void splashAsksForPermissionAndGoesOnWhenItIsRefused() {
    setLocationOn(true);
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    // Only the last permission request is recorded, so this is the one the splash made during
    // setup; its request code must match the splash's constant.
    ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
    assertEquals(SplashActivity.LOCATION_PERMISSION_REQUEST, request.requestCode);

    // The results array holds two DENIED values, one for each permission the test expects the
    // request to carry; refusing them must still lead on to the disclaimer once 3 s pass.
    splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    assertEquals(Disclaimer.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void splashWithLocationOffAsksToTurnItOnAndGoesOnOnlyWhenAccepted() {
    deviceAt(28.61, 77.21);
    setLocationOn(false);
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    // With location off, the splash must first open the location settings screen for a result,
    // with request code 199, before going anywhere else.
    ShadowActivity.IntentForResult ask = shadowOf(splash).getNextStartedActivityForResult();
    assertEquals(199, ask.requestCode);
    assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, ask.intent.getAction());

    // receiveResult matches the request code through the intent, so RESULT_OK reaches the splash
    // as the answer to 199; the disclaimer must then start without the looper being advanced.
    shadowOf(splash).receiveResult(ask.intent, Activity.RESULT_OK, null);
    assertEquals(Disclaimer.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    assertTrue(splash.isFinishing());

    // setLocationOn(false) still holds, so this second splash also asks for location settings, and
    // this time the request is cancelled.
    SplashActivity refused = Robolectric.buildActivity(SplashActivity.class).setup().get();
    ask = shadowOf(refused).getNextStartedActivityForResult();
    shadowOf(refused).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
    // Robolectric also records a start-for-result as a plain start, so the loop accepts settings
    // intents and fails on any other start, such as the disclaimer; the splash must finish anyway.
    for (Intent started; (started = shadowOf(refused).getNextStartedActivity()) != null; ) {
      assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.getAction());
    }
    assertTrue(refused.isFinishing());
  }

  @Test
  public void disclaimerNeedsIAgreeBeforeNext() {
    Disclaimer disclaimer = Robolectric.buildActivity(Disclaimer.class).setup().get();
    // disclaimerContent is read as a field, so the test needs it visible in this package, and it
    // must show the disclaimer_text string.
    assertEquals(disclaimer.getString(R.string.disclaimer_text), disclaimer.disclaimerContent.getText().toString());

    // Pressing Next with the box unticked must only show the please_agree toast: nothing is
    // started and the screen stays open.
    disclaimer.findViewById(R.id.btn_next).performClick();
    assertEquals(disclaimer.getString(R.string.please_agree), ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(disclaimer).getNextStartedActivity());
    assertFalse(disclaimer.isFinishing());

    // The looper runs out the work queued by the first click before the box is ticked and Next is
    // pressed again.
    shadowOf(Looper.getMainLooper()).idle();
    ((CheckBox) disclaimer.findViewById(R.id.checkbox_i_agree)).setChecked(true);
    disclaimer.findViewById(R.id.btn_next).performClick();
    shadowOf(Looper.getMainLooper()).idle(); // lets ButterKnife's debouncer take clicks again
    Intent next = shadowOf(disclaimer).getNextStartedActivity();
    // With the box ticked, Next must start MainActivity and finish the disclaimer.
    assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(disclaimer.isFinishing());
  }
}
