package gmin.app.reservations.hr2g.free.rmd;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Calendar;

import app.util.DatabaseHelper;
import app.util.DbInitializer;
import gmin.app.reservations.hr2g.free.R;

/**
 * The reminder schedule. One alarm stands for it: it goes off at the next coming reminder (a
 * notification or an SMS reminder of an appointment in the OK state) and ReminderReceiver, which
 * it wakes, delivers what is due and sets the one after. Reminder modes are those of
 * util.ReminderOptions.
 */
public class ReminderService {

	/**
	 * Minutes before the start for the modes 0 to 5.
	 */
	static final int[] MINUTES_BEFORE = new int[] {5, 15, 30, 60, 120, 240};

	/**
	 * Hour of the day before the start for the modes 6 to 9.
	 */
	static final int[] DAY_BEFORE_HOURS = new int[] {8, 11, 16, 19};

	/**
	 * The one place of the reminder time rule: the time in ms of the reminder in this mode for
	 * an appointment starting at start, or -1 for no reminder (mode -1, or a mode outside 0 to 9).
	 * Modes 0 to 5 are 5, 15, 30 minutes, 1, 2 and 4 hours before the start; 6 to 9 the calendar
	 * day before at 8:00, 11:00, 16:00 and 19:00 (so the 1st of a month reminds on the last day
	 * of the month before).
	 */
	public static long getReminderTime(int mode, Calendar start) {
		if (mode < 0 || mode >= MINUTES_BEFORE.length + DAY_BEFORE_HOURS.length) {
			return -1;
		}
		Calendar c = (Calendar) start.clone();
		if (mode < MINUTES_BEFORE.length) {
			c.add(Calendar.MINUTE, -MINUTES_BEFORE[mode]);
		} else {
			c.add(Calendar.DAY_OF_MONTH, -1);
			c.set(Calendar.HOUR_OF_DAY, DAY_BEFORE_HOURS[mode - MINUTES_BEFORE.length]);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
		}
		return c.getTimeInMillis();
	}

	/**
	 * The appointment's start from its row, to the minute.
	 */
	static Calendar getStart(Context ctx, ContentValues row) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(row.getAsInteger(ctx.getString(R.string.tc_rsv_year)),
				row.getAsInteger(ctx.getString(R.string.tc_rsv_month)),
				row.getAsInteger(ctx.getString(R.string.tc_rsv_day)),
				row.getAsInteger(ctx.getString(R.string.tc_rsv_hour)),
				row.getAsInteger(ctx.getString(R.string.tc_rsv_minute)));
		return c;
	}

	/**
	 * The time of the row's reminder whose mode is in the column modeColumn (R.string id of
	 * tc_reminder_mode or tc_sms_reminder_mode); -1 when it is off.
	 */
	static long getReminderTime(Context ctx, ContentValues row, int modeColumn) {
		return getReminderTime(row.getAsInteger(ctx.getString(modeColumn)), getStart(ctx, row));
	}

	/**
	 * The rows of the appointments in the OK state that have either reminder on.
	 */
	static ArrayList<ContentValues> loadReminded(Context ctx, DatabaseHelper helper) {
		return helper.loadRows(ctx.getString(R.string.db_tbl_appointment),
				ctx.getString(R.string.tc_rsv_state) + " = ? AND (" + ctx.getString(R.string.tc_reminder_mode)
				+ " > -1 OR " + ctx.getString(R.string.tc_sms_reminder_mode) + " > -1)",
				new String[] {"" + ctx.getResources().getInteger(R.integer.APPOINTMENT_STATE_OK)}, null);
	}

	/**
	 * "RM" drops the scheduled reminder alarm; "ST" sets it at the next reminder after now (and
	 * drops it when none is coming). arg is not used.
	 */
	public static void sendCommand(Context ctx, String command, String arg) {
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		am.cancel(alarmIntent(ctx, 0));
		if (!command.equals("ST")) {
			return;
		}

		long now = System.currentTimeMillis();
		long next = -1;
		DatabaseHelper helper = new DatabaseHelper(ctx);
		for (ContentValues row : loadReminded(ctx, helper)) {
			for (int column : new int[] {R.string.tc_reminder_mode, R.string.tc_sms_reminder_mode}) {
				long t = getReminderTime(ctx, row, column);
				if (t > now && (next == -1 || t < next)) {
					next = t;
				}
			}
		}
		helper.close();

		if (next == -1) {
			return;
		}
		// Allowed while the device idles; an exact alarm would need a permission of its own.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next, alarmIntent(ctx, next));
		} else {
			am.set(AlarmManager.RTC_WAKEUP, next, alarmIntent(ctx, next));
		}
	}

	/**
	 * The alarm's broadcast to ReminderReceiver; "ts" is the reminder time it was set for.
	 */
	static PendingIntent alarmIntent(Context ctx, long ts) {
		Intent intent = new Intent(ctx, ReminderReceiver.class);
		intent.putExtra("ts", ts);
		return PendingIntent.getBroadcast(ctx.getApplicationContext(), 1, intent,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static boolean hasSmsAccess(Context ctx) {
		return ContextCompat.checkSelfPermission(ctx, Manifest.permission.SEND_SMS)
				== PackageManager.PERMISSION_GRANTED;
	}

	public static void requestSmsAccess(Activity activity) {
		ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.SEND_SMS},
				activity.getResources().getInteger(R.integer.SMS_ACCESS_REQUEST_ID));
	}

	/**
	 * The SMS reminder's text (the appCfg_msgRmdTemplate setting) is not empty.
	 */
	public static boolean hasSmsTemplate(Context ctx) {
		String template = DbInitializer.getConfigValue(ctx, ctx.getString(R.string.appCfg_msgRmdTemplate));
		return template != null && template.trim().length() > 0;
	}
}
