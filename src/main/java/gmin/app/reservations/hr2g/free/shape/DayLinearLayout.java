package gmin.app.reservations.hr2g.free.shape;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * The appointment column of one day. touchY is where the last touch went down, for the free place
 * popup. The month is the 0-based Calendar month.
 */
public class DayLinearLayout extends LinearLayout {

    public int year;
    public int month;
    public int day;
    public float touchY = 0;
    private final boolean open;

    public DayLinearLayout(Activity activity, int year, int month, int day, boolean open) {
        super(activity);
        this.year = year;
        this.month = month;
        this.day = day;
        this.open = open;
    }

    public void select() {
        setSelected(true);
    }

    public void deselect() {
        setSelected(false);
    }

    /**
     * Whether the day's weekday is one of the shown days (the show_days setting).
     */
    public boolean isDayChosen() {
        return open;
    }
}
