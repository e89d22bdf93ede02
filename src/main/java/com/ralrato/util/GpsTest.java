package com.ralrato.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A fragment without a view that asks to turn location on for its activity, as StartLocationAlert
 * does; the activity forwards the answer under request code 199.
 */
public class GpsTest extends Fragment {

  public static GpsTest newInstance() {
    return new GpsTest();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    new StartLocationAlert(getActivity());
  }
}
