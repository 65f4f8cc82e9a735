package app.util;

import android.content.Context;
import android.text.format.DateFormat;

import gmin.app.reservations.hr2g.free.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date, time and duration texts in the device's formats.
 */
public class DurationFormatter {

	public static boolean is24HourFormat(Context ctx) {
		return DateFormat.is24HourFormat(ctx);
	}

	/**
	 * The date in the device's short date format.
	 */
	public static String formatDate(Context ctx, Calendar cal) {
		return DateFormat.getDateFormat(ctx).format(cal.getTime());
	}

	/**
	 * The weekday's full name in the default locale, e.g. "Monday".
	 */
	public static String formatWeekday(Context ctx, Calendar cal) {
		return new SimpleDateFormat("EEEE", Locale.getDefault()).format(cal.getTime());
	}

	/**
	 * The time of day in the device's time format.
	 */
	public static String formatTimeOfDay(Context ctx, Calendar cal) {
		return DateFormat.getTimeFormat(ctx).format(cal.getTime());
	}

	/**
	 * "9:05" in 24-hour mode. In 12-hour mode the hour runs 12, 1 .. 11 and the text ends in " A"
	 * before noon and " P" from noon on, e.g. 0:05 gives "12:05 A" and 13:30 gives "1:30 P".
	 */
	public static String formatHourMinute(Context ctx, int hour, int minute) {
		if (is24HourFormat(ctx)) return String.format(Locale.US, "%d:%02d", hour, minute);
		int h12 = hour % 12 == 0 ? 12 : hour % 12;
		return String.format(Locale.US, "%d:%02d %s", h12, minute, hour < 12 ? "A" : "P");
	}

	/**
	 * Hours with the hours unit, then minutes with the minutes unit, e.g. 90 gives "1h 30 min"
	 * (with the units of the string resources). Whole hours leave the minutes out; less than an
	 * hour, 0 included, gives the minutes only.
	 */
	public static String formatDuration(Context ctx, int minutes) {
		int h = minutes / 60;
		int m = minutes % 60;
		String s = "";
		if (h > 0) s = h + ctx.getString(R.string.text_unit_hours);
		if (m > 0 || h == 0) {
			if (!s.isEmpty()) s += " ";
			s += m + " " + ctx.getString(R.string.text_unit_minutes);
		}
		return s;
	}
}
