package gmin.app.reservations.hr2g.free.map;

import java.util.Locale;

public class LocationFormatter {

	/**
	 * Text for the message's location placeholder: "lat,lng" with six decimals and a dot, e.g.
	 * "52.229700,21.012200". -1/-1 means no location and gives "".
	 */
	public static String format(double lat, double lng) {
		if (lat == -1 && lng == -1) return "";
		return String.format(Locale.US, "%.6f,%.6f", lat, lng);
	}
}
