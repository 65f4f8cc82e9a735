package power;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

/**
 * Whether the app is exempt from battery optimisation, which reminder alarms need to arrive on
 * time, and the request for the exemption.
 */
public class BatteryOptimiserChecker {

	/**
	 * Below API 23 there is no battery optimisation, so the answer is true.
	 */
	public boolean isIgnoringOptimisations(Context ctx) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
		PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
		return pm.isIgnoringBatteryOptimizations(ctx.getPackageName());
	}

	/**
	 * Opens the system's question whether to exempt this package.
	 */
	public void requestExemption(Activity activity) {
		Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
				Uri.parse("package:" + activity.getPackageName()));
		activity.startActivity(intent);
	}
}
