package widgets;

import android.content.Context;
import android.widget.CheckBox;

/**
 * A check box that carries the id of the contact (customer) it selects; -1 for "select all".
 */
public class CheckableContactBox extends CheckBox {

	public final long contactId;

	public CheckableContactBox(Context context, long contactId) {
		super(context);
		this.contactId = contactId;
	}
}
