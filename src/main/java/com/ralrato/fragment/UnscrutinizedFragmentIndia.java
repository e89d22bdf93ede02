/*
 * Loads earthquake records for the "india" region and lists them in a swipe-to-refresh list, using
 * CustomListAdapter in "L1" mode. onCreateView shows the progress bar and, with location services
 * on, waits 300 ms before reading a last-known position through getLocation on the UI thread and
 * calling fetchData. fetchData posts the position, the device id and the stored "fcm" value to
 * getdata.php, or schedules delay, which retries every 200 ms while no position is known. The
 * callback turns the reply into Data rows with nearby-city lists, and onDestroy removes the
 * location updates that getLocation registered.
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

public class UnscrutinizedFragmentIndia extends Fragment implements LocationListener,
        GpsLocationReceiver.LocationDetector {


    /**
     * Set by getLocation and used by onDestroy to unregister this listener; it stays null if
     * getLocation never ran.
     */
    LocationManager locationManager;
    /**
     * Last position read by getLocation, null until a last-known fix exists. Swipe refresh posts
     * this stored value, and only a null value triggers a new read through delay.
     */
    LatLng latLng;
    /**
     * Created fresh at the start of every successful reply, before the status is checked.
     */
    private ArrayList<Data> arrayList;
    ListView listView;
    /**
     * Revealed when the reply status is not "1", hidden when it is.
     */
    @BindView(R.id.tv_message)
    TextView textMessage;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    SwipeRefreshLayout mSwipeRefreshLayout;
    ProgressDialog progressDialog;
    /**
     * Becomes true once isLocationOn receives true; nothing in this class sets it back to false.
     */
    boolean isLocationOn;
    /**
     * Replaced for each earthquake row, so every Data object holds its own list.
     */
    ArrayList<NearDistanceData> nearDistanceDatas;
    /**
     * Value stored under "fcm" in the "location" preferences, or null when absent; putting null
     * into a JSONObject removes the key, so app_id is then left out of the request.
     */
    String fcmToken;
    /**
     * Request code for the permission request in getLocation, checked again in
     * onRequestPermissionsResult.
     */
    public static final int LOCATION_PERMISSION_REQUEST = 201;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.first_tab, container, false);
        ButterKnife.bind(this, rootView);
        listView = (ListView) rootView.findViewById(R.id.list_view);
        // Shown as soon as the view exists; a reply, a request error, a missing connection, or
        // location being off at start hides it.
        progressBar.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView
                .findViewById(R.id.swipeToRefresh);
        SharedPreferences preferences = getActivity().getSharedPreferences("location", Context.MODE_PRIVATE);
        fcmToken = preferences.getString("fcm", null);
        // With location off, the alert replaces the first fetch, and the list stays empty until a
        // swipe refresh finds location enabled.
        if (!Utility.isLocationEnabled(getActivity())) {
            progressBar.setVisibility(View.INVISIBLE);
            new StartLocationAlert(getActivity());
        } else {
            // The wait runs on a Timer thread, so after 300 ms the location read and the request
            // are posted to the UI thread; cancelling inside run ends the timer after its single
            // run.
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

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchData();
            }
        });
        return rootView;
    }

    /**
     * Checks that location services are on, then that a connection exists. It then posts the
     * request or, with no position yet, hands off to delay, which reads the location and calls
     * this method again. With location off it only shows the alert and leaves the progress bar and
     * spinner unchanged.
     */
    private void fetchData() {
        if (Utility.isLocationEnabled(getActivity())) {
            if (Utility.isConnectionAvailable(getActivity())) {
                try {
                    String deviceId = Utility.getDeviceID(getActivity());
                    JSONObject jsonObject = new JSONObject();
                    if (latLng == null) {
                        // no position yet, retry shortly
                        delay();
                    } else {
                        double latitude = latLng.latitude;
                        double longitude = latLng.longitude;
                        jsonObject.put("device_id", deviceId);
                        // The "L1" sent as eq_type is the same code given to CustomListAdapter
                        // when the reply is shown.
                        jsonObject.put("eq_type", "L1");
                        jsonObject.put("reg_type", "india");
                        jsonObject.put("latitude", latitude);
                        jsonObject.put("longitude", longitude);
                        jsonObject.put("app_id", fcmToken);
                        // The result comes back asynchronously through callback's onSuccess or
                        // onError.
                        RestAsyncTask async = new RestAsyncTask(getActivity(), jsonObject, "POST", callback);
                        async.execute(Constants.quakeApi() + "getdata.php");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                progressBar.setVisibility(View.INVISIBLE);
                mSwipeRefreshLayout.setRefreshing(false);
                Toast.makeText(getActivity(), getString(R.string.network_connection), Toast.LENGTH_SHORT).show();
            }
        } else {
            new StartLocationAlert(getActivity());
        }
    }

    /**
     * Each outcome first hides the progress bar and stops the refresh spinner, so neither stays
     * active when the reply fails to parse.
     */
    private Callback callback = new Callback() {
        @Override
        public void onSuccess(JSONObject result) {
            progressBar.setVisibility(View.INVISIBLE);
            mSwipeRefreshLayout.setRefreshing(false);
            System.out.print(result);
            arrayList = new ArrayList<>();
            try {
                // A missing "status" throws here; the catch below only prints it, leaving the
                // screen as it was.
                String status = result.getString("status");
                if (status.equals("1")) {
                    textMessage.setVisibility(View.GONE);
                    // A missing field in any row jumps out of the loop to the same catch, so no
                    // adapter is set and the earlier list stays shown.
                    JSONArray jsonarr = result.getJSONArray("data");
                    for (int j = 0; j < jsonarr.length(); j++) {
                        JSONObject object1 = (JSONObject) jsonarr.get(j);
                        Data data = new Data();
                        data.setMagnitude(object1.getString("magnitude"));
                        data.setCountry(object1.getString("country"));
                        data.setDepth(object1.getString("depth"));
                        data.setRegion(object1.getString("region"));
                        data.setTime(object1.getString("quake_date"));
                        data.setLatitude(object1.getString("latitude"));
                        data.setLongitude(object1.getString("longitude"));
                        // Relative age label. getTimeAgo picks the coarsest non-zero unit.
                        data.setDate("" + getTimeAgo(object1.getString("year"), object1.getString("month"), object1.getString("day"), object1.getString("hours"), object1.getString("minutes")));
                        data.setCountry(object1.getString("country"));
                        // Each row needs a "nearByCity" array; an empty one gives that row an
                        // empty list.
                        JSONArray jsonArray = object1.getJSONArray("nearByCity");
                        nearDistanceDatas = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = (JSONObject) jsonArray.get(i);
                            NearDistanceData nearDistanceData = new NearDistanceData();
                            String city = object.getString("city");
                            String country = object.getString("country");
                            String distance = object.getString("distance");
                            nearDistanceData.setDirection(object.getString("direction"));
                            nearDistanceData.setCity(city);
                            nearDistanceData.setCountry(country);
                            nearDistanceData.setDistance(distance);
                            nearDistanceDatas.add(nearDistanceData);
                        }
                        data.setNearDistanceData(nearDistanceDatas);
                        arrayList.add(data);
                    }
                    mSwipeRefreshLayout.setRefreshing(false);
                    // A new adapter replaces the shown list on each reply with status "1"; zero
                    // rows give an empty list.
                    CustomListAdapter adapter = new CustomListAdapter(getActivity(), arrayList, "L1");
                    listView.setAdapter(adapter);

                } else {
                    // Other status values keep the previous adapter and only reveal the message.
                    mSwipeRefreshLayout.setRefreshing(false);
                    textMessage.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            System.out.print(result);

        }

        @Override
        public void onError(String result) {
            progressBar.setVisibility(View.INVISIBLE);
            mSwipeRefreshLayout.setRefreshing(false);
            if (getActivity() != null)
                Toast.makeText(getActivity(), getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
        }
    };


    /**
     * Parses the five parts with Integer.parseInt and names only the first positive one, years
     * first. For example, "0", "2", "9", "0", "0" gives "2  months ago", with two spaces; all
     * parts zero or negative give "". A non-numeric part throws NumberFormatException, which the
     * JSONException catch in onSuccess does not handle.
     */
    public String getTimeAgo(String year, String month, String day, String hours, String minutes) {
        int yearI = Integer.parseInt(year);
        int monthI = Integer.parseInt(month);
        int dayI = Integer.parseInt(day);
        int hoursI = Integer.parseInt(hours);
        int minutesI = Integer.parseInt(minutes);

        String strResult = "";

        if (yearI > 0) {
            strResult = yearI + "  years ago";
        } else if (monthI > 0) {
            strResult = monthI + "  months ago";
        } else if (dayI > 0) {
            strResult = dayI + "  days ago";
        } else if (hoursI > 0) {
            strResult = hoursI + "  hours ago";
        } else if (minutesI > 0) {
            strResult = minutesI + "  minutes ago";
        }

        return strResult;
    }

    /**
     * Returns the last-known fix as a LatLng, or null. Without either permission it only starts an
     * asynchronous request and carries on; the location calls then throw SecurityException, which
     * is caught, so null comes back.
     */
    public LatLng getLocation() {
        LatLng latLong = null;
        Location location = null;
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            final String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            ActivityCompat.requestPermissions(getActivity(), permissions, LOCATION_PERMISSION_REQUEST);
        }

        double longitude;
        double latitude;
        try {
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            // GPS is asked first; the network provider is tried only when GPS is off or holds no
            // fix. The registered updates keep the providers active, which may let a later retry
            // from delay find a fix.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,  this);
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (location == null) {
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,  this);
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            }
            if (location != null) {
                longitude = location.getLongitude();
                latitude = location.getLatitude();
                latLong = new LatLng(latitude, longitude);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return latLong;
    }

    /**
     * Delivered updates are ignored; positions come only from getLastKnownLocation.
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
     * Both permissions must be granted, and fewer than two results count as a refusal. The result
     * of getLocation is discarded here, so latLng still changes only through the timer in
     * onCreateView or through delay. The refusal toast is skipped once the fragment is detached.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if ((requestCode == LOCATION_PERMISSION_REQUEST) && grantResults.length > 1
                && (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
            getLocation();
        } else if (requestCode == LOCATION_PERMISSION_REQUEST && getActivity() != null) {
            Toast.makeText(getActivity(), "Location not enable ", Toast.LENGTH_SHORT).show();

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Schedules one retry 200 ms later if the fragment is attached; the retry reads the location
     * again and calls fetchData, which comes back here while the position stays null.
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
            }, 200);
        }

    }


    /**
     * Only a true value is stored, and false is returned in every case.
     */
    @Override
    public boolean isLocationOn(boolean isOn) {
        if (isOn) {
            isLocationOn = isOn;
        }
        return false;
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
