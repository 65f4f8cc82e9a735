// Stands in for androidx.core.app.NotificationCompat (androidx.core is not served here):
// Builder and BigTextStyle with exactly the members the app calls, each handed on to the platform
// android.app.Notification.Builder and Notification.BigTextStyle.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

public class NotificationCompat
{
	public static class Builder
	{
		private final Notification.Builder builder;

		public Builder (Context context, String channelId)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				builder = new Notification.Builder (context, channelId);
			else
				builder = new Notification.Builder (context);
		}

		public Builder setSmallIcon (int iconResId)
		{
			builder.setSmallIcon (iconResId);
			return this;
		}

		public Builder setLargeIcon (Bitmap icon)
		{
			builder.setLargeIcon (icon);
			return this;
		}

		public Builder setContentText (CharSequence text)
		{
			builder.setContentText (text);
			return this;
		}

		public Builder setShowWhen (boolean show)
		{
			builder.setShowWhen (show);
			return this;
		}

		public Builder setSound (Uri sound, int streamType)
		{
			builder.setSound (sound, streamType);
			return this;
		}

		public Builder setAutoCancel (boolean autoCancel)
		{
			builder.setAutoCancel (autoCancel);
			return this;
		}

		/** API 26 and up; the caller checks. */
		public Builder setChannelId (String channelId)
		{
			// This stub calls the platform method, which exists only from API 26. androidx's
			// NotificationCompat.Builder.setChannelId stores the id on any API level and applies
			// it only on 26 and up.
			builder.setChannelId (channelId);
			return this;
		}

		public Builder setContentIntent (PendingIntent intent)
		{
			builder.setContentIntent (intent);
			return this;
		}

		public Builder setDeleteIntent (PendingIntent intent)
		{
			builder.setDeleteIntent (intent);
			return this;
		}

		public Builder setOnlyAlertOnce (boolean onlyAlertOnce)
		{
			builder.setOnlyAlertOnce (onlyAlertOnce);
			return this;
		}

		/** Notification.PRIORITY_* */
		public Builder setPriority (int priority)
		{
			builder.setPriority (priority);
			return this;
		}

		public Builder setFullScreenIntent (PendingIntent intent, boolean highPriority)
		{
			builder.setFullScreenIntent (intent, highPriority);
			return this;
		}

		public Builder setStyle (BigTextStyle style)
		{
			builder.setStyle (style.style);
			return this;
		}

		public Notification build ()
		{
			return builder.build ();
		}
	}

	public static class BigTextStyle
	{
		final Notification.BigTextStyle style = new Notification.BigTextStyle ();

		public BigTextStyle bigText (CharSequence text)
		{
			style.bigText (text);
			return this;
		}
	}
}
