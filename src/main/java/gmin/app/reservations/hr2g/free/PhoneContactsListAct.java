package gmin.app.reservations.hr2g.free;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import java.util.LinkedHashMap;

import app.util.DatabaseHelper;
import app.util.PermissionHelper;
import app.util.ThemeUtils;

import util.DefaultGroupProvider;
import widgets.CheckableContactBox;

/**
 * Lists the phone's contacts with name, phone and e-mail once READ_CONTACTS is granted. OK turns
 * the checked ones into customers of the default group, keeping the phonebook id. Contacts that
 * already are customers are shown checked and locked, and are not added again.
 */
public class PhoneContactsListAct extends Activity {

	private DatabaseHelper dbHelper = null;

	/**
	 * One phonebook contact, gathered from its name, phone and e-mail data rows.
	 */
	static class PhoneContact {
		String displayName = "";
		String givenName = "";
		String familyName = "";
		String phone = "";
		String email = "";
	}

	LinkedHashMap<Long, PhoneContact> contacts = new LinkedHashMap<Long, PhoneContact>();

	/**
	 * Reads the name, phone and e-mail data rows of all contacts; the first phone and e-mail of a
	 * contact are kept.
	 */
	void readContacts() {
		contacts.clear();
		String[] projection = {
				ContactsContract.Data.CONTACT_ID,
				ContactsContract.Data.DISPLAY_NAME,
				ContactsContract.Data.MIMETYPE,
				ContactsContract.Data.DATA1,
				ContactsContract.Data.DATA2,
				ContactsContract.Data.DATA3 };
		String selection = ContactsContract.Data.MIMETYPE + " IN (?,?,?)";
		String[] args = {
				ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
				ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
				ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE };
		Cursor c = getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, selection, args,
				ContactsContract.Data.DISPLAY_NAME);
		if (c != null && c.moveToFirst()) {
			do {
				long contactId = c.getLong(0);
				PhoneContact pc = contacts.get(contactId);
				if (pc == null) {
					pc = new PhoneContact();
					contacts.put(contactId, pc);
				}
				if (c.getString(1) != null) pc.displayName = c.getString(1);
				String mime = c.getString(2);
				String data1 = c.getString(3) == null ? "" : c.getString(3);
				if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
					// DATA2 is the given name, DATA3 the family name.
					if (c.getString(4) != null) pc.givenName = c.getString(4);
					if (c.getString(5) != null) pc.familyName = c.getString(5);
				} else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mime)) {
					if (pc.phone.isEmpty()) pc.phone = data1;
				} else if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mime)) {
					if (pc.email.isEmpty()) pc.email = data1;
				}
			} while (c.moveToNext());
		}
		if (c != null) c.close();
	}

	/**
	 * True when a customer row already keeps this phonebook id.
	 */
	private boolean isImported(long contactId) {
		Cursor c = dbHelper.getReadableDatabase().query(getString(R.string.db_tbl_user), new String[]{"_id"},
				getString(R.string.tc_user_phonebook_id) + " = ?", new String[]{"" + contactId}, null, null, null, "1");
		boolean found = c != null && c.moveToFirst();
		if (c != null) c.close();
		return found;
	}

	private void populateRows() {
		readContacts();
		LinearLayout rows = (LinearLayout) findViewById(R.id.contacts_ll);
		rows.removeAllViews();
		for (Long contactId : contacts.keySet()) {
			PhoneContact pc = contacts.get(contactId);
			CheckableContactBox box = new CheckableContactBox(this, contactId);
			String label = pc.displayName;
			if (!pc.phone.isEmpty()) label += "\n" + pc.phone;
			if (!pc.email.isEmpty()) label += "\n" + pc.email;
			box.setText(label);
			if (isImported(contactId)) {
				box.setChecked(true);
				box.setEnabled(false);
			}
			rows.addView(box, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		findViewById(R.id.empty_tv).setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Inserts a customer for every checked contact that is not a customer yet.
	 */
	private void importChecked() {
		LinearLayout rows = (LinearLayout) findViewById(R.id.contacts_ll);
		long groupId = DefaultGroupProvider.getDefaultGroupId(getApplicationContext());
		for (int i = 0; i < rows.getChildCount(); i++) {
			CheckableContactBox box = (CheckableContactBox) rows.getChildAt(i);
			if (!box.isChecked() || !box.isEnabled()) continue;
			PhoneContact pc = contacts.get(box.contactId);

			// Without a family name the whole display name becomes the surname, which is what
			// the lists and messages show first.
			boolean hasFamilyName = !pc.familyName.trim().isEmpty();
			ContentValues cv = new ContentValues();
			cv.put(getString(R.string.tc_user_group_id), groupId);
			cv.put(getString(R.string.tc_user_phonebook_id), box.contactId);
			cv.put(getString(R.string.tc_user_surname), hasFamilyName ? pc.familyName.trim() : pc.displayName.trim());
			cv.put(getString(R.string.tc_user_name), hasFamilyName ? pc.givenName.trim() : "");
			cv.put(getString(R.string.tc_user_tel_no), pc.phone.trim());
			cv.put(getString(R.string.tc_user_email), pc.email.trim());
			cv.put(getString(R.string.tc_user_note), "");
			dbHelper.getWritableDatabase().insertOrThrow(getString(R.string.db_tbl_user), null, cv);
		}
	}

	private boolean canReadContacts() {
		return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
				== PackageManager.PERMISSION_GRANTED;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.applyTheme(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.phone_contacts_list_act);

		dbHelper = new DatabaseHelper(getApplicationContext());

		findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				importChecked();
				setResult(RESULT_OK);
				finish();
			}
		});
		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		// Request type 1 asks for the contacts permissions; the list is filled once they are
		// granted.
		if (canReadContacts())
			populateRows();
		else
			PermissionHelper.requestPermissions(this, new Handler(), 1);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		PermissionHelper.onRequestPermissionsResult(this, new Handler(), requestCode, permissions, grantResults);
		if (canReadContacts())
			populateRows();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbHelper.close();
	}
}
