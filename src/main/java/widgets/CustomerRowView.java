package widgets;

import android.content.Context;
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
}
