package gmin.app.reservations.hr2g.free;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

import app.util.DatabaseHelper;
import app.util.GroupPositions;
import app.util.ServantRecord;
import app.util.ThemeUtils;

/**
 * Moves the group given in the "id" extra to the list position the user taps. The other groups
 * keep their order and shift by one; every group then gets the position value of its place, in
 * the same way the groups were seeded (the n-th group takes GroupPositions.positions[n]).
 */
public class SetGrpListPositionAct extends Activity {

	private DatabaseHelper dbHelper = null;
	long groupId = -1;

	/**
	 * Puts the group at newIndex (0 is the top) of the groups in list-position order and
	 * rewrites the list position of every group.
	 */
	public static void moveGroup(Activity activity, DatabaseHelper helper, long groupId, int newIndex) {
		ArrayList<ServantRecord> groups = GroupPositions.getServantList(activity, helper);
		ServantRecord moved = null;
		for (ServantRecord group : groups)
			if (group.getId() == groupId) {
				moved = group;
				break;
			}
		groups.remove(moved);
		groups.add(newIndex, moved);

		String table = activity.getString(R.string.db_tbl_servant);
		for (int i = 0; i < groups.size(); i++) {
			ContentValues cv = new ContentValues();
			cv.put(activity.getString(R.string.tc_grp_list_position), GroupPositions.positions[i + 1]);
			helper.getWritableDatabase().update(table, cv, "_id = ?", new String[]{"" + groups.get(i).getId()});
		}
	}

	private void populateRows() {
		LinearLayout rows = (LinearLayout) findViewById(R.id.positions_ll);
		rows.removeAllViews();
		ArrayList<ServantRecord> groups = GroupPositions.getServantList(this, dbHelper);
		for (int i = 0; i < groups.size(); i++) {
			final int index = i;
			ContentValues values = groups.get(i).getValues();
			Button btn = new Button(this);
			btn.setText((i + 1) + ".  " + values.getAsString(getString(R.string.tc_servant_surname))
					+ values.getAsString(getString(R.string.tc_servant_name)));
			// The group's own place is shown but cannot be chosen.
			btn.setEnabled(groups.get(i).getId() != groupId);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					moveGroup(SetGrpListPositionAct.this, dbHelper, groupId, index);
					setResult(RESULT_OK);
					finish();
				}
			});
			rows.addView(btn, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.applyTheme(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_grp_list_position_act);

		dbHelper = new DatabaseHelper(getApplicationContext());
		groupId = getIntent().getLongExtra("id", -1);

		populateRows();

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
