/*
 * Fills a customer form, then inserts or updates that customer's row. onCreate reads the row id
 * from the intent, and loadCustomer fills the fields from the row. Defaults for a new customer
 * follow, and showGroup paints the group button and records groupId. The group dialog reports its
 * choice through groupCallback into showGroup. save checks the name and location, writes every
 * field plus groupId, and returns the row id; dbHelper lives from onCreate to onDestroy.
 */
package gmin.app.reservations.hr2g.free;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import app.util.CustomerRepository;
import app.util.DatabaseHelper;
import app.util.GroupPositions;
import app.util.GroupSelectDialog;
import app.util.ThemeUtils;

import gmin.app.reservations.hr2g.free.map.MapItemLocationAct;

import util.DefaultGroupProvider;

/**
 * Customer form. The "user_db_id" extra names the customer row, -1 for a new one; a new customer
 * may come with a typed name under the tc_user_name string. OK inserts or updates the row and
 * hands back its id as "user_db_id".
 */
public class CreateUserActivity extends Activity {

	/**
	 * Opened in onCreate and closed in onDestroy; every lookup and write of the form goes through
	 * it.
	 */
	private DatabaseHelper dbHelper = null;
	/**
	 * -1 marks a new customer; save inserts when it is -1 and updates the row with this _id
	 * otherwise.
	 */
	long userId = -1;
	/**
	 * Written to the customer's group column on save; set by loadCustomer, by the default group,
	 * or by showGroup.
	 */
	long groupId = -1;

	private EditText nameEdit, surnameEdit, phoneEdit, emailEdit, addressEdit, noteEdit, latEdit, lngEdit;

	/**
	 * Passed to GroupSelectDialog from the group button's listener; returning true marks the
	 * message handled.
	 */
	Handler.Callback groupCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// The chosen group's id comes in obj.
			showGroup((Long) msg.obj);
			return true;
		}
	};

	/**
	 * Shows the group's colour and name on the group button and remembers its id. An id without a
	 * group row leaves the button as it is.
	 */
	private void showGroup(long grpId) {
		ContentValues groupValues = GroupPositions.getGroup(grpId, this, dbHelper);
		if (groupValues == null) return;
		Button groupBtn = (Button) findViewById(R.id.cu_group_btn);
		groupBtn.setBackgroundResource(GroupPositions.getColorResource(this,
				groupValues.getAsInteger(getString(R.string.tc_servant_const_id))));
		groupBtn.setTextColor(Color.WHITE);
		groupBtn.setText(groupValues.getAsString(getString(R.string.tc_servant_surname))
				+ groupValues.getAsString(getString(R.string.tc_servant_name)));
		groupId = grpId;
	}

	private void loadCustomer() {
		ContentValues cv = CustomerRepository.getCustomer(userId, this, dbHelper);
		// A stale id, such as a deleted customer's, turns the form into a new-customer one;
		// onCreate checks userId again after this call.
		if (cv == null) {
			userId = -1;
			return;
		}
		nameEdit.setText(cv.getAsString(getString(R.string.tc_user_name)));
		surnameEdit.setText(cv.getAsString(getString(R.string.tc_user_surname)));
		phoneEdit.setText(cv.getAsString(getString(R.string.tc_user_tel_no)));
		emailEdit.setText(cv.getAsString(getString(R.string.tc_user_email)));
		addressEdit.setText(cv.getAsString(getString(R.string.tc_user_address)));
		noteEdit.setText(cv.getAsString(getString(R.string.tc_user_note)));
		// A null group column leaves groupId at its earlier value, which is -1 on the first load.
		if (cv.getAsLong(getString(R.string.tc_user_group_id)) != null)
			groupId = cv.getAsLong(getString(R.string.tc_user_group_id));
		Double lat = cv.getAsDouble(getString(R.string.tc_user_loc_lat));
		Double lng = cv.getAsDouble(getString(R.string.tc_user_loc_lng));
		// -1/-1 is "no location" and leaves both fields empty.
		if (lat != null && lng != null && !(lat == -1 && lng == -1)) {
			latEdit.setText("" + lat);
			lngEdit.setText("" + lng);
		}
	}

	private void save() {
		String name = nameEdit.getText().toString().trim();
		String surname = surnameEdit.getText().toString().trim();
		// Either name or surname is enough; only both empty blocks saving, and the error shows on
		// the surname field.
		if (name.isEmpty() && surname.isEmpty()) {
			surnameEdit.setError(getString(R.string.scr_name_required));
			return;
		}
		// Index 0 is the latitude and 1 the longitude; a null stops saving and keeps the form
		// open.
		double[] location = MapItemLocationAct.readLocation(latEdit, lngEdit);
		if (location == null) return;

		ContentValues cv = new ContentValues();
		cv.put(getString(R.string.tc_user_name), name);
		cv.put(getString(R.string.tc_user_surname), surname);
		cv.put(getString(R.string.tc_user_tel_no), phoneEdit.getText().toString().trim());
		cv.put(getString(R.string.tc_user_email), emailEdit.getText().toString().trim());
		cv.put(getString(R.string.tc_user_address), addressEdit.getText().toString().trim());
		cv.put(getString(R.string.tc_user_note), noteEdit.getText().toString().trim());
		cv.put(getString(R.string.tc_user_group_id), groupId);
		cv.put(getString(R.string.tc_user_loc_lat), location[0]);
		cv.put(getString(R.string.tc_user_loc_lng), location[1]);

		String table = getString(R.string.db_tbl_user);
		if (userId == -1) {
			// Typed in here, not taken from the phonebook. An update keeps the stored link.
			cv.put(getString(R.string.tc_user_phonebook_id), -1);
			// insertOrThrow throws on failure instead of returning -1, so a new id here is always
			// a real row id, which later saves then update.
			userId = dbHelper.getWritableDatabase().insertOrThrow(table, null, cv);
		} else {
			// The number of updated rows is not checked; an id whose row vanished meanwhile
			// updates nothing, yet OK is still returned.
			dbHelper.getWritableDatabase().update(table, cv, "_id = ?", new String[]{"" + userId});
		}

		Intent data = new Intent();
		data.putExtra("user_db_id", userId);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both the theme and requestWindowFeature must come before setContentView, or they have no
		// effect on the window.
		ThemeUtils.applyTheme(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.create_user_act);

		dbHelper = new DatabaseHelper(getApplicationContext());

		nameEdit = (EditText) findViewById(R.id.cu_name_edit);
		surnameEdit = (EditText) findViewById(R.id.cu_surname_edit);
		phoneEdit = (EditText) findViewById(R.id.cu_phone_edit);
		emailEdit = (EditText) findViewById(R.id.cu_email_edit);
		addressEdit = (EditText) findViewById(R.id.cu_address_edit);
		noteEdit = (EditText) findViewById(R.id.cu_note_edit);
		latEdit = (EditText) findViewById(R.id.cu_lat_edit);
		lngEdit = (EditText) findViewById(R.id.cu_lng_edit);

		// A missing extra gives -1, the same as an explicit new customer.
		userId = getIntent().getLongExtra("user_db_id", -1);
		if (userId != -1) loadCustomer();
		// A separate check, not an else: loadCustomer may have reset userId to -1 for a missing
		// row.
		if (userId == -1) {
			// A new customer starts in the default group, with the name typed in the caller.
			groupId = DefaultGroupProvider.getDefaultGroupId(getApplicationContext());
			if (getIntent().hasExtra(getString(R.string.tc_user_name)))
				nameEdit.setText(getIntent().getStringExtra(getString(R.string.tc_user_name)));
		}
		// Runs for both paths, so the button shows the loaded or the default group.
		showGroup(groupId);

		findViewById(R.id.cu_group_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GroupSelectDialog.showGroupSelectDialog(CreateUserActivity.this, dbHelper, groupCallback);
			}
		});
		findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No result intent, so the caller gets null data.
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
