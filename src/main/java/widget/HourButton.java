package widget;

import android.content.Context;
import android.widget.Button;

/**
 * One row of the calendar's hour column. The renderer marks the touched row as selected.
 */
public class HourButton extends Button {

    public boolean selected = false;

    public HourButton(Context context) {
        super(context);
    }
}
