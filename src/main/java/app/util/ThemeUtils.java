package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import gmin.app.reservations.hr2g.free.R;

/**
 * The app's one theme (AppTheme) and the lookups of its attributes, the text styles and the
 * common dialog look.
 */
public class ThemeUtils {

	/**
	 * Must run before setContentView, as setTheme does.
	 */
	public static void applyTheme(Activity activity) {
		activity.setTheme(R.style.AppTheme);
	}

	/**
	 * Index of the theme the activity uses, passed on as "thi" to other screens; the app has one,
	 * AppTheme.
	 */
	public static int getThemeIndex(Activity activity) {
		return 0;
	}

	/**
	 * The colour a theme attribute points at, resolved in the context's theme; 0 when unset.
	 */
	public static int getThemeColor(Context context, int attr) {
		TypedArray a = context.obtainStyledAttributes(new int[] { attr });
		int color = a.getColor(0, 0);
		a.recycle();
		return color;
	}

	/**
	 * The resource id (a drawable, mostly) a theme attribute points at; 0 when unset.
	 */
	public static int resolveResourceId(Context context, int attr) {
		TypedArray a = context.obtainStyledAttributes(new int[] { attr });
		int id = a.getResourceId(0, 0);
		a.recycle();
		return id;
	}

	/**
	 * Sets the text appearance (size, colour, typeface) of the style on the view.
	 */
	public static void applyTextStyle(Context context, TextView view, int styleId) {
		view.setTextAppearance(context, styleId);
	}

	/**
	 * Gives a dialog the common width, nine tenths of the screen. Call it after setContentView.
	 */
	public static void styleDialog(Dialog dialog) {
		DisplayMetrics dm = dialog.getContext().getResources().getDisplayMetrics();
		dialog.getWindow().setLayout((int) (dm.widthPixels * 0.9f), WindowManager.LayoutParams.WRAP_CONTENT);
	}

	public static void showMessage(Activity activity, String text) {
		Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * Asks with OK and cancel. Only OK calls back, with arg1 = R.id.ok_btn; cancel just closes.
	 */
	public static void showConfirmDialog(Activity activity, String text, String title, final Handler.Callback callback) {
		new AlertDialog.Builder(activity)
			.setTitle(title)
			.setMessage(text)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Message msg = new Message();
					msg.arg1 = R.id.ok_btn;
					new Handler(callback).sendMessage(msg);
				}
			})
			.setNegativeButton(android.R.string.cancel, null)
			.show();
	}
}
