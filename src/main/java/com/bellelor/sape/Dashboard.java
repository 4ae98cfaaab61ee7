/*
 * Routes taps on five labels to other screens and tracks the GPS position while it is visible.
 * onCreate binds the labels and their handlers once. Each onResume reloads SAPE.mode, relabels the
 * screen from SAPE.lang and starts GPS updates if fine location is already granted; otherwise it
 * asks once per instance. onPause removes the listener, so SAPE's position fields change only
 * between onResume and onPause.
 */
package com.bellelor.sape;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

/**
 * The patient's home. It opens the category tree, the emoji grid, the keyboards, add category and
 * settings, and keeps SAPE.latvalue/SAPE.longvalue from the location updates while it is shown.
 */
public class Dashboard extends Activity {

    TextView txtcat, txtemoji, txtkeyboard, txtaddcat, txtsetting;
    SharedPreferences preferences;
    /**
     * onCreate opens this file, and MainActivity writes its sign-in keys to a file of the same
     * name, "settings".
     */
    public static String PREFS_NAME = "settings";
    LocationManager locationManager;
    // The permission is asked once per screen, so a refusal does not bring the request back on
    // every onResume.
    boolean asked = false;

    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Each fix overwrites both values as strings, and the other three callbacks do
            // nothing.
            SAPE.latvalue = String.valueOf(location.getLatitude());
            SAPE.longvalue = String.valueOf(location.getLongitude());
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
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard);
        txtcat = (TextView) findViewById(R.id.txtcat);
        txtemoji = (TextView) findViewById(R.id.txtemoji);
        txtkeyboard = (TextView) findViewById(R.id.txtkeyboard);
        txtaddcat = (TextView) findViewById(R.id.txtaddcat);
        txtsetting = (TextView) findViewById(R.id.txtsetting);
        preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        txtcat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Dashboard.this, SubCategoryActiivity.class);
                // The id is sent as a String, not an int, so the receiver has to read it with
                // getStringExtra.
                intent.putExtra("id", "0");
                startActivity(intent);
            }
        });
        txtemoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Dashboard.this, Chat.class));
            }
        });
        txtkeyboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Dashboard.this, KeyboardOptions.class));
            }
        });
        txtaddcat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Dashboard.this, AddCategory.class));
            }
        });
        txtsetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Dashboard.this, SettingPage.class);
                intent.putExtra("from", "user");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every return, so a mode chosen in SettingPage takes effect here.
        SAPE.mode = preferences.getString("mode", "");
        // Any value other than "P" gives English. The labels are set here rather than in onCreate,
        // so a change to SAPE.lang made while another screen was on top shows up on return.
        if (SAPE.lang.equals("P")) {
            txtcat.setText("Categorias");
            txtemoji.setText("Emoji");
            txtkeyboard.setText("Teclado");
            txtaddcat.setText("Adicionar Categoria");
            txtsetting.setText("Configurações");
        } else {
            txtcat.setText("Categories");
            txtemoji.setText("Emoji");
            txtkeyboard.setText("Keyboard");
            txtaddcat.setText("Add Category");
            txtsetting.setText("Settings");
        }

        // Requesting updates without this grant would throw a SecurityException, so updates start
        // only when the grant is already held.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // getAllProviders also lists providers that are switched off, so this check only skips
            // devices that have no GPS provider at all.
            if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                // The interval is the minimum time between updates in milliseconds, and the 0
                // means no minimum distance, so every fix is passed on.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        Constants.LOCATION_INTERVAL, 0, locationListener);
            }
        } else if (!asked) {
            asked = true;
            // The permission dialog pauses this screen, and onResume runs again when it closes.
            // With the grant given, updates then start; after a refusal, asked is already true, so
            // the request is not repeated.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    @Override
    protected void onPause() {
        // This pairs with the request in onResume, so GPS is not kept running while the screen is
        // hidden.
        locationManager.removeUpdates(locationListener);
        super.onPause();
    }
}
