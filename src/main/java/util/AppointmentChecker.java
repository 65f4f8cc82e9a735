package util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.util.DatabaseHelper;
import gmin.app.reservations.hr2g.free.R;

/**
 * Checks a planned appointment against the stored ones.
 */
public class AppointmentChecker {

    /**
     * True when another appointment in the OK state, of the same group and on the same day,
     * overlaps the slot from hour:minute for duration minutes. The appointment with the given id
     * (the one being edited) is left out. Slots that only touch do not overlap: one ending at
     * 10:00 and one starting at 10:00 are fine. The month counts from 0, as stored. The settings
     * are taken as the caller passes them; the check does not need them.
     */
    public static boolean hasConflict(Context ctx, DatabaseHelper helper, int year, int month, int day,
            int hour, int minute, int duration, long groupId, long appointmentId, ContentValues settings) {

        String table = ctx.getString(R.string.db_tbl_appointment);
        String[] columns = {
                ctx.getString(R.string.tc_rsv_hour),
                ctx.getString(R.string.tc_rsv_minute),
                ctx.getString(R.string.tc_rsv_duration)
        };
        String selection = ctx.getString(R.string.tc_rsv_state) + " = ?"
                + " AND " + ctx.getString(R.string.tc_rsv_grp_id) + " = ?"
                + " AND " + ctx.getString(R.string.tc_rsv_year) + " = ?"
                + " AND " + ctx.getString(R.string.tc_rsv_month) + " = ?"
                + " AND " + ctx.getString(R.string.tc_rsv_day) + " = ?"
                + " AND _id <> ?";
        String[] args = {
                ctx.getResources().getInteger(R.integer.APPOINTMENT_STATE_OK) + "",
                groupId + "", year + "", month + "", day + "", appointmentId + ""
        };

        int start = hour * 60 + minute;
        int end = start + duration;
        boolean conflict = false;

        Cursor c = helper.getReadableDatabase().query(table, columns, selection, args,
                null, null, null, null);
        if (c != null && c.moveToFirst()) {
            do {
                int otherStart = c.getInt(0) * 60 + c.getInt(1);
                int otherEnd = otherStart + c.getInt(2);
                if (otherStart < end && start < otherEnd) {
                    conflict = true;
                    break;
                }
            } while (c.moveToNext());
        }
        if (c != null) c.close();

        return conflict;
    }
}
