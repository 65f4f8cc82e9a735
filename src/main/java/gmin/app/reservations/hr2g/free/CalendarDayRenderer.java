/*
 * Builds an Android calendar view of several consecutive days from appointment rows stored in
 * SQLite. buildDaysView steps a Calendar from the selected date for the configured number of days.
 * For each day it creates a header DayButton and a DayLinearLayout, then calls
 * addAppointmentButtons to query that date and place its appointments in side-by-side
 * RelativeLayout columns. Queries and view construction run on the calling thread, while every
 * attach, remove or resize of live views is posted to the given Handler, which runs them in the
 * order they were posted. Touch and click listeners on the days lead back to updateSelection and
 * to the hosting activity. loadAppointments computes a slot and column model as AppointmentSlot
 * objects for the same data without building views.
 */
package gmin.app.reservations.hr2g.free;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import gmin.app.reservations.hr2g.free.shape.DayLinearLayout;

import app.util.CustomerRepository;
import app.util.DatabaseHelper;
import app.util.DbInitializer;
import app.util.GroupPositions;
import app.util.ServantRecord;
import app.util.SelectionParser;
import app.util.ThemeUtils;

import widget.AppointmentSlot;
import widget.DayButton;
import widget.HourButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Holds no instance state: every member is static, and the two static fields are shared by all
 * calls.
 */
public class CalendarDayRenderer {

    /**
     * Passed to the constructor of each AppointmentButton created here.
     */
    static float scale = 1.0f;
    /**
     * Numbers appointment buttons so that each gets its own content description, "dayApptBtn0",
     * "dayApptBtn1" and so on. buildDaysView resets it to 0, so numbering runs across all days of
     * one build.
     */
    static int apptCounter = 0;

    /**
     * Reads the number of days to show from the config. Integer.parseInt throws
     * NumberFormatException if the stored value is missing or not a number.
     */
    public static int getViewDays(Activity activity, DbInitializer dbInitializer) {
        String viewDays = DbInitializer.getConfigValue(activity,
                activity.getString(R.string.app_cfg_param_view_days));
        return Integer.parseInt(viewDays);
    }

    /**
     * Handles a touch inside a day column. It converts the touch Y to an hour row, highlights that
     * HourButton and resets the others. It then makes dayLayout the only selected day and
     * recolours the header buttons. Example: slot height 60px and touchY 135 give row 135 / 60 = 2
     * after truncation.
     */
    private static void updateSelection(final Activity activity,
                                        DayLinearLayout dayLayout, float touchY) {
        // Stored in the app's shared preferences, with a default of 1. Dimensions divided by a
        // value above 1 shrink the whole grid.
        float scaleDivider = activity.getSharedPreferences(activity.getPackageName(),Context.MODE_PRIVATE)
                .getFloat(activity.getString(R.string.shPref_scaleDivider), 1);

        LinearLayout hours = (LinearLayout) activity.findViewById(R.id.hours);
        // Uses the same formula as the slot height in addAppointmentButtons, so touched rows line
        // up with the positions where appointments are drawn.
        int h = (int) (activity.getResources().getDimensionPixelSize(R.dimen.appointment_item_btn_minHeight) / scaleDivider);
        final int touchedHourIndex = (int) (touchY / h);

        for (int i = 0; i < hours.getChildCount(); i++) {
            if (hours.getChildAt(i) instanceof HourButton) {

                final HourButton hourBtn = (HourButton) hours.getChildAt(i);

                // The row index is compared with the child position, so every child of the hours
                // layout, HourButton or not, counts as one row.
                if (i != touchedHourIndex) {
                    hourBtn.setBackgroundResource(R.drawable.day_hour_selector);
                    hourBtn.setTextColor(ThemeUtils.getThemeColor(activity,R.attr.textWhiteColor));
                    hourBtn.selected = false;
                    hourBtn.setTypeface(null,Typeface.NORMAL);
                } else {
                    hourBtn.setBackgroundResource(R.drawable.day_selected_hour_selector);
                    hourBtn.setTextColor(ThemeUtils.getThemeColor(activity,R.attr.textColor_sh1));
                    hourBtn.selected = true;
                }
            }
        }

        LinearLayout days_header = (LinearLayout) activity.findViewById(R.id.days_header);
        LinearLayout days_container = (LinearLayout) activity.findViewById(R.id.days_container);

        // Every day is deselected first and then the touched one is selected. This leaves exactly
        // one selected DayLinearLayout among the container's children when dayLayout is one of
        // them.
        for (int i = 0; i < days_container.getChildCount(); i++) {
            if (days_container.getChildAt(i) instanceof DayLinearLayout) {
                ((DayLinearLayout) days_container.getChildAt(i)).deselect();
            }
        }
        dayLayout.select();

        for (int i = 0; i < days_header.getChildCount(); i++) {
            if (days_header.getChildAt(i) instanceof DayButton) {
                // A header button belongs to the touched day when year, month and day all match;
                // it alone gets the selected text colour.
                if (dayLayout.year == ((DayButton) days_header.getChildAt(i)).year &&
                        dayLayout.month == ((DayButton) days_header.getChildAt(i)).month &&
                        dayLayout.day == ((DayButton) days_header.getChildAt(i)).day) {

                    ((Button) days_header.getChildAt(i)).setTextColor(
                            ThemeUtils.getThemeColor(activity,R.attr.mainCalDaysBarDayBtnSelectedTextColor));
                } else {
                    // The other buttons go back to either the today colour or the normal colour,
                    // so the today marker survives a change of selection.
                    if (!((DayButton) days_header.getChildAt(i)).today) {
                        ((Button) days_header.getChildAt(i)).setTextColor(
                                ThemeUtils.getThemeColor(activity,R.attr.mainCalDaysBarDayBtnTextColor));
                    } else {
                        ((Button) days_header.getChildAt(i)).setTextColor(
                                ThemeUtils.getThemeColor(activity,R.attr.mainCalDaysBarDayBtnTodayTextColor));
                    }
                }
            }
        }
    }

    /**
     * Turns a stored list of customer ids into a display label. Each customer found is written as
     * surname and name, and entries are joined with ", ". Ids with no customer record are skipped.
     * The result is the empty string when the list holds no ids or none resolve.
     */
    private static String buildPersonsLabel(Activity activity,
            DatabaseHelper databaseHelper, String persons_list) {
        String personLabel = "";
        ArrayList<Long> customerIds = ReservationDao.parseIds(persons_list);
        if (customerIds.size() > 0) {
            for (Long customerId : customerIds) {
                ContentValues customer = CustomerRepository.getCustomer(customerId, activity,
                        databaseHelper);
                if (customer == null) {
                    continue;
                }
                // The separator goes in only after earlier text exists, so the label never starts
                // with ", ".
                if (personLabel.length() > 0) {
                    personLabel = personLabel + ", ";
                }

                if (customer.getAsString(activity.getString(R.string.tc_user_surname)).length() > 0) {
                    personLabel = personLabel
                            + customer.getAsString(activity.getString(R.string.tc_user_surname));
                    // The space between surname and name is added only when both are non-empty.
                    // Surname "A" with name "B" gives "A B"; surname alone gives "A".
                    if (customer.getAsString(activity.getString(R.string.tc_user_name)).length() > 0) {
                        personLabel = personLabel + " ";
                    }
                }
                if (customer.getAsString(activity.getString(R.string.tc_user_name)).length() > 0) {
                    personLabel = personLabel
                            + customer.getAsString(activity.getString(R.string.tc_user_name));
                }
            }
        }
        return personLabel;
    }

    /**
     * Fills one day column with its appointment buttons and returns how many sub-columns it used,
     * or 0 when the date has no rows. Appointments are read in start order, and each goes into the
     * first column whose last appointment has already ended, so overlapping appointments sit side
     * by side. Button height follows duration and top margin follows start time, both in scaled
     * slot heights. All changes to dayLayout's children are posted to the handler. The layout
     * width is set directly on dayLayout before returning.
     */
    public static int addAppointmentButtons(final Activity activity,
            final DatabaseHelper databaseHelper, final DbInitializer dbInitializer,
            Handler handler, HashMap<Long, Integer> clrs,
            HashMap<Long, String> labels,
            final DayLinearLayout dayLayout, int year, int month, int day, int layoutType,
            int gridSlotCount) {

        Cursor c;

        float scaleDivider = activity.getSharedPreferences(activity.getPackageName(),Context.MODE_PRIVATE)
                .getFloat(activity.getString(R.string.shPref_scaleDivider), 1);

        // The pixel height of one time slot, the unit for every vertical position and height
        // below.
        int h = (int) (activity.getResources().getDimensionPixelSize(R.dimen.appointment_item_btn_minHeight) / scaleDivider);
        // Serves as the left margin of each button and also as the gap term in the final width
        // calculation.
        int marginLeft = (int)(activity.getResources().getDimensionPixelSize(R.dimen.calView_reserv_btn_marginLeft) / scaleDivider);

        // Columns are created only at index columns.size(), so the keys always run 0..size-1
        // without gaps. The posting loop at the end relies on this.
        final HashMap<Integer, RelativeLayout> columns = new HashMap<Integer, RelativeLayout>();

        // end time (in minutes) of the last appointment placed in each column
        final HashMap<Integer, Integer> columnEndMinutes = new HashMap<Integer, Integer>();

        // Posted before any additions, so the old children are gone before the new columns arrive.
        // The handler runs posts in order.
        handler.post(new Runnable() {
            @Override
            public void run() {
                dayLayout.removeAllViews();
            }
        });

        // The width of one appointment column, scaled like the height.
        int w =
                (int) (activity.getResources().getDimensionPixelSize(R.dimen.appointment_item_btn_minWidth) / scaleDivider);

        // The default of 30 minutes stays in force when the config value is missing or unparsable,
        // because the exception is swallowed.
        int timeslotSize = 30;

        try {
            String slotsizestr = DbInitializer.getConfigValue(activity,
                    activity.getString(R.string.app_cfg_param_time_slot_size));
            timeslotSize = Integer.parseInt(slotsizestr);
        }catch(Exception e){}

        // The grid's first hour; top offsets are measured from its start in minutes.
        int timeSlotStartHour = TimeSlotLoader.getStartHour();

        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        String table_name = activity.getString(R.string.db_tbl_appointment);
        String[] tableColumns = new String[] {
                BaseColumns._ID,
                activity.getString(R.string.tc_rsv_year),
                activity.getString(R.string.tc_rsv_month),
                activity.getString(R.string.tc_rsv_day),
                activity.getString(R.string.tc_rsv_hour),
                activity.getString(R.string.tc_rsv_minute),
                activity.getString(R.string.tc_rsv_grp_id),
                activity.getString(R.string.tc_rsv_duration),
                activity.getString(R.string.tc_rsv_state),
                activity.getString(R.string.tc_rsv_title),
                activity.getString(R.string.tc_reminder_mode),
                activity.getString(R.string.tc_sms_reminder_mode),
                activity.getString(R.string.tc_rsv_persons_list)
        };
        // Only appointments in the OK state on the exact date are drawn here. Values are bound
        // through placeholders.
        String where = activity.getString(R.string.tc_rsv_state) + " = ? "
                + " AND " + activity.getString(R.string.tc_rsv_year) + " = ? "
                + " AND " + activity.getString(R.string.tc_rsv_month) + " = ? "
                + " AND " + activity.getString(R.string.tc_rsv_day) + " = ?";
        // Sorting by start time means the first-fit column search only needs each column's last
        // end time. At equal start, the longer appointment is read first and so takes the lower
        // column.
        String order = activity.getString(R.string.tc_rsv_hour) + " ASC, "
                + activity.getString(R.string.tc_rsv_minute) + " ASC, "
                + activity.getString(R.string.tc_rsv_duration) + " DESC";
        // The month is compared as stored. buildDaysView passes Calendar.MONTH, which is
        // zero-based.
        String[] args = new String[] {
                activity.getResources().getInteger(R.integer.APPOINTMENT_STATE_OK) + "",
                year + "",month + "",day + ""
        };
        c = db.query(table_name, tableColumns, where, args, null, null, order, null);

        // Counts rows read. Zero makes the method return 0 without setting a width, so the caller
        // applies its narrow empty-day width.
        int count = 0;

        // Rows are handled one by one until moveToNext fails, which closes the cursor; an empty
        // result is closed at once.
        if (c != null && c.moveToFirst()) {

            do {
                count++;
                final long id = c.getLong(c.getColumnIndex(BaseColumns._ID));
                final int hour = c.getInt(c.getColumnIndex(activity.getString(R.string.tc_rsv_hour)));
                final int minute = c.getInt(c.getColumnIndex(activity.getString(R.string.tc_rsv_minute)));
                final int duration = c.getInt(c.getColumnIndex(activity
                        .getString(R.string.tc_rsv_duration)));
                final long groupId = c.getLong(c.getColumnIndex(activity
                        .getString(R.string.tc_rsv_grp_id)));
                // A value above -1 marks an active reminder. It widens the left padding and adds a
                // bell icon below; the SMS mode adds an SMS icon.
                final int reminderMode = c.getInt(c.getColumnIndex(activity
                        .getString(R.string.tc_reminder_mode)));
                final int smsReminderMode = c.getInt(c.getColumnIndex(activity
                        .getString(R.string.tc_sms_reminder_mode)));

                final AppointmentButton appointmentButton = new AppointmentButton(activity,
                        id, hour, minute, duration, groupId, scale);
                appointmentButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                ThemeUtils.applyTextStyle(activity,appointmentButton,R.style.dataForm_labelStyle);
                appointmentButton.setTextColor(Color.WHITE);
                appointmentButton.setContentDescription(activity
                        .getString(R.string.appointment_ok));
                appointmentButton.setGravity(Gravity.CENTER);

                // A tap opens the appointment by its id.
                appointmentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SelectionParser
                                .openAppointment(id, activity, databaseHelper, false);
                    }
                });
                // Returning true consumes the long press, so no tap is fired after the popup menu
                // opens.
                appointmentButton
                        .setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                ((CsAppMl21Activity) activity)
                                        .showAppointmentSimpleMenuPopup(view);
                                return true;
                            }
                        });

                // clrs must hold an entry for every group that appears on the day, because the
                // Integer is unboxed here. The value is used as a background drawable resource.
                int clr = clrs.get(groupId);
                // The group's label is the fallback text when the configured label source yields
                // nothing.
                String apptLabel = labels.get(groupId);

                String persons_list = null;

                // Label source from the config. In title mode the appointment title is used, then
                // the persons' names if the title is empty. In name mode the persons' names are
                // used. Any other value keeps the group label.
                int useAsLabel = Integer.parseInt(DbInitializer.getConfigValue(activity,
                        activity.getString(R.string.app_cfg_param_use_as_label)));
                if (useAsLabel == activity.getResources().getInteger(R.integer.OPT_LABEL_USE_TITLE)) {
                    String apptTitle = c.getString(c.getColumnIndex(activity
                            .getString(R.string.tc_rsv_title)));
                    if (apptTitle.length() == 0) {
                        persons_list = c.getString(c.getColumnIndex(activity
                                .getString(R.string.tc_rsv_persons_list)));
                        apptTitle = buildPersonsLabel(activity, databaseHelper, persons_list);
                    }
                    if (apptTitle.length() != 0) {
                        apptLabel = apptTitle;
                    }
                } else if (useAsLabel == activity.getResources()
                        .getInteger(R.integer.OPT_LABEL_USE_NAME)) {
                    persons_list = c.getString(c.getColumnIndex(activity
                            .getString(R.string.tc_rsv_persons_list)));
                    String apptTitle = buildPersonsLabel(activity, databaseHelper, persons_list);
                    if (apptTitle.length() != 0) {
                        apptLabel = apptTitle;
                    }
                }

                // A group without a label gives an empty button text rather than null.
                if (apptLabel == null) {
                    apptLabel = "";
                }

                appointmentButton.setBackgroundResource(clr);
                // Replaces the generic description set above with a unique one.
                appointmentButton
                        .setContentDescription("dayApptBtn" + (apptCounter++));

                // Duration measured in slots, as a fraction. Example: 45 minutes with 30-minute
                // slots gives 1.5.
                float durationInSlots = duration * 1.0f / timeslotSize;
                // Example: slot height 60px, 1.5 slots, divider 1 and bottom margin 2px give 90 -
                // 2 = 88px. The subtracted margin leaves a gap before the next button.
                int buttonHeight = (int) (activity.getResources().getDimensionPixelSize(R.dimen.appointment_item_btn_minHeight) * durationInSlots / scaleDivider)
                        - activity.getResources().getDimensionPixelSize(R.dimen.appBtn_marginBottom);

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                // Minutes since midnight; 9:15 gives 555.
                int startMinutes = hour * 60 + minute;
                int gridStartMinutes = timeSlotStartHour * 60;

                int columnNr = 0;

                appointmentButton.setEllipsize(TextUtils.TruncateAt.END);
                // Buttons of one slot or less get a single line. Longer ones allow as many lines
                // as whole slots, so 1.5 slots allow 1 line and 2.5 allow 2.
                if (durationInSlots <= 1.0f) {
                    appointmentButton.setSingleLine();
                } else {
                    appointmentButton.setMaxLines((int) durationInSlots);
                }

                for (int i = gridStartMinutes; i < startMinutes; i = i + timeslotSize) {
                }

                // The end is stored per column below and checked against later starts.
                int endMinutes = startMinutes + duration;

                // first column whose last appointment ends before this one starts
                while (true) {
                    // The comparison is strict, so back-to-back appointments share a column.
                    // Example: column 0 ends at 600, column 1 at 570, new start 570. Column 0 is
                    // skipped, column 1 fits, and the result is 1. If every column overlaps,
                    // columnNr reaches columns.size() and a new column is made.
                    if (columnNr < columns.size()
                            && columnEndMinutes.get(columnNr) > startMinutes) {
                        columnNr++;
                        continue;
                    } else {
                        break;
                    }
                }

                // A new column starts with an end time of 0, so any later appointment fits it
                // until one is placed.
                if (columns.containsKey(columnNr)) {
                    RelativeLayout columnLayout = columns.get(columnNr);
                } else {
                    RelativeLayout columnLayout = new RelativeLayout(activity);
                    columnLayout.setContentDescription("daySubCol" + columnNr);
                    columns.put(columnNr, columnLayout);
                    columnEndMinutes.put(columnNr, 0);
                }

                RelativeLayout columnLayout = columns.get(columnNr);

                // Example: grid from 8:00 (480), start 9:15 (555), 30-minute slots and height 60
                // give 60 * 75 / 30 = 150px plus the bottom margin. A start before the grid's
                // first hour gives a negative offset.
                layoutParams.topMargin = (int) (h * ((startMinutes * 1.0f - gridStartMinutes) / timeslotSize))
                        + activity.getResources().getDimensionPixelSize(R.dimen.appBtn_marginBottom);

                layoutParams.leftMargin = marginLeft;
                layoutParams.width = w;
                layoutParams.height = buttonHeight;

                // The style's text size is scaled down by the same divider as the geometry.
                appointmentButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        (int) (appointmentButton.getTextSize() / scaleDivider));

                // Short appointments get text sized from their height. Example: 15 minutes of 30
                // gives 0.5, and with buttonHeight 28 the size is 28 * 0.8 = 22.4px.
                if (durationInSlots < 1.0f) {
                    appointmentButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonHeight
                            * (1.0f - .4f * durationInSlots));
                }

                int defaultPaddingLeft = activity.getResources().getDimensionPixelSize(R.dimen.calView_hour_btn_paddingRight);
                int defaultPaddingRight = activity.getResources().getDimensionPixelSize(R.dimen.calView_hour_btn_paddingRight);

                // Short buttons shift their text upward. Example: 0.5 slots at 28px give
                // -(int)(0.5 * 0.2 * 28) = -2px of top padding; a whole slot or more gives 0.
                int textTopOffset = durationInSlots < 1.0f ? -(int)((1.0f - durationInSlots) * .2f * buttonHeight) : 0;

                // Left padding reserves room for the reminder icon drawn over the button's left
                // edge.
                if(reminderMode > -1 || smsReminderMode > -1){
                    defaultPaddingLeft = (int)(activity.getResources().getDimensionPixelSize(R.dimen.rmdIcon_size) / scaleDivider
                            +  activity.getResources().getDimensionPixelSize(R.dimen.calView_hour_btn_paddingLeft));
                }

                appointmentButton.setPadding(defaultPaddingLeft, textTopOffset,
                        defaultPaddingRight, 0);

                appointmentButton.setText(apptLabel);
                columnLayout.addView(appointmentButton, layoutParams);

                // Records this column's new end for the first-fit search of the following rows.
                columnEndMinutes.put(columnNr, endMinutes);

                // The bell icon shares the column and starts at the button's top offset. It is
                // nudged up and right when the divider exceeds 1, and its margin and width are
                // then scaled by the divider.
                if(reminderMode > -1){
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp.topMargin = layoutParams.topMargin;
                    if(scaleDivider > 1){ lp.topMargin = lp.topMargin -
                            (int)(1.1f * scaleDivider * activity.getResources().getDimensionPixelSize(R.dimen.appBtn_marginBottom)); }
                    lp.leftMargin = layoutParams.leftMargin
                            + activity.getResources().getDimensionPixelSize(R.dimen.appBtn_marginBottom);
                    if(scaleDivider > 1){ lp.leftMargin = lp.leftMargin
                            + activity.getResources().getDimensionPixelSize(R.dimen.appBtn_marginBottom); }
                    lp.width = activity.getResources().getDimensionPixelSize(R.dimen.rmdIcon_size);
                    lp.leftMargin = (int)(lp.leftMargin / scaleDivider);
                    lp.width = (int)(lp.width / scaleDivider);
                    ImageView img = new ImageView(activity);
                    img.setImageResource(R.drawable.bell);
                    columnLayout.addView(img, lp);
                }

                // The SMS icon sits lower by its own offset and further right, at 1.4 times the
                // button's left margin. It is scaled the same way as the bell.
                if(smsReminderMode > -1){
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp.topMargin = layoutParams.topMargin
                            + (int)(activity.getResources().getDimensionPixelSize(R.dimen.smsrmdIcon_topMarginOffset) / scaleDivider);
                    if(scaleDivider > 1){ lp.topMargin = lp.topMargin -
                            (int)(1.1f * scaleDivider * activity.getResources().getDimensionPixelSize(R.dimen.appBtn_marginBottom)); }
                    lp.leftMargin = (int) (layoutParams.leftMargin * 1.4
                            + activity.getResources().getDimensionPixelSize(R.dimen.appBtn_marginBottom));
                    if(scaleDivider > 1){ lp.leftMargin = lp.leftMargin
                            + activity.getResources().getDimensionPixelSize(R.dimen.appBtn_marginBottom); }
                    lp.width = activity.getResources().getDimensionPixelSize(R.dimen.smsrmdIcon_size);
                    lp.leftMargin = (int)(lp.leftMargin / scaleDivider);
                    lp.width = (int)(lp.width / scaleDivider);
                    ImageView img = new ImageView(activity);
                    img.setImageResource(R.drawable.auto_sms_gray);
                    columnLayout.addView(img, lp);
                }

                // After the last row the cursor is closed, and one post per column attaches the
                // columns to dayLayout in index order. columnNrCopy gives each runnable its own
                // index.
                if (!(c.moveToNext())) {
                    c.close();

                    for (int j = 0; j < columns.size(); j++) {
                        final int columnNrCopy = j;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Only the last column gets right padding equal to marginLeft,
                                // which closes the gap at the day's right edge.
                                if (columnNrCopy == columns.size() - 1) {
                                    columns.get(columnNrCopy).setPadding(0, 0, marginLeft, 0);
                                }
                                dayLayout.addView(columns
                                        .get(columnNrCopy));
                            }
                        });
                    }
                    // The only exit from the do-while loop.
                    break;
                }
            } while (true);
        } else if (c != null) {
            c.close();
        }

        // A day with no rows still gets one empty column, so the spacer below has a parent and the
        // day keeps its grid height.
        if (columns.size() == 0) {
            columns.put(0, new RelativeLayout(activity));
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dayLayout
                            .addView(columns.get(0));
                }
            });
        }

        // Read before the spacer is added. The spacer goes inside column 0, so the count is
        // unaffected.
        int columnsFinalSize = columns.size();

        // A 1px invisible view placed gridSlotCount slot heights down forces column 0, and so the
        // day, to be tall enough for the whole grid. The height passed to the constructor is
        // replaced by 1 below.
        final Button spacer = new Button(activity);
        spacer.setId(9999);
        spacer.setBackgroundColor(Color.TRANSPARENT);
        spacer.setText("");
        RelativeLayout.LayoutParams spacerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, h * gridSlotCount);
        spacerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        spacerParams.topMargin = h * gridSlotCount;
        spacerParams.height = 1;

        // Posted after the column attachments, so the spacer lands in column 0 once it is part of
        // dayLayout.
        handler.post(new Runnable() {
            @Override
            public void run() {
                columns.get(0).addView(spacer, spacerParams);
            }
        });

        // Resizes the spare area above the hour buttons so it matches the header button height
        // computed the same way in buildDaysView: full height at divider 1, otherwise divided by
        // divider * 0.75. This post repeats for every day built.
        handler.post(new Runnable() {
            @Override
            public void run() {
                int dateBarBtnsPadding = (int)(activity.getResources().getDimensionPixelSize(R.dimen.cal_menu_btn_xl_padding) * .6f / scaleDivider);
                activity.findViewById(R.id.hour_btns_topSpare).setPadding(dateBarBtnsPadding,dateBarBtnsPadding,
                        dateBarBtnsPadding,dateBarBtnsPadding);
                ViewGroup.LayoutParams params;
                if(scaleDivider > 1){
                    params = activity.findViewById(R.id.hour_btns_topSpare).getLayoutParams();
                    params.height = (int) (activity.getResources().getDimensionPixelSize(R.dimen.date_btn_minHeight) / (scaleDivider * .75f)) ;
                }else{
                    params = activity.findViewById(R.id.hour_btns_topSpare).getLayoutParams();
                    params.height = activity.getResources().getDimensionPixelSize(R.dimen.date_btn_minHeight);
                }
            }
        });

        if (count == 0) {
            return 0;
        }

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each column takes marginLeft plus w, and the last column adds marginLeft of right
        // padding. Example: 2 columns, w 100px and margin 8px give 200 + 3 * 8 = 224px.
        // buildDaysView's posted header-width step reads this width.
        lp.width = columnsFinalSize * w + (columnsFinalSize + 1) * marginLeft;
        dayLayout.setLayoutParams(lp);

        return columnsFinalSize;
    }

    /**
     * Builds a model of the date's appointments for a slot grid instead of views. Each kept row
     * becomes an AppointmentSlot with a day timestamp, a label, a column, a start slot, a servant
     * constant and a length in slots. Rows are kept only when the group's first listed servant is
     * available. slotCount must cover every slot an appointment reaches, or the slots array index
     * overflows. It returns null when the query gives no rows, and a possibly empty list
     * otherwise.
     */
    public static ArrayList<AppointmentSlot> loadAppointments(Activity activity,
            DatabaseHelper databaseHelper, DbInitializer dbInitializer,
            int slotCount, int year, int month, int day, int gridSlotCount) {

        ArrayList<AppointmentSlot> appointmentSlots = new ArrayList<AppointmentSlot>();
        // Loaded once and scanned for every row.
        ArrayList<ServantRecord> servants = GroupPositions.getServantList(activity, databaseHelper);

        int timeSlotSize = 30;
        Cursor c;
        final HashMap<Integer, RelativeLayout> columns = new HashMap<Integer, RelativeLayout>();
        // Per-slot bookkeeping: how many columns a slot has and which column indexes are taken in
        // it.
        final ColumnSlot[] slots = new ColumnSlot[slotCount];

        for (int i = 0; i < slotCount; i++) {
            slots[i] = new ColumnSlot();
            slots[i].count = 0;
            slots[i].columns = 0;
            slots[i].extra = 0;
            slots[i].used = new ArrayList<Integer>();
        }

        try {
            String slotsizestr = DbInitializer.getConfigValue(activity,
                    activity.getString(R.string.app_cfg_param_time_slot_size));
            timeSlotSize = Integer.parseInt(slotsizestr);
        }catch(Exception e){}

        int timeSlotStartHour = TimeSlotLoader.getStartHour();
        int count = 0;

        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        String table_name = activity.getString(R.string.db_tbl_appointment);
        String[] tableColumns = new String[] {
                BaseColumns._ID,
                activity.getString(R.string.tc_rsv_year),
                activity.getString(R.string.tc_rsv_month),
                activity.getString(R.string.tc_rsv_day),
                activity.getString(R.string.tc_rsv_hour),
                activity.getString(R.string.tc_rsv_minute),
                activity.getString(R.string.tc_rsv_grp_id),
                activity.getString(R.string.tc_rsv_duration),
                activity.getString(R.string.tc_rsv_state),
                activity.getString(R.string.tc_rsv_title),
                activity.getString(R.string.tc_rsv_note),
                activity.getString(R.string.tc_rsv_persons_list)
        };
        // Unlike the view builder, every state except the cache state is included here.
        String where = activity.getString(R.string.tc_rsv_state) + " <> ?"
                + " AND " + activity.getString(R.string.tc_rsv_year) + " = ?"
                + " AND " + activity.getString(R.string.tc_rsv_month) + " = ?"
                + " AND " + activity.getString(R.string.tc_rsv_day) + " = ?";
        String order = activity.getString(R.string.tc_rsv_hour) + " ASC, "
                + activity.getString(R.string.tc_rsv_minute) + " ASC, "
                + activity.getString(R.string.tc_rsv_duration) + " DESC";
        String[] args = new String[] {
                activity.getResources().getInteger(R.integer.APPOINTMENT_STATE_IN_CACHE) + "",
                year + "",month + "", day + ""
        };
        c = db.query(table_name, tableColumns, where, args, null, null, order, null);

        if (c != null && c.moveToFirst()) {
            do {

                count++;
                final int appt_year = c.getInt(c.getColumnIndex(activity
                        .getString(R.string.tc_rsv_year)));
                final int appt_month = c.getInt(c.getColumnIndex(activity
                        .getString(R.string.tc_rsv_month)));
                final int appt_day = c.getInt(c.getColumnIndex(activity
                        .getString(R.string.tc_rsv_day)));
                final int appt_hour = c.getInt(c.getColumnIndex(activity
                        .getString(R.string.tc_rsv_hour)));
                final int appt_minute = c.getInt(c.getColumnIndex(activity
                        .getString(R.string.tc_rsv_minute)));
                final int duration = c.getInt(c.getColumnIndex(activity
                        .getString(R.string.tc_rsv_duration)));
                final long groupId = c.getLong(c.getColumnIndex(activity
                        .getString(R.string.tc_rsv_grp_id)));
                // The servant constant comes from the appointment's group record.
                int appt_servant = GroupPositions
                        .getGroup(groupId, activity, databaseHelper).getAsInteger(activity.getString(R.string.tc_servant_const_id));

                // Any value outside the first fourteen servant constants is folded into the
                // fifteenth.
                if (appt_servant != activity.getResources().getInteger(R.integer.SERVANT1_CONST_ID) &&
                        appt_servant != activity.getResources().getInteger(R.integer.SERVANT2_CONST_ID) &&
                        appt_servant != activity.getResources().getInteger(R.integer.SERVANT3_CONST_ID) &&
                        appt_servant != activity.getResources().getInteger(R.integer.SERVANT4_CONST_ID) &&
                        appt_servant != activity.getResources().getInteger(R.integer.SERVANT5_CONST_ID) &&
                        appt_servant != activity.getResources().getInteger(R.integer.SERVANT6_CONST_ID) &&
                        appt_servant != activity.getResources().getInteger(R.integer.SERVANT7_CONST_ID) &&
                        appt_servant != activity.getResources().getInteger(R.integer.SERVANT8_CONST_ID) &&
                        appt_servant != activity.getResources().getInteger(R.integer.SERVANT9_CONST_ID) &&
                        appt_servant != activity.getResources().getInteger(R.integer.SERVANT10_CONST_ID) &&
                        appt_servant != activity.getResources().getInteger(R.integer.SERVANT11_CONST_ID) &&
                        appt_servant != activity.getResources().getInteger(R.integer.SERVANT12_CONST_ID) &&
                        appt_servant != activity.getResources().getInteger(R.integer.SERVANT13_CONST_ID) &&
                        appt_servant != activity.getResources().getInteger(R.integer.SERVANT14_CONST_ID)
                        ) {
                    appt_servant = activity.getResources().getInteger(R.integer.SERVANT15_CONST_ID);
                }

                int servantPointer = -1;
                String personLabel = "";

                // only the first servant of the group is considered
                for (ServantRecord servant : servants) {
                    // Servants of other groups are skipped. The first one of this group decides:
                    // if it is unavailable, the row is dropped; otherwise its name is taken.
                    if (servant.getGroupId() != groupId) {
                        continue;
                    }
                    if (servant.getValues().getAsInteger(activity
                            .getString(R.string.tc_servant_available)) == 0) {
                        break;
                    }

                    // Surname and name are joined with no separator. This label is used only when
                    // the configured source yields nothing.
                    personLabel = servant.getValues()
                            .getAsString(
                                    activity.getString(R.string.tc_servant_surname))
                            + servant.getValues().getAsString(
                            activity.getString(R.string.tc_servant_name));

                    // Any value other than -1 marks that an available servant was found.
                    servantPointer = 999;
                    break;
                }

                // Rows whose group has no available servant leave no AppointmentSlot, but they
                // still count toward count.
                if (servantPointer != -1) {
                    String persons_list = null;
                    String apptLabel = personLabel;

                    // Same label choice as in addAppointmentButtons, with the servant's name as
                    // the fallback instead of the group label.
                    int useAsLabel = Integer.parseInt(DbInitializer.getConfigValue(activity,
                            activity.getString(R.string.app_cfg_param_use_as_label)));
                    if (useAsLabel == activity.getResources().getInteger(R.integer.OPT_LABEL_USE_TITLE)) {
                        String apptTitle = c.getString(c.getColumnIndex(activity
                                .getString(R.string.tc_rsv_title)));
                        if (apptTitle.length() == 0) {
                            persons_list = c.getString(c.getColumnIndex(activity
                                    .getString(R.string.tc_rsv_persons_list)));
                            apptTitle = buildPersonsLabel(activity, databaseHelper, persons_list);
                        }
                        if (apptTitle.length() != 0) {
                            apptLabel = apptTitle;
                        }
                    } else if (useAsLabel == activity.getResources()
                            .getInteger(R.integer.OPT_LABEL_USE_NAME)) {
                        persons_list = c.getString(c.getColumnIndex(activity
                                .getString(R.string.tc_rsv_persons_list)));
                        String apptTitle = buildPersonsLabel(activity, databaseHelper, persons_list);
                        if (apptTitle.length() != 0) {
                            apptLabel = apptTitle;
                        }
                    }

                    if (apptLabel == null) {
                        apptLabel = "";
                    }

                    // Labels longer than 12 characters become their first 10 characters plus
                    // "...". A 15-character label becomes 13 characters.
                    if (apptLabel.length() > 12) {
                        apptLabel = apptLabel.substring(0, 10) + "...";
                    }

                    // number of time slots covered by the appointment
                    int durationSlots = duration;
                    // Rounds up to whole slots, with at least 1. With 30-minute slots, 0 or 30
                    // gives 1, 45 gives (45 + 29) / 30 = 2, and 61 gives 3.
                    if (durationSlots <= timeSlotSize) {
                        durationSlots = 1;
                    } else {
                        durationSlots = (durationSlots + timeSlotSize - 1) / timeSlotSize;
                    }

                    int startMinutes = appt_hour * 60 + appt_minute;
                    int slotStartMinutes = timeSlotStartHour * 60;
                    int slotNr = 0;

                    // Counts slot boundaries before the start, so a start between boundaries lands
                    // in the next slot. Example: grid at 8:00, 30-minute slots, start 8:40 (520)
                    // gives slot 2 at 9:00 (540). Starts at or before the grid start give slot 0.
                    while (slotStartMinutes < startMinutes) {
                        slotStartMinutes = slotStartMinutes + timeSlotSize;
                        slotNr++;
                    }

                    int endMinutes = startMinutes + duration;

                    int iterator = 0;
                    boolean foundEmptyCol = false;
                    int columnNr = 0;

                    // Marks every slot from the rounded start up to the end. Example: start 540
                    // with 60 minutes ends at 600 and marks two slots, 540 and 570. The loop does
                    // not run when the rounded start is at or past the end.
                    for (int i = slotStartMinutes; i < endMinutes; i = i + timeSlotSize) {
                        // The column is picked only in the first slot, as the lowest index below
                        // that slot's column count not yet used, or the next new index. Later
                        // slots of the same appointment reuse it.
                        if (iterator == 0) {
                            for (int j = 0; j < slots[slotNr + iterator].columns; j++) {
                                if (!slots[slotNr + iterator].used.contains(j)) {
                                    foundEmptyCol = true;
                                    columnNr = j;
                                    break;
                                }
                            }
                            if (!foundEmptyCol) {
                                columnNr = slots[slotNr + iterator].columns;
                            }
                        }

                        if (!foundEmptyCol) {
                            slots[slotNr + iterator].columns = columnNr + 1;
                        } else {
                            slots[slotNr + iterator].columns++;
                        }
                        slots[slotNr + iterator].used.add(columnNr);
                        slots[slotNr + iterator].count++;
                        iterator++;
                    }

                    if (columns.containsKey(columnNr)) {
                        RelativeLayout columnLayout = columns.get(columnNr);
                    } else {
                        RelativeLayout columnLayout = new RelativeLayout(activity);
                        columnLayout.setContentDescription("daySubCol" + columnNr);
                        columns.put(columnNr, columnLayout);
                    }

                    // The timestamp identifies the day: the stored date with hour, minute and
                    // second set to 0, 0 and 1.
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.YEAR, appt_year);
                    cal.set(Calendar.MONTH, appt_month);
                    // The stored month goes straight into Calendar.MONTH, which is zero-based.
                    cal.set(Calendar.DAY_OF_MONTH, appt_day);
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 1);

                    AppointmentSlot slot = new AppointmentSlot(cal.getTimeInMillis(), apptLabel, columnNr,
                            slotNr, appt_servant, durationSlots);

                    appointmentSlots.add(slot);
                }
                if (!(c.moveToNext())) {
                    c.close();
                    break;
                }
            } while (true);
        } else if (c != null) {
            c.close();
        }

        if (columns.size() == 0) {
            columns.put(0, new RelativeLayout(activity));
        }

        // A date with no rows gives null rather than an empty list. Callers must tell the two
        // apart.
        if (count == 0) {
            return null;
        }

        return appointmentSlots;
    }

    /**
     * Returns the date of the first selected DayLinearLayout, or of the first child when none is
     * selected, or today when the container is empty. The hour is set to 1, and minutes and
     * seconds keep the current time. The first child is cast without a check, so it must be a
     * DayLinearLayout, as buildDaysView arranges by adding each day before its separator.
     */
    public static Calendar getSelectedDate(Activity activity) {

        LinearLayout days_container = (LinearLayout) activity.findViewById(R.id.days_container);
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 1);
        for (int i = 0; i < days_container.getChildCount(); i++) {
            if (i == 0) {
                c.set(Calendar.YEAR, ((DayLinearLayout)days_container.getChildAt(i)).year);
                c.set(Calendar.MONTH, ((DayLinearLayout)days_container.getChildAt(i)).month);
                c.set(Calendar.DAY_OF_MONTH, ((DayLinearLayout)days_container.getChildAt(i)).day);
            }
            if (days_container.getChildAt(i) instanceof DayLinearLayout) {
                if (((DayLinearLayout) days_container.getChildAt(i)).isSelected()) {
                    c.set(Calendar.YEAR, ((DayLinearLayout)days_container.getChildAt(i)).year);
                    c.set(Calendar.MONTH, ((DayLinearLayout)days_container.getChildAt(i)).month);
                    c.set(Calendar.DAY_OF_MONTH, ((DayLinearLayout)days_container.getChildAt(i)).day);
                    break;
                }
            }
        }
        return c;
    }

    /**
     * Rebuilds the header row and the day columns for viewDays days, starting at the selected
     * date. Each day's open state comes from the configured weekday list. Appointment columns are
     * built through addAppointmentButtons. Listeners are attached for selecting a day, long
     * presses and touches. endTimeSlotNr is the grid slot count that sets each day's height.
     */
    public static void buildDaysView(final Activity activity,
            DatabaseHelper databaseHelper, DbInitializer dbInitializer,
            Handler handler, int selectedYear, int selectedMonth, int selectedDay, int endTimeSlotNr) {

        float scaleDivider = activity.getSharedPreferences(activity.getPackageName(),Context.MODE_PRIVATE)
                .getFloat(activity.getString(R.string.shPref_scaleDivider), 1);

        String viewDaysStr = DbInitializer.getConfigValue(activity,
                activity.getString(R.string.app_cfg_param_view_days));
        int viewDays = Integer.parseInt(viewDaysStr);

        // A day count outside 1..31 returns before anything is posted, so the current view stays
        // as it was.
        if (viewDays < 1 || viewDays > 31) {
            return;
        }

        // Colours and labels by group are loaded once and shared by all days.
        HashMap<Long, Integer> clrs = GroupPositions.loadColors(activity, databaseHelper);
        HashMap<Long, String> labels = GroupPositions.loadLabels(activity, databaseHelper);

        // Today's date is read before c is moved to the selected date; it is later compared to
        // mark the today button.
        Calendar c = Calendar.getInstance();
        int currentYear = c.get(Calendar.YEAR);
        int currentMonth = c.get(Calendar.MONTH);
        int currentDay = c.get(Calendar.DAY_OF_MONTH);

        c.set(Calendar.YEAR, selectedYear);
        c.set(Calendar.MONTH, selectedMonth);
        c.set(Calendar.DAY_OF_MONTH, selectedDay);
        // A time of 00:00:01 keeps the date stable while days are added below.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 1);

        final LinearLayout days_header = (LinearLayout) activity.findViewById(R.id.days_header);
        final LinearLayout days_container = (LinearLayout) activity.findViewById(R.id.days_container);

        // Posted first, so both rows are empty before any day is added by the later posts.
        handler.post(new Runnable() {
            @Override
            public void run() {
                days_container.removeAllViews();
                days_header.removeAllViews();
            }
        });

        int w = (int) (activity.getResources().getDimensionPixelSize(R.dimen.appointment_item_btn_minWidth) / scaleDivider);

        // A comma-separated list of weekday numbers on which days are open.
        String showDays = DbInitializer.getConfigValue(activity,
                activity.getString(R.string.app_cfg_param_show_days));

        // Restarts appointment numbering for this build.
        apptCounter = 0;

        for (int i = 0; i < viewDays; i++) {

            boolean dayOpen = false;

            // Without any digit in the setting, every day stays closed. Each entry must parse as
            // an integer, so an empty entry such as the middle of "1,,3" throws.
            if (showDays != null && showDays.matches(".*[0-9].*")) {
                String[] daysList = showDays.split(",");
                for (String s : daysList) {
                    int shownDay = Integer.parseInt(s.trim());
                    // Maps 1..7 with 7 as Sunday onto Calendar's 1..7 with 1 as Sunday. 7 or 0
                    // become 1 (Sunday), and 1 becomes 2 (Monday).
                    if (shownDay == 7) {shownDay = 0;}
                    shownDay = shownDay + 1;
                    if (shownDay == c.get(Calendar.DAY_OF_WEEK)) {
                        dayOpen = true;
                        break;
                    }
                }
            }

            // A two-letter weekday from the locale's short name: "Mon" gives "Mo". A one-letter
            // name stays one capital letter.
            String weekDay = String.format(Locale.getDefault(), "%ta", c).substring(0,1).toUpperCase();
            if(String.format(Locale.getDefault(), "%ta", c).length() > 1){
                weekDay = weekDay + String.format(Locale.getDefault(), "%ta", c).substring(1,2).toLowerCase();
            }

            boolean isToday = false;
            if (c.get(Calendar.YEAR) == currentYear && c.get(Calendar.MONTH) == currentMonth
                    && c.get(Calendar.DAY_OF_MONTH) == currentDay) {
                isToday = true;
            }

            boolean daySelected = false;

            if (c.get(Calendar.YEAR) == selectedYear && c.get(Calendar.MONTH) == selectedMonth
                    && c.get(Calendar.DAY_OF_MONTH) == selectedDay) {
               daySelected = true;
            }

            final Button b = new DayButton(activity, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.DAY_OF_WEEK), dayOpen, isToday);

            ThemeUtils.applyTextStyle(activity,b,R.style.dataForm_labelStyle);

            b.setGravity(Gravity.CENTER);
            b.setPadding(0, 0, 0, 0);

            // For example "Mo   5 Jan": %te is the day of month without a leading zero and %tb is
            // the short month name.
            b.setText(weekDay + "   "
                    + String.format(Locale.getDefault(), "%te %tb", c, c));
            b.setContentDescription("weekDayBtn" + i);

            b.setTextColor(ThemeUtils.getThemeColor(activity,R.attr.mainCalDaysBarDayBtnTextColor));

            // Sundays get their own background attribute.
            int defaultBg = ThemeUtils.resolveResourceId(activity,
                    c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? R.attr.calDaysBarDay7Btn : R.attr.calDaysBarDayBtn);

            b.setBackgroundResource(defaultBg);

            if (isToday) {
                b.setTextColor(ThemeUtils.getThemeColor(activity,R.attr.mainCalDaysBarDayBtnTodayTextColor));
            }

            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.height = activity.getResources().getDimensionPixelSize(R.dimen.date_btn_minHeight);

            // When scaled, the header height is divided by divider * 0.75; divider 2 gives a third
            // less than full height.
            if(scaleDivider > 1){
                layoutParams.height = (int) (activity.getResources().getDimensionPixelSize(R.dimen.date_btn_minHeight) / (scaleDivider * .75f));
            }

            // The selected day's header button gets no left margin; the others get a one-border
            // margin on both sides.
            if(daySelected){
                layoutParams.setMargins(0, 0, activity.getResources().getDimensionPixelSize(R.dimen.thinFrame_border_width_1),
                        0);
            } else {
                layoutParams.setMargins(activity.getResources().getDimensionPixelSize(R.dimen.thinFrame_border_width_1),
                        0, activity.getResources().getDimensionPixelSize(R.dimen.thinFrame_border_width_1),
                        0);
            }

            final DayLinearLayout dayLayout = new DayLinearLayout(activity, c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), dayOpen);

            dayLayout.setContentDescription("dayCont" + i);

            dayLayout.setPadding(
                    activity.getResources().getDimensionPixelSize(R.dimen.thinFrame_border_width_1), 0,
                    activity.getResources().getDimensionPixelSize(R.dimen.thinFrame_border_width_1), 0);

            // Closed days get the out-of-service background; open days get a plain colour.
            if (!dayOpen) {
                dayLayout.setBackgroundResource(R.drawable.oos_day_bg);
            } else {
                dayLayout.setBackgroundColor(activity.getResources().getColor(R.color.day_container_bgColor));
            }

            // Runs synchronously and posts its own child changes before the attach step below. The
            // day's columns are therefore in place when the day joins the container. It returns 0
            // for a date with no appointments.
            int columnCount = addAppointmentButtons(activity, databaseHelper, dbInitializer, handler,
                    clrs, labels, dayLayout, c.get(Calendar.YEAR), c
                            .get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
                    R.integer.CALENDAR_LAYOUT_TYPE_SINGLE_COLUMN_PER_DAY, endTimeSlotNr);

            // Used only for empty days, which get a fixed narrow width below.
            final LinearLayout.LayoutParams dayColumnParams = new LinearLayout.LayoutParams(
                    w, LinearLayout.LayoutParams.MATCH_PARENT);

            // At divider 1 the header text grows by 1 / 0.85, about 18%. Otherwise it is divided
            // by divider * 0.75.
            if(scaleDivider == 1){
                b.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(b.getTextSize() / .85));
            }else{
                b.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(b.getTextSize() / (scaleDivider * .75)));
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    days_header.addView(b, layoutParams);
                    days_container.addView(dayLayout);
                }
            });

            // Empty day: the out-of-service width plus two borders, scaled. Example: 40px and 1px
            // borders at divider 1 give 42px. The header button is that width minus its own
            // margins.
            if (columnCount == 0) {
                dayColumnParams.width = activity.getResources().getDimensionPixelSize(R.dimen.oos_date_btn_minWidth);
                dayColumnParams.width = dayColumnParams.width + 2 * activity.getResources().getDimensionPixelSize(R.dimen.thinFrame_border_width_1);
                dayColumnParams.width = (int) (dayColumnParams.width / scaleDivider);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dayLayout.setLayoutParams(dayColumnParams);
                        b.setWidth(dayColumnParams.width - layoutParams.leftMargin - layoutParams.rightMargin);
                    }
                });
            } else {
                // Days with appointments take the width addAppointmentButtons set on dayLayout. It
                // is read when the runnable runs, so the header button matches the columns.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        b.setWidth(dayLayout.getLayoutParams().width - layoutParams.leftMargin - layoutParams.rightMargin);
                    }
                });
            }

            // Tapping a header button resets every header text colour. Among days whose chosen
            // flag is set, it selects the one with the same date and deselects the rest. It then
            // colours the tapped button and tells the activity, which refreshes and reloads the
            // slots for that date.
            b.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    for(int i = 0; i < days_header.getChildCount(); i++){
                        if(days_header.getChildAt(i) instanceof DayButton){
                            ((Button)days_header.getChildAt(i)).setTextColor(activity.getResources().getColor(R.color.date_td_btn_textColor));
                        }
                    }

                    for(int i = 0; i < days_container.getChildCount(); i++){
                        if(days_container.getChildAt(i) instanceof DayLinearLayout){
                            if(((DayLinearLayout)days_container.getChildAt(i)).isDayChosen()){
                                if(((DayLinearLayout)days_container.getChildAt(i)).year ==
                                        ((DayButton)v).year && ((DayLinearLayout)days_container.getChildAt(i)).month ==
                                        ((DayButton)v).month && ((DayLinearLayout)days_container.getChildAt(i)).day ==
                                        ((DayButton)v).day){
                                    ((DayLinearLayout)days_container.getChildAt(i)).select();
                                }else{
                                    ((DayLinearLayout)days_container.getChildAt(i)).deselect();
                                }
                            }
                        }
                    }

                    DayButton selectedBtn = (DayButton)v;
                    selectedBtn.setTextColor(activity.getResources().getColor(R.color.date_btn_selected_textColor));
                    ((CsAppMl21Activity) activity).onDaySelected(selectedBtn.year, selectedBtn.month, selectedBtn.day);
                    ((CsAppMl21Activity) activity).refreshSlots();
                    TimeSlotLoader.loadSlots((CsAppMl21Activity) activity, databaseHelper, dbInitializer, handler,
                            selectedBtn.year, selectedBtn.month, selectedBtn.day, viewDays);
                }
            });

            // Returning false leaves the long press unconsumed, so releasing it also triggers the
            // click listener.
            b.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ((CsAppMl21Activity) activity).onDayLongPress(((DayButton)v).year,
                            ((DayButton)v).month,
                            ((DayButton)v).day);
                    return false;
                }
            });

            // On ACTION_DOWN the touch Y is kept on the day and used to select the touched hour
            // and day. Returning false leaves the event to the click and long-click handling.
            dayLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ((DayLinearLayout) v).touchY = event.getY();
                        CalendarDayRenderer.updateSelection(activity, ((DayLinearLayout) v),
                                event.getY());
                    }

                    return false;
                }
            });

            // A long press on a day column opens the free-place popup anchored at that column.
            // Returning false lets the click handling go on.
            dayLayout.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    ((CsAppMl21Activity) activity).showFreePlacePopup(v);
                    LinearLayout hours = (LinearLayout) activity.findViewById(R.id.hours);
                    Calendar dayChoose = Calendar.getInstance();
                    dayChoose.set(Calendar.YEAR, ((DayLinearLayout) v).year);
                    dayChoose.set(Calendar.YEAR, ((DayLinearLayout) v).month);
                    dayChoose.set(Calendar.YEAR, ((DayLinearLayout) v).day);
                    dayChoose.set(Calendar.HOUR_OF_DAY, 1);

                    for (int i = 0; i < hours.getChildCount(); i++) {
                        if (hours.getChildAt(i) instanceof Button) {

                        }

                    }
                    return false;
                }
            });

            // A vertical line one border wide follows each day. The same params are reused for a
            // matching spacer in the header, so both rows stay aligned.
            LinearLayout.LayoutParams sepParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            sepParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            sepParams.width = activity.getResources().getDimensionPixelSize(R.dimen.thinFrame_border_width_1);
            sepParams.rightMargin = 0;
            sepParams.leftMargin = 0;

            View separator = new View(activity);
            separator.setBackgroundColor(ThemeUtils.getThemeColor(activity,R.attr.day_vLineSeparator_color));

            View headerSpacer = new View(activity);
            // The colour's alpha byte is zero, so the header spacer is invisible and only takes up
            // width.
            headerSpacer.setBackgroundColor(0x0000FF00);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    days_container.addView(separator, sepParams);
                    days_header.addView(headerSpacer, sepParams);
                }
            });

            // Moves to the next day; Calendar carries over into the next month and year.
            c.add(Calendar.DAY_OF_MONTH, 1);
        }

        // Posted after all days, so it runs once the whole view has been rebuilt.
        handler.post(new Runnable() {
            @Override
            public void run() {
                days_container.setPadding(0,0,0,0);
            }
        });
    }
}
