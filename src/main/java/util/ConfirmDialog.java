package util;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import app.util.ThemeUtils;
import dialogs.ItemDialog;
import gmin.app.reservations.hr2g.free.R;

/**
 * The "are you sure" question before a change that cannot be undone.
 */
public class ConfirmDialog {

	/**
	 * Shows the question followed by text (e.g. "?") in the context of the given view. OK sends
	 * arg1 = R.id.ok_btn and cancel sends arg1 = R.id.cancel_btn, each after closing the dialog.
	 * cancelable says whether the back key may close it without an answer (nothing is sent
	 * then).
	 */
	public static void show(View view, String text, final Handler.Callback callback, boolean cancelable) {
		final ItemDialog dialog = new ItemDialog(view.getContext(), R.style.custom_dialog_style);
		dialog.setContentView(R.layout.ui_confirm_dlg);
		ThemeUtils.styleDialog(dialog);
		dialog.setCancelable(cancelable);
		((TextView) dialog.findViewById(R.id.confirm_text_tv)).setText(
				view.getContext().getString(R.string.ui_text_AreYouSure) + text);

		View.OnClickListener listener = dismissAndSend(dialog, callback, null);
		dialog.findViewById(R.id.ok_btn).setOnClickListener(listener);
		dialog.findViewById(R.id.cancel_btn).setOnClickListener(listener);
		dialog.show();
	}

	/**
	 * A click listener of this package's dialogs: it closes the dialog and sends arg1 = the
	 * clicked view's id and obj to the callback.
	 */
	static View.OnClickListener dismissAndSend(final Dialog dialog, final Handler.Callback callback, final Object obj) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Message msg = new Message();
				msg.arg1 = v.getId();
				msg.obj = obj;
				new Handler(callback).sendMessage(msg);
			}
		};
	}
}
