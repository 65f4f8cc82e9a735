/*
 * Runs one of two background jobs chosen by mode: mode 1 loads time slots through TimeSlotLoader,
 * and mode 3 waits for loaded slots and then builds the day view through CalendarDayRenderer. The
 * constructor only stores the date, view length and collaborators that those calls receive.
 */
package gmin.app.reservations.hr2g.free;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import app.util.DatabaseHelper;
import app.util.DbInitializer;

class SyncTask extends AsyncTask<Void, Void, Integer> {
	DbInitializer dbInitializer;
	DatabaseHelper dbHelper;
	Handler handler;
	Activity activity;
	int mode;
	int year;
	int month;
	int day;
	int viewDays;

	public SyncTask(int mode, Activity activity, DatabaseHelper dbHelper, DbInitializer dbInitializer, Handler handler, int year, int month, int day, int viewDays, int fifth) {
		this.mode = mode;
		this.activity = activity;
		this.dbInitializer = dbInitializer; this.dbHelper = dbHelper; this.handler = handler;
		this.year = year; this.month = month; this.day = day; this.viewDays = viewDays;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Integer doInBackground(Void... v) {
		// Any other mode value does no work; exceptions from either job are caught, so the task
		// finishes with result 1 in every case.
		if (mode == 1) {
			try {
				TimeSlotLoader.loadSlots(activity, dbHelper, dbInitializer, handler, year, month, day, viewDays);
			} catch (Exception e) {}
		}
		else if (mode == 3) {
			// wait up to 2 s for TimeSlotLoader before rendering
			long waitStart;
			// Polls every 20 ms until at least one slot is loaded; after more than 2000 ms it
			// returns without rendering.
			for (waitStart = System.currentTimeMillis(); TimeSlotLoader.getLoadedCount() < 1;) {
				if (System.currentTimeMillis() - waitStart > 2000) return 1;
				try {Thread.sleep(20);} catch (Exception e) {}
			}
			try {
				CalendarDayRenderer.buildDaysView(activity, dbHelper, dbInitializer, handler, year, month, day, TimeSlotLoader.getLoadedCount());
			} catch (Exception e) {}
		}
		return 1;
	}
	@Override
	protected void onPostExecute(Integer param) {}
}
