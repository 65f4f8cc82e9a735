package dialogs;

import android.app.Dialog;
import android.content.Context;

/**
 * The dialog of the app's item menus and pickers, shown in the given dialog style.
 */
public class ItemDialog extends Dialog {

	public ItemDialog(Context context, int themeResId) {
		super(context, themeResId);
	}
}
