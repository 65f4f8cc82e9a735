package gmin.app.reservations.hr2g.free.map;

import java.util.Locale;

public class LocationFormatter {

	/**
	 * Text for the message's location placeholder: "lat,lng" with five decimals (about a metre)
	 * and a dot, e.g. "52.22970,21.01220"; a sixth would show the float noise of the location the
	 * appointment form keeps in float preferences. -1/-1 means no location and gives "".
	 */
	public static String format(double lat, double lng) {
		if (lat == -1 && lng == -1) return "";
		return String.format(Locale.US, "%.5f,%.5f", lat, lng);
	}
}
