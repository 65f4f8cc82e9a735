// Stands in for androidx.core.app.NotificationManagerCompat (androidx.core is not served here):
// a wrapper around the platform NotificationManager with the calls the app makes.
package androidx.core.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationManagerCompat
{
	private final NotificationManager notificationManager;

	private NotificationManagerCompat (Context context)
	{
		notificationManager = (NotificationManager) context.getSystemService (Context.NOTIFICATION_SERVICE);
	}

	public static NotificationManagerCompat from (Context context)
	{
		return new NotificationManagerCompat (context);
	}

	/** Channels exist from API 26; below it there is nothing to create. */
	public void createNotificationChannel (NotificationChannel channel)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			notificationManager.createNotificationChannel (channel);
	}

	public void notify (int id, Notification notification)
	{
		notificationManager.notify (id, notification);
	}
}
