package gmin.app.reservations.hr2g.free;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.util.WebCalUpdateChecker;

/**
 * Foreground service started by WebCalUpdateChecker ("ConnMonitorSrvc:start") while web calendar
 * data is pending: it listens for connectivity with NetworkStateReceiver, which starts the
 * uploads (SrvcWebCal), and stops once nothing is pending (SrvcWebCal stops it after the last
 * successful upload).
 */
public class ConnMonitorSrvc extends Service {

	/**
	 * Apart from the reminders' ids (the appointments' ids, all positive).
	 */
	static final int NOTIFICATION_ID = -1;

	private NetworkStateReceiver receiver;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start through startForegroundService has to reach startForeground in any case.
		String channelId = getString(R.string.text_NC_ID_WebCalendarUpdate_stbar);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManagerCompat.from(this).createNotificationChannel(new NotificationChannel(channelId,
					getString(R.string.text_NCname_WebCalendarUpdate_stbar), NotificationManager.IMPORTANCE_DEFAULT));
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
				.setSmallIcon(R.drawable.ic_cloud_upload_err_stbar)
				.setContentText(getString(R.string.text_WebCalNotUpToDate));
		startForeground(NOTIFICATION_ID, builder.build());

		if (!WebCalUpdateChecker.hasPendingCoUpdate(this) && !WebCalUpdateChecker.hasPendingGridUpdate(this)) {
			stopSelf();
			return START_NOT_STICKY;
		}
		// Registered afresh at each start: when online, the sticky connectivity broadcast reaches
		// it at once and the data just marked goes without waiting for a change of network.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		receiver = new NetworkStateReceiver();
		registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
