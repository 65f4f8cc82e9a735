package widgets;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * The text of a customer's row, carrying the customer's id.
 */
public class CustomerRowView extends TextView {

	public final long customerId;

	public CustomerRowView(Context context, long customerId) {
		super(context);
		this.customerId = customerId;
	}

	/**
	 * The row holds the click listener, so a click on its text is a click on the row (the
	 * customers list repeats a row's click through this view after a permission grant).
	 */
	@Override
	public boolean performClick() {
		return ((View) getParent()).performClick();
	}
}
