/*
 * Edits one row of the service table, or creates one. onCreate binds the fields, and when an id is
 * given, loadService fills them from the stored row. If that row cannot be loaded, serviceId goes
 * back to -1, so OK inserts a new row. save checks name, minutes and price in that order and stops
 * at the first bad field, marking it with an error. It then inserts or updates, chosen by
 * serviceId.
 */
package gmin.app.reservations.hr2g.free;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;

import app.util.DatabaseHelper;
import app.util.ServiceRepository;
import app.util.ThemeUtils;

/**
 * Service form. The "id" extra names the service row, -1 for a new one. OK stores name, note,
 * default minutes, price and enabled, and ends with RESULT_OK.
 */
public class ServiceEditAct extends Activity {

	private DatabaseHelper dbHelper = null;
	/**
	 * -1 means a new service. After an insert it holds the new row id.
	 */
	long serviceId = -1;

	private EditText nameEdit, noteEdit, minutesEdit, priceEdit;
	private CheckBox enabledBox;

	/**
	 * Takes a comma or a dot as the decimal separator. Empty text is 0; returns null for text
	 * that is not a number or is negative.
	 */
	static Double parsePrice(String text) {
		// Example: " 12,50 " becomes "12.50" and parses to 12.5. "-3" and "abc" give null.
		text = text.trim().replace(",", ".");
		if (text.isEmpty()) return 0.0;
		try {
			double v = Double.parseDouble(text);
			return v < 0 ? null : v;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private void loadService() {
		ContentValues cv = ServiceRepository.getService(serviceId, this, dbHelper);
		// When no row comes back, the form stays blank and acts as a new-service form.
		if (cv == null) {
			serviceId = -1;
			return;
		}
		nameEdit.setText(cv.getAsString(getString(R.string.tc_srvc_name)));
		noteEdit.setText(cv.getAsString(getString(R.string.tc_srvc_note)));
		Integer minutes = cv.getAsInteger(getString(R.string.tc_srvc_def_dur_mins));
		// A missing or negative stored duration leaves the field empty.
		if (minutes != null && minutes >= 0) minutesEdit.setText("" + minutes);
		Double price = cv.getAsDouble(getString(R.string.tc_srvc_price));
		// Whole prices without decimals, as the service list shows them.
		if (price != null) priceEdit.setText(String.format(price % 1 != 0 ? "%.2f" : "%.0f", price));
		Integer enabled = cv.getAsInteger(getString(R.string.tc_srvc_enabled));
		// Only a stored 0 unchecks the box; a missing value counts as enabled.
		enabledBox.setChecked(enabled == null || enabled != 0);
	}

	private void save() {
		String name = nameEdit.getText().toString().trim();
		if (name.isEmpty()) {
			nameEdit.setError(getString(R.string.scr_name_required));
			return;
		}
		// Empty text means 0 minutes. Text that is not a whole number becomes -1, so it is
		// rejected just like a negative value.
		int minutes = 0;
		String minutesText = minutesEdit.getText().toString().trim();
		try {
			if (!minutesText.isEmpty()) minutes = Integer.parseInt(minutesText);
		} catch (NumberFormatException e) {
			minutes = -1;
		}
		if (minutes < 0) {
			minutesEdit.setError(getString(R.string.scr_invalid_number));
			return;
		}
		Double price = parsePrice(priceEdit.getText().toString());
		// A null result covers both text that is not a number and a negative price.
		if (price == null) {
			priceEdit.setError(getString(R.string.scr_invalid_number));
			return;
		}

		ContentValues cv = new ContentValues();
		cv.put(getString(R.string.tc_srvc_name), name);
		cv.put(getString(R.string.tc_srvc_note), noteEdit.getText().toString().trim());
		cv.put(getString(R.string.tc_srvc_def_dur_mins), minutes);
		cv.put(getString(R.string.tc_srvc_price), price);
		cv.put(getString(R.string.tc_srvc_enabled), enabledBox.isChecked() ? 1 : 0);

		String table = getString(R.string.db_tbl_service);
		// insertOrThrow raises SQLException instead of returning -1, so a failed insert never
		// leaves -1 looking like a new row id.
		if (serviceId == -1)
			serviceId = dbHelper.getWritableDatabase().insertOrThrow(table, null, cv);
		else
			dbHelper.getWritableDatabase().update(table, cv, "_id = ?", new String[]{"" + serviceId});

		// RESULT_OK is reached only after the write has succeeded.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.applyTheme(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.service_edit_act);

		dbHelper = new DatabaseHelper(getApplicationContext());

		nameEdit = (EditText) findViewById(R.id.srvc_name_edit);
		noteEdit = (EditText) findViewById(R.id.srvc_note_edit);
		minutesEdit = (EditText) findViewById(R.id.srvc_minutes_edit);
		priceEdit = (EditText) findViewById(R.id.srvc_price_edit);
		enabledBox = (CheckBox) findViewById(R.id.srvc_enabled_cb);

		serviceId = getIntent().getLongExtra("id", -1);
		if (serviceId != -1) loadService();

		findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbHelper.close();
	}
}
