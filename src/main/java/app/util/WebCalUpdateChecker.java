/*
 * Keeps last-change and last-successful-web-update timestamps and acts when an update is pending.
 * Two pairs of timestamps, for CO data and for grid data, live in the package-named
 * SharedPreferences. The save methods write them, and the private getters read them with -1 when
 * absent. checkWebCalUpdate combines the pending checks with pro and web-calendar gates. It then
 * either starts ConnMonitorSrvc or, on older Android without a connection, posts a notice.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import gmin.app.reservations.hr2g.free.ConnMonitorSrvc;
import gmin.app.reservations.hr2g.free.R;
import gmin.app.reservations.hr2g.free.webcal.SrvcWebCal;

public class WebCalUpdateChecker {
	private static long lastGridUpdate(Context ctx)
	{		
		SharedPreferences prefs = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
		return prefs.getLong(ctx.getString(R.string.shPref_lastGridDataUpdate4WebCal_ts), -1);
	}

	private static long lastCoUpdate(Context ctx)
	{		
		SharedPreferences prefs = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
		return prefs.getLong(ctx.getString(R.string.shPref_lastCoDataUpdate4WebCal_ts), -1);
	}

	private static long lastSuccessfulCoWebUpdate(Context ctx)
	{		
		SharedPreferences prefs = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
		return prefs.getLong(ctx.getString(R.string.shPref_lastSuccessfulCoDataWebUpdate_ts), -1);
	}

	private static long lastSuccessfulGridWebUpdate(Context ctx)
	{		
		SharedPreferences prefs = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
		return prefs.getLong(ctx.getString(R.string.shPref_lastSuccessfulGridDataWebUpdate_ts), -1);
	}

	public static boolean hasPendingCoUpdate(Context ctx)
	{
		// An update is pending when the change time is later than the last successful web update.
		// A change at 5000 against a success of -1 is pending, while with neither stored both are
		// -1 and nothing is pending.
		return lastCoUpdate(ctx) > lastSuccessfulCoWebUpdate(ctx);
	}
	    
	public static boolean hasPendingGridUpdate(Context ctx)
	{
		return lastGridUpdate(ctx) > lastSuccessfulGridWebUpdate(ctx);
	}
	
	public static void checkWebCalUpdate(Context ctx)
	{
		if (!ProStatusChecker.isPro(ctx))
			return;

		if (!SrvcWebCal.isWebCalEnabled(ctx))
			return;
		
		if (!hasPendingCoUpdate(ctx) && !hasPendingGridUpdate(ctx))
			return;
		
		// On Android N and later the foreground service is started with the "db" extra, and the
		// method returns without posting any notice.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) 
			{					
			Intent monitorIntent = new Intent(ctx, ConnMonitorSrvc.class);
			monitorIntent.setAction("ConnMonitorSrvc:start");
			monitorIntent.putExtra("db", true);
			ContextCompat.startForegroundService(ctx, monitorIntent);
			return;
			}
		
		ConnectivityManager conMgr = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    	// Below N, an active connection means no notice is posted.
    	if (conMgr!=null && conMgr.getActiveNetworkInfo()!=null && conMgr.getActiveNetworkInfo().isConnected())
    		return;
    	
    	if (!hasPendingCoUpdate(ctx) && !hasPendingGridUpdate(ctx))
    		return;
		
		// The notice is non-cancelable and not important, so it has no tap action. It uses id 127
		// and so replaces any other general notification from NotificationHelper.
		NotificationHelper.showNotification
						   (
							ctx,
							ctx.getString(R.string.text_NC_ID_WebCalendarUpdate_stbar),
							ctx.getString(R.string.text_NCname_WebCalendarUpdate_stbar),
							ctx.getString(R.string.text_WebCalNotUpToDate),
							R.drawable.ic_cloud_upload_err_stbar,
							false,
							false
						   );
	}
	
	public void saveLastUpdate(Context ctx, long timeInMillis, int whichData)
	{
	    SharedPreferences.Editor  prefsEditor = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE).edit();

	    // whichData 1 records CO data and 2 records grid data, each with its own update source
	    // tag. Any other value writes nothing, though commit still runs.
	    if (whichData == 1)//CO-Calendar data has changed
	    	{
	    	SrvcWebCal.setUpdateSource(ctx, "GDC");
			prefsEditor.putLong(ctx.getString(R.string.shPref_lastCoDataUpdate4WebCal_ts), timeInMillis); 
	    	}
	    else if (whichData == 2)//Grid view data has changed
	    	{
	    	SrvcWebCal.setUpdateSource(ctx, "GDG");
			prefsEditor.putLong(ctx.getString(R.string.shPref_lastGridDataUpdate4WebCal_ts), timeInMillis);
	    	}
	    // commit is synchronous, so pending checks made right after see the new time.
	    prefsEditor.commit();
	}
	
	public void saveLastSuccessfulCoUpdate(Context ctx, long timeInMillis)
	{				
		SharedPreferences.Editor  prefsEditor = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE).edit();
	    prefsEditor.putLong(ctx.getString(R.string.shPref_lastSuccessfulCoDataWebUpdate_ts), timeInMillis);
	    prefsEditor.commit();
	}

	public void saveLastSuccessfulGridUpdate(Context ctx, long timeInMillis)
	{				
		SharedPreferences.Editor  prefsEditor = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE).edit();
	    prefsEditor.putLong(ctx.getString(R.string.shPref_lastSuccessfulGridDataWebUpdate_ts), timeInMillis);	    
	    prefsEditor.commit();
	}
}
