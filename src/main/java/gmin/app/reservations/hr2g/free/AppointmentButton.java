package gmin.app.reservations.hr2g.free;

import android.app.Activity;
import android.widget.Button;

/**
 * An appointment in the calendar. It keeps the row id for the appointment's menu; position, size
 * and colour are set by CalendarDayRenderer.
 */
public class AppointmentButton extends Button {

    public final long id;

    public AppointmentButton(Activity activity, long id, int hour, int minute, int duration,
            long groupId, float scale) {
        super(activity);
        this.id = id;
    }
}
