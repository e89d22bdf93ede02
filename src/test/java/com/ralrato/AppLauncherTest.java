/*
 * Drives the app through its screens in order: splash, disclaimer, main, the nearby tab, detail
 * and map. Each screen is built from the intent its predecessor started, and the visible text of
 * each window is dumped to a file. The main looper is idled by hand, so each hand-off waits for
 * queued work before the next intent is read.
 */
package com.ralrato;

import static com.ralrato.AppTestSupport.deviceAt;
import static com.ralrato.AppTestSupport.fragment;
import static com.ralrato.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrato.fragment.ScrutinizedFragmentIndia;
import com.ralrato.fragment.ScrutinizedFragmentNearBy;

import java.io.File;
import java.io.PrintWriter;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import quakeservice.QuakeService;

/**
 * Runs the app from SplashActivity under Robolectric against the replacement quake service, on a
 * device with location on at -Dlat, -Dlon, and writes what each screen shows to
 * target/app-run.txt. Left out of the default test run:
 * mvn -q test -Dtest=AppLauncherTest -Dlat=28.61 -Dlon=77.21
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncherTest {

  /**
   * The rule points the app at a closed port until start is called, and destroys activities left
   * open afterwards.
   */
  @Rule
  public AppTestSupport.Service quakes = new AppTestSupport.Service();

  private PrintWriter out;

  @Test
  public void run() throws Exception {
    // Without -Dlat and -Dlon the device stands at 28.61, 77.21.
    String lat = System.getProperty("lat", "28.61");
    String lon = System.getProperty("lon", "77.21");
    deviceAt(Double.parseDouble(lat), Double.parseDouble(lon));
    QuakeService service = quakes.start();
    out = new PrintWriter(new File("target/app-run.txt"), "UTF-8");
    out.println("device at " + lat + ", " + lon + "; quake service at " + service.address());
    try {
      Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
      write(splash);
      // Advances the main looper's clock by three seconds, so delayed work the splash posts within
      // that time runs before its started intent is read.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

      Disclaimer disclaimer = Robolectric.buildActivity(Disclaimer.class, next(splash)).setup().get();
      write(disclaimer);
      ((CheckBox) disclaimer.findViewById(R.id.checkbox_i_agree)).setChecked(true);
      // With the box ticked, goNext takes the branch that starts MainActivity.
      disclaimer.findViewById(R.id.btn_next).performClick();

      final MainActivity main = Robolectric.buildActivity(MainActivity.class, next(disclaimer)).setup().get();
      final ListView list = (ListView) fragment(main, ScrutinizedFragmentIndia.class).getView().findViewById(R.id.list_view);
      waitFor(() -> list.getAdapter() != null);
      // Gives the window a 1080 by 1920 layout before its text is dumped.
      main.getWindow().getDecorView().layout(0, 0, 1080, 1920);
      write(main);
      ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(2);
      shadowOf(Looper.getMainLooper()).idle();
      final View nearBy = fragment(main, ScrutinizedFragmentNearBy.class).getView();
      // The progress bar leaving the visible state is taken to mean that the nearby list has
      // finished loading.
      waitFor(() -> nearBy.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
      main.getWindow().getDecorView().layout(0, 0, 1080, 1920);
      write(main);

      // Detail and map are reached only when the India list has at least one row.
      if (list.getAdapter().getCount() > 0) {
        list.getAdapter().getView(0, null, list).performClick();
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, next(main)).setup().get();
        write(detail);
        detail.findViewById(R.id.text_map).performClick();
        write(Robolectric.buildActivity(MapActivity.class, next(detail)).setup().get());
      }
    } finally {
      out.close();
    }
  }

  private static Intent next(Activity activity) {
    // Idling first lets a pending startActivity be recorded. getNextStartedActivity then removes
    // and returns it, or returns null.
    shadowOf(Looper.getMainLooper()).idle();
    return shadowOf(activity).getNextStartedActivity();
  }

  private void write(Activity activity) {
    shadowOf(Looper.getMainLooper()).idle();
    out.println("== " + activity.getClass().getSimpleName());
    write(activity.getWindow().getDecorView(), "");
    out.println();
  }

  private void write(View view, String indent) {
    // A view that is not visible is skipped together with all its children.
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).length() > 0) {
      // The first eight spaces of the indent are cut, which hides four nesting levels: at depth
      // six the indent is twelve spaces and four are printed.
      out.println(indent.substring(Math.min(indent.length(), 8)) + view.getClass().getSimpleName() + ": "
          + ((TextView) view).getText().toString().replace("\n", " / "));
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        write(((ViewGroup) view).getChildAt(i), indent + "  ");
      }
    }
  }
}
