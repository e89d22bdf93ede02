/*
 * Shows a pull-to-refresh list of earthquakes near the device, within a radius in km that the user
 * picks. On view creation, if location is enabled, a 300 ms timer hops to the UI thread, reads a
 * cached position through getLocation and calls fetchData. fetchData posts the device id,
 * coordinates, geocoded country name and radius to the near-by endpoint, and callback parses the
 * reply into Data rows for a CustomListAdapter. While no position is available, delay repeats the
 * same 300 ms wait-and-fetch cycle. The radius lives in the distance field and in shared
 * preferences, and a new pick is posted on EventBus, which this fragment also listens to between
 * onStart and onStop.
 */
package com.ralrato.fragment;

import android.Manifest;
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

public class ScrutinizedFragmentNearBy extends Fragment implements LocationListener,GpsLocationReceiver.LocationDetector {
    /**
     * Request code passed to requestPermissions in getLocation and matched again in
     * onRequestPermissionsResult.
     */
    public static final int LOCATION_PERMISSION_REQUEST = 201;
    @BindView(R.id.tv_message)
    TextView textMessage;
    @BindView(R.id.tv_range)
    Button textRange;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;


    SwipeRefreshLayout mSwipeRefreshLayout;
    ProgressDialog progressDialog;

    /**
     * First visible list position seen at the last scroll-state change; the next change compares
     * against it to decide which way the range button slides.
     */
    private int mLastFirstVisibleItem;
    /**
     * Radius in km as a string, sent as the distance parameter. onCreateView loads it from
     * preferences with a default of "100", and setItem replaces it.
     */
    private String distance;
    ArrayList<NearDistanceData> nearDistanceDatas;
    /**
     * The timers set this before each fetch, but fetchData reads its own local position rather
     * than this field.
     */
    private LatLng latLng;

    /**
     * Kept so onDestroy can remove the listener registered in getLocation; it stays null until
     * getLocation first runs.
     */
    LocationManager locationManager;

    private ArrayList<Data> arrayList;

    ListView listView;

    /**
     * Country name from the last fetch, sent as reg_type.
     */
    String country;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.near_by_tab, container, false);
        ButterKnife.bind(this, rootView);
        listView=(ListView)rootView.findViewById(R.id.list_view);
        // The spinner stays up until callback, the no-network branch or the location-off branch
        // below hides it.
        progressBar.setVisibility(View.VISIBLE);
        if (Utility.isLocationEnabled(getActivity())){
            // TimerTask runs on a background thread, so the location read and the request are
            // posted back to the UI thread.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Cancelling inside the one-shot task lets the Timer's thread end instead of
                    // idling.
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
            },300);
        }else {
            // With location off no fetch starts, so the spinner is hidden at once and the list
            // stays empty until the user pulls to refresh.
            progressBar.setVisibility(View.INVISIBLE);
        }
        mSwipeRefreshLayout =(SwipeRefreshLayout) rootView.findViewById(R.id.swipeToRefresh);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Re-runs the request with the current radius; callback or the no-network branch
                // clears the refresh indicator.
                fetchData();

            }
        });

        // Same preference file and key that setItem writes, so the last chosen radius survives
        // restarts.
        SharedPreferences preferences = getActivity().getSharedPreferences("distance_PREF", Context.MODE_PRIVATE);
        distance = preferences.getString("distance", null);
        // With no stored value the button keeps its layout text and the radius falls back to 100
        // km.
        if (distance!=null){
            textRange.setText("Earthquakes within distance of " + distance + " km");
        }else {
            distance = "100";
        }

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    Log.i("a", "scrolling stopped...");
                }
                // Slide the range button out of the way when scrolling down, back in when scrolling up
                final int currentFirstVisibleItem = listView.getFirstVisiblePosition();
                // This runs on scroll-state changes, not per frame. A larger first position slides
                // the button 48 dp down (144 px at density 3.0), a smaller one returns it to 0,
                // and an equal one leaves it where it is.
                if (currentFirstVisibleItem > mLastFirstVisibleItem) {
                    textRange.animate().translationY(48.0F * Resources.getSystem().getDisplayMetrics().density);
                    Log.i("a", "scrolling down...");
                } else if ( currentFirstVisibleItem < mLastFirstVisibleItem) {
                    textRange.animate().translationY(0);
                    Log.i("a", "scrolling up...");
                }
                mLastFirstVisibleItem  = currentFirstVisibleItem;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });


        return rootView;
    }

    @OnClick(R.id.tv_range)
    public void selectRange() {
        // The dialog reports the picked radius back through listner.setItem.
        EnjoyDialog dialog = new EnjoyDialog(getActivity(), listner);
        dialog.show();
    }

    /**
     * Handles a radius picked in the dialog: posts it on EventBus, stores it in the field and in
     * preferences, updates the label and fetches again.
     */
    ItemListner listner = new ItemListner() {
        @Override
        public void setItem(String text) {
           // Posting a String means this fragment's own onUnscrutinizedEvent also receives it
           // while registered, and sets the same label text.
           EventBus.getDefault().post(text);

            distance = text;
            textRange.setText("Earthquakes within distance of " + text + " km");
            SharedPreferences preferences = getActivity().getSharedPreferences("distance_PREF", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("distance", text);
            // commit writes synchronously, so the value is stored before the fetch below starts.
            editor.commit();
            fetchData();
        }
    };

    /**
     * Sends the near-by request when a network is available. A null position calls delay, which
     * reads the location again after 300 ms and calls back here, repeating until a position is
     * found or the fragment detaches; the progress views stay as they are during that wait.
     */
    private void fetchData() {
        if (Utility.isConnectionAvailable(getActivity())) {

            try {
                String deviceid=Utility.getDeviceID(getActivity());
                LatLng latLng = getLocation();
                if (latLng == null){
                    delay();

                }else {
                    double latitude = latLng.latitude;
                    double longitude = latLng.longitude;

                    // getCountryName may give null when the geocoder finds no address;
                    // JSONObject.put then removes reg_type from the request instead of sending a
                    // value.
                    country=getCountryName(getActivity(),latitude,longitude);
                    JSONObject param = new JSONObject();
                    param.put("device_id",deviceid);
                    // "L2" is the same type tag handed to CustomListAdapter in callback.
                    param.put("eq_type","L2");
                    param.put("reg_type",country);
                    param.put("latitude",latitude);
                    param.put("longitude",longitude);
                    param.put("distance",distance);

                    // The response arrives through callback on success or failure.
                    new RestAsyncTask(getActivity(),param,"POST",callback).execute(Constants.quakeApi() + "getnearby.php");
                }

            } catch (JSONException e) {

            }
        } else {
            // No network: both progress views are cleared and a toast shown, with no retry.
            progressBar.setVisibility(View.INVISIBLE);
            mSwipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getActivity(), getString(R.string.network_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles the near-by response. Status "1" rebuilds the whole list from the data array. Any
     * other status shows the empty message and keeps the old adapter. A JSON error is printed and
     * leaves the old list in place.
     */
    private Callback callback = new Callback() {
        @Override
        public void onSuccess(JSONObject result) {

            progressBar.setVisibility(View.INVISIBLE);
            mSwipeRefreshLayout.setRefreshing(false);
            System.out.print(result);
            try {
                String status=result.getString("status");
                if (status.equals("1")){
                    textMessage.setVisibility(View.GONE);
                    // A fresh list on each response, so a refresh replaces the rows rather than
                    // appending to them.
                    arrayList = new ArrayList<Data>();
                    try {
                        JSONArray earthquake_data = result.getJSONArray("data");

                        for (int i=0; i<earthquake_data.length(); i++){
                            JSONObject info = (JSONObject)earthquake_data.get(i);
                            Data data = new Data();
                            data.setMagnitude(info.getString("magnitude"));
                            data.setCountry(info.getString("country"));
                            data.setDepth(info.getString("depth"));
                            data.setRegion(info.getString("region"));

                            // Builds a relative label from the year, month, day, hours and minutes
                            // fields. For example, "0", "0", "3", "5", "10" gives "3  days ago".
                            data.setDate(""+getTimeAgo(info.getString("year"),info.getString("month"),info.getString("day"),info.getString("hours"),info.getString("minutes")));
                            // The time column holds the raw quake_date string.
                            data.setTime(info.getString("quake_date"));
                            data.setCountry(info.getString("country"));
                            data.setLatitude(info.getString("latitude"));
                            data.setLongitude(info.getString("longitude"));

                            JSONArray nearByDistance=info.getJSONArray("nearByCity");
                            // A new list for each quake, so every Data keeps its own cities even
                            // though this field is reused.
                            nearDistanceDatas = new ArrayList<NearDistanceData>();
                            for (int d=0; d<nearByDistance.length(); d++){
                                JSONObject infoNear = (JSONObject)nearByDistance.get(d);
                                NearDistanceData nearDistanceData = new NearDistanceData();

                                // These locals shadow the country and distance fields, so the
                                // request radius is not touched.
                                String city = infoNear.getString("city");
                                String country = infoNear.getString("country");
                                String distance = infoNear.getString("distance");
                                nearDistanceData.setDirection(infoNear.getString("direction"));

                                nearDistanceData.setCity(city);
                                nearDistanceData.setCountry(country);
                                nearDistanceData.setDistance(distance);

                                nearDistanceDatas.add(nearDistanceData);

                            }

                            data.setNearDistanceData(nearDistanceDatas);

                            arrayList.add(data);


                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                        // The adapter is set only after the loop, so a parse error in any row
                        // skips this and none of the new rows are shown.
                        CustomListAdapter adapter = new CustomListAdapter(getActivity(),arrayList, "L2");
                        listView.setAdapter(adapter);


                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                }else {
                    mSwipeRefreshLayout.setRefreshing(false);
                    // Shows the empty-result message; rows from an earlier success stay in the
                    // list under it.
                    textMessage.setVisibility(View.VISIBLE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


            System.out.print(result);


        }

        @Override
        public void onError(String result) {
            // Clears both progress views. The attach check guards both getString and the toast.
            progressBar.setVisibility(View.INVISIBLE);
            mSwipeRefreshLayout.setRefreshing(false);
            if (getActivity() != null)
                Toast.makeText(getActivity(), getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
        }
    };


    /**
     * Returns the cached position from GPS, or from the network provider when GPS is off or has
     * none, and null when neither has one. Without either permission it asks for them and still
     * tries; a SecurityException is printed and null returned. It also registers for updates, but
     * onLocationChanged ignores them, so results come only from getLastKnownLocation.
     */
    public LatLng getLocation() {
        Location bestLocation = null;
        LatLng loc = null;

        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            String[] permission = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
            // The request is asynchronous, so the rest of this method runs before the user
            // answers.
            ActivityCompat.requestPermissions(getActivity(), permission, LOCATION_PERMISSION_REQUEST);
        }


        // Get the location manager
        try {
            locationManager = (LocationManager) getActivity()
                    .getSystemService(Context.LOCATION_SERVICE);

            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);

            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
                bestLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }

            // The network provider is tried only when GPS gave no position.
            if (bestLocation == null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
                bestLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            if (bestLocation != null) {
                double longitude = bestLocation.getLongitude();
                double latitude = bestLocation.getLatitude();

                loc = new LatLng(latitude, longitude);
            }


        }catch (SecurityException e){
            e.printStackTrace();
        }

        return loc;
    }

    /**
     * Updates requested in getLocation arrive here and are not used.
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
     * Reverse-geocodes to at most one address and returns its country name. It returns null when
     * the geocoder gives no address. After an IOException addresses stays null, so it returns the
     * initial empty default.
     */
    public static String getCountryName(Context context, double latitude, double longitude) {
        String stringCountryName = "";
        Geocoder gcd = new Geocoder(context, Locale.getDefault());
        List<Address> addresses = null;
        try {
            addresses = gcd.getFromLocation(latitude, longitude, 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
        } catch (IOException ignored) {
            ignored.printStackTrace();
        }
        // A list that reaches here is non-empty, since the empty case returned above; its country
        // name itself may still be null.
        if (addresses != null) {
            stringCountryName = addresses.get(0).getCountryName();
        }
        return stringCountryName;
    }

    /*
    Builds a relative "... ago" label from the elapsed time parts
     */

    public String getTimeAgo(String year,String month,String day,String hour,String min){
        // Only the largest non-zero unit is reported, in the order years, months, days, hours,
        // minutes. For example, 0,2,15,4,30 gives "2  months ago", and all zeros give an empty
        // label. A non-numeric part throws NumberFormatException from parseInt.
        String strResult="";
        int years=Integer.parseInt(year);
        int months=Integer.parseInt(month);
        int days=Integer.parseInt(day);
        int hours=Integer.parseInt(hour);
        int minutes=Integer.parseInt(min);

        if(years > 0){
            return years+"  years ago";
        }else if( months> 0){
            return months+"  months ago";
        }else if( days> 0){
            return days+"  days ago";
        }else if (hours>0){
            return hours+"  hours ago";
        }else if (minutes>0){
            return minutes+"  minutes ago";
        }

        return strResult;
    }


    /**
     * Retries the location read and fetch after 300 ms, scheduled only while attached. fetchData
     * calls this again each time the position is still null.
     */
    public void delay(){
        if(getActivity() != null){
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
            },300);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Both entries must be granted, so a result with only one grant counts as denied. On grant
        // it reads the location but starts no fetch.
        if (requestCode == LOCATION_PERMISSION_REQUEST && grantResults.length > 1 && (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
            getLocation();
        } else if (requestCode == LOCATION_PERMISSION_REQUEST) {
            Toast.makeText(getActivity(), "Location not enable ", Toast.LENGTH_SHORT).show();

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Returns false whatever isOn is.
     */
    @Override
    public boolean isLocationOn(boolean isOn) {
        return false;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, so radius events posted while stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread for any String posted on the default EventBus, including this
     * fragment's own posts from setItem. Only the label changes, not the distance field or the
     * list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnscrutinizedEvent(String msg){
        textRange.setText("Earthquakes within distance of " + msg + " km");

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
