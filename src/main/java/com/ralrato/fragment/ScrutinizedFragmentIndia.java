/*
 * Shows a pull-to-refresh list of quakes for the india region, fetched from the quake API for the
 * device's current position. onCreateView waits 300 ms on a timer, reads a position with
 * getLocation and calls fetchData. fetchData then either posts the device, type, region,
 * coordinates and token as JSON through RestAsyncTask or, while no position is known, calls delay
 * to retry the same pair. The shared callback turns the response into Data rows, each with its
 * nearby cities, and hands them to a CustomListAdapter, or shows the message view when status is
 * not "1". getLocation registers the fragment for location updates, and onDestroy removes that
 * registration.
 */
package com.ralrato.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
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
import com.google.firebase.iid.FirebaseInstanceId;
import com.ralrato.R;
import com.ralrato.adapter.CustomListAdapter;
import com.ralrato.model.Data;
import com.ralrato.model.NearDistanceData;
import com.ralrato.util.Callback;
import com.ralrato.util.Constants;
import com.ralrato.util.GpsTest;
import com.ralrato.util.RestAsyncTask;
import com.ralrato.util.StartLocationAlert;
import com.ralrato.util.Utility;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScrutinizedFragmentIndia extends Fragment implements LocationListener {


    /**
     * The request is made through the host activity, so the permission answer arrives in that
     * activity's onRequestPermissionsResult, not in this fragment.
     */
    public static final int LOCATION_PERMISSION_REQUEST = 201;
    SwipeRefreshLayout mSwipeRefreshLayout;
    ListView listView;
    /**
     * Last position read by getLocation; it stays null until a fix is found, and fetchData waits
     * on it through delay.
     */
    LatLng latLng;

    String fcmToken;

    String refreshedToken;

    private ArrayList<Data> arrayList;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.tv_message)
    TextView textMessage;
    LocationManager locationManager;

    GpsTest gpsTest;

    ProgressDialog progressDialog;
    /**
     * Replaced with a new list for each quake in the callback, so every Data keeps its own
     * nearby-city list.
     */
    ArrayList<NearDistanceData> nearDistanceDatas;

    public ScrutinizedFragmentIndia() {
    }

    private Callback callback = new Callback() {
        @Override
        public void onSuccess(JSONObject jsonObject) {
            progressBar.setVisibility(View.INVISIBLE);
            mSwipeRefreshLayout.setRefreshing(false);

            System.out.print(jsonObject);

            // A fresh local list per response, so each refresh replaces the rows instead of adding
            // to the old ones.
            final ArrayList<Data> arrayList = new ArrayList<>();

            mSwipeRefreshLayout.setRefreshing(false);
            try {
                // Any status other than "1" shows the message view and leaves the current adapter
                // in place.
                if (jsonObject.getString("status").equals("1")) {
                    textMessage.setVisibility(View.GONE);

                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                    // A missing key or a wrong type in any entry throws JSONException and ends the
                    // whole parse; the adapter is set only after the loop, so none of the rows
                    // built so far is shown.
                    for (int i = 0; i < jsonArray.length(); i++) {


                        JSONObject jObject = (JSONObject) jsonArray.get(i);
                        Data data = new Data();
                        data.setMagnitude(jObject.getString("magnitude"));
                        data.setCountry(jObject.getString("country"));
                        data.setDepth(jObject.getString("depth"));
                        data.setRegion(jObject.getString("region"));
                        // Date holds a relative age such as "2  months ago", built by getTimeAgo.
                        data.setDate(""+getTimeAgo(jObject.getString("year"),jObject.getString("month"),jObject.getString("day"),jObject.getString("hours"),jObject.getString("minutes")));
                        data.setTime(jObject.getString("quake_date"));
                        data.setCountry(jObject.getString("country"));
                        data.setLatitude(jObject.getString("latitude"));
                        data.setLongitude(jObject.getString("longitude"));

                        JSONArray arrNearDistance = jObject.getJSONArray("nearByCity");

                        nearDistanceDatas = new ArrayList<>();

                        for (int j = 0; j < arrNearDistance.length(); j++) {

                            JSONObject jObjectNear = (JSONObject) arrNearDistance.get(j);

                            NearDistanceData nearDistanceData = new NearDistanceData();

                            String city = jObjectNear.getString("city");
                            String country = jObjectNear.getString("country");
                            String distance = jObjectNear.getString("distance");
                            nearDistanceData.setCity(city);
                            nearDistanceData.setCountry(country);
                            nearDistanceData.setDistance(distance);
                            nearDistanceData.setDirection(jObjectNear.getString("direction"));
                            nearDistanceDatas.add(nearDistanceData);

                        }

                        data.setNearDistanceData(nearDistanceDatas);

                        arrayList.add(data);

                    }

                    mSwipeRefreshLayout.setRefreshing(false);
                    // The literal "L2" matches the eq_type sent in fetchData and reaches
                    // DetailActivity through the adapter.
                    CustomListAdapter adapter = new CustomListAdapter(getActivity(), arrayList,"L2");
                    listView.setAdapter(adapter);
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
        public void onError(String error) {
            progressBar.setVisibility(View.INVISIBLE);
            mSwipeRefreshLayout.setRefreshing(false);
            // getString and a Toast need an attached activity, so the message is skipped once the
            // fragment is detached.
            if (getActivity() != null)
                Toast.makeText(getActivity(), getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.first_tab, container, false);

        // Must run before progressBar and textMessage are used, since ButterKnife fills those
        // fields here.
        ButterKnife.bind(this, rootView);

        listView = (ListView) rootView.findViewById(R.id.list_view);

        progressBar.setVisibility(View.VISIBLE);

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeToRefresh);

        fcmToken = getActivity().getSharedPreferences("location", Context.MODE_PRIVATE).getString("fcm", "");
        // This token is sent as app_id with every request.
        refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // A pull reuses the latLng already held; a new position is read only when latLng is still
        // null and delay runs.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchData();
            }
        });


        if(Utility.isLocationEnabled(getActivity()))
        {
            // Timer tasks run on a background thread, so the location read and the fetch are
            // posted to the UI thread; cancel() inside the task ends this one-shot timer's thread.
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
                        public void run() {
                            latLng = getLocation();
                            fetchData();

                        }
                    });
                }
            }, 300);


        }
        else
        {
            // With location off, no fetch is scheduled, and the list stays empty until a pull to
            // refresh calls fetchData.
            progressBar.setVisibility(View.INVISIBLE);
            new StartLocationAlert(getActivity());
        }

        return rootView;
    }

    private void fetchData() {


        if (Utility.isLocationEnabled(getActivity())) {

            if (Utility.isConnectionAvailable(getActivity())) {

                try {
                    // Only the swipe spinner is cleared here; progressBar keeps its state until
                    // the callback hides it.
                    mSwipeRefreshLayout.setRefreshing(false);
                    String deviceId = Utility.getDeviceID(getActivity());
                    if (latLng == null) {
                        // With no fix yet, this path loops through delay until a position is found
                        // or the location or connection check fails.
                        delay();
                    } else {
                        double lat = latLng.latitude;
                        double lon = latLng.longitude;

                        // The request body holds the device id, the fixed type "L2" and region
                        // "india", the coordinates as numbers and the token.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("device_id", deviceId);
                        jsonObject.put("eq_type", "L2");
                        jsonObject.put("reg_type", "india");
                        jsonObject.put("latitude", lat);
                        jsonObject.put("longitude", lon);
                        jsonObject.put("app_id", refreshedToken);

                        // The URL is Constants.quakeApi() with "getdata.php" appended, and the
                        // response is handled by the callback passed in here.
                        new RestAsyncTask(getActivity(), jsonObject, "POST", callback).execute(Constants.quakeApi() + "getdata.php");
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }else
            {
                progressBar.setVisibility(View.INVISIBLE);
                mSwipeRefreshLayout.setRefreshing(false);
                Toast.makeText(getActivity(), getString(R.string.network_connection), Toast.LENGTH_SHORT).show();
            }
        } else {
            new StartLocationAlert(getActivity());
        }

    }


    /**
     * Reports only the largest non-zero unit, checked from years down to minutes: year 0, month 0,
     * day 3, hour 5 gives "3  days ago", and all zeros give an empty string. Each part must parse
     * as an int, or NumberFormatException leaves this method.
     */
    public  String getTimeAgo(String year, String month, String day, String hours, String minutes) {
        int years = Integer.parseInt(year);
        int months = Integer.parseInt(month);
        int days = Integer.parseInt(day);
        int hrs = Integer.parseInt(hours);
        int mins = Integer.parseInt(minutes);

        String strResult = null;

        if (years > 0) {
            strResult = years + "  years ago";
        } else if (months > 0) {
            strResult = months + "  months ago";
        } else if (days > 0) {
            strResult = days + "  days ago";
        } else if (hrs > 0) {
            strResult = hrs + "  hours ago";
        } else if (mins > 0) {
            strResult = mins + "  minutes ago";
        } else {
            strResult = "";
        }

        return strResult;
    }

    public LatLng getLocation() {

        // If neither permission is held, the request is made but not waited for; the method
        // carries on, and a SecurityException from the location calls is caught below, giving
        // null.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[2];
            permissions[0] = Manifest.permission.ACCESS_FINE_LOCATION;
            permissions[1] = Manifest.permission.ACCESS_COARSE_LOCATION;
            ActivityCompat.requestPermissions(getActivity(), permissions, LOCATION_PERMISSION_REQUEST);
        }
        Location location = null;
        try {
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

            // Registers this fragment for GPS updates with no minimum time or distance, before the
            // GPS provider is checked.
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    0,
                    0, this);

            // getting GPS status
            boolean isGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            // first get location from GPS Provider
            if (isGPSEnabled) {

                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        0,
                        0,
                        this);

                // The fix returned here is only the last known location, which can be null, for
                // example when no fix has been cached yet.
                location = locationManager
                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);


            }

            // if GPS gave nothing, fall back to the Network Provider
            if (location == null) {
                if (locationManager.isProviderEnabled(
                        LocationManager.NETWORK_PROVIDER)) {


                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            0,
                            0,
                            this);


                    location = locationManager
                            .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            }


            if (location != null) {

                double longitude = location.getLongitude();
                double latitude = location.getLatitude();


                return new LatLng(latitude, longitude);

            }
        } catch (SecurityException ex) {
            ex.printStackTrace();
        }
        // Null means no provider had a cached fix or a SecurityException was thrown; fetchData
        // treats it as not yet located.
        return null;
    }

    /**
     * Left empty, so new fixes are not stored, and latLng changes only when getLocation is called
     * again.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Does nothing if already detached; otherwise it schedules exactly one retry 300 ms later on
     * its own timer.
     */
    public void delay()
    {
        if (getActivity()!= null)
        {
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
                        public void run() {
                            // Each retry reads the position again and calls fetchData, which may
                            // call delay once more.
                            latLng = getLocation();
                            fetchData();
                        }
                    });
                }
            }, 300);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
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
