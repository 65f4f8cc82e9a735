/*
 * On a connectivity-change broadcast with an available active network, starts pending web-calendar
 * updates: "GDC" when WebCalUpdateChecker reports a pending Co update and "GDG" when it reports a
 * pending grid update; both can start on one broadcast.
 */
package gmin.app.reservations.hr2g.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.util.WebCalUpdateChecker;
import gmin.app.reservations.hr2g.free.webcal.SrvcWebCal;

public class NetworkStateReceiver extends BroadcastReceiver {
  public void onReceive(final Context context, final Intent intent) {
    final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connMgr == null) {
      return;
    }
    final NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();
    // With no active network, or with a broadcast of another action, nothing starts.
    if (activeNetworkInfo == null) {
      return;
    }
    if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)
        && activeNetworkInfo.isAvailable()) {
      if(WebCalUpdateChecker.hasPendingCoUpdate(context)) {
        SrvcWebCal.startUpdate(context, "GDC");
      }

      if(WebCalUpdateChecker.hasPendingGridUpdate(context)) {
        SrvcWebCal.startUpdate(context, "GDG");
      }
    }
  }
}
