/*
 * Shows a splash screen that makes sure the app has location access and location turned on before
 * it moves to the Disclaimer screen. onCreate either asks for the two location permissions or,
 * when one is already held, checks whether location is enabled; onRequestPermissionsResult repeats
 * that same check after the dialog. With location on, a runnable posted on the shared handler
 * opens Disclaimer after 3000 ms and finishes the splash. With location off, a GpsTest fragment is
 * added instead, and results under StartLocationAlert's settings code reach onActivityResult,
 * which opens Disclaimer on RESULT_OK or just finishes otherwise.
 */
package com.ralrato;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.ralrato.util.GpsTest;
import com.ralrato.util.StartLocationAlert;
import com.ralrato.util.Utility;

public class SplashActivity extends AppCompatActivity {

    private ProgressBar progressBar;
    /**
     * Request code for the permission dialog; onRequestPermissionsResult acts only on results that
     * carry this value.
     */
    public static final int LOCATION_PERMISSION_REQUEST = 201;
    private GpsTest gpsTest;
    /**
     * Created with the activity on the main thread, so its delayed runnables run there and may
     * touch views; onDestroy empties it.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_screen);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);





        // If we have neither location permission,
        // then ask for them

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Both permissions are requested together, and nothing more happens here; the answer
            // comes back through onRequestPermissionsResult under LOCATION_PERMISSION_REQUEST.
            String[] permissions = new String[2];
            permissions[0] = Manifest.permission.ACCESS_FINE_LOCATION;
            permissions[1] = Manifest.permission.ACCESS_COARSE_LOCATION;
            ActivityCompat.requestPermissions(this, permissions, LOCATION_PERMISSION_REQUEST);
        } else {
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            // We already have a location permission,
            // so continue once location is enabled

            if (Utility.isLocationEnabled(this)) {


                // The progress bar only becomes visible when this runnable fires, just before
                // Disclaimer starts and the splash finishes, so it shows for little or no time.
                handler.postDelayed(new Runnable() {

                    // Using handler with postDelayed called runnable run method

                    @Override
                    public void run() {
                        progressBar.setVisibility(View.VISIBLE);
                        Intent i = new Intent(SplashActivity.this, Disclaimer.class);
                        startActivity(i);
                        finish();
                    }
                }, 3 * 1000); // wait for 3 seconds

            } else {
                // No launch is posted on this path; the GpsTest instance is kept in gpsTest
                // because onActivityResult forwards the settings result to it.
                gpsTest = GpsTest.newInstance();
                getSupportFragmentManager().beginTransaction().add(gpsTest, "Tag").commit();
                getFragmentManager().beginTransaction().commitAllowingStateLoss();
            }
        }
    }


    /**
     * A splash left before the wait ends opens nothing.
     */
    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message on this handler, which covers a
        // launch posted from any of the three branches.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Does not call super, so no view or fragment state is written into outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results under StartLocationAlert's request code are acted on; any other code just
        // falls through to the log.
        if(requestCode==StartLocationAlert.REQUEST_CHECK_SETTINGS)
        {
            if(resultCode== Activity.RESULT_OK)
            {
                // The call goes to whichever GpsTest was last created in a location-off branch,
                // and Disclaimer opens only after it returns.
                gpsTest.onActivityResult(requestCode, resultCode, data);
                Intent i = new Intent(SplashActivity.this, Disclaimer.class);
                startActivity(i);
                finish();
            }
            else
            {
                // Any result other than RESULT_OK, such as RESULT_CANCELED, closes the splash
                // without opening Disclaimer.
                finish();
            }

        }

        Log.e("data",String.valueOf(data));

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Full success needs both entries granted; a shorter array, such as the empty one
        // delivered when the request is interrupted, fails the length check and falls to the next
        // branch instead of indexing past its end.
        if (requestCode == LOCATION_PERMISSION_REQUEST && grantResults.length >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            // Location permissions granted,
            // so continue once location is enabled

            if (Utility.isLocationEnabled(this)) {


                handler.postDelayed(new Runnable() {

                    // Using handler with postDelayed called runnable run method

                    @Override
                    public void run() {
                        progressBar.setVisibility(View.VISIBLE);
                        Intent i = new Intent(SplashActivity.this, Disclaimer.class);
                        startActivity(i);
                        finish();
                    }
                }, 3 * 1000); // wait for 3 seconds

            } else {
                gpsTest = GpsTest.newInstance();
                getSupportFragmentManager().beginTransaction().add(gpsTest, "Tag").commit();
                getFragmentManager().beginTransaction().commitAllowingStateLoss();
            }
        } else if (requestCode == LOCATION_PERMISSION_REQUEST) {
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            // Continue the same way even if the permissions were not granted

            if (Utility.isLocationEnabled(this)) {


                handler.postDelayed(new Runnable() {

                    // Using handler with postDelayed called runnable run method

                    @Override
                    public void run() {
                        progressBar.setVisibility(View.VISIBLE);
                        Intent i = new Intent(SplashActivity.this, Disclaimer.class);
                        startActivity(i);
                        finish();
                    }
                }, 3 * 1000); // wait for 3 seconds

            } else {
                gpsTest = GpsTest.newInstance();
                getSupportFragmentManager().beginTransaction().add(gpsTest, "Tag").commit();
                getFragmentManager().beginTransaction().commitAllowingStateLoss();
            }

        }
        // Handed to super after this class has reacted, so any handling in the base activity still
        // runs.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


}
