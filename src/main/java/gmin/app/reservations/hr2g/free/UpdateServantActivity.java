/*
 * Edits the name and note of one row in the servant table, picked by the "servant_id" extra.
 * onCreate resolves the table name and wires the buttons; each onStart reloads the row into the
 * form; OK writes the trimmed text back and finishes with RESULT_OK and the id in "servant_db_id".
 * A further button opens SetGrpListPositionAct for the same id, and this screen only displays the
 * list position.
 */
package gmin.app.reservations.hr2g.free;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.util.CustomerLoader;
import app.util.DatabaseHelper;
import app.util.ThemeUtils;

public class UpdateServantActivity extends Activity {
	/**
	 * Stays -1 until the "servant_id" extra is read; the position button ignores taps while it is
	 * -1.
	 */
	long servantId = -1;
	private EditText nameField = null;
	private EditText noteField = null;

	private CustomerLoader customerLoader;

	/**
	 * Static and set in onCreate; loadServant and onButtonClick need it set before they run.
	 */
	static String servantTable;
	
	/**
	 * Reads the row with the given _id into the form; the stored position is shown one higher, so
	 * position 0 appears as "1". If no row matches, the fields keep their current text.
	 */
	private void loadServant(long id) {
        SQLiteOpenHelper dbHelper = new DatabaseHelper(this.getApplicationContext());
        String[] columns = { "_id", this.getApplicationContext().getResources().getString(R.string.tc_servant_name),
        		this.getApplicationContext().getResources().getString(R.string.tc_servant_surname),
        		this.getApplicationContext().getResources().getString(R.string.tc_servant_note), 
        		this.getApplicationContext().getResources().getString(R.string.tc_grp_list_position),
        		this.getApplicationContext().getResources().getString(R.string.tc_servant_const_id) }; 
        String selection = "_id = ?";
        String[] selectionArgs = { "" + id };

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query(servantTable, columns, selection, selectionArgs, null, null, null, null);

        if (c != null && c.moveToFirst()) {
        	nameField.setText(c.getString(c.getColumnIndex(this.getApplicationContext().getResources().getString(R.string.tc_servant_name))));
            noteField.setText(c.getString(c.getColumnIndex(this.getApplicationContext().getResources().getString(R.string.tc_servant_note))));
            ((Button) findViewById(R.id.dialog_position_btn)).setText("" + (c.getInt(c.getColumnIndex(this.getApplicationContext().getResources().getString(R.string.tc_grp_list_position))) + 1));
        }
        
        // A new DatabaseHelper is made on each load, so the cursor and helper are closed every
        // time.
        if (c != null) c.close();
        dbHelper.close();
	}
	
	/**
	 * Handles both OK and Cancel by view id; any other view does nothing, and true is returned in
	 * every case.
	 */
	public boolean onButtonClick(View v) {
		Intent data = new Intent(); 
		if (v.getId() == R.id.ok_btn) {
            SQLiteOpenHelper dbHelper = new DatabaseHelper(this.getApplicationContext());

            ContentValues values = new ContentValues();
            values.put(this.getApplicationContext().getResources().getString(R.string.tc_servant_name), nameField.getText().toString().trim());
            values.put(this.getApplicationContext().getResources().getString(R.string.tc_servant_note), noteField.getText().toString().trim());
            String selection = "_id = ?";
            String[] selectionArgs = { "" + servantId };
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Writes only name and note; the list position is changed through
            // SetGrpListPositionAct.
            db.update(servantTable, values, selection, selectionArgs);
            dbHelper.close();
            
      		data.putExtra("servant_db_id", servantId);    		
			setResult(RESULT_OK, data);
			finish();
        }
		// Cancel also sends the id, so the result carries it either way.
		if (v.getId() == R.id.cancel_btn) {
      		data.putExtra("servant_db_id", servantId);    		
			setResult(RESULT_CANCELED, data);
			this.finish();
        }
        
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        setContentView(R.layout.edit_cu_group);
        
        if (getIntent() != null && getIntent().hasExtra("servant_id")) servantId = getIntent().getLongExtra("servant_id", -1);
        nameField = (EditText) findViewById(R.id.cu_group_name);
        noteField = (EditText) findViewById(R.id.note);

        ((LinearLayout) findViewById(R.id.ok_btn).getParent()).removeView(findViewById(R.id.delete_btn));
        
        // Resolved here because onStart, which runs after onCreate, queries this table through
        // loadServant.
        servantTable = this.getApplicationContext().getResources().getString(R.string.db_tbl_servant);
		findViewById(R.id.sort_groups_btn).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (servantId == -1) return;			
				Intent intent = new Intent(getApplicationContext(), SetGrpListPositionAct.class);
				intent.putExtra("id", servantId);
				// Request code 12523 for the position screen.
				startActivityForResult(intent, 12523);
			}
		});
		findViewById(R.id.ok_btn).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onButtonClick(v);
			}
		});
		findViewById(R.id.cancel_btn).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onButtonClick(v);
			}
		});
		
		customerLoader = new CustomerLoader();
        customerLoader.load(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Intent data = new Intent(); data.putExtra("servant_db_id", servantId);
		setResult(RESULT_CANCELED, data);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Runs on every start, so coming back from the position screen refreshes the shown
		// position and also resets name and note to the stored values.
		loadServant(servantId);

	}

}
