// Stands in for androidx.core.app.ActivityCompat (androidx.core is not served here):
// the runtime-permission calls the app makes, handed on to the platform Activity.
package androidx.core.app;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

public class ActivityCompat
{
	/**
	 * From API 23 the platform asks the user. Below it permissions are granted at install, so the
	 * activity gets its onRequestPermissionsResult with the current grants at once (posted).
	 */
	public static void requestPermissions (final Activity activity, final String[] permissions, final int requestCode)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
			activity.requestPermissions (permissions, requestCode);
			return;
			}
		new Handler (Looper.getMainLooper ()).post (new Runnable ()
			{
			@Override
			public void run ()
				{
				int[] grantResults = new int[permissions.length];
				for (int i = 0; i < permissions.length; i++)
					grantResults[i] = activity.checkPermission (permissions[i], Process.myPid (), Process.myUid ());
				activity.onRequestPermissionsResult (requestCode, permissions, grantResults);
				}
			});
	}

	/** Below API 23 there is never a rationale to show. */
	public static boolean shouldShowRequestPermissionRationale (Activity activity, String permission)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			return activity.shouldShowRequestPermissionRationale (permission);
		return false;
	}
}
