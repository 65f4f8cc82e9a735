package gmin.app.reservations.hr2g.free;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import app.util.DatabaseHelper;
import app.util.DbInitializer;

/**
 * Mode 1 loads time slots. Mode 3 waits for slots and then renders the day. Any other mode does
 * nothing. Exceptions are swallowed, and the result is always 1.
 */
class SyncTask extends AsyncTask<Void, Void, Integer> {
	DbInitializer gateway;
	DatabaseHelper dbHelper;
	Handler handler;
	Activity activity;
	int mode;
	int firstValue;
	int secondValue;
	int thirdValue;
	int fourthValue;

	public SyncTask(int m, Activity a, DatabaseHelper dbh, DbInitializer g, Handler h, int first, int second, int third, int fourth, int fifth) {
		mode = m;
		activity = a;
		gateway = g; dbHelper = dbh; handler = h;
		firstValue = first; secondValue = second; thirdValue = third; fourthValue = fourth;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Integer doInBackground(Void... v) {
		if (mode == 1) {
			try {
				TimeSlotLoader.loadSlots(activity, dbHelper, gateway, handler, firstValue, secondValue, thirdValue, fourthValue);
			} catch (Exception e) {}
		}
		else if (mode == 3) {
			// wait up to 2 s for TimeSlotLoader before rendering
			long timeOut;
			// Polls every 20 ms. After 2000 ms with nothing loaded it returns without rendering.
			for (timeOut = System.currentTimeMillis(); TimeSlotLoader.getLoadedCount() < 1;) {
				if (System.currentTimeMillis() - timeOut > 2000) return 1;
				try {Thread.sleep(20);} catch (Exception e) {}
			}
			try {
				CalendarDayRenderer.buildDaysView(activity, dbHelper, gateway, handler, firstValue, secondValue, thirdValue, TimeSlotLoader.getLoadedCount());
			} catch (Exception e) {}
		}
		return 1;
	}
	@Override
	protected void onPostExecute(Integer param) {}
}
