/*
 * Entry screen that offers registration and login, with labels and header image chosen by
 * SAPE.lang. onCreate first looks at the GPS provider: when it is off a dialog offers the system
 * location settings, and when it is on getLocation either asks for permission or reads a
 * last-known fix. It then copies SAPE.lang into lang and passes it as the "lang" extra to Register
 * or MainActivity.
 */
package com.bellelor.sape;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class OptionActivity extends Activity {
	SharedPreferences SP;
	/**
	 * Name of the private preferences file opened into SP in onCreate.
	 */
	public static String PREFS_NAME ="settings";
	 LinearLayout layreg,laylogin;
	 RelativeLayout laylogo;
	final Context context = this;
	 TextView labelRegister,labelContact,labelLogin,labelPatient;
	LocationManager locationManager;
	String lang ="";
	/**
	 * Request code that marks the location permission request started by getLocation.
	 */
	private static final int REQUEST_LOCATION = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.options);

		SP = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);


		labelRegister = (TextView) findViewById(R.id.opt_reg);
		labelContact = (TextView) findViewById(R.id.opt_ct);
		labelLogin = (TextView) findViewById(R.id.opt_log);
		labelPatient = (TextView) findViewById(R.id.opt_patient);
		laylogo=(RelativeLayout)findViewById(R.id.laylogo);


		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);



		// The else-if repeats the test, so exactly one of the two branches runs.
		if ( !locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
			buildAlertMessageNoGps();
		} else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			getLocation();
		}

		// Copied once here, so the language passed to the next screens is the one active when this
		// screen was created.
		lang = SAPE.lang;
		// Portuguese gets translated labels and its own header image; every other value keeps the
		// layout text and the English header.
		if ( SAPE.lang.matches("P"))
		{
			Log.e("lang",lang);
			labelRegister.setText("REGISTRO");
			labelContact.setText("Apoio ou Usuário");
			labelLogin.setText("ENTRAR");
			labelPatient.setText("Apoio ou Usuário");
			laylogo.setBackgroundResource(R.drawable.login_registerup_part);

		}else{

			laylogo.setBackgroundResource(R.drawable.hader_eng);
	}


		layreg=(LinearLayout)findViewById(R.id.layreg);
		laylogin=(LinearLayout)findViewById(R.id.layreglogin);

		layreg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(OptionActivity.this, Register.class);
				i.putExtra("lang",lang);
				startActivity(i);
			}
		});




		laylogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent m = new Intent(OptionActivity.this, MainActivity.class);
				m.putExtra("lang", lang);
				startActivity(m);
			}
		});
	}


	private void getLocation()
			{
		// Permission is requested only when neither fine nor coarse location is granted, and only
		// fine location is asked for.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
				ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
		}
		else
		{
			// Providers are tried in order network, GPS, passive, and the first non-null fix wins;
			// its coordinates live only inside that branch.
			Location loc_nw = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			Location loc_gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			Location loc_passive = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

			if (loc_nw != null) {
				double latitude = loc_nw.getLatitude();
				double longitude = loc_nw.getLongitude();
			} else if (loc_gps != null) {
				double latitude = loc_gps.getLatitude();
				double longitude = loc_gps.getLongitude();
			} else if (loc_passive != null) {
				double latitude = loc_passive.getLatitude();
				double longitude = loc_passive.getLongitude();
			} else {
				// Shown only when none of the three providers has a last-known fix.
				Toast.makeText(OptionActivity.this, "Unble to Trace your location",
						Toast.LENGTH_SHORT).show();
			}
		}
	}



	protected void buildAlertMessageNoGps(){

			final AlertDialog.Builder builder = new AlertDialog.Builder( this );
			// Not cancelable, so the user must pick: Yes opens the system location settings, No
			// closes the dialog and the screen goes on without a location.
			builder.setMessage("Please Turn ON your GPS Connection")
					.setCancelable( false )
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id ) {
							startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
						}
					} )
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id ) {
							dialog.cancel();
						}
					} );
			final AlertDialog alert = builder.create();
			alert.show();
		}

}
