package dialogs;

import android.app.Activity;
import android.util.DisplayMetrics;

public class DialogUtils {

	/**
	 * Width of the activity's display in pixels.
	 */
	public static int getWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
}
