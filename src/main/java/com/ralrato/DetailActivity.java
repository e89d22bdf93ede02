/*
 * Shows one earthquake record that arrives as JSON. It parses the "data" extra into a Data model,
 * colours a banner by magnitude, and formats the time, depth, coordinates and up to four nearby
 * cities; it also offers a map link. The "L2" extra picks the coordinate style and is passed on to
 * MapActivity. A GoogleApiClient built at the end of onCreate is connected and used for app
 * indexing between onStart and onStop, so onCreate must finish building it before onStart runs.
 */
package com.ralrato;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.ralrato.model.Data;
import com.ralrato.model.NearDistanceData;
import com.ralrato.util.LocationAddress;
import com.ralrato.util.Utility;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class DetailActivity extends AppCompatActivity {

    @BindView(R.id.text_magnitude)
    TextView textMagnitude;
    @BindView(R.id.title)
    TextView textTitle;
    @BindView(R.id.tv_date_time)
    TextView time;
    @BindView(R.id.tv_time)
    TextView time_title;
    @BindView(R.id.tv_time1)
    TextView tv_time;
    @BindView(R.id.tv_depth)
    TextView depth;
    @BindView(R.id.toolbar_title)
    TextView tv_title;
    @BindView(R.id.tv_location)
    TextView tv_location;

    @BindView(R.id.tv_distance_1)
    TextView tv_distance1;

    @BindView(R.id.tv_distance_2)
    TextView tv_distance2;

    @BindView(R.id.tv_distance_3)
    TextView tv_distance3;

    @BindView(R.id.tv_distance_4)
    TextView tv_distance4;

    @BindView(R.id.text_map)
    TextView tv_Map;

    @BindView(R.id.linear_layout)
    LinearLayout linearLayout;
    /**
     * Parsed earthquake record, read both in onCreate and later by the map click listener.
     */
    private Data model;
    /**
     * Display mode from the intent: "L1" in any case selects the two-decimal coordinate format,
     * and anything else selects full precision. It must be present, since equalsIgnoreCase is
     * called on it.
     */
    private String L2;
    private GoogleApiClient client;
    /**
     * Request code that onRequestPermissionsResult matches against.
     */
    public static final int LOCATION_PERMISSION_REQUEST = 201;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_fragment);
        ButterKnife.bind(this);
        setupToolBar();
        tv_title.setText("");
        String strText = getIntent().getStringExtra("data");
         L2 = getIntent().getStringExtra("L2");
        Gson gson = new Gson();
         // Gson maps the JSON onto Data; the latitude, longitude and depth strings must be
         // numeric, because they are parsed with Double.parseDouble below.
         model = gson.fromJson(strText, Data.class);
        // Permission is requested only when neither location permission is held. The request is
        // asynchronous, so the rest of onCreate runs before the user answers.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST);
        }
        LocationAddress locationAddress = new LocationAddress(DetailActivity.this);
        locationAddress.getLocation();


        // A non-numeric coordinate in the model throws NumberFormatException here.
        double lat = Double.parseDouble(model.getLatitude());
        double lon = Double.parseDouble(model.getLongitude());

        double magnitude = Double.parseDouble(String.valueOf(model.getMagnitude()));

        // Bands: up to 4.0 gray, above 4.0 to 5.0 yellow, above 5.0 to 6.0 orange, above 6.0 red.
        if (magnitude <= 4.0) {
            linearLayout.setBackgroundColor(getResources().getColor(R.color.dark_gray));
        } else if (magnitude > 4.0 && magnitude <= 5.0) {
            linearLayout.setBackgroundColor(getResources().getColor(R.color.yellow));
        } else if (magnitude > 5.0 && magnitude <= 6.0) {
            linearLayout.setBackgroundColor(getResources().getColor(R.color.orange));
        } else if (magnitude > 6.0) {
            linearLayout.setBackgroundColor(getResources().getColor(R.color.red1));
        }
            tv_Map.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The map needs a network, so with no connection only a Snackbar is shown and
                    // nothing is started.
                    if (Utility.isConnectionAvailable(DetailActivity.this)) {
                        Intent intent = new Intent(DetailActivity.this, MapActivity.class);
                        intent.putExtra("latitude", model.getLatitude());
                        intent.putExtra("longitude", model.getLongitude());
                        intent.putExtra("L2", L2);
                        // Depth is sent already formatted as a whole number plus unit, e.g. "10.4"
                        // becomes "10 km".
                        double depthValue = convertStringToDouble(model.getDepth());
                        String depth = String.format("%.0f", depthValue);
                        intent.putExtra("depth", depth + " km");
                        intent.putExtra("magnitude", model.getMagnitude());
                        startActivity(intent);
                    } else {
                        Snackbar.make(linearLayout, "Please Check Your Network Connection", Snackbar.LENGTH_LONG).show();


                    }
                }


            });






        textMagnitude.setText(model.getMagnitude());
        textTitle.setText(model.getRegion());
        // convertDateInto turns "yyyy-MM-dd HH:mm:ss" into "HH:mm   dd-MM-yyyy": five time
        // characters, three spaces, then the date starting at index 8.
        String res = convertDateInto(model.getTime());

        // Index 8 skips the time and the three spaces, leaving only the date. If parsing failed,
        // the string is empty and this substring throws.
        time.setText(res.substring(8, res.length()));
        // The first five characters are HH:mm; the suffix is fixed text, and no time-zone
        // conversion happens.
        tv_time.setText(res.substring(0, 5) + " (IST)");
        time_title.setText(model.getDate());


        double depthValue = convertStringToDouble(model.getDepth());
        // %.0f rounds to whole kilometres, e.g. 33.6 becomes 34.
        String depthdata = String.format("%.0f", depthValue);

        depth.setText(depthdata + " km");

        if (L2.equalsIgnoreCase("L1")) {
            String res1 = convertForL1(lat, lon);
            tv_location.setText(res1);
        } else {
            String res1 = convertForL2(lat, lon);
            tv_location.setText(res1);

        }

        // The list is dereferenced right away, so the model must carry one, even if it is empty.
        ArrayList<NearDistanceData> nearDistance = model.getNearDistanceData();
        // Up to four entries are shown; the rows past the end of a shorter list stay empty.
        if (nearDistance.size() > 0) {
            double value1 = convertStringToDouble(nearDistance.get(0).getDistance());
            // Each row reads "<km> km <direction> of <city>, <country>", with the distance rounded
            // by %.0f, e.g. 12.6 becomes "13 km".
            tv_distance1.setText(String.format("%.0f", value1) + " km " + nearDistance.get(0).getDirection() + " of " + nearDistance.get(0).getCity() + ", " + nearDistance.get(0).getCountry());
            if (nearDistance.size() > 1) {
                double value2 = convertStringToDouble(nearDistance.get(1).getDistance());
                tv_distance2.setText(String.format("%.0f", value2) + " km " + nearDistance.get(1).getDirection() + " of " + nearDistance.get(1).getCity() + ", " + nearDistance.get(1).getCountry());
            }
            if (nearDistance.size() > 2) {
                double value3 = convertStringToDouble(nearDistance.get(2).getDistance());
                tv_distance3.setText(String.format("%.0f", value3) + " km " + nearDistance.get(2).getDirection() + " of " + nearDistance.get(2).getCity() + ", " + nearDistance.get(2).getCountry());
            }
            if (nearDistance.size() > 3) {
                double value4 = convertStringToDouble(nearDistance.get(3).getDistance());
                tv_distance4.setText(String.format("%.0f", value4) + " km " + nearDistance.get(3).getDirection() + " of " + nearDistance.get(3).getCity() + ", " + nearDistance.get(3).getCountry());
            }

        } else {
            // An empty list puts a message in the first row and blanks the other three.
            tv_distance1.setText("No Near by city found");
            tv_distance2.setText("");
            tv_distance3.setText("");
            tv_distance4.setText("");
        }
        // Built last in onCreate, so it exists before onStart connects it.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    private void setupToolBar() {

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Great-circle distance in kilometres by the spherical law of cosines. The cosine of the
     * central angle is sin·sin + cos·cos·cos(Δlon), and acos gives the angle. Converted to
     * degrees, each degree is 60 nautical miles, which 1.1515 turns into statute miles and
     * 1.609344 into km. Example: points one degree of latitude apart on the same meridian give
     * about 111.2 km.
     */
    private double distance(double lat1, double lon1, double lat2, double lon2) {

        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1))
                * Math.sin(deg2rad(lat2))
                + Math.cos(deg2rad(lat1))
                * Math.cos(deg2rad(lat2))
                * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515 * 1.609344;
        return (dist);

    }

    /**
     * The Math trig functions take radians, hence this conversion.
     */
    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    /*:: This function converts radians to decimal degrees :*/
    private double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The granted case breaks out. If fewer than two results arrive or either one is denied,
        // control falls through into default, which shows the toast for this request code and then
        // calls super.
        switch (requestCode) {
            case LOCATION_PERMISSION_REQUEST:
                // grantResults follows the order of the requested array: fine location first, then
                // coarse.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // Both location permissions granted.
                    break;
                }

            default:
                if (requestCode == LOCATION_PERMISSION_REQUEST) {
                    Toast.makeText(this, "Location permission denied", Toast.LENGTH_SHORT).show();
                }
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Describes this screen as a completed VIEW action, built fresh for each start and end call.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("Detail Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The client is connected before indexing starts.
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        // Indexing ends before the client disconnects, the reverse of the order in onStart.
        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }

    private double convertStringToDouble(String str) {
        // Throws NumberFormatException on non-numeric text and NullPointerException on null.
        return Double.parseDouble(str);
    }

    /**
     * Returns an empty string when the input does not match yyyy-MM-dd HH:mm:ss. Both formatters
     * use the device's default time zone, so the wall-clock time is normally carried over as
     * written.
     */
    private String convertDateInto(String res) {

        String date = "";
        String inputPattern = "yyyy-MM-dd HH:mm:ss";
        String outputPattern = "HH:mm   dd-MM-yyyy";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        try {
            date = outputFormat.format(inputFormat.parse(res));
            System.out.println(outputFormat.format(inputFormat.parse(res)));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Formats latitude and longitude to at most two decimals with hemisphere letters, then strips
     * every minus sign, since the letter carries the sign. E.g. -12.3456, 77.209 gives "12.35 S ,
     * 77.21 E".
     */
    private String convertForL1(double lat, double lon) {

        final StringBuilder builder = new StringBuilder();
        final String latitude = Location.convert(Math.abs(lat), Location.FORMAT_SECONDS);

        DecimalFormat decimalFormat = new DecimalFormat("#.##");

        builder.append(decimalFormat.format(lat));
        // Zero counts as north here, and as east for longitude below.
        if (lat < 0) {
            builder.append(" S");
        } else {
            builder.append(" N");
        }

        builder.append(" , ");

        final String longitude = Location.convert(Math.abs(lon), Location.FORMAT_SECONDS);

        builder.append(decimalFormat.format(lon));
        if (lon < 0) {
            builder.append(" W");
        } else {
            builder.append(" E");
        }
        String result = builder.toString();
        if (result.contains("-")) {
            result = result.replace("-", "");
        }


        return result;
    }

    /**
     * Same layout as convertForL1 but appends the raw double text, so all digits are kept, e.g.
     * -12.3456 gives "12.3456 S".
     */
    private String convertForL2(double lat, double lon) {

        final StringBuilder builder = new StringBuilder();
        final String latitude = Location.convert(Math.abs(lat), Location.FORMAT_SECONDS);


        builder.append(lat);
        if (lat < 0) {
            builder.append(" S");
        } else {
            builder.append(" N");
        }

        builder.append(" , ");

        final String longitude = Location.convert(Math.abs(lon), Location.FORMAT_SECONDS);

        builder.append(lon);
        if (lon < 0) {
            builder.append(" W");
        } else {
            builder.append(" E");
        }
        String result = builder.toString();
        if (result.contains("-")) {
            result = result.replace("-", "");
        }


        return result;
    }

}
