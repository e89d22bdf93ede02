/*
 * Shows a list of quakes for the "world" region, built from a server reply that depends on the
 * device's position. On creation, when location is on, a 200 ms one-shot timer reads a last-known
 * fix and calls fetchData, which posts device id, query tags, coordinates and the stored token to
 * getdata.php. The callback turns the reply into Data items, each with its list of nearby cities,
 * and binds them through CustomListAdapter. Timer tasks hop back with runOnUiThread, so
 * getLocation, fetchData and the view updates run on the UI thread and share the latLng field.
 * Location updates registered in getLocation are removed in onDestroy.
 */
package com.ralrato.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.model.LatLng;
import com.ralrato.GpsLocationReceiver;
import com.ralrato.R;
import com.ralrato.adapter.CustomListAdapter;
import com.ralrato.model.Data;
import com.ralrato.model.NearDistanceData;
import com.ralrato.util.Callback;
import com.ralrato.util.Constants;
import com.ralrato.util.RestAsyncTask;
import com.ralrato.util.StartLocationAlert;
import com.ralrato.util.Utility;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The LocationListener callbacks below are empty, so positions are read only through
 * getLastKnownLocation in getLocation. The listener is still passed to requestLocationUpdates.
 */
public class UnscrutnzedFragmentWorld extends Fragment implements
        LocationListener, GpsLocationReceiver.LocationDetector {
    /**
     * Request code passed to requestPermissions in getLocation and matched again in
     * onRequestPermissionsResult.
     */
    public static final int LOCATION_PERMISSION_REQUEST = 201;
    /**
     * Bound by ButterKnife.bind in onCreateView, so it is null until that call.
     */
    @BindView(R.id.tv_message)
    TextView textMessage;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    /**
     * Looked up with findViewById rather than bound, so it is also only set after onCreateView.
     */
    ListView listView;
    /**
     * Reassigned for each quake entry while parsing, so after a reply it holds the nearby-city
     * list of the last entry.
     */
    ArrayList<NearDistanceData> nearDistanceDatas;
    ProgressDialog progressDialog;
    LocationManager locationManager;
    private ArrayList<Data> arrayList;
    /**
     * Last fix from getLocation. While it is null, fetchData schedules a retry instead of posting.
     * A swipe refresh reuses it without reading a new position.
     */
    private LatLng latLng;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Read from the "location" preferences under "fcm", with "" when unset, and sent as app_id.
     */
    String fcmToken;
    /**
     * Handles the server reply. A "status" of "1" replaces the list with the entries under "data".
     * Any other status keeps the shown list, shows the message view and stops the refresh
     * spinner. A missing key throws JSONException, which is logged.
     */
    private Callback callback = new Callback() {
        @Override
        public void onSuccess(JSONObject jsonObject) {
            // Hidden before the status is read, so it stops for every reply, whatever its status.
            progressBar.setVisibility(View.INVISIBLE);
            System.out.print(jsonObject);
            try {
                String status = jsonObject.getString("status");
                if (status.equals("1")) {
                    textMessage.setVisibility(View.GONE);
                    // A fresh list on each successful reply, so a refresh replaces the shown
                    // entries rather than appending to them.
                    arrayList = new ArrayList<>();
                    try {
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject object = (JSONObject) dataArray.get(i);
                            Data data = new Data();
                            data.setMagnitude(object.getString("magnitude"));
                            data.setCountry(object.getString("country"));
                            data.setDepth(object.getString("depth"));
                            data.setRegion(object.getString("region"));
                            // Stores a relative age such as "2  months ago" built from the
                            // elapsed-time fields, not a calendar date (see getTimeAgo).
                            data.setDate("" + getTimeAgo(object.getString("year"), object.getString("month"), object.getString("day"), object.getString("hours"), object.getString("minutes")));
                            data.setTime(object.getString("quake_date"));
                            data.setCountry(object.getString("country"));
                            data.setLatitude(object.getString("latitude"));
                            data.setLongitude(object.getString("longitude"));
                            // A missing "nearByCity", or any other missing field, jumps to the
                            // inner catch. The adapter is then left unchanged and the refresh
                            // spinner is not stopped.
                            JSONArray nearByArray = object.getJSONArray("nearByCity");
                            nearDistanceDatas = new ArrayList<>();
                            for (int j = 0; j < nearByArray.length(); j++) {
                                JSONObject object1 = (JSONObject) nearByArray.get(j);
                                NearDistanceData distanceData = new NearDistanceData();
                                String city = object1.getString("city");
                                String country = object1.getString("country");
                                String distance = object1.getString("distance");
                                distanceData.setDirection(object1.getString("direction"));
                                distanceData.setCity(city);
                                distanceData.setCountry(country);
                                distanceData.setDistance(distance);
                                nearDistanceDatas.add(distanceData);
                            }
                            data.setNearDistanceData(nearDistanceDatas);
                            arrayList.add(data);
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                        // "L1" here matches the eq_type sent in fetchData.
                        CustomListAdapter customListAdapter = new CustomListAdapter(getActivity(), arrayList, "L1");
                        listView.setAdapter(customListAdapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    textMessage.setVisibility(View.VISIBLE);
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String res) {
            progressBar.setVisibility(View.INVISIBLE);
            mSwipeRefreshLayout.setRefreshing(false);
            if (getActivity() != null)
                Toast.makeText(getActivity(), getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.first_tab, container, false);
        ButterKnife.bind(this, view);
        listView = (ListView) view.findViewById(R.id.list_view);
        progressBar.setVisibility(View.VISIBLE);
        SharedPreferences preferences = getActivity().getSharedPreferences("location", Context.MODE_PRIVATE);
        fcmToken = preferences.getString("fcm", "");
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeToRefresh);
        // With location off, nothing is fetched until a swipe refresh calls fetchData, which
        // checks location again.
        if (Utility.isLocationEnabled(getActivity())) {
            final Timer t = new Timer();
            t.schedule(new TimerTask() {
                public void run() {
                    // Cancelling inside the one-shot run ends the Timer's background thread.
                    t.cancel();
                    // The fragment may have been detached while waiting
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    // The timer runs on its own thread, while getLocation and fetchData touch
                    // views and the activity, so they are posted to the UI thread.
                    activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        latLng = getLocation();
                                                        fetchData();
                                                    }
                                                }
                    );
                }
            }, 200);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            if (getActivity() != null) {
                new StartLocationAlert(getActivity());
            }
        }
        // A refresh posts with the stored latLng. If that is still null, it starts the delay()
        // polling.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchData();
            }
        });
        return view;
    }

    /**
     * Posts device id, query type, region and position. With no position yet, it retries through
     * delay(), which calls back here, so it keeps polling every 300 ms until a fix arrives. With
     * location off it shows the location prompt; with no connection it stops the spinners and
     * shows a toast.
     */
    private void fetchData() {
        if (Utility.isLocationEnabled(getActivity())) {
            if (Utility.isConnectionAvailable(getActivity())) {
                try {
                    String deviceId = Utility.getDeviceID(getActivity());
                    JSONObject object = new JSONObject();
                    if (latLng != null) {
                        double latitude = latLng.latitude;
                        double longitude = latLng.longitude;
                        object.put("device_id", deviceId);
                        // Fixed query values for this screen, sent with every request.
                        object.put("eq_type", "L1");
                        object.put("reg_type", "world");
                        object.put("latitude", latitude);
                        object.put("longitude", longitude);
                        object.put("app_id", fcmToken);
                        // The request is handed to RestAsyncTask, and its result comes back
                        // through callback's onSuccess or onError.
                        RestAsyncTask task = new RestAsyncTask(getActivity(), object, "POST", callback);
                        task.execute(Constants.quakeApi() + "getdata.php");
                    } else {
                        delay();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                progressBar.setVisibility(View.INVISIBLE);
                mSwipeRefreshLayout.setRefreshing(false);
                if (getActivity() != null)
                    Toast.makeText(getActivity(), getString(R.string.network_connection), Toast.LENGTH_SHORT).show();
            }
        } else {
            new StartLocationAlert(getActivity());
        }
    }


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

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looks up tabLayout in the host activity's layout and shows it each time this fragment's
        // activity is created.
        getActivity().findViewById(R.id.tabLayout).setVisibility(View.VISIBLE);
    }


    /**
     * Picks the largest unit whose value is above zero. For example, year "0", month "2" and day
     * "5" give "2  months ago", with two spaces before the unit. If all five are zero, the result
     * is "". Text that is not an integer makes parseInt throw NumberFormatException, which the
     * JSONException handlers in the callback do not catch.
     */
    public String getTimeAgo(String strYear, String strMonth, String strday, String strhr, String strMinutes) {
        String strResult = "";
        int year = Integer.parseInt(strYear);
        int month = Integer.parseInt(strMonth);
        int day = Integer.parseInt(strday);
        int hr = Integer.parseInt(strhr);
        int minutes = Integer.parseInt(strMinutes);
        if (year > 0) {
            strResult = year + "  years ago";
        } else if (month > 0) {
            strResult = month + "  months ago";
        } else if (day > 0) {
            strResult = day + "  days ago";
        } else if (hr > 0) {
            strResult = hr + "  hours ago";
        } else if (minutes > 0) {
            strResult = minutes + "  minutes ago";
        }
        return strResult;
    }

    public LatLng getLocation() {
        Location location = null;
        LatLng latLng = null;
        // The permission prompt is requested only when both fine and coarse access are denied. It
        // runs asynchronously, so the code below goes on without the grant. In that case the
        // SecurityException is caught and null is returned, which sends fetchData into delay()
        // polling.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            String[] permission = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            ActivityCompat.requestPermissions(getActivity(), permission, LOCATION_PERMISSION_REQUEST);
        }
        try {
            // Kept in a field so onDestroy can remove the updates registered here.
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0l, 0f, UnscrutnzedFragmentWorld.this);
            boolean isGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // A GPS last-known fix is preferred. The network provider is asked only when GPS is
            // off or has no cached fix.
            if (isGPS) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0l, 0f, UnscrutnzedFragmentWorld.this);
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (location == null) {
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    // A minimum time and distance of zero ask the provider for every update it
                    // produces.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, UnscrutnzedFragmentWorld.this);
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                }
            }
            // Without a fix from either provider, the method returns null.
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

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // grantResults follows the request order (fine, then coarse); both must be granted, and a
        // dismissed prompt gives none. The fix returned here is discarded. latLng is set by the
        // pending retry in delay().
        if (requestCode == LOCATION_PERMISSION_REQUEST && grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            getLocation();
        } else if (requestCode == LOCATION_PERMISSION_REQUEST) {
            if (getActivity() != null)
                Toast.makeText(getActivity(), "Location not enable ", Toast.LENGTH_SHORT).show();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Schedules a 300 ms one-shot retry of getLocation and fetchData. If the fragment is already
     * detached, nothing is scheduled, which ends the polling chain.
     */
    public void delay() {
        if (getActivity() != null) {
            final Timer t = new Timer();
            t.schedule(new TimerTask() {

                public void run() {
                    t.cancel();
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
                                                }
                    );
                }
            }, 300);
        }
    }

    /**
     * Hides the progress bar when b is true and returns b unchanged.
     */
    @Override
    public boolean isLocationOn(boolean b) {
        if (b) {
            progressBar.setVisibility(View.INVISIBLE);
        }
        return b;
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
