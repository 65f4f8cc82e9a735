package app.util;

import android.content.Context;

/**
 * Whether the pro version is purchased. The app has no purchase flow and nothing in it sets the
 * flag, so it stays false; only a test sets it, through its own call of setPurchasedForTest.
 */
public class ProStatusChecker {

	private static boolean purchased = false;

	public static boolean isPro(Context ctx) {
		return purchased;
	}

	/**
	 * For tests only; the app never calls it.
	 */
	public static void setPurchasedForTest(boolean value) {
		purchased = value;
	}
}
