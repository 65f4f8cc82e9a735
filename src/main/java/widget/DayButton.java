package widget;

import android.content.Context;
import android.widget.Button;

/**
 * A button standing for one date: a cell of the month view or a day header of the calendar. The
 * month is the 0-based Calendar month.
 */
public class DayButton extends Button {

    public int year;
    public int month;
    public int day;
    public boolean today = false;

    public DayButton(Context context, int year, int month, int day) {
        super(context);
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * The calendar's day header; no caller reads the weekday or the open flag back.
     */
    public DayButton(Context context, int year, int month, int day, int dayOfWeek, boolean open,
            boolean today) {
        this(context, year, month, day);
        this.today = today;
    }
}
