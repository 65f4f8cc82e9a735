package util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.util.ThemeUtils;
import dialogs.ItemDialog;
import gmin.app.reservations.hr2g.free.R;

/**
 * Reminder modes, as stored in the appointment's reminder_mode and sms_reminder_mode columns:
 * -1 no reminder, 0 five minutes before, 1 fifteen minutes, 2 thirty minutes, 3 one hour,
 * 4 two hours, 5 four hours before, 6 the day before at 8:00, 7 at 11:00, 8 at 16:00, 9 at 19:00.
 */
public class ReminderOptions {

	/**
	 * The dialog buttons of the modes -1 to 9, in mode order.
	 */
	static final int[] OPTION_IDS = new int[] {
		R.id.btn_normd, R.id.rmd_5m, R.id.rmd_15m, R.id.rmd_30m, R.id.rmd_1h, R.id.rmd_2h,
		R.id.rmd_4h, R.id.rmd_1d8, R.id.rmd_1d11, R.id.rmd_1d16, R.id.rmd_1d19 };

	/**
	 * The labels of the modes -1 to 9, in mode order.
	 */
	static final int[] OPTION_LABELS = new int[] {
		R.string.lyt_rmd_none, R.string.lyt_rmd_5m, R.string.lyt_rmd_15m, R.string.lyt_rmd_30m,
		R.string.lyt_rmd_1h, R.string.lyt_rmd_2h, R.string.lyt_rmd_4h, R.string.lyt_rmd_1d8,
		R.string.lyt_rmd_1d11, R.string.lyt_rmd_1d16, R.string.lyt_rmd_1d19 };

	public static String getLabel(Context ctx, int mode) {
		return ctx.getString(OPTION_LABELS[mode + 1]);
	}

	/**
	 * The bell for any reminder, the grey "off" mark for none.
	 */
	public static int getIcon(Context ctx, int mode) {
		return mode == -1 ? R.drawable.ui_rmd_off : R.drawable.bell;
	}

	/**
	 * Shows the layout as a dialog with the buttons ids (all from the mode list). A button click
	 * closes it and sends arg1 = its mode and obj = its label; closing it without a choice sends
	 * obj = null.
	 */
	public static void showDialog(Activity activity, String title, int layout, int[] ids, final Handler.Callback callback) {
		final ItemDialog dialog = new ItemDialog(activity, R.style.custom_dialog_style);
		dialog.setContentView(layout);
		dialog.setTitle(title);
		ThemeUtils.styleDialog(dialog);
		dialog.setCancelable(true);

		for (int id : ids) {
			int index = 0;
			while (OPTION_IDS[index] != id) index++;
			final int mode = index - 1;
			dialog.findViewById(id).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Message msg = new Message();
					msg.arg1 = mode;
					msg.obj = getLabel(v.getContext(), mode);
					new Handler(callback).sendMessage(msg);
				}
			});
		}
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				new Handler(callback).sendMessage(new Message());
			}
		});
		dialog.show();
	}
}
