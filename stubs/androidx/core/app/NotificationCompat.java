// Stands in for androidx.core.app.NotificationCompat (androidx.core is not served here):
// Builder with exactly the members app.util.NotificationHelper calls, under the short names it
// uses, each handed on to the platform android.app.Notification.Builder; c_2 is the big-text style.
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

		/** setSmallIcon */
		public Builder x (int iconResId)
		{
			builder.setSmallIcon (iconResId);
			return this;
		}

		public Builder setLargeIcon (Bitmap icon)
		{
			builder.setLargeIcon (icon);
			return this;
		}

		/** setContentText */
		public Builder l (CharSequence text)
		{
			builder.setContentText (text);
			return this;
		}

		/** setShowWhen */
		public Builder u (boolean show)
		{
			builder.setShowWhen (show);
			return this;
		}

		public Builder setSound (Uri sound, int streamType)
		{
			builder.setSound (sound, streamType);
			return this;
		}

		/** setAutoCancel */
		public Builder g (boolean autoCancel)
		{
			builder.setAutoCancel (autoCancel);
			return this;
		}

		/** setChannelId (API 26 and up; the caller checks) */
		public Builder h (String channelId)
		{
			builder.setChannelId (channelId);
			return this;
		}

		/** setContentIntent */
		public Builder j (PendingIntent intent)
		{
			builder.setContentIntent (intent);
			return this;
		}

		/** setDeleteIntent */
		public Builder n (PendingIntent intent)
		{
			builder.setDeleteIntent (intent);
			return this;
		}

		/** setOnlyAlertOnce */
		public Builder s (boolean onlyAlertOnce)
		{
			builder.setOnlyAlertOnce (onlyAlertOnce);
			return this;
		}

		/** setPriority (Notification.PRIORITY_*) */
		public Builder v (int priority)
		{
			builder.setPriority (priority);
			return this;
		}

		public Builder setFullScreenIntent (PendingIntent intent, boolean highPriority)
		{
			builder.setFullScreenIntent (intent, highPriority);
			return this;
		}

		public Builder setStyle (c_2 style)
		{
			builder.setStyle (style.style);
			return this;
		}

		/** build */
		public Notification c ()
		{
			return builder.build ();
		}
	}

	/** The big-text style (Notification.BigTextStyle). */
	public static class c_2
	{
		final Notification.BigTextStyle style = new Notification.BigTextStyle ();

		/** bigText */
		public c_2 h (CharSequence text)
		{
			style.bigText (text);
			return this;
		}
	}
}
