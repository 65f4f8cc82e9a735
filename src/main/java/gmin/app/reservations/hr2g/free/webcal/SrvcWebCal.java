package gmin.app.reservations.hr2g.free.webcal;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import app.util.DatabaseHelper;
import app.util.DbInitializer;
import app.util.ProStatusChecker;
import app.util.WebCalUpdateChecker;
import gmin.app.reservations.hr2g.free.ConnMonitorSrvc;
import gmin.app.reservations.hr2g.free.R;

/**
 * Uploads pending data to the web calendar server (the appCfg_webCal_srvUrl setting): "GDC" the
 * company settings, "GDG" the appointment grid. A success stamps the upload in
 * WebCalUpdateChecker; a failure leaves the data pending for the next connectivity change.
 */
public class SrvcWebCal extends Service {

	/**
	 * The company settings sent with every upload (order number and password name the calendar).
	 */
	static final int[] COMPANY_SETTINGS = new int[] {
		R.string.appCfg_webCal_coName, R.string.appCfg_webCal_coDescr, R.string.appCfg_webCal_coTel,
		R.string.appCfg_webCal_coEma, R.string.appCfg_webCal_coLocLat, R.string.appCfg_webCal_coLocLng,
		R.string.appCfg_webCal_subDir, R.string.appCfg_webCal_orderNo, R.string.appCfg_webCal_pass };

	public static void startUpdate(Context ctx, String src) {
		ctx.startService(new Intent(ctx, SrvcWebCal.class).putExtra("src", src));
	}

	/**
	 * Set up: the server address and the order number are filled in.
	 */
	public static boolean isWebCalEnabled(Context ctx) {
		String url = DbInitializer.getConfigValue(ctx, ctx.getString(R.string.appCfg_webCal_srvUrl));
		String orderNo = DbInitializer.getConfigValue(ctx, ctx.getString(R.string.appCfg_webCal_orderNo));
		return url != null && url.trim().length() > 0 && orderNo != null && orderNo.trim().length() > 0;
	}

	/**
	 * Records which data changed last; a restart of the service by the system (no intent)
	 * uploads that.
	 */
	public static void setUpdateSource(Context ctx, String src) {
		ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE).edit()
			.putString(ctx.getString(R.string.shPref_webCalUpdateSource), src).commit();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String src = intent != null ? intent.getStringExtra("src")
				: getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)
					.getString(getString(R.string.shPref_webCalUpdateSource), "GDG");
		// No network work on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				upload(SrvcWebCal.this, src);
				stopSelf(startId);
			}
		}).start();
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Sends src's data, only for pro and a set up web calendar. Returns whether the server took
	 * it (HTTP 200); then the upload is stamped with the time before the data was read, and
	 * ConnMonitorSrvc is stopped once nothing is pending.
	 */
	static boolean upload(Context ctx, String src) {
		if (!ProStatusChecker.isPro(ctx) || !isWebCalEnabled(ctx)) {
			return false;
		}
		long ts = System.currentTimeMillis();
		try {
			JSONObject body = new JSONObject();
			body.put("src", src);
			ContentValues cfg = DbInitializer.loadConfig(ctx);
			for (int setting : COMPANY_SETTINGS) {
				body.put(ctx.getString(setting), cfg.getAsString(ctx.getString(setting)));
			}
			if (src.equals("GDG")) {
				body.put("grid", loadGrid(ctx));
			}

			HttpURLConnection con = (HttpURLConnection) new URL(
					cfg.getAsString(ctx.getString(R.string.appCfg_webCal_srvUrl)).trim()).openConnection();
			con.setConnectTimeout(15000);
			con.setReadTimeout(15000);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = con.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			int status = con.getResponseCode();
			con.disconnect();
			if (status != HttpURLConnection.HTTP_OK) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}

		if (src.equals("GDC")) {
			new WebCalUpdateChecker().saveLastSuccessfulCoUpdate(ctx, ts);
		} else {
			new WebCalUpdateChecker().saveLastSuccessfulGridUpdate(ctx, ts);
		}
		if (!WebCalUpdateChecker.hasPendingCoUpdate(ctx) && !WebCalUpdateChecker.hasPendingGridUpdate(ctx)) {
			ctx.stopService(new Intent(ctx, ConnMonitorSrvc.class));
		}
		return true;
	}

	/**
	 * The grid: start, duration and group of each appointment in the OK state from today on.
	 */
	static JSONArray loadGrid(Context ctx) throws Exception {
		Calendar today = Calendar.getInstance();
		JSONArray grid = new JSONArray();
		DatabaseHelper helper = new DatabaseHelper(ctx);
		Cursor c = helper.getReadableDatabase().query(ctx.getString(R.string.db_tbl_appointment),
				new String[] {"_id", ctx.getString(R.string.tc_rsv_year), ctx.getString(R.string.tc_rsv_month),
					ctx.getString(R.string.tc_rsv_day), ctx.getString(R.string.tc_rsv_hour),
					ctx.getString(R.string.tc_rsv_minute), ctx.getString(R.string.tc_rsv_duration),
					ctx.getString(R.string.tc_rsv_grp_id)},
				ctx.getString(R.string.tc_rsv_state) + " = ? AND " + ctx.getString(R.string.tc_rsv_year) + " * 10000 + "
					+ ctx.getString(R.string.tc_rsv_month) + " * 100 + " + ctx.getString(R.string.tc_rsv_day) + " >= CAST(? AS INTEGER)",
				new String[] {"" + ctx.getResources().getInteger(R.integer.APPOINTMENT_STATE_OK),
					"" + (today.get(Calendar.YEAR) * 10000 + today.get(Calendar.MONTH) * 100 + today.get(Calendar.DAY_OF_MONTH))},
				null, null, null);
		while (c.moveToNext()) {
			JSONObject row = new JSONObject();
			for (int i = 0; i < c.getColumnCount(); i++) {
				row.put(c.getColumnName(i), c.getLong(i));
			}
			grid.put(row);
		}
		c.close();
		helper.close();
		return grid;
	}
}
