package gmin.app.reservations.hr2g.free.rmd;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import app.util.CustomerRepository;
import app.util.DatabaseHelper;
import app.util.DbInitializer;
import app.util.DurationFormatter;
import app.util.NotificationHelper;
import app.util.PhoneActions;
import gmin.app.reservations.hr2g.free.R;
import gmin.app.reservations.hr2g.free.ReservationDao;
import gmin.app.reservations.hr2g.free.map.LocationFormatter;

/**
 * Woken by the reminder alarm (ReminderService): delivers the reminders due since the time the
 * alarm was set for, then sets the next. Action "BE" comes from a reminder notification being
 * dismissed: nothing is due then, the schedule is only renewed.
 */
public class ReminderReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context ctx, Intent intent) {
		long now = System.currentTimeMillis();
		// The next one is set first, so a failure below cannot break the chain of alarms.
		ReminderService.sendCommand(ctx, "ST", "");
		if ("BE".equals(intent.getAction())) {
			return;
		}

		long from = intent.getLongExtra("ts", now);
		DatabaseHelper helper = new DatabaseHelper(ctx);
		for (ContentValues row : ReminderService.loadReminded(ctx, helper)) {
			Calendar start = ReminderService.getStart(ctx, row);
			String when = DurationFormatter.formatDate(ctx, start) + " " + DurationFormatter.formatTimeOfDay(ctx, start);

			long reminderTime = ReminderService.getReminderTime(ctx, row, R.string.tc_reminder_mode);
			if (reminderTime >= from && reminderTime <= now) {
				NotificationHelper.showReminderNotification(ctx,
						ctx.getString(R.string.text_NC_ID_Reminder_stbar),
						ctx.getString(R.string.text_NCname_Reminder_stbar),
						row.getAsInteger("_id"),
						when + "  " + row.getAsString(ctx.getString(R.string.tc_rsv_title)),
						R.drawable.bell);
			}

			reminderTime = ReminderService.getReminderTime(ctx, row, R.string.tc_sms_reminder_mode);
			if (reminderTime >= from && reminderTime <= now && PhoneActions.isTelephonyAvailable(ctx) && ReminderService.hasSmsAccess(ctx)) {
				sendSmsReminder(ctx, helper, row, when);
			}
		}
		helper.close();
	}

	/**
	 * The appCfg_msgRmdTemplate text, its placeholders filled, to each person of the appointment
	 * that has a phone number.
	 */
	private static void sendSmsReminder(Context ctx, DatabaseHelper helper, ContentValues row, String when) {
		String text = DbInitializer.getConfigValue(ctx, ctx.getString(R.string.appCfg_msgRmdTemplate))
				.replace(ctx.getString(R.string.smsPattern_date), when)
				.replace(ctx.getString(R.string.smsPattern_duration), DurationFormatter.formatDuration(ctx,
						row.getAsInteger(ctx.getString(R.string.tc_rsv_duration))))
				.replace(ctx.getString(R.string.smsPattern_gpsLocation), LocationFormatter.format(
						row.getAsDouble(ctx.getString(R.string.tc_rsv_loc_lat)),
						row.getAsDouble(ctx.getString(R.string.tc_rsv_loc_lng))));
		String signature = DbInitializer.getConfigValue(ctx, ctx.getString(R.string.app_cfg_param_sms_sign));

		for (Long personId : ReservationDao.parseIds(row.getAsString(ctx.getString(R.string.tc_rsv_persons_list)))) {
			ContentValues person = CustomerRepository.getCustomer(personId, ctx, helper);
			if (person == null || person.getAsString(ctx.getString(R.string.tc_user_tel_no)) == null) {
				continue;
			}
			// The signature goes in last, so placeholders inside it stay as they are.
			PhoneActions.sendSms(ctx, person.getAsString(ctx.getString(R.string.tc_user_tel_no)),
					text.replace(ctx.getString(R.string.smsPattern_fname), CustomerRepository.getNamePart(ctx, helper, personId, 0))
						.replace(ctx.getString(R.string.smsPattern_name), CustomerRepository.getNamePart(ctx, helper, personId, 1))
						.replace(ctx.getString(R.string.smsPattern_signature), signature),
					true);
		}
	}
}
