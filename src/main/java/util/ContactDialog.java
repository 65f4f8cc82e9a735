package util;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Handler;
import android.view.View;

import app.util.CustomerRepository;
import app.util.DatabaseHelper;
import app.util.ThemeUtils;
import app.util.WhatsAppHelper;
import dialogs.ItemDialog;
import gmin.app.reservations.hr2g.free.R;

/**
 * The actions on one person of an appointment: SMS, e-mail, location, call, WhatsApp, edit and
 * delete, each a button in its own row.
 */
public class ContactDialog {

	/**
	 * The action buttons and their rows; a click on either closes the dialog and sends arg1 = the
	 * clicked view's id and obj = personId (a Long).
	 */
	static final int[] ACTION_IDS = new int[] {
		R.id.sms_btn, R.id.sms_btn_ll, R.id.email_btn, R.id.email_btn_ll,
		R.id.gpsloc_btn, R.id.gpsloc_btn_ll, R.id.call_btn, R.id.call_btn_ll,
		R.id.whatsapp_btn, R.id.whatsapp_ll, R.id.edit_btn, R.id.edit_btn_ll,
		R.id.delete_btn, R.id.delete_btn_ll };

	/**
	 * The title is the person's name. SMS and call are shown only with phoneOn and a phone number,
	 * WhatsApp only when it is installed and there is a phone number, e-mail only when the person
	 * has an address and location only when the person has one.
	 */
	public static void show(Activity activity, DatabaseHelper helper, String name, String phone, final long personId,
			boolean phoneOn, final Handler.Callback callback) {
		final ItemDialog dialog = new ItemDialog(activity, R.style.custom_dialog_style);
		dialog.setContentView(R.layout.ui_contact_dlg);
		dialog.setTitle(name);
		ThemeUtils.styleDialog(dialog);
		dialog.setCancelable(true);

		boolean hasPhone = !phone.trim().isEmpty();
		if (!phoneOn || !hasPhone) {
			dialog.findViewById(R.id.sms_btn_ll).setVisibility(View.GONE);
			dialog.findViewById(R.id.call_btn_ll).setVisibility(View.GONE);
		}
		if (!hasPhone || !WhatsAppHelper.isAvailable(activity)) {
			dialog.findViewById(R.id.whatsapp_ll).setVisibility(View.GONE);
		}
		if ((CustomerRepository.getContactFlags(personId, activity, helper) & 0x02) == 0) {
			dialog.findViewById(R.id.email_btn_ll).setVisibility(View.GONE);
		}
		ContentValues location = CustomerRepository.getLocation(personId, activity, helper);
		if (location.getAsDouble("lat") == -1 && location.getAsDouble("lng") == -1) {
			dialog.findViewById(R.id.gpsloc_btn_ll).setVisibility(View.GONE);
		}

		View.OnClickListener listener = ConfirmDialog.dismissAndSend(dialog, callback, Long.valueOf(personId));
		for (int id : ACTION_IDS) {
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
