package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

/**
 * Calls and text messages, and what the device offers for them.
 */
public class PhoneActions {

	/**
	 * Calls the number at once. Without the call permissions they are asked for first (set 5 of
	 * PermissionHelper) and nothing is called; the screen repeats the click once they are granted.
	 */
	public static void call(Activity activity, String number) {
		if (PermissionHelper.requestPermissions(activity, new Handler(), 5)) return;
		activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(number.trim()))));
	}

	/**
	 * numbers is one number or several joined with commas. With direct the text is sent from here
	 * (SEND_SMS), to each number; otherwise the messaging app opens with the text to send.
	 */
	public static void sendSms(Context ctx, String numbers, String text, boolean direct) {
		if (direct) {
			SmsManager sms = SmsManager.getDefault();
			for (String number : numbers.split(",")) {
				if (number.trim().isEmpty()) continue;
				sms.sendMultipartTextMessage(number.trim(), null, sms.divideMessage(text), null, null);
			}
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + numbers.replace(",", ";")));
		intent.putExtra("sms_body", text);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	/**
	 * Some app takes a call intent.
	 */
	public static boolean canCall(Context ctx) {
		return new Intent(Intent.ACTION_CALL, Uri.parse("tel:")).resolveActivity(ctx.getPackageManager()) != null;
	}

	/**
	 * Some app takes a text message intent.
	 */
	public static boolean canSms(Context ctx) {
		return new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).resolveActivity(ctx.getPackageManager()) != null;
	}

	public static boolean isTelephonyAvailable(Context ctx) {
		return ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	/**
	 * The device declares GSM telephony.
	 */
	public static boolean isGsmSupported(Context ctx) {
		return ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY_GSM);
	}

	/**
	 * The phone radio in use is a GSM one.
	 */
	public static boolean isGsmAvailable(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM;
	}
}
