/*
 * Shows earthquakes near the device within a chosen radius in kilometres, fetched from the quake
 * service and listed with their nearby cities. After the view is created it waits 300 ms, then on
 * the UI thread reads a last-known fix through getLocation. fetchData then posts the device id,
 * country, coordinates and distance as JSON, and callback parses the reply into Data items for a
 * CustomListAdapter. With no fix yet, fetchData and delay keep scheduling each other. The radius
 * is shared through the distance field, the distance_PREF preferences and a String posted on
 * EventBus, which onScrutinizedEvent turns into the range label while the fragment is started.
 */
package com.ralrato.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.model.LatLng;
import com.ralrato.GpsLocationReceiver;
import com.ralrato.R;
import com.ralrato.adapter.CustomListAdapter;
import com.ralrato.model.Data;
import com.ralrato.model.EnjoyDialog;
import com.ralrato.model.ItemListner;
import com.ralrato.model.NearDistanceData;
import com.ralrato.util.Callback;
import com.ralrato.util.Constants;
import com.ralrato.util.RestAsyncTask;
import com.ralrato.util.StartLocationAlert;
import com.ralrato.util.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnscrutinizedFragmentNearBy extends Fragment implements LocationListener, GpsLocationReceiver.LocationDetector {
    /**
     * Set by getLocation and read by onDestroy to end the updates that were registered on this
     * listener.
     */
    LocationManager locationManager;


    @BindView(R.id.tv_range)
    Button textRange;
    @BindView(R.id.tv_message)
    TextView textMessage;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    /**
     * Set by the 300 ms timer tasks; fetchData asks getLocation for its own fix rather than
     * reading this field.
     */
    private LatLng latLng;
    ProgressDialog progressDialog;
    private ArrayList<Data> arrayList;
    ArrayList<NearDistanceData> nearDistanceDatas;
    ListView listView;
    SwipeRefreshLayout mSwipeRefreshLayout;

    public static final int LOCATION_PERMISSION_REQUEST = 201;
    private int mLastFirstVisibleItem;
    /**
     * Radius in km sent as the request's distance value; onCreateView replaces it with the saved
     * preference, or resets it to 100 when none is saved.
     */
    private String distance = "100";
    /**
     * Handed to EnjoyDialog. A picked radius is broadcast on EventBus, shown on the label, saved
     * under distance_PREF so the next onCreateView restores it, and used at once to reload the
     * list.
     */
    ItemListner listner = new ItemListner() {
        @Override
        public void setItem(String item) {
            EventBus.getDefault().post(item);
            distance = item;
            textRange.setText("Earthquakes within distance of " + item + " km");
            SharedPreferences preferences = getActivity().getSharedPreferences("distance_PREF", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("distance", item);
            // commit writes synchronously, so the new radius is stored before fetchData runs.
            editor.commit();
            fetchData();
        }
    };

    /**
     * Receives the reply to the POST that fetchData makes through RestAsyncTask.
     */
    private Callback callback = new Callback() {

        @Override
        public void onSuccess(JSONObject jsonObject) {
            // The spinners stop first, so they stop whatever the status or parse result.
            progressBar.setVisibility(View.INVISIBLE);
            System.out.print(jsonObject);
            mSwipeRefreshLayout.setRefreshing(false);

            try {
                String status = jsonObject.getString("status");
                // Status "1" means results are present; any other status shows tv_message and
                // leaves the previous adapter on the list.
                if (status.equals("1")) {
                    textMessage.setVisibility(View.GONE);
                    // A new list for each reply, so a refresh replaces the items instead of
                    // appending to them.
                    arrayList = new ArrayList<>();
                    try {
                        JSONArray data = jsonObject.getJSONArray("data");

                        // Every key read below must be present; a missing one throws
                        // JSONException, caught below, which ends the loop before the adapter is
                        // replaced.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject object = (JSONObject) data.get(i);
                            Data quake = new Data();
                            quake.setMagnitude(object.getString("magnitude"));
                            quake.setCountry(object.getString("country"));
                            quake.setDepth(object.getString("depth"));
                            quake.setRegion(object.getString("region"));
                            // Collapses the elapsed-time fields into one coarse label; see
                            // getTimeAgo.
                            quake.setDate("" + getTimeAgo(object.getString("year"), object.getString("month"), object.getString("day"), object.getString("hours"), object.getString("minutes")));
                            quake.setTime(object.getString("quake_date"));
                            quake.setCountry(object.getString("country"));
                            quake.setLatitude(object.getString("latitude"));
                            quake.setLongitude(object.getString("longitude"));
                            JSONArray nearByCity = object.getJSONArray("nearByCity");
                            // A new list for each quake, so each Data holds only its own nearby
                            // cities.
                            nearDistanceDatas = new ArrayList<>();
                            for (int j = 0; j < nearByCity.length(); j++) {
                                JSONObject nearObject = (JSONObject) nearByCity.get(j);
                                NearDistanceData nearDistanceData = new NearDistanceData();
                                String city = nearObject.getString("city");
                                String country = nearObject.getString("country");
                                // This local shadows the distance field, which keeps holding the
                                // radius.
                                String distance = nearObject.getString("distance");
                                nearDistanceData.setDirection(nearObject.getString("direction"));
                                nearDistanceData.setCity(city);
                                nearDistanceData.setCountry(country);
                                nearDistanceData.setDistance(distance);
                                nearDistanceDatas.add(nearDistanceData);

                            }
                            quake.setNearDistanceData(nearDistanceDatas);
                            arrayList.add(quake);
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                        // "L1" matches the eq_type that fetchData sends.
                        CustomListAdapter adapter = new CustomListAdapter(getActivity(), arrayList, "L1");
                        listView.setAdapter(adapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                    textMessage.setVisibility(View.VISIBLE);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            System.out.print(jsonObject);
        }

        @Override
        public void onError(String string) {
            progressBar.setVisibility(View.INVISIBLE);
            mSwipeRefreshLayout.setRefreshing(false);
            // getString needs an attached fragment, so the toast is skipped once the activity is
            // gone.
            if (getActivity() != null)
                Toast.makeText(getActivity(), getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
        }
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.near_by_tab, container, false);
        // Must run before the progressBar and textRange calls below, since binding is what fills
        // those fields.
        ButterKnife.bind(this, rootView);
        listView = (ListView) rootView.findViewById(R.id.list_view);
        progressBar.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeToRefresh);

        // With location on, the first fetch waits 300 ms; otherwise the spinner stops and
        // StartLocationAlert asks the user to turn location on.
        if (Utility.isLocationEnabled(getActivity())) {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // One-shot timer; cancelling lets its background thread end after this single
                    // run.
                    timer.cancel();
                    // The fragment may have been detached while waiting
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    // getLocation and the view changes in fetchData run on the main thread, whose
                    // looper requestLocationUpdates uses and where views may be touched.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            latLng = getLocation();
                            fetchData();
                        }
                    });
                }
            }, 300);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            if (getActivity() != null) {
                new StartLocationAlert(getActivity());
            }
        }
        // Read before onCreateView returns, and so before the posted fetch can run, so the first
        // request already uses the saved radius.
        SharedPreferences preferences = getActivity().getSharedPreferences("distance_PREF", Context.MODE_PRIVATE);
        // Null when no radius was saved; the label then keeps its layout text and 100 is used.
        distance = preferences.getString("distance",null);
        if (distance!=null){
            textRange.setText("Earthquakes within distance of " + distance + " km");
        }
        else {
            distance = "100";
        }
        // A pull repeats the whole fetch, including a new location lookup.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchData();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                    Log.i("a", "scrolling stopped...");


                // The position is compared with the one seen at the previous state change, so
                // direction is judged per change of scroll state, not per frame.
                final int currentFirstVisibleItem = listView.getFirstVisiblePosition();

                // Slide the range button out while scrolling down, back in while scrolling up
                if (currentFirstVisibleItem > mLastFirstVisibleItem) {
                    // 48 dp in pixels by the system density; for example, density 2.0 gives 96 px,
                    // which slides the button out of view.
                    float yInPixels = 48 * Resources.getSystem().getDisplayMetrics().density;
                    textRange.animate().translationY(yInPixels);
                    Log.i("a", "scrolling down...");

                } else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
                    textRange.animate().translationY(0);
                    Log.i("a", "scrolling up...");
                }

                mLastFirstVisibleItem = currentFirstVisibleItem;
            }
        });
        return rootView;
    }

    @OnClick(R.id.tv_range)
    public void selectRange() {
        // The dialog reports the chosen radius back through listner.
        EnjoyDialog dialog = new EnjoyDialog(getActivity(), listner);
        dialog.show();
    }
    /**
     * Needs location enabled. When offline it only stops the spinners.
     * Without a fix it retries through delay() every 300 ms until getLocation returns one.
     */
    private void fetchData() {
        if (Utility.isLocationEnabled(getActivity())) {
            if (Utility.isConnectionAvailable(getActivity())) {
                try {
                    String deviceid = Utility.getDeviceID(getActivity());
                    // A fresh lookup on each call, so a refresh picks up any newer cached fix.
                    LatLng latLng = getLocation();
                    if (latLng == null) {
                        delay();

                    } else {
                        double latitude = latLng.latitude;
                        double longitude = latLng.longitude;
                        // Null when the geocoder finds no address; org.json's put drops a key
                        // whose value is null, so reg_type is then left out.
                        String country = getCountryName(getActivity(), latitude, longitude);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("device_id", deviceid);
                        jsonObject.put("eq_type", "L1");
                        jsonObject.put("reg_type", country);
                        jsonObject.put("latitude", latitude);
                        jsonObject.put("longitude", longitude);
                        jsonObject.put("distance",distance);

                        // Returns at once; the outcome arrives later in callback's onSuccess or
                        // onError.
                        new RestAsyncTask(getActivity(), jsonObject, "POST", callback).execute(Constants.quakeApi() + "getnearby.php");
                    }
                } catch (JSONException e) {

                }
            } else {
                progressBar.setVisibility(View.INVISIBLE);
                mSwipeRefreshLayout.setRefreshing(false);
            }

        } else {

            new StartLocationAlert(getActivity());

        }
    }

    /**
     * Makes the host activity's tabLayout visible once the activity has been created.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View layout = getActivity().findViewById(R.id.tabLayout);
        layout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the last known fix, preferring GPS and falling back to the network provider, or null
     * when neither has one. Without permission it starts a request whose answer comes to
     * onRequestPermissionsResult and carries on, so the SecurityException that follows is caught
     * and null is returned. Registering this fragment for updates on each call makes the providers
     * produce fixes that later calls can read as last known.
     */
    public LatLng getLocation() {
        LatLng latLng = null;
        // A request is made only when both permissions are denied; either one is enough to go on.
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            String[] permission = {android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};
            ActivityCompat.requestPermissions(getActivity(), permission, LOCATION_PERMISSION_REQUEST);
        }
        try {
            Location location = null;
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    0,
                    0, this);
            if (locationManager.isProviderEnabled(
                    LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, 0,
                        0, this);
                location = locationManager.getLastKnownLocation(
                        LocationManager.GPS_PROVIDER);

            }
            // The network provider is checked only when GPS is off or has no cached fix.
            if (location == null) {
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            0,
                            0, this);
                    location = locationManager.getLastKnownLocation(
                            LocationManager.NETWORK_PROVIDER);

                }
            }
            if (location != null) {
                double longitude = location.getLongitude();
                double latitude = location.getLatitude();
                latLng = new LatLng(latitude, longitude);

            }

        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return latLng;
    }

    /**
     * Updates are not read here; positions come only from getLastKnownLocation in getLocation.
     */
    @Override
    public void onLocationChanged(Location location) {


    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Asks the geocoder for at most one address. Returns null when none is found, the first
     * address's country name otherwise, and the initial value when the lookup throws IOException.
     */
    public static String getCountryName(Context context, double lat, double lng) {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        String country ="";
        try {
            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }

            country = addresses.get(0).getCountryName();
        } catch (IOException ignored) {
            ignored.printStackTrace();

        }
        return country;
    }

    /**
     * Labels the largest nonzero unit, checking year, month, day, hour and minute in that order.
     * For example, year 0, month 0, day 3 and hours 5 give "3  days ago", with two spaces. All
     * zeros give an empty label. A value that is not an int throws NumberFormatException, which
     * the JSONException handlers in onSuccess do not catch.
     */
    public String getTimeAgo(String getYear, String getMonth, String getDay, String getHours, String getMinutes) {
        String timeAgo = "";
        int year = Integer.parseInt(getYear);
        int month = Integer.parseInt(getMonth);
        int days = Integer.parseInt(getDay);
        int hours = Integer.parseInt(getHours);
        int minutes = Integer.parseInt(getMinutes);
        if (year > 0) {
            timeAgo = year + "  years ago";
        } else if (month > 0) {
            timeAgo = month + "  months ago";
        } else if (days > 0) {
            timeAgo = days + "  days ago";
        } else if (hours > 0) {
            timeAgo = hours + "  hours ago";
        } else if (minutes > 0) {
            timeAgo = minutes + "  minutes ago";
        } else {
            timeAgo = "";
        }
        return timeAgo;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Indexes 0 and 1 follow the order of the array requested in getLocation, and both must be
        // granted; a dismissed prompt gives none. The LatLng returned here is discarded.
        if (requestCode == LOCATION_PERMISSION_REQUEST && grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            getLocation();
        } else if (requestCode == LOCATION_PERMISSION_REQUEST) {
            if (getActivity() != null)
                Toast.makeText(getActivity(), "Location not enable ", Toast.LENGTH_SHORT).show();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * Runs one more getLocation and fetchData pass 300 ms later on the UI thread. A new Timer is
     * made on each call and cancelled after its one run; nothing is scheduled once the fragment is
     * detached.
     */
    public void delay() {
        if (getActivity() != null) {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    // The fragment may have been detached while waiting
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            latLng = getLocation();
                            fetchData();
                        }
                    });
                }
            }, 300);
        }
    }

    /**
     * Location-state callback: true only stops the spinner and starts no fetch, and false shows a
     * toast asking to turn location on. Always returns false.
     */
    @Override
    public boolean isLocationOn(boolean b) {
        if (b) {
            progressBar.setVisibility(View.INVISIBLE);
        } else {
            if (getActivity() != null)
                Toast.makeText(getActivity(), getString(R.string.Please_turn_on_your_location), Toast.LENGTH_SHORT).show();
        }

        return false;
    }
    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so radius posts made while the fragment is
        // stopped are not seen here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives every String posted on the default EventBus, including the one listner posts, on
     * the main thread, and only updates the label.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScrutinizedEvent(String items) {
        textRange.setText("Earthquakes within distance of " +items+ " km");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the location updates that getLocation asked for.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }
}
