// Stands in for androidx.core.content.ContextCompat (androidx.core is not served here):
// the three calls the app makes, handed on to the platform Context.
package androidx.core.content;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;

import java.io.File;

public class ContextCompat
{
	/** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this process. */
	public static int checkSelfPermission (Context context, String permission)
	{
		return context.checkPermission (permission, Process.myPid (), Process.myUid ());
	}

	/** A foreground service start from API 26, a plain service start below. */
	public static void startForegroundService (Context context, Intent intent)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			context.startForegroundService (intent);
		else
			context.startService (intent);
	}

	public static File[] getExternalFilesDirs (Context context, String type)
	{
		return context.getExternalFilesDirs (type);
	}
}
