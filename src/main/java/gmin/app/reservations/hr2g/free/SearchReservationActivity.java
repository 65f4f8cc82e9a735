/*
 * Lists the OK-state appointments that name one customer, with the latest first, and opens any of
 * them on a tap. onCreate reads the customer id from the intent and puts one of the customer's
 * name parts in the header. onResume then rebuilds the rows, which reads the appointment table
 * again. The query filters on state alone, so the customer test runs in Java for each row. The
 * database helper lives from onCreate to onDestroy.
 */
package gmin.app.reservations.hr2g.free;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import app.util.CustomerRepository;
import app.util.DatabaseHelper;
import app.util.DurationFormatter;
import app.util.SelectionParser;
import app.util.ThemeUtils;

/**
 * Lists the appointments whose persons list holds the customer given in the "cid" extra, newest
 * first. A tap opens the appointment in the appointment form.
 */
public class SearchReservationActivity extends Activity {

	private DatabaseHelper dbHelper = null;
	/**
	 * Stays -1 when the intent carries no "cid" extra.
	 */
	long customerId = -1;

	/**
	 * One row per OK appointment whose persons list holds the customer, newest first.
	 */
	private void populateRows() {
		LinearLayout rows = (LinearLayout) findViewById(R.id.rsv_rows_ll);
		rows.removeAllViews();

		// Only the state is matched in SQL, because the persons list is a comma-separated text
		// that the query cannot test by id.
		String selection = getString(R.string.tc_rsv_state) + " = ?";
		String[] args = {"" + getResources().getInteger(R.integer.APPOINTMENT_STATE_OK)};
		// Each date part is sorted descending, from year down to minute, so the latest appointment
		// comes first.
		String orderBy = getString(R.string.tc_rsv_year) + " DESC, "
				+ getString(R.string.tc_rsv_month) + " DESC, "
				+ getString(R.string.tc_rsv_day) + " DESC, "
				+ getString(R.string.tc_rsv_hour) + " DESC, "
				+ getString(R.string.tc_rsv_minute) + " DESC";
		Cursor c = dbHelper.getReadableDatabase().query(getString(R.string.db_tbl_appointment),
				null, selection, args, null, null, orderBy, null);
		if (c != null && c.moveToFirst()) {
			do {
				// The persons list holds the comma separated customer ids, e.g. "7,2".
				String persons = c.getString(c.getColumnIndex(getString(R.string.tc_rsv_persons_list)));
				// customerId is boxed to Long, so contains compares ids by value. For example,
				// persons "7,2" matches customer 2 but not customer 72, where a plain text search
				// for "2" would match both. A null persons list parses to an empty list, so its
				// row is skipped.
				if (!ReservationDao.parseIds(persons).contains(customerId))
					continue;

				final long id = c.getLong(c.getColumnIndex("_id"));
				Calendar cal = Calendar.getInstance();
				// The stored month is passed to Calendar unchanged, so it is read as Calendar's
				// zero-based month. The seconds are set to 0.
				cal.set(c.getInt(c.getColumnIndex(getString(R.string.tc_rsv_year))),
						c.getInt(c.getColumnIndex(getString(R.string.tc_rsv_month))),
						c.getInt(c.getColumnIndex(getString(R.string.tc_rsv_day))),
						c.getInt(c.getColumnIndex(getString(R.string.tc_rsv_hour))),
						c.getInt(c.getColumnIndex(getString(R.string.tc_rsv_minute))), 0);

				TextView row = new TextView(this);
				row.setText(DurationFormatter.formatDate(this, cal) + "  "
						+ DurationFormatter.formatTimeOfDay(this, cal) + "  "
						+ c.getString(c.getColumnIndex(getString(R.string.tc_rsv_title))));
				// Tags the row with its appointment id, in the form "rsv_<id>".
				row.setContentDescription("rsv_" + id);
				row.setBackgroundResource(R.drawable.td_row_selector);
				row.setPadding(getResources().getDimensionPixelSize(R.dimen.dialog_layout_padding),
						getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),
						getResources().getDimensionPixelSize(R.dimen.dialog_layout_padding),
						getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin));
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The final local id carries this row's appointment into the listener.
						SelectionParser.openAppointment(id, SearchReservationActivity.this, dbHelper, false);
					}
				});
				rows.addView(row, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			} while (c.moveToNext());
		}
		if (c != null) c.close();
		// Rows are counted after the customer filter, so the empty text also shows when OK
		// appointments exist but none of them names this customer.
		findViewById(R.id.empty_tv).setVisibility(rows.getChildCount() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.applyTheme(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_reservation_act);

		dbHelper = new DatabaseHelper(getApplicationContext());
		customerId = getIntent().getLongExtra("cid", -1);

		((TextView) findViewById(R.id.hdr_text_tv)).setText(
				CustomerRepository.getNamePart(this, dbHelper, customerId, 2));

		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on every return, so a changed or deleted appointment shows at once.
		populateRows();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closed here, since onCreate opened the helper for this screen alone.
		dbHelper.close();
	}
}
