/*
 * Drives MainActivity's six-tab pager and its list fragments against a local quake service started
 * through a JUnit rule, then checks what the fragments posted and what they show. The service
 * keeps each JSON request in service.requests, and posted() picks a request by one of its fields,
 * so checks do not depend on the order of requests. Results arrive asynchronously, so each test
 * polls with waitFor until a view reaches the expected state (adapter set, spinner hidden, message
 * shown) before asserting. Tests that need no answers leave the service unstarted;
 * failedRequestStopsTheSpinnersAndSaysSo relies on that to get the request_failed toast.
 */
package com.ralrato;

import static com.ralrato.AppTestSupport.DELHI_LAT;
import static com.ralrato.AppTestSupport.DELHI_LON;
import static com.ralrato.AppTestSupport.app;
import static com.ralrato.AppTestSupport.deviceAt;
import static com.ralrato.AppTestSupport.fragment;
import static com.ralrato.AppTestSupport.locationManager;
import static com.ralrato.AppTestSupport.setLocationOn;
import static com.ralrato.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralrato.fragment.ScrutinizedFragmentIndia;
import com.ralrato.fragment.ScrutinizedFragmentNearBy;
import com.ralrato.fragment.ScrutinizedFragmentWorld;
import com.ralrato.fragment.UnscrutinizedFragmentIndia;
import com.ralrato.fragment.UnscrutinizedFragmentNearBy;
import com.ralrato.fragment.UnscrutnzedFragmentWorld;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import quakeservice.QuakeService;

/** Main screen, lists and near-by lists, through MainActivity's tabs. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

  /**
   * Gives each test its own folder, removed afterwards; statusZeroShowsTheMessage writes its empty
   * data files there.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * The rule owns the local quake service; a test starts it with start(), or with start(folder)
   * for other data.
   */
  @Rule
  public AppTestSupport.Service quakes = new AppTestSupport.Service();

  /**
   * Stays null until a test calls quakes.start(); posted() reads it without a check, so call
   * posted() only after start.
   */
  private QuakeService service;

  /**
   * setup() takes the activity through create, start and resume, so its fragments exist and have
   * begun their first requests when this returns.
   */
  private static MainActivity mainActivity() {
    return Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  private static ListView list(Fragment fragment) {
    // getView() is null until the fragment's view is made, so the fragment must be attached to the
    // pager first.
    return (ListView) fragment.getView().findViewById(R.id.list_view);
  }

  /**
   * By default ViewPager keeps only the pages next to the current one, so tests show a tab before
   * reading a fragment that is further away.
   */
  private static void showTab(MainActivity activity, int position) {
    ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(position);
  }

  /** The last request that carried this key and value. */
  private JsonObject posted(String key, String value) {
    // Each match replaces the last one, so the latest request wins; the result is null when none
    // matches, and callers then fail on get().
    JsonObject found = null;
    for (JsonObject request : service.requests) {
      // getAsString also turns a number into text, so a distance posted as 200 matches "200" just
      // as the string would.
      if (request.has(key) && value.equals(request.get(key).getAsString())) {
        found = request;
      }
    }
    return found;
  }

  @Test
  public void mainScreenShowsSixTabs() {
    MainActivity activity = mainActivity();
    TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabLayout);
    // There must be six tabs, with Scrutinized India first and Unscrutinized Near By last, and the
    // first fragment added on launch.
    assertEquals(6, tabs.getTabCount());
    assertEquals("Scrutinized India", tabs.getTabAt(0).getText().toString());
    assertEquals("Unscrutinized Near By", tabs.getTabAt(5).getText().toString());
    assertTrue(fragment(activity, ScrutinizedFragmentIndia.class).isAdded());
  }

  @Test
  public void indiaListShowsEachQuakeInItsMagnitudeColour() throws Exception {
    deviceAt(DELHI_LAT, DELHI_LON);
    service = quakes.start();
    MainActivity activity = mainActivity();
    final ListView list = list(fragment(activity, ScrutinizedFragmentIndia.class));
    waitFor(() -> list.getAdapter() != null);

    // The India request must carry eq_type L2 and the device position from deviceAt, equal to
    // within 1e-9.
    JsonObject posted = posted("reg_type", "india");
    assertEquals("L2", posted.get("eq_type").getAsString());
    assertEquals(DELHI_LAT, posted.get("latitude").getAsDouble(), 1e-9);
    assertEquals(DELHI_LON, posted.get("longitude").getAsDouble(), 1e-9);

    ListAdapter adapter = list.getAdapter();
    // Expected rows from the service's data, in order, paired with background colours by index:
    // 3.2 dark gray, 4.6 and 4.2 yellow, 5.4 orange, 6.3 red1.
    String[][] rows = {{"3.2", "Delhi"}, {"4.6", "Assam"}, {"5.4", "Manipur"}, {"6.3", "Andaman Islands"},
        {"4.2", "Uttarakhand"}};
    int[] colours = {R.color.dark_gray, R.color.yellow, R.color.orange, R.color.red1, R.color.yellow};
    assertEquals(rows.length, adapter.getCount());
    for (int i = 0; i < rows.length; i++) {
      View row = adapter.getView(i, null, list);
      assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.text_number)).getText().toString());
      assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.title)).getText().toString());
      // The age text uses getTimeAgo's format, a count, two spaces, a unit and "ago", so only its
      // form is checked, since the count depends on the current time.
      assertTrue(((TextView) row.findViewById(R.id.tv_time)).getText().toString()
          .matches("\\d+  (years|months|days|hours|minutes) ago"));
      assertEquals(activity.getResources().getColor(colours[i]), ((ColorDrawable) row.getBackground()).getColor());
    }
  }

  @Test
  public void statusZeroShowsTheMessage() throws Exception {
    deviceAt(DELHI_LAT, DELHI_LON);
    // Both data files hold an empty JSON array, so the service has no quakes and no cities to
    // return.
    File empty = folder.newFolder();
    Files.write(new File(empty, "quakes.json").toPath(), "[]".getBytes());
    Files.write(new File(empty, "cities.json").toPath(), "[]".getBytes());
    service = quakes.start(empty);
    MainActivity activity = mainActivity();
    // Shows tab 4 so the fragments read below are attached; both unscrutinized lists must show
    // their message and the World spinner must be hidden.
    showTab(activity, 4);
    final View world = fragment(activity, UnscrutnzedFragmentWorld.class).getView();
    final View india = fragment(activity, UnscrutinizedFragmentIndia.class).getView();
    waitFor(() -> world.findViewById(R.id.tv_message).getVisibility() == View.VISIBLE
        && india.findViewById(R.id.tv_message).getVisibility() == View.VISIBLE);
    assertEquals(View.INVISIBLE, world.findViewById(R.id.progressBar).getVisibility());
  }

  @Test
  public void noNetworkShowsToast() throws Exception {
    deviceAt(DELHI_LAT, DELHI_LON);
    ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
    // A null active network is how the app sees that there is no network; the India spinner must
    // stop and the network_connection toast must be the latest.
    shadowOf(connectivity).setActiveNetworkInfo(null);
    MainActivity activity = mainActivity();
    final View india = fragment(activity, ScrutinizedFragmentIndia.class).getView();
    waitFor(() -> india.findViewById(R.id.progressBar).getVisibility() == View.INVISIBLE);
    assertEquals(activity.getString(R.string.network_connection), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void failedRequestStopsTheSpinnersAndSaysSo() throws Exception {
    // No service is started here, so both requests fail; both spinners must stop and the last
    // toast must be request_failed.
    deviceAt(DELHI_LAT, DELHI_LON);
    MainActivity activity = mainActivity();
    final View india = fragment(activity, ScrutinizedFragmentIndia.class).getView();
    final View world = fragment(activity, ScrutinizedFragmentWorld.class).getView();
    waitFor(() -> india.findViewById(R.id.progressBar).getVisibility() == View.INVISIBLE
        && world.findViewById(R.id.progressBar).getVisibility() == View.INVISIBLE);
    assertEquals(activity.getString(R.string.request_failed), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void dismissedPermissionPromptSaysLocationIsOff() {
    deviceAt(DELHI_LAT, DELHI_LON);
    MainActivity activity = mainActivity();
    showTab(activity, 4);
    // Android gives empty arrays when the permission prompt is dismissed; code 201 with empty
    // arrays must produce the location-off toast.
    fragment(activity, UnscrutnzedFragmentWorld.class).onRequestPermissionsResult(201, new String[0], new int[0]);
    assertEquals("Location not enable ", ShadowToast.getTextOfLatestToast());
  }

  /** The live threads that java.util.Timer started, less those in {@code before}. */
  private static Set<Thread> timerThreads(Set<Thread> before) {
    // java.util.Timer names its threads "Timer-" by default, so live threads with that prefix that
    // are not in before are the timers started since the snapshot.
    Set<Thread> live = new HashSet<>();
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      if (thread.isAlive() && thread.getName().startsWith("Timer-") && !before.contains(thread)) {
        live.add(thread);
      }
    }
    return live;
  }

  @Test
  public void leavingTheListsEndsTheirTimersAndLocationUpdates() throws Exception {
    deviceAt(DELHI_LAT, DELHI_LON);
    service = quakes.start();
    // The snapshot taken before launch excludes timer threads that already exist in the JVM, such
    // as those from earlier tests.
    final Set<Thread> timers = timerThreads(new HashSet<Thread>());
    ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
    final ListView list = list(fragment(main.get(), ScrutinizedFragmentIndia.class));
    // Waits until the list has loaded and any timer the launch started has ended, so the checks
    // below see a settled activity.
    waitFor(() -> list.getAdapter() != null && timerThreads(timers).isEmpty());
    assertTrue(!shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
    // Tearing the activity down must remove every location listener the lists registered.
    main.pause().stop().destroy();
    assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());

    final List<Throwable> crashes = new ArrayList<>();
    Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
    // A crash on a background thread would not fail the test on its own, so uncaught errors are
    // collected here; the finally block restores the previous handler for later tests.
    Thread.setDefaultUncaughtExceptionHandler((thread, error) -> crashes.add(error));
    try {
      // Building and tearing down at once, then waiting 600 ms, lets work started during setup
      // finish after destroy; none of it may throw.
      Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
      Thread.sleep(600);
    } finally {
      Thread.setDefaultUncaughtExceptionHandler(handler);
    }
    // Comparing with an empty list makes a failure print the collected errors.
    assertEquals(new ArrayList<Throwable>(), crashes);
  }

  @Test
  public void locationOffAsksToTurnItOn() {
    deviceAt(DELHI_LAT, DELHI_LON);
    setLocationOn(false);
    MainActivity activity = mainActivity();
    // With location off, MainActivity opens the location settings screen for result 199, and the
    // same start is also queued as a plain start, which is why the settings action appears in both
    // queues.
    assertEquals(199, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    // While location is off, the India spinner must be hidden.
    assertEquals(View.INVISIBLE,
        fragment(activity, ScrutinizedFragmentIndia.class).getView().findViewById(R.id.progressBar).getVisibility());
  }

  @Test
  public void nearByRangeIsPostedSavedFollowedAndFetchedAgain() throws Exception {
    deviceAt(DELHI_LAT, DELHI_LON);
    // Saved before launch so the near-by fragment's first request uses a range of 200.
    app().getSharedPreferences("distance_PREF", Context.MODE_PRIVATE).edit().putString("distance", "200").commit();
    service = quakes.start();
    MainActivity activity = mainActivity();
    showTab(activity, 2);
    final View nearBy = fragment(activity, ScrutinizedFragmentNearBy.class).getView();
    final ListView list = (ListView) nearBy.findViewById(R.id.list_view);
    waitFor(() -> list.getAdapter() != null);
    // The near-by request with distance 200 must carry eq_type L2, and the service must answer
    // with one quake.
    assertEquals("L2", posted("distance", "200").get("eq_type").getAsString());
    assertEquals(1, list.getAdapter().getCount());
    Button range = (Button) nearBy.findViewById(R.id.tv_range);
    assertEquals("Earthquakes within distance of 200 km", range.getText().toString());

    range.performClick();
    android.app.Dialog dialog = ShadowDialog.getLatestDialog();
    // The dialog opens with the saved range ticked; choosing 300 and Done must save "300", relabel
    // the button, and fetch again, giving two quakes.
    assertTrue(((CheckBox) dialog.findViewById(R.id.radioButton200)).isChecked());
    ((CheckBox) dialog.findViewById(R.id.radioButton300)).setChecked(true);
    dialog.findViewById(R.id.btn_done).performClick();

    assertEquals("300", app().getSharedPreferences("distance_PREF", Context.MODE_PRIVATE).getString("distance", null));
    assertEquals("Earthquakes within distance of 300 km", range.getText().toString());
    waitFor(() -> list.getAdapter().getCount() == 2);
    assertEquals("L2", posted("distance", "300").get("eq_type").getAsString());

    showTab(activity, 5);
    // Running the looper lets the pager attach the tab-5 fragment before its view is read; its
    // button must show the 300 chosen on the other tab.
    shadowOf(android.os.Looper.getMainLooper()).idle();
    View unscrutinized = fragment(activity, UnscrutinizedFragmentNearBy.class).getView();
    assertEquals("Earthquakes within distance of 300 km",
        ((Button) unscrutinized.findViewById(R.id.tv_range)).getText().toString());
  }
}
