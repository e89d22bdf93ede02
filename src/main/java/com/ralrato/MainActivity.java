/*
 * Builds the main screen: a ViewPager of six quake-list fragments tied to tabs, a menu entry for
 * About NCS, and a GpsLocationReceiver that relays location-provider changes to those fragments.
 * The receiver is given the same support FragmentManager the pager adds its pages to, so every
 * page already created hears the change. It is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.ralrato;

import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.ralrato.fragment.ScrutinizedFragmentIndia;
import com.ralrato.fragment.ScrutinizedFragmentNearBy;
import com.ralrato.fragment.ScrutinizedFragmentWorld;
import com.ralrato.fragment.UnscrutinizedFragmentIndia;
import com.ralrato.fragment.UnscrutinizedFragmentNearBy;
import com.ralrato.fragment.UnscrutnzedFragmentWorld;

/**
 * The main screen: one tab for each of the six quake lists, and About NCS in the menu.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Kept so that onDestroy can unregister the same instance that onCreate registered.
     */
    private GpsLocationReceiver gpsLocationReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.toolbar_title)).setText(getString(R.string.app_name));

        // The titles are read once. Their order must match the positions in getItem, and their
        // count sets how many pages exist.
        final String[] titles = getResources().getStringArray(R.array.tab_titles);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            // The pager calls this only when it has no fragment for a position yet, so each
            // position's fragment is built once per manager. Any position of 5 or more falls to
            // the default branch; with six titles that is only position 5.
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new ScrutinizedFragmentIndia();
                    case 1:
                        return new ScrutinizedFragmentWorld();
                    case 2:
                        return new ScrutinizedFragmentNearBy();
                    case 3:
                        return new UnscrutinizedFragmentIndia();
                    case 4:
                        return new UnscrutnzedFragmentWorld();
                    default:
                        return new UnscrutinizedFragmentNearBy();
                }
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(viewPager);

        gpsLocationReceiver = new GpsLocationReceiver(getSupportFragmentManager());
        // PROVIDERS_CHANGED_ACTION is broadcast when location providers are switched on or off.
        registerReceiver(gpsLocationReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_about) {
            startActivity(new Intent(this, About_NCS.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(gpsLocationReceiver);
        super.onDestroy();
    }
}
