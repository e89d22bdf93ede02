/*
 * Tests rules the screens rely on, without the quake service. It checks getTimeAgo's choice of
 * unit, and how DetailActivity formats a Data item that is passed as Gson JSON in the "data"
 * extra. It also checks that the two range dialogs allow only one choice and fall back to a
 * default, and that RestAsyncTask reports a failed request through onError.
 */
package com.ralrato;

import static com.ralrato.AppTestSupport.app;
import static com.ralrato.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralrato.fragment.ScrutinizedFragmentIndia;
import com.ralrato.model.Data;
import com.ralrato.model.EnjoyDialog;
import com.ralrato.model.EnjoyDialog1;
import com.ralrato.model.NearDistanceData;
import com.ralrato.util.Callback;
import com.ralrato.util.RestAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the screens rest on: age labels, detail formats, the range dialogs, a failed request. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

  @Test
  public void ageLabelTakesTheLargestNonZeroUnit() {
    // The arguments run from years down to minutes, and the first non-zero one wins: "0","2","5"
    // gives 2 months even though 5 days is also set; all zeros give an empty string.
    ScrutinizedFragmentIndia list = new ScrutinizedFragmentIndia();
    assertEquals("3  years ago", list.getTimeAgo("3", "2", "1", "0", "0"));
    assertEquals("2  months ago", list.getTimeAgo("0", "2", "5", "0", "0"));
    assertEquals("5  days ago", list.getTimeAgo("0", "0", "5", "7", "0"));
    assertEquals("7  hours ago", list.getTimeAgo("0", "0", "0", "7", "59"));
    assertEquals("59  minutes ago", list.getTimeAgo("0", "0", "0", "0", "59"));
    assertEquals("", list.getTimeAgo("0", "0", "0", "0", "0"));
  }

  @Test
  public void unscrutinizedDetailRoundsCoordinatesAndTellsWhenNoCityIsNear() {
    Data quake = new Data();
    quake.setMagnitude("4.0");
    quake.setRegion("Offshore Valparaiso");
    quake.setDate("2  months ago");
    quake.setTime("2026-05-02 01:15:22");
    quake.setDepth("40.4");
    quake.setLatitude("-33.1903");
    quake.setLongitude("-71.9467");
    quake.setNearDistanceData(new ArrayList<NearDistanceData>());
    // The quake travels as Gson JSON in "data", with "L1" under the "L2" key.
    Intent intent = new Intent(app(), DetailActivity.class)
        .putExtra("data", new Gson().toJson(quake)).putExtra("L2", "L1");
    DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();

    // Negative coordinates become hemisphere letters, rounded to two places: -33.1903 gives 33.19
    // S and -71.9467 gives 71.95 W; depth 40.4 gives 40 km.
    assertEquals("33.19 S , 71.95 W", ((TextView) detail.findViewById(R.id.tv_location)).getText().toString());
    assertEquals("40 km", ((TextView) detail.findViewById(R.id.tv_depth)).getText().toString());
    // An empty near-city list puts the "No Near by city found" text in the first distance field.
    assertEquals("No Near by city found", ((TextView) detail.findViewById(R.id.tv_distance_1)).getText().toString());
  }

  @Test
  public void detailShowsAsManyNearCitiesAsItHas() {
    Data quake = new Data();
    quake.setMagnitude("4.05");
    quake.setRegion("Kachchh, Gujarat");
    quake.setTime("2026-11-21 09:40:00");
    quake.setDepth("12");
    quake.setLatitude("23.42");
    quake.setLongitude("70.23");
    NearDistanceData city = new NearDistanceData();
    city.setCity("Bhuj");
    city.setCountry("India");
    city.setDistance("31.6");
    city.setDirection("NE");
    // Two copies of one city fill the first two distance fields; 31.6 rounds to 32 km, and the
    // third field stays empty because there is no third city.
    quake.setNearDistanceData(new ArrayList<>(java.util.Collections.nCopies(2, city)));
    Intent intent = new Intent(app(), DetailActivity.class)
        .putExtra("data", new Gson().toJson(quake)).putExtra("L2", "L2");
    DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();

    assertEquals("32 km NE of Bhuj, India", ((TextView) detail.findViewById(R.id.tv_distance_2)).getText().toString());
    assertEquals("", ((TextView) detail.findViewById(R.id.tv_distance_3)).getText().toString());
  }

  @Test
  public void rangeDialogsActAsOneChoiceAndDefaultTo100() {
    final List<String> chosen = new ArrayList<>();
    // The callback collects each range the user confirms, as a string.
    EnjoyDialog dialog = new EnjoyDialog(app(), chosen::add);
    dialog.show();
    CheckBox km100 = (CheckBox) dialog.findViewById(R.id.radioButton100);
    CheckBox km500 = (CheckBox) dialog.findViewById(R.id.radioButton500);
    // Ticking 100 after 500 must untick 500; unticking 100 then leaves nothing ticked, and Done
    // must still report 100 and close the dialog.
    km500.setChecked(true);
    km100.setChecked(true);
    assertFalse(km500.isChecked());
    km100.setChecked(false);
    dialog.findViewById(R.id.btn_done).performClick();
    assertEquals("100", chosen.get(0));
    assertFalse(dialog.isShowing());

    // EnjoyDialog1 reads its saved range from "distance_pref1", so 500 must be ticked when it
    // opens; Cancel must close it without calling back, leaving one result.
    app().getSharedPreferences("distance_pref1", Context.MODE_PRIVATE).edit().putString("distance", "500").commit();
    EnjoyDialog1 other = new EnjoyDialog1(app(), chosen::add);
    other.show();
    assertTrue(((CheckBox) other.findViewById(R.id.radioButton500)).isChecked());
    other.findViewById(R.id.btn_cancel).performClick();
    assertEquals(1, chosen.size());
    assertFalse(other.isShowing());
  }

  @Test
  public void failedRequestReportsAnError() throws Exception {
    // A one-element array lets the anonymous callback store its outcome; it stays null until a
    // callback runs, which waitFor watches for.
    final String[] outcome = new String[1];
    new RestAsyncTask(app(), new JSONObject(), "POST", new Callback() {
      @Override
      public void onError(String message) {
        outcome[0] = "error: " + message;
      }

      @Override
      public void onSuccess(JSONObject json) {
        outcome[0] = "success";
      }
    }).execute("http://localhost:1/getdata.php");
    waitFor(() -> outcome[0] != null);
    assertTrue(outcome[0], outcome[0].startsWith("error: "));
  }
}
