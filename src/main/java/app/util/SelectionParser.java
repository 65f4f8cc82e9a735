package app.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;

import gmin.app.reservations.hr2g.free.AddAppointmentActivity;
import gmin.app.reservations.hr2g.free.R;
import gmin.app.reservations.hr2g.free.ReservationDao;

public class SelectionParser {

	/**
	 * Opens the stored appointment in AddAppointmentActivity ("appointment_db_id"), for a result,
	 * with its date and time as the form's start values. An id with no row opens nothing. The
	 * flag is taken as the callers pass it; opening does not depend on it.
	 */
	public static void openAppointment(long id, Activity activity, DatabaseHelper helper, boolean flag) {
		ContentValues cv = ReservationDao.loadValues(id, activity, helper);
		if (cv == null) return;

		Intent intent = new Intent(activity, AddAppointmentActivity.class);
		intent.putExtra("appointment_db_id", id);
		intent.putExtra("year", cv.getAsInteger(activity.getString(R.string.tc_rsv_year)).intValue());
		intent.putExtra("month", cv.getAsInteger(activity.getString(R.string.tc_rsv_month)).intValue());
		intent.putExtra("day", cv.getAsInteger(activity.getString(R.string.tc_rsv_day)).intValue());
		intent.putExtra("hour", cv.getAsInteger(activity.getString(R.string.tc_rsv_hour)).intValue());
		intent.putExtra("minute", cv.getAsInteger(activity.getString(R.string.tc_rsv_minute)).intValue());
		activity.startActivityForResult(intent, activity.getResources().getInteger(R.integer.OPEN_APPOINTMENT_ACTIVITY_ID));
	}
}
