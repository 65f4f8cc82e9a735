/*
 * Builds a plain text list of the customers that have a stored location, once, in onCreate. Each
 * customer's location is fetched on its own from CustomerRepository. Customers whose latitude and
 * longitude are both -1 are skipped, and the empty text shows when none are left. The rows are not
 * clickable; the only action is the cancel button.
 */
package gmin.app.reservations.hr2g.free.map;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import app.util.CustomerRepository;
import app.util.DatabaseHelper;
import app.util.ServantRecord;
import app.util.ThemeUtils;

import gmin.app.reservations.hr2g.free.R;

/**
 * Lists the customers that have a stored location, each with its coordinates.
 */
public class MapCustomersOSMAct extends Activity {

	private DatabaseHelper dbHelper = null;

	private void populateRows() {
		LinearLayout rows = (LinearLayout) findViewById(R.id.customers_ll);
		rows.removeAllViews();
		ArrayList<ServantRecord> customers = CustomerRepository.getAll(this, dbHelper);
		for (ServantRecord customer : customers) {
			// This is one location lookup for each customer, made after the full customer list has
			// been read.
			ContentValues location = CustomerRepository.getLocation(customer.getId(), this, dbHelper);
			// -1/-1 is no location.
			if (location.getAsDouble("lat") == -1 && location.getAsDouble("lng") == -1) continue;

			TextView row = new TextView(this);
			// Locale.US keeps a dot as the decimal separator. Six decimals turn 52.2297, 21.0122
			// into "52.229700, 21.012200".
			row.setText(customer.getValues().getAsString(getString(R.string.tc_user_surname)) + " "
					+ customer.getValues().getAsString(getString(R.string.tc_user_name)) + "\n"
					+ String.format(Locale.US, "%.6f, %.6f", location.getAsDouble("lat"), location.getAsDouble("lng")));
			// Tags the row with its customer id, in the form "cu_<id>".
			row.setContentDescription("cu_" + customer.getId());
			row.setPadding(getResources().getDimensionPixelSize(R.dimen.dialog_layout_padding),
					getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),
					getResources().getDimensionPixelSize(R.dimen.dialog_layout_padding),
					getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin));
			rows.addView(row, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		// Rows are counted after the location filter, so the empty text also shows when customers
		// exist but none has a location.
		findViewById(R.id.empty_tv).setVisibility(rows.getChildCount() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.applyTheme(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.map_customers_act);

		dbHelper = new DatabaseHelper(getApplicationContext());
		populateRows();

		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the helper that onCreate opened.
		dbHelper.close();
	}
}
