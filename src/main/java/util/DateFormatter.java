package util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateFormatter {

	/**
	 * The month's name on its own ("LLLL"), in the default locale, e.g. "March".
	 */
	public static String formatMonth(Calendar cal) {
		return new SimpleDateFormat("LLLL", Locale.getDefault()).format(cal.getTime());
	}
}
