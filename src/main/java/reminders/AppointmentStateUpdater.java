package reminders;

import android.app.NotificationManager;
import android.content.Context;

import app.util.DatabaseHelper;
import gmin.app.reservations.hr2g.free.rmd.ReminderService;

/**
 * Keeps the reminder schedule in step with a saved, moved or deleted appointment.
 */
public class AppointmentStateUpdater {

	/**
	 * what 1, after a save: the appointment's reminders join the schedule (ReminderService "ST"
	 * reads them from its stored row). what 2, before a change or delete: its reminders leave it,
	 * the scheduled alarm and a reminder notification of it already shown.
	 */
	public static void update(long id, int what, Context ctx, DatabaseHelper helper) {
		if (what == 2) {
			((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancel((int) id);
		}
		ReminderService.sendCommand(ctx, what == 1 ? "ST" : "RM", "");
	}
}
