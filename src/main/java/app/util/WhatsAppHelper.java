package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Opens a chat with a phone number in the WhatsApp messenger, when it is installed.
 */
public class WhatsAppHelper {

	static final String PACKAGE = "com.whatsapp";

	public static boolean isAvailable(Context ctx) {
		try {
			ctx.getPackageManager().getPackageInfo(PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * The chat with the number (its digits, country code first) opens with the person's name
	 * typed in, ready to go on. Does nothing when the messenger is not installed.
	 */
	public static void openChat(Activity activity, String phone, String name) {
		if (!isAvailable(activity)) return;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("whatsapp://send?phone="
				+ phone.replaceAll("[^0-9]", "") + "&text=" + Uri.encode(name)));
		intent.setPackage(PACKAGE);
		activity.startActivity(intent);
	}
}
