package gmin.app.reservations.hr2g.free;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import app.util.DatabaseHelper;
import app.util.DbInitializer;
import app.util.DurationFormatter;
import app.util.ThemeUtils;
import widget.HourButton;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Builds the calendar's hour column R.id.hours: one HourButton per time slot, from the whole hour
 * of the show_from_hour setting ("HH:MM") up to show_to_hour. Each button is exactly one slot
 * height tall, the height CalendarDayRenderer gives a slot.
 */
public class TimeSlotLoader {

    private static volatile int loadedCount = 0;
    private static volatile int startHour = 0;

    /**
     * Number of hour buttons in the column; 0 from the start of a load until the buttons are in.
     */
    public static int getLoadedCount() {
        return loadedCount;
    }

    public static int getStartHour() {
        return startHour;
    }

    /**
     * May run on a background thread: the buttons are made here and put into the column through
     * the handler, which belongs to the UI thread.
     */
    public static void loadSlots(final Activity activity, DatabaseHelper helper,
            DbInitializer dbInit, Handler handler, int year, int month, int day, int days) {
        loadedCount = 0;

        int slotSize = Integer.parseInt(DbInitializer.getConfigValue(activity,
                activity.getString(R.string.app_cfg_param_time_slot_size)));
        String[] from = DbInitializer.getConfigValue(activity,
                activity.getString(R.string.app_cfg_param_show_from_hour)).split(":");
        String[] to = DbInitializer.getConfigValue(activity,
                activity.getString(R.string.app_cfg_param_show_to_hour)).split(":");
        startHour = Integer.parseInt(from[0].trim());
        int endMinutes = Integer.parseInt(to[0].trim()) * 60 + Integer.parseInt(to[1].trim());

        float scaleDivider = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                .getFloat(activity.getString(R.string.shPref_scaleDivider), 1);
        final int slotHeight = (int) (activity.getResources().getDimensionPixelSize(R.dimen.appointment_item_btn_minHeight) / scaleDivider);

        final ArrayList<HourButton> buttons = new ArrayList<HourButton>();
        Calendar c = Calendar.getInstance();
        for (int minuteOfDay = startHour * 60; minuteOfDay < endMinutes; minuteOfDay = minuteOfDay + slotSize) {
            c.set(Calendar.HOUR_OF_DAY, minuteOfDay / 60);
            c.set(Calendar.MINUTE, minuteOfDay % 60);
            HourButton hourButton = new HourButton(activity);
            ThemeUtils.applyTextStyle(activity, hourButton, R.style.dataForm_labelStyle);
            hourButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (hourButton.getTextSize() / scaleDivider));
            hourButton.setBackgroundResource(R.drawable.day_hour_selector);
            hourButton.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textWhiteColor));
            hourButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            hourButton.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.calView_hour_btn_paddingLeft), 0,
                    activity.getResources().getDimensionPixelSize(R.dimen.calView_hour_btn_paddingRight), 0);
            hourButton.setText(DurationFormatter.formatTimeOfDay(activity, c));
            buttons.add(hourButton);
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout hours = (LinearLayout) activity.findViewById(R.id.hours);
                hours.removeAllViews();
                for (HourButton hourButton : buttons) {
                    hours.addView(hourButton, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, slotHeight));
                }
                loadedCount = buttons.size();
            }
        });
    }
}
