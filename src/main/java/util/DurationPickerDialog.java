package util;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import app.util.ThemeUtils;
import dialogs.ItemDialog;
import gmin.app.reservations.hr2g.free.R;

/**
 * The choice of an appointment's duration, one button per duration.
 */
public class DurationPickerDialog {

	/**
	 * Every duration button of the dialog, shortest first.
	 */
	public static final int[] defaultOptions = new int[] {
		R.id.btn_rsvDur_5min, R.id.btn_rsvDur_10min, R.id.btn_rsvDur_15min, R.id.btn_rsvDur_30min,
		R.id.btn_rsvDur_45min, R.id.btn_rsvDur_1h, R.id.btn_rsvDur_1h5, R.id.btn_rsvDur_2h,
		R.id.btn_rsvDur_2h5, R.id.btn_rsvDur_3h, R.id.btn_rsvDur_3h5, R.id.btn_rsvDur_4h,
		R.id.btn_rsvDur_4h5, R.id.btn_rsvDur_5h, R.id.btn_rsvDur_6h, R.id.btn_rsvDur_7h,
		R.id.btn_rsvDur_8h, R.id.btn_rsvDur_10h, R.id.btn_rsvDur_12h };

	/**
	 * Shows the buttons listed in options and hides the others. A click closes the dialog and
	 * sends arg1 = the clicked button's id; cancel sends nothing.
	 */
	public static void show(Activity activity, String title, int[] options, final Handler.Callback callback) {
		final ItemDialog dialog = new ItemDialog(activity, R.style.custom_dialog_style);
		dialog.setContentView(R.layout.ui_duration_picker_dlg);
		dialog.setTitle(title);
		ThemeUtils.styleDialog(dialog);
		dialog.setCancelable(true);

		View.OnClickListener listener = ConfirmDialog.dismissAndSend(dialog, callback, null);
		for (int id : defaultOptions) {
			dialog.findViewById(id).setVisibility(View.GONE);
		}
		for (int id : options) {
			dialog.findViewById(id).setVisibility(View.VISIBLE);
			dialog.findViewById(id).setOnClickListener(listener);
		}
		dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
