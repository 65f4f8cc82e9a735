package gmin.app.reservations.hr2g.free.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

import app.util.ThemeUtils;

import gmin.app.reservations.hr2g.free.R;

/**
 * Shows the location given in the "lat" and "lng" extras as text (-1/-1 is no location). Opened
 * from the appointment form (extras "ee", "l4" and the label "lt") the user may type another
 * location; OK hands it back as the "lat"/"lng" result extras and in the appShPref_retValGpsLat/Lng
 * float preferences, which the form rereads in onResume. Empty fields clear the location.
 */
public class MapItemLocationAct extends Activity {

	double latitude = -1;
	double longitude = -1;
	boolean editable = false;

	/**
	 * Empty text is "no location" (-1); a comma is taken as the decimal point. Returns null for
	 * text that is not a number within -limit..limit.
	 */
	private static Double parseCoordinate(String text, double limit) {
		text = text.trim().replace(",", ".");
		if (text.isEmpty()) return -1.0;
		try {
			double v = Double.parseDouble(text);
			if (Math.abs(v) > limit) return null;
			return v;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private void showLocation() {
		TextView locationTv = (TextView) findViewById(R.id.location_tv);
		if (latitude == -1 && longitude == -1)
			locationTv.setText(R.string.scr_no_location);
		else
			locationTv.setText(String.format(Locale.US, "%.6f, %.6f", latitude, longitude));
	}

	/**
	 * The location typed in the two fields as {lat, lng}; -1/-1 when either is empty, as a
	 * location needs both. A text that is not a coordinate marks its field and gives null.
	 */
	public static double[] readLocation(EditText latEdit, EditText lngEdit) {
		Double lat = parseCoordinate(latEdit.getText().toString(), 90);
		Double lng = parseCoordinate(lngEdit.getText().toString(), 180);
		if (lat == null) {
			latEdit.setError(latEdit.getContext().getString(R.string.scr_invalid_number));
			return null;
		}
		if (lng == null) {
			lngEdit.setError(lngEdit.getContext().getString(R.string.scr_invalid_number));
			return null;
		}
		if (lat == -1 || lng == -1) return new double[] {-1, -1};
		return new double[] {lat, lng};
	}

	private void save() {
		double[] location = readLocation((EditText) findViewById(R.id.lat_edit), (EditText) findViewById(R.id.lng_edit));
		if (location == null) return;
		latitude = location[0];
		longitude = location[1];

		SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(
				getApplicationContext().getPackageName(), Context.MODE_PRIVATE).edit();
		editor.putFloat(getString(R.string.appShPref_retValGpsLat), (float) latitude);
		editor.putFloat(getString(R.string.appShPref_retValGpsLng), (float) longitude);
		editor.commit();

		Intent data = new Intent();
		data.putExtra("lat", latitude);
		data.putExtra("lng", longitude);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.applyTheme(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.map_item_location_act);

		Intent intent = getIntent();
		latitude = intent.getDoubleExtra("lat", -1);
		longitude = intent.getDoubleExtra("lng", -1);
		editable = intent.hasExtra("ee");

		if (intent.getStringExtra("lt") != null)
			((TextView) findViewById(R.id.hdr_text_tv)).setText(intent.getStringExtra("lt"));
		showLocation();

		if (editable) {
			if (!(latitude == -1 && longitude == -1)) {
				((EditText) findViewById(R.id.lat_edit)).setText("" + latitude);
				((EditText) findViewById(R.id.lng_edit)).setText("" + longitude);
			}
			findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					save();
				}
			});
		} else {
			findViewById(R.id.loc_edit_ll).setVisibility(View.GONE);
			findViewById(R.id.ok_btn).setVisibility(View.GONE);
		}
		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
}
