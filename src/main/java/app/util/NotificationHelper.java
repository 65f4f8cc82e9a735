/*
 * Posts three kinds of notifications: a general one, a client reminder, and a message with
 * expandable text. Each method first creates or updates its channel on Android O and later, always
 * silent and without a badge. It then builds a PendingIntent to an activity that carries text in
 * the "bd" extra and posts through NotificationManagerCompat. The methods differ in importance, in
 * the request code and notification id they use, and in what tapping or deleting triggers.
 */
package app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import gmin.app.reservations.hr2g.free.CsAppMl21Activity;
import gmin.app.reservations.hr2g.free.PurchaseProdAct;
import gmin.app.reservations.hr2g.free.R;
import gmin.app.reservations.hr2g.free.rmd.ReminderReceiver;

import java.util.Calendar;

public class NotificationHelper
{
	//show general notification
	public static void showNotification (Context context, String channelId,String channelName, String content,
						  				 int smallIconId, boolean cancelable, boolean isImportant)
        {
		if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 
			{
			// Importance is DEFAULT, raised to HIGH for important calls. A channel's importance
			// cannot be changed by the app once the channel exists, so a channel id first used
			// with one value keeps it.
			int importance  = NotificationManager.IMPORTANCE_DEFAULT;
			if (isImportant)
				importance  = NotificationManager.IMPORTANCE_HIGH;
			
			NotificationChannel mChannel = new NotificationChannel (channelId, channelName, importance);
			mChannel.setShowBadge (false);    
			AudioAttributes attributes = new AudioAttributes.Builder()
				     .setUsage (AudioAttributes.USAGE_NOTIFICATION)
				     .setContentType (AudioAttributes.CONTENT_TYPE_MUSIC)
				     .build ();
			// A null sound uri makes the channel silent.
			mChannel.setSound (null,	attributes);
	        NotificationManagerCompat.from (context).createNotificationChannel (mChannel);
			}
		
		NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(context);
		Intent intent = new Intent (context, PurchaseProdAct.class);
    	intent.putExtra ("tt", "cxxxx");
    	intent.putExtra ("bd", content);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each call
		// overwrites the extras that the previous notification's tap would deliver.
		PendingIntent contentIntent = PendingIntent.getActivity
				 (
				   context,
				   0,
				   intent,
				   PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
			       );
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder (context,channelId)
				        .setSmallIcon(smallIconId)
				        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.app_ico))
	                    .setContentText(content)
				        .setShowWhen(false)
	                    .setSound(null, AudioManager.STREAM_NOTIFICATION)
				        .setAutoCancel(true);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			mBuilder.setChannelId(channelId);
		
		// Only cancelable notifications open PurchaseProdAct when tapped; without a content
		// intent, tapping does nothing.
		if (cancelable)
			mBuilder.setContentIntent(contentIntent);
	        
        if (isImportant)
	        {			   
		  // Important calls also start PurchaseProdAct at once; FLAG_ACTIVITY_NEW_TASK is needed
		  // when the context is not an Activity.
		  Intent startAppIntent = new Intent (context, PurchaseProdAct.class);
		  startAppIntent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
		  context.startActivity (startAppIntent); 
        	
        	mBuilder.setPriority (Notification.PRIORITY_HIGH);
        	mBuilder.setFullScreenIntent (null,true);
        	}
        else
        	mBuilder.setPriority (Notification.PRIORITY_DEFAULT);
        
        // The fixed id 127 means each call replaces the previous general notification.
        mNotificationManager.notify(127, mBuilder.build());
	   } 
	 
  //show client reminder 
	public static void showReminderNotification (Context context, String channelId,String channelName, int notificationId, String content, int smallIconId)
        {
		if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 
			{
			// Reminder channels are always created with HIGH importance.
			NotificationChannel mChannel = new NotificationChannel (channelId,channelName, NotificationManager.IMPORTANCE_HIGH);
			mChannel.setShowBadge (false);    
			AudioAttributes attributes = new AudioAttributes.Builder()
				     .setUsage (AudioAttributes.USAGE_NOTIFICATION)
				     .setContentType (AudioAttributes.CONTENT_TYPE_MUSIC)
				     .build ();
			mChannel.setSound (null,	attributes);
	        NotificationManagerCompat.from (context).createNotificationChannel (mChannel);
			}
		
		NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(context);
	    Intent intent = new Intent (context, CsAppMl21Activity.class);
    	intent.putExtra ("tt", "cxxxx");
    	intent.putExtra ("bd", content);
    	
    	Calendar now = Calendar.getInstance();
    	// The request code is minute*100+second, ranging from 0 to 5959; at 10:34:56 it is 3456.
    	// Reminders posted in different seconds of the same hour get separate PendingIntents, so
    	// one reminder's tap extras are not overwritten by the next. The same minute and second an
    	// hour later collide.
    	int uniqueIntentId = now.get (Calendar.MINUTE)*100 + now.get (Calendar.SECOND);
		PendingIntent contentIntent = PendingIntent.getActivity
				 (
				   context,
				   uniqueIntentId,
				   intent,
				   PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		
		//delete intent
		Intent intentDelete = new Intent (context, ReminderReceiver.class);
    	// The delete intent sends action "BE" to ReminderReceiver when the user dismisses the
    	// reminder; request code 0 means all reminders share it.
    	intentDelete.setAction("BE");
		PendingIntent deleteInt = PendingIntent.getBroadcast (context.getApplicationContext(), 0, intentDelete, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder (context,channelId)
				        .setSmallIcon(smallIconId)
				        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.app_ico))
	                    .setContentText(content)
	                    .setPriority(Notification.PRIORITY_HIGH)
	                    .setFullScreenIntent(null,true)
	                    .setContentIntent(contentIntent)
	                    .setDeleteIntent(deleteInt)
	                    .setSound(null, AudioManager.STREAM_NOTIFICATION)
	                    .setOnlyAlertOnce(true)
				        .setAutoCancel(true);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			mBuilder.setChannelId(channelId);
		
        // The caller's notificationId lets several reminders stay shown at once, and reposting the
        // same id replaces that one. setOnlyAlertOnce keeps updates to it from alerting again.
        mNotificationManager.notify (notificationId, mBuilder.build());
	   } 
	
//show FCM message notification
	public static void showFcmNotification (Context context,String content,String bigText, int smallIconId, int id)
        {
		if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 
			{
	        // The channel id and name come from string resources, so all these messages share one
	        // channel.
	        final String channelId = context.getString(R.string.text_NC_ID_FCM_GIMIN_stbar);
			NotificationChannel mChannel = new NotificationChannel (channelId,context.getString(R.string.text_NCname_FCM_GIMIN_stbar), NotificationManager.IMPORTANCE_DEFAULT);
			mChannel.setShowBadge (false);    
			AudioAttributes attributes = new AudioAttributes.Builder()
				     .setUsage (AudioAttributes.USAGE_NOTIFICATION)
				     .setContentType (AudioAttributes.CONTENT_TYPE_MUSIC)
				     .build ();
			mChannel.setSound (null,	attributes);
	        NotificationManagerCompat.from (context).createNotificationChannel (mChannel);
			}
		
		NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(context);
	    Intent intent = new Intent (context, CsAppMl21Activity.class);
    	intent.putExtra ("tt", "cxxxx");
    	intent.putExtra ("bd", bigText);
		PendingIntent contentIntent = PendingIntent.getActivity
				 (
				   context,
				   0,
				   intent,
				   PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		
		// Collapsed, the notification shows content; expanded, BigTextStyle shows bigText, which
		// is also what the tapped activity receives.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder (context, context.getString(R.string.text_NC_ID_FCM_GIMIN_stbar) )
					    .setStyle(new NotificationCompat.BigTextStyle().bigText(bigText))
				        .setSmallIcon(smallIconId)
				        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.app_ico))
	                    .setContentText(content)
	                    .setPriority(Notification.PRIORITY_DEFAULT)
	                    .setFullScreenIntent(null,true)
	                    .setContentIntent(contentIntent)
	                    .setSound(null, AudioManager.STREAM_NOTIFICATION)
	                    .setOnlyAlertOnce(true)
				        .setAutoCancel(true);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			mBuilder.setChannelId(context.getString(R.string.text_NC_ID_FCM_GIMIN_stbar));
		
        mNotificationManager.notify(id, mBuilder.build());
	   } 
}
