package util;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Handler;
import android.widget.TextView;

import app.util.DatabaseHelper;
import gmin.app.reservations.hr2g.free.R;
import gmin.app.reservations.hr2g.free.ReservationDao;

/**
 * Shows an appointment's duration clock in a TextView. The clock lives in the appointment row as
 * in DurationClockDialog: the milliseconds added up so far, plus the time since the start
 * timestamp while that is not 0 (running).
 */
public class RtcDurationView {

	Handler handler;
	TextView view;
	long startTs;
	long durationMs;

	/**
	 * Reposts itself once a second while the clock runs.
	 */
	final Runnable tick = new Runnable() {
		@Override
		public void run() {
			show();
			handler.postDelayed(this, 1000);
		}
	};

	public RtcDurationView(Activity activity, DatabaseHelper helper, Handler handler, Handler.Callback tickCallback,
			TextView view, long id, boolean follow) {
		refresh(activity, helper, handler, tickCallback, view, id, follow);
	}

	/**
	 * Rereads the clock of row id and shows its total in view. With follow set, a running clock
	 * is shown again every second through handler. tickCallback is taken as the callers pass it
	 * (null).
	 */
	public void refresh(Activity activity, DatabaseHelper helper, Handler handler, Handler.Callback tickCallback,
			TextView view, long id, boolean follow) {
		release();
		this.handler = handler;
		this.view = view;
		startTs = 0;
		durationMs = 0;
		ContentValues row = ReservationDao.loadValues(id, activity, helper);
		if (row != null) {
			startTs = row.getAsLong(activity.getString(R.string.tc_rsv_rtc_start_ts));
			durationMs = row.getAsLong(activity.getString(R.string.tc_rsv_rtc_duration_ms));
		}
		show();
		if (follow && startTs > 0) handler.postDelayed(tick, 1000);
	}

	/**
	 * Stops following; the text stays as last shown.
	 */
	public void release() {
		if (handler != null) handler.removeCallbacks(tick);
	}

	/**
	 * "h:mm:ss", hours not limited to a day, e.g. 3725000 ms gives "1:02:05".
	 */
	void show() {
		long total = durationMs;
		if (startTs > 0) total += System.currentTimeMillis() - startTs;
		long seconds = total / 1000;
		view.setText(String.format("%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60));
	}
}
