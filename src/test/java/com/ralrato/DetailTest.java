/*
 * Checks, under Robolectric and against the quake service, what the detail screen shows for one
 * known row. It also checks where the map button leads with and without a connection, what the map
 * marks, the About NCS link, and how a location on/off broadcast reaches the pager's fragments.
 * Each test builds MainActivity directly, without splash or disclaimer, and reads started intents
 * from the activity's shadow rather than launching them.
 */
package com.ralrato;

import static com.ralrato.AppTestSupport.DELHI_LAT;
import static com.ralrato.AppTestSupport.DELHI_LON;
import static com.ralrato.AppTestSupport.app;
import static com.ralrato.AppTestSupport.deviceAt;
import static com.ralrato.AppTestSupport.fragment;
import static com.ralrato.AppTestSupport.setLocationOn;
import static com.ralrato.AppTestSupport.showsText;
import static com.ralrato.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ralrato.fragment.ScrutinizedFragmentIndia;
import com.ralrato.fragment.UnscrutinizedFragmentNearBy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Detail, map, About NCS and the location broadcast, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

  /**
   * Until quakes.start is called, the app's requests go to a closed local port, so tests that need
   * data start it before building any activity.
   */
  @Rule
  public AppTestSupport.Service quakes = new AppTestSupport.Service();

  /** Taps the Manipur row (5.4, L2) of the Scrutinized India list and opens the detail it asks for. */
  private DetailActivity openDetail() throws Exception {
    // The position and the service address are both set before MainActivity exists.
    deviceAt(DELHI_LAT, DELHI_LON);
    quakes.start();
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    final ListView list = (ListView) fragment(main, ScrutinizedFragmentIndia.class).getView().findViewById(R.id.list_view);
    // Polls the looper until the list has an adapter, and fails after ten seconds.
    waitFor(() -> list.getAdapter() != null);
    // Row index 2, the third row, is built and clicked directly, without scrolling the list.
    list.getAdapter().getView(2, null, list).performClick();
    Intent intent = shadowOf(main).getNextStartedActivity();
    assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
  }

  private static String text(DetailActivity detail, int id) {
    return ((TextView) detail.findViewById(id)).getText().toString();
  }

  @Test
  public void rowOpensDetailAndMapWhenConnected() throws Exception {
    DetailActivity detail = openDetail();
    assertEquals("5.4", text(detail, R.id.text_magnitude));
    assertEquals("Manipur", text(detail, R.id.title));
    // The relative time is matched by pattern rather than by value, because it depends on the
    // current day; note the two spaces after the number.
    assertTrue(text(detail, R.id.tv_time).matches("\\d+  (years|months|days) ago"));
    assertEquals("03-08-2026", text(detail, R.id.tv_date_time));
    assertEquals("22:10 (IST)", text(detail, R.id.tv_time1));
    assertEquals("52 km", text(detail, R.id.tv_depth));
    assertEquals("24.9716 N , 94.1261 E", text(detail, R.id.tv_location));
    // Distances are matched by pattern: a number, km, one to three compass letters, then the place
    // and country.
    assertTrue(text(detail, R.id.tv_distance_1).matches("\\d+ km [NESW]{1,3} of Imphal, India"));
    assertTrue(text(detail, R.id.tv_distance_4).matches("\\d+ km [NESW]{1,3} of \\w+, \\w+"));
    // The header background is compared as a resolved colour int against R.color.orange.
    assertEquals(detail.getResources().getColor(R.color.orange),
        ((ColorDrawable) detail.findViewById(R.id.linear_layout).getBackground()).getColor());

    // With a connection available, the map button starts MapActivity and passes coordinates, depth
    // and magnitude as string extras, the same strings MapActivity later parses.
    detail.findViewById(R.id.text_map).performClick();
    Intent map = shadowOf(detail).getNextStartedActivity();
    assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
    assertEquals("24.9716", map.getStringExtra("latitude"));
    assertEquals("94.1261", map.getStringExtra("longitude"));
    assertEquals("L2", map.getStringExtra("L2"));
    assertEquals("52 km", map.getStringExtra("depth"));
    assertEquals("5.4", map.getStringExtra("magnitude"));
  }

  @Test
  public void mapWithoutConnectionShowsSnackbar() throws Exception {
    DetailActivity detail = openDetail();
    ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
    // A null active network makes Utility.isConnectionAvailable return false, since it needs a
    // non-null NetworkInfo.
    shadowOf(connectivity).setActiveNetworkInfo(null);
    detail.findViewById(R.id.text_map).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // No activity may start; instead the snackbar text must be shown somewhere in the window.
    assertNull(shadowOf(detail).getNextStartedActivity());
    assertTrue(showsText(detail.getWindow().getDecorView(), "Please Check Your Network Connection"));
  }

  @Test
  public void mapMarksTheQuake() throws Exception {
    DetailActivity detail = openDetail();
    detail.findViewById(R.id.text_map).performClick();
    MapActivity activity = Robolectric.buildActivity(MapActivity.class, shadowOf(detail).getNextStartedActivity())
        .setup().get();
    // A one-element array lets the lambda hand the map out. The assertions rely on getMapAsync
    // calling back before it returns.
    final GoogleMap[] map = new GoogleMap[1];
    ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map))
        .getMapAsync(googleMap -> map[0] = googleMap);
    // MapActivity.onMapReady added exactly one marker, titled "Magnitude: " plus "5.4" with
    // snippet "Depth: " plus "52 km", and moved the camera to its position.
    assertEquals(1, map[0].getMarkers().size());
    MarkerOptions marker = map[0].getMarkers().get(0);
    assertEquals(24.9716, marker.getPosition().latitude, 1e-9);
    assertEquals(94.1261, marker.getPosition().longitude, 1e-9);
    assertEquals("Magnitude: 5.4", marker.getTitle());
    assertEquals("Depth: 52 km", marker.getSnippet());
    assertEquals(marker.getPosition(), map[0].getCamera().target);
  }

  @Test
  public void aboutNcsLinkOpensBrowserAndCloses() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Selecting action_about goes through MainActivity.onOptionsItemSelected, which starts
    // About_NCS.
    shadowOf(main).clickMenuItem(R.id.action_about);
    Intent intent = shadowOf(main).getNextStartedActivity();
    assertEquals(About_NCS.class.getName(), intent.getComponent().getClassName());

    About_NCS about = Robolectric.buildActivity(About_NCS.class, intent).setup().get();
    TextView link = (TextView) about.findViewById(R.id.spnnableTextView);
    ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
    Intent browser = shadowOf(about).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, browser.getAction());
    assertEquals("http://www.ndma.gov.in/en/do-s-don-ts", browser.getDataString());
    // The activity must finish itself after opening the browser.
    assertTrue(about.isFinishing());
  }

  @Test
  public void locationSwitchReachesTheShownFragments() throws Exception {
    deviceAt(DELHI_LAT, DELHI_LON);
    quakes.start();
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(5);
    shadowOf(Looper.getMainLooper()).idle();
    View nearBy = fragment(main, UnscrutinizedFragmentNearBy.class).getView();

    // With both providers off, Utility.isLocationEnabled returns false. The receiver registered in
    // MainActivity then passes false to each added LocationDetector fragment, and the expected
    // result is a toast asking to turn location on.
    setLocationOn(false);
    app().sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(main.getString(R.string.Please_turn_on_your_location), ShadowToast.getTextOfLatestToast());

    // Turning both providers back on sends true along the same path, after which the nearby page's
    // progress bar must be invisible.
    setLocationOn(true);
    app().sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(View.INVISIBLE, nearBy.findViewById(R.id.progressBar).getVisibility());
  }
}
