package gmin.app.reservations.hr2g.free;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.util.ContactDialogs;
import app.util.DatabaseHelper;
import app.util.DbInitializer;
import app.util.DurationClockDialog;
import app.util.DurationFormatter;
import app.util.SelectionParser;
import app.util.ThemeUtils;
import dialogs.ItemDialog;
import gmin.app.reservations.hr2g.free.shape.DayLinearLayout;
import widget.HourButton;

import java.util.Calendar;
import java.util.Locale;

/**
 * The launcher: the multi-day calendar. The hour column and the day columns are built by SyncTask
 * in the background (TimeSlotLoader, CalendarDayRenderer), which hand their views to the UI
 * thread through this activity's handler.
 */
public class CsAppMl21Activity extends Activity {

    DatabaseHelper dbHelper;
    DbInitializer dbInitializer;
    // Made on the UI thread, so the renderers' posts run there.
    Handler handler = new Handler();

    // the first day shown, and the day chosen last (the date picker opens at it)
    Calendar shownDate = Calendar.getInstance();
    Calendar selectedDate = Calendar.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.cs_app_main);

        dbHelper = new DatabaseHelper(getApplicationContext());
        dbInitializer = new DbInitializer(getApplicationContext());
        dbInitializer.initDatabase(Locale.getDefault().getLanguage());

        findViewById(R.id.cal_date_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CsAppMl21Activity.this, MonthViewActivity.class);
                intent.putExtra("y", selectedDate.get(Calendar.YEAR));
                intent.putExtra("m", selectedDate.get(Calendar.MONTH));
                intent.putExtra("d", selectedDate.get(Calendar.DAY_OF_MONTH));
                startActivityForResult(intent, getResources().getInteger(R.integer.CAL_DATE_PICK_ACT_ID));
            }
        });
        findViewById(R.id.cal_customers_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(CsAppMl21Activity.this, CustomersActivity.class),
                        getResources().getInteger(R.integer.APP_CUSTOMERS_ACTIVITY_ID));
            }
        });

        redraw();
    }

    /**
     * Rebuilds the hour column and then the days from the shown date. Both tasks run on the serial
     * AsyncTask executor, and mode 3 waits until the hour column is in.
     */
    void redraw() {
        selectedDate.setTimeInMillis(shownDate.getTimeInMillis());
        ((Button) findViewById(R.id.cal_date_btn)).setText(DurationFormatter.formatDate(this, selectedDate));
        int y = shownDate.get(Calendar.YEAR);
        int m = shownDate.get(Calendar.MONTH);
        int d = shownDate.get(Calendar.DAY_OF_MONTH);
        int viewDays = CalendarDayRenderer.getViewDays(this, dbInitializer);
        new SyncTask(1, this, dbHelper, dbInitializer, handler, y, m, d, viewDays, 0).execute();
        new SyncTask(3, this, dbHelper, dbInitializer, handler, y, m, d, viewDays, 0).execute();
    }

    /**
     * A day header was tapped: it becomes the chosen day.
     */
    public void onDaySelected(int year, int month, int day) {
        selectedDate.set(year, month, day);
        ((Button) findViewById(R.id.cal_date_btn)).setText(DurationFormatter.formatDate(this, selectedDate));
    }

    /**
     * Drops the highlight of the touched hour row.
     */
    public void refreshSlots() {
        LinearLayout hours = (LinearLayout) findViewById(R.id.hours);
        for (int i = 0; i < hours.getChildCount(); i++) {
            HourButton hourButton = (HourButton) hours.getChildAt(i);
            hourButton.selected = false;
            hourButton.setBackgroundResource(R.drawable.day_hour_selector);
            hourButton.setTextColor(ThemeUtils.getThemeColor(this, R.attr.textWhiteColor));
        }
    }

    /**
     * A long press on a day header shows the calendar from that day.
     */
    public void onDayLongPress(int year, int month, int day) {
        shownDate.set(year, month, day);
        redraw();
    }

    /**
     * A long press on a free place: a new appointment at that day and at the time of the touched
     * hour row (the row height is the one CalendarDayRenderer gives a slot).
     */
    public void showFreePlacePopup(View v) {
        DayLinearLayout dayLayout = (DayLinearLayout) v;
        float scaleDivider = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)
                .getFloat(getString(R.string.shPref_scaleDivider), 1);
        int slotHeight = (int) (getResources().getDimensionPixelSize(R.dimen.appointment_item_btn_minHeight) / scaleDivider);
        int slotSize = Integer.parseInt(DbInitializer.getConfigValue(this,
                getString(R.string.app_cfg_param_time_slot_size)));
        int minutes = TimeSlotLoader.getStartHour() * 60 + (int) (dayLayout.touchY / slotHeight) * slotSize;

        Intent intent = new Intent(this, AddAppointmentActivity.class);
        intent.putExtra("year", dayLayout.year);
        intent.putExtra("month", dayLayout.month);
        intent.putExtra("day", dayLayout.day);
        intent.putExtra("hour", minutes / 60);
        intent.putExtra("minute", minutes % 60);
        startActivityForResult(intent, getResources().getInteger(R.integer.CAL_NEW_APPOINTMENT_ACT_ID));
    }

    /**
     * The menu of an appointment: open it, its duration clock, call or WhatsApp one of its persons,
     * SMS or e-mail to some of them.
     */
    public void showAppointmentSimpleMenuPopup(View v) {
        final long id = ((AppointmentButton) v).id;
        final Dialog dialog = new ItemDialog(this, R.style.custom_dialog_style);
        dialog.setContentView(R.layout.cal_appt_menu_dlg);
        dialog.setTitle(((AppointmentButton) v).getText());
        ThemeUtils.styleDialog(dialog);
        dialog.setCancelable(true);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                if (clicked.getId() == R.id.cal_open_btn) {
                    dialog.dismiss();
                    SelectionParser.openAppointment(id, CsAppMl21Activity.this, dbHelper, false);
                } else if (clicked.getId() == R.id.cal_clock_btn) {
                    dialog.dismiss();
                    new DurationClockDialog().show(CsAppMl21Activity.this, dbHelper, handler, null, id);
                } else if (clicked.getId() == R.id.sms_btn) {
                    ContactDialogs.showContactDialog(CsAppMl21Activity.this, dbHelper, dbInitializer,
                            2, 4, id, null, dialog, clicked.getId());
                } else if (clicked.getId() == R.id.email_btn) {
                    ContactDialogs.showContactDialog(CsAppMl21Activity.this, dbHelper, dbInitializer,
                            2, 3, id, null, dialog, clicked.getId());
                } else {
                    // call_btn or whatsapp_btn: the contact dialog acts by the view id
                    ContactDialogs.showContactDialog(CsAppMl21Activity.this, dbHelper, dbInitializer,
                            1, 0, id, null, dialog, clicked.getId());
                }
            }
        };
        for (int buttonId : new int[] {R.id.cal_open_btn, R.id.cal_clock_btn, R.id.call_btn,
                R.id.whatsapp_btn, R.id.sms_btn, R.id.email_btn}) {
            dialog.findViewById(buttonId).setOnClickListener(listener);
        }
        dialog.show();
    }

    /**
     * Any screen started here may have changed appointments, so the calendar is redrawn. A date
     * from the month view, or the y/m/d an appointment form hands back after a move, is shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == getResources().getInteger(R.integer.CAL_DATE_PICK_ACT_ID)) {
                shownDate.set(data.getIntExtra("to_year", -1), data.getIntExtra("to_month", -1),
                        data.getIntExtra("to_day", -1));
            } else if (data.hasExtra("y")) {
                shownDate.set(data.getIntExtra("y", -1), data.getIntExtra("m", -1),
                        data.getIntExtra("d", -1));
            }
        }
        redraw();
    }

    @Override
    protected void onDestroy() {
        dbHelper.close();
        super.onDestroy();
    }
}
