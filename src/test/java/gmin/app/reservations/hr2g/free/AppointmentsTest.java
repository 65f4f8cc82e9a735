/*
 * End-to-end Robolectric tests of the calendar screen and the appointment form, checked against
 * the appointment rows in the database. They cover creating by long press, groups, moving through
 * the date and time pickers, delete, the duration clock, the menu's contact actions, the conflict
 * rules, service-list parsing and date-result bounds. Child screens are driven by hand: open()
 * builds the activity the parent last started for a result and keeps its request code in req, and
 * back() returns to the parent in Android's order. Some results show up only after real time
 * passes, so await polls, sleeping and draining the looper. The fixed qualifiers give the calendar
 * a known layout size.
 */
package gmin.app.reservations.hr2g.free;

import static java.util.Calendar.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

import app.util.CustomerRepository;
import app.util.DatabaseHelper;
import app.util.DurationFormatter;
import gmin.app.reservations.hr2g.free.shape.DayLinearLayout;
import util.AppointmentChecker;
import util.DefaultGroupProvider;
import widget.DayButton;
import widgets.CheckableContactBox;

/** Appointments from the calendar. Seeded tomorrow: 11:15 .. 13:30, default group at 12:45. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w900dp-h1100dp-mdpi")
public class AppointmentsTest {

    /**
     * Request code of the screen most recently built by open(). Each open() overwrites it, so a
     * test copies it before opening another screen.
     */
    static int req;

    /**
     * Moves the looper's clock ahead by ms and runs every task due by then, including delayed
     * posts such as the clock's one-second tick.
     */
    static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    static void await(BooleanSupplier ok) throws InterruptedException {
        // At most 300 rounds of 20 ms (about 6 s). It never fails by itself, so callers check the
        // condition again afterwards.
        for (int i = 0; i < 300 && !ok.getAsBoolean(); i++) { idle(0); Thread.sleep(20); }
        idle(0);
    }

    static ActivityController<CsAppMl21Activity> calendar() throws InterruptedException {
        ActivityController<CsAppMl21Activity> c = Robolectric.buildActivity(CsAppMl21Activity.class).setup();
        StartTest.awaitCalendar(c.get());
        return c;
    }

    /** Creates the screen that the activity started for a result. */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
        // Takes the queued start. The class check fails if the parent opened a different screen.
        ShadowActivity.IntentForResult i = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(cls.getName(), i.intent.getComponent().getClassName());
        req = i.requestCode;
        return Robolectric.buildActivity(cls, i.intent).setup();
    }

    /** Back to the stopped parent in Android's order: restart, start, result, resume. */
    static void back(ActivityController<?> parent, int code, Activity child) {
        assertTrue(child.isFinishing());
        parent.pause().stop().restart();
        // Passes the child's own result code and intent under the given request code.
        shadowOf(parent.get()).callOnActivityResult(code, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        parent.resume();
        idle(0);
    }

    @SuppressWarnings("unchecked")
    static <V extends View> ArrayList<V> all(View root, Class<V> type) {
        ArrayList<View> out = new ArrayList<>();
        StartTest.collect(root, type, out);
        return (ArrayList<V>) (ArrayList<?>) out;
    }

    /**
     * Today moved by n days in the default calendar, so month and year roll over as needed.
     */
    static Calendar inDays(int n) {
        Calendar c = getInstance();
        c.add(DAY_OF_MONTH, n);
        return c;
    }

    /**
     * The day column matching year, 0-based month and day, or null when that date is not shown.
     */
    static DayLinearLayout day(Activity a, Calendar c) {
        for (DayLinearLayout d : all(a.findViewById(R.id.days_container), DayLinearLayout.class))
            if (d.year == c.get(YEAR) && d.month == c.get(MONTH) && d.day == c.get(DAY_OF_MONTH)) return d;
        return null;
    }

    static boolean firstDay(Activity a, Calendar c) {
        // True when the date's column is the first child of days_container, that is, the shown
        // days start at it.
        return day(a, c) == ((ViewGroup) a.findViewById(R.id.days_container)).getChildAt(0);
    }

    static AppointmentButton appt(Activity a, int daysAhead, int n) {
        // The nth appointment button in that day's column, in view order.
        return all(day(a, inDays(daysAhead)), AppointmentButton.class).get(n);
    }

    static AppointmentButton button(Activity a, long id) {
        // Searches all shown days for the row's button. A null result means the button is not
        // drawn (yet), which the await conditions use.
        for (AppointmentButton b : all(a.findViewById(R.id.days_container), AppointmentButton.class)) if (b.id == id) return b;
        return null;
    }

    /**
     * Null once the row is deleted, which deleteAsksFirst relies on.
     */
    static ContentValues row(Activity a, long id) { return ReservationDao.loadValues(id, a, new DatabaseHelper(a)); }

    static String col(Activity a, long id, int column) { return row(a, id).getAsString(a.getString(column)); }

    static String cols(Activity a, long id, int... columns) {
        String s = "";
        // Joins the values with single spaces and trims the result, e.g. hour 14, minute 0,
        // duration 45 and group 3 give "14 0 45 3".
        for (int c : columns) s += " " + col(a, id, c);
        return s.trim();
    }

    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /**
     * Height in pixels of one 15-minute slot row of the day column.
     */
    static int slotH(Activity a) { return a.getResources().getDimensionPixelSize(R.dimen.appointment_item_btn_minHeight); }

    /** Long press on a free place: slot rows of 15 minutes from 10:00. */
    static ActivityController<AddAppointmentActivity> longPress(Activity cal, int daysAhead, int slot) {
        DayLinearLayout d = day(cal, inDays(daysAhead));
        // The touch lands 3 px into the slot's row, so the long click picks that slot. For
        // example, slot 16 is 10:00 + 16 × 15 min = 14:00.
        d.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, slot * slotH(cal) + 3, 0));
        d.performLongClick();
        return open(cal, AddAppointmentActivity.class);
    }

    static Dialog tap(Dialog d, int id) {
        // Returns the latest dialog after draining: the one the click opened, or the same one if
        // it opened none.
        d.findViewById(id).performClick();
        idle(0);
        return ShadowDialog.getLatestDialog();
    }

    static Dialog tap(Activity a, int id) {
        a.findViewById(id).performClick();
        idle(0);
        return ShadowDialog.getLatestDialog();
    }

    static Dialog menu(AppointmentButton b, int item) {
        // A long press opens the appointment's menu dialog, and the item is tapped in it.
        b.performLongClick();
        return tap(ShadowDialog.getLatestDialog(), item);
    }

    static <V extends View> ArrayList<V> list(Dialog d, Class<V> type) { return all(d.findViewById(R.id.items_list_ll), type); }

    static void click(Activity a, int id) { a.findViewById(id).performClick(); }

    /**
     * Opens the form's duration picker and taps one duration button.
     */
    static void duration(Activity f, int buttonId) { tap(tap(f, R.id.rsv_duration_btn_ll), buttonId); }

    static void ok(Activity f) {
        click(f, R.id.ok_btn);
        // Moves the clock 100 ms so work posted after OK can run before the test checks the
        // result.
        idle(100);
    }

    static long lastId(Activity a) {
        // The newest appointment row, as long as _id values only grow.
        return android.database.DatabaseUtils.longForQuery(new DatabaseHelper(a).getReadableDatabase(),
                "SELECT max(_id) FROM " + a.getString(R.string.db_tbl_appointment), null);
    }

    static void set(Activity a, int table, long id, int column, Object value) {
        ContentValues cv = new ContentValues();
        // Writes straight to the table as text, without going through the form, to set up edge
        // cases.
        cv.put(a.getString(column), String.valueOf(value));
        new DatabaseHelper(a).getWritableDatabase().update(a.getString(table), cv, "_id = ?", new String[] {"" + id});
    }

    static DayButton dayButton(Activity m, Calendar c) {
        // Only cells with a click listener count, so a cell without one never matches.
        for (DayButton b : all(m.findViewById(R.id.month_days_table), DayButton.class))
            if (b.hasOnClickListeners() && b.year == c.get(YEAR) && b.month == c.get(MONTH) && b.day == c.get(DAY_OF_MONTH)) return b;
        return null;
    }

    static void pickTime(Activity t, int list, int value) {
        // Clicks each time button in the list whose value equals value.
        for (TimePickerDlgAct.TimeButton b : all(t.findViewById(list), TimePickerDlgAct.TimeButton.class))
            if (b.getValue() == value) b.performClick();
    }

    @Test
    public void newAppointmentByLongPressOnAFreePlace() throws Exception {
        ActivityController<CsAppMl21Activity> cal = calendar();
        CsAppMl21Activity a = cal.get();
        // Tomorrow, slot 16 (14:00), the time the final assert expects.
        ActivityController<AddAppointmentActivity> fc = longPress(a, 1, 16);
        // Saved because the later open() calls overwrite req.
        int calReq = req;
        AddAppointmentActivity f = fc.get();
        ((EditText) f.findViewById(R.id.title_edit)).setText("Haircut");
        // The separator icon adds a dashed line to the note.
        click(f, R.id.ico_hrsep);
        assertTrue(text(f, R.id.appt_note).contains("------"));
        for (TextView t : list(tap(f, R.id.customer_group_sel_btn), TextView.class))
            if (t.getText().toString().equals("Group 3")) t.performClick();
        idle(0);
        assertEquals("Group 3", text(f, R.id.customer_group_sel_btn));
        duration(f, R.id.btn_rsvDur_45min);
        // A clickable OK means 45 minutes at 14:00 in Group 3 does not collide with anything.
        assertTrue(f.findViewById(R.id.ok_btn).isClickable());

        // a typed name: the suggestion picked adds a person row
        AutoCompleteTextView cu = f.findViewById(R.id.cu_filter_edit);
        cu.setText("Anna");
        // ArrayAdapter filters off the main thread, so the test waits for the single match, shown
        // surname first.
        await(() -> cu.getAdapter().getCount() == 1);
        assertEquals("Smith Anna", cu.getAdapter().getItem(0));
        // The test calls the listener directly with position 0 instead of tapping the drop-down.
        cu.getOnItemClickListener().onItemClick(null, null, 0, 0);
        idle(0);
        ViewGroup persons = f.findViewById(R.id.rsv_persons_ll);
        assertEquals(1, persons.getChildCount());
        // the customers list in pick mode adds another
        click(f, R.id.add_cu_iv);
        ActivityController<CustomersActivity> lc = open(f, CustomersActivity.class);
        ViewGroup rows = lc.get().findViewById(R.id.customerRows_layout);
        // In pick mode, tapping the last customer row returns that customer to the form.
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        back(fc, req, lc.get());
        assertEquals(2, persons.getChildCount());
        // two services
        click(f, R.id.add_srvc_iv);
        ActivityController<ServiceSelectAct> sc = open(f, ServiceSelectAct.class);
        // Checks the first two service boxes.
        for (int i = 0; i < 2; i++) all(sc.get().findViewById(R.id.qty_rows_ll), ServiceSelectAct.ServiceCheckBox.class).get(i).setChecked(true);
        click(sc.get(), R.id.ok_btn);
        back(fc, req, sc.get());
        // Two chosen services give three children in the services layout.
        assertEquals(3, ((ViewGroup) f.findViewById(R.id.rsv_srvcs_ll)).getChildCount());

        ok(f);
        back(cal, calReq, f);
        long id = lastId(a);
        // Stored as hour 14, minute 0, 45 minutes and group id 3.
        assertEquals("14 0 45 3", cols(a, id, R.string.tc_rsv_hour, R.string.tc_rsv_minute, R.string.tc_rsv_duration, R.string.tc_rsv_grp_id));
        for (widgets.CustomerRowView r : all(persons, widgets.CustomerRowView.class))
            assertTrue(ReservationDao.parseIds(col(a, id, R.string.tc_rsv_persons_list)).contains(r.customerId));
        assertEquals(2, ReservationDao.parseServices(col(a, id, R.string.tc_rsv_srvcs)).size());
        await(() -> button(a, id) != null);
        AppointmentButton b = button(a, id);
        assertEquals("Haircut", b.getText().toString());
        int mb = a.getResources().getDimensionPixelSize(R.dimen.appBtn_marginBottom);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) b.getLayoutParams();
        // The button starts 16 slot rows down plus the bottom margin. Its height is 3 rows (45
        // min) minus that margin.
        assertEquals(16 * slotH(a) + mb, lp.topMargin);
        assertEquals(3 * slotH(a) - mb, lp.height);
    }

    @Test
    public void defaultGroupAndDisabledGroup() throws Exception {
        CsAppMl21Activity a = calendar().get();
        long def = DefaultGroupProvider.getDefaultGroupId(a);
        // Slot 20 (15:00). A new form preselects the default group, shown as "Group 2", and saves
        // its id.
        AddAppointmentActivity f = longPress(a, 1, 20).get();
        assertEquals("Group 2", text(f, R.id.customer_group_sel_btn));
        ok(f);
        assertTrue(f.isFinishing());
        assertEquals("" + def, col(a, lastId(a), R.string.tc_rsv_grp_id));

        set(a, R.string.db_tbl_servant, def, R.string.tc_servant_available, 0);
        long last = lastId(a);
        f = longPress(a, 1, 24).get();
        ok(f);
        assertFalse(f.isFinishing());
        assertEquals(a.getString(R.string.text_SelectedGroupIsDisabled), ShadowToast.getTextOfLatestToast());
        // OK is refused with a toast, the form stays open and no row is added.
        assertEquals(last, lastId(a));
    }

    @Test
    public void editAndMoveByTheDateAndTimePickers() throws Exception {
        ActivityController<CsAppMl21Activity> cal = calendar();
        CsAppMl21Activity a = cal.get();
        AppointmentButton b = appt(a, 1, 1);
        String title = col(a, b.id, R.string.tc_rsv_title);
        b.performClick();
        ActivityController<AddAppointmentActivity> fc = open(a, AddAppointmentActivity.class);
        int calReq = req;
        AddAppointmentActivity f = fc.get();
        assertEquals(title, text(f, R.id.title_edit));
        assertEquals(col(a, b.id, R.string.tc_rsv_note), text(f, R.id.appt_note));
        assertEquals(2, ((ViewGroup) f.findViewById(R.id.rsv_persons_ll)).getChildCount());
        assertEquals("Group 1", text(f, R.id.customer_group_sel_btn));
        // The second appointment tomorrow loads with its title, note, two persons, Group 1 and 15
        // minutes.
        assertEquals(a.getString(R.string.text_rsvDur_15min), text(f, R.id.rsv_duration_btn));

        Calendar mon = inDays(1);
        while (mon.get(DAY_OF_WEEK) != MONDAY) mon.add(DAY_OF_MONTH, 1);
        click(f, R.id.date_btn);
        ActivityController<MonthViewActivity> mc = open(f, MonthViewActivity.class);
        // When that Monday is not in the shown month's grid, the view moves one month ahead.
        if (dayButton(mc.get(), mon) == null) click(mc.get(), R.id.date_arr_right);
        dayButton(mc.get(), mon).performClick();
        back(fc, req, mc.get());
        click(f, R.id.time_btn);
        ActivityController<TimePickerDlgAct> tc = open(f, TimePickerDlgAct.class);
        pickTime(tc.get(), R.id.hr_ll, 9);
        pickTime(tc.get(), R.id.mins_ll, 30);
        click(tc.get(), R.id.dlg_ok_btn);
        back(fc, req, tc.get());
        ok(f);
        // The moved row stores the Monday (0-based month) at 9:30.
        assertEquals(mon.get(YEAR) + " " + mon.get(MONTH) + " " + mon.get(DAY_OF_MONTH) + " 9 30", cols(a, b.id, R.string.tc_rsv_year,
                R.string.tc_rsv_month, R.string.tc_rsv_day, R.string.tc_rsv_hour, R.string.tc_rsv_minute));
        // The form's result carries the new day in "d", so the calendar can show that date.
        assertEquals(mon.get(DAY_OF_MONTH), shadowOf(f).getResultIntent().getIntExtra("d", -1));
        back(cal, calReq, f);
        // Back in the calendar, the Monday becomes the first shown column with the moved button in
        // it.
        await(() -> firstDay(a, mon) && button(a, b.id) != null);
        assertTrue(firstDay(a, mon) && button(a, b.id) != null);

        // cancel leaves the row as it was
        button(a, b.id).performClick();
        f = open(a, AddAppointmentActivity.class).get();
        ((EditText) f.findViewById(R.id.title_edit)).setText("changed");
        click(f, R.id.cancel_btn);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(f).getResultCode());
        // Cancel returns RESULT_CANCELED and leaves the stored title unchanged.
        assertEquals(title, col(a, b.id, R.string.tc_rsv_title));
    }

    @Test
    public void deleteAsksFirst() throws Exception {
        ActivityController<CsAppMl21Activity> cal = calendar();
        CsAppMl21Activity a = cal.get();
        AppointmentButton b = appt(a, 0, 0);
        long other = appt(a, 0, 1).id;
        b.performClick();
        ActivityController<AddAppointmentActivity> fc = open(a, AddAppointmentActivity.class);
        int calReq = req;
        AddAppointmentActivity f = fc.get();
        // Cancelling the confirmation keeps the row and leaves the form open.
        tap(tap(f, R.id.delete_btn), R.id.cancel_btn);
        assertNotNull(row(a, b.id));
        assertFalse(f.isFinishing());
        tap(tap(f, R.id.delete_btn), R.id.ok_btn);
        // Confirming deletes the row.
        assertNull(row(a, b.id));
        back(cal, calReq, f);
        // The calendar drops the deleted button but keeps the other one.
        await(() -> button(a, b.id) == null && button(a, other) != null);
        assertTrue(button(a, b.id) == null && button(a, other) != null);

        // a row gone before its form starts leaves the form empty
        button(a, other).performClick();
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        // The row is deleted after its start intent is taken but before the form is built, so the
        // form opens with an empty title.
        new DatabaseHelper(a).getWritableDatabase().delete(a.getString(R.string.db_tbl_appointment), "_id = ?", new String[] {"" + other});
        assertEquals("", text(Robolectric.buildActivity(AddAppointmentActivity.class, i).setup().get(), R.id.title_edit));
    }

    @Test
    public void durationClock() throws Exception {
        CsAppMl21Activity a = calendar().get();
        AppointmentButton b = appt(a, 0, 0);
        Dialog d = menu(b, R.id.cal_clock_btn);
        tap(d, R.id.startpause_btn);
        // Start writes a non-zero start timestamp.
        assertNotEquals("0", col(a, b.id, R.string.tc_rsv_rtc_start_ts));
        Thread.sleep(20);
        tap(d, R.id.startpause_btn);
        assertEquals("0", col(a, b.id, R.string.tc_rsv_rtc_start_ts));
        // Pause sets the start back to 0 and adds the run time to duration_ms.
        assertNotEquals("0", col(a, b.id, R.string.tc_rsv_rtc_duration_ms));
        // Reset asks first. After OK the stored duration is 0.
        tap(tap(d, R.id.reset_btn), R.id.ok_btn);
        assertEquals("0", col(a, b.id, R.string.tc_rsv_rtc_duration_ms));
        d.dismiss();

        // without pro a clock running past 5 minutes cannot be paused
        String sixAgo = "" + (System.currentTimeMillis() - 6 * 60000);
        set(a, R.string.db_tbl_appointment, b.id, R.string.tc_rsv_rtc_start_ts, sixAgo);
        d = menu(b, R.id.cal_clock_btn);
        assertEquals(View.GONE, d.findViewById(R.id.time_tv).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.purchase_msg_tv).getVisibility());
        tap(d, R.id.startpause_btn);
        // Without pro the dialog hides the time and shows the purchase message, and tapping pause
        // leaves the start time unchanged.
        assertEquals(sixAgo, col(a, b.id, R.string.tc_rsv_rtc_start_ts));
        d.dismiss();

        // a new appointment's form: the clock of row 0 is shown, followed and carried into the new row
        AddAppointmentActivity f = longPress(a, 1, 20).get();
        // Starts the clock from the new form's own clock dialog.
        tap(f, R.id.rsv_rtc_duration_btn_ll).findViewById(R.id.startpause_btn).performClick();
        String began = "" + (System.currentTimeMillis() - 65000);
        set(a, R.string.db_tbl_appointment, 0, R.string.tc_rsv_rtc_start_ts, began);
        ShadowDialog.getLatestDialog().dismiss();
        idle(0);
        String shown = text(f, R.id.rsv_rtc_duration_btn);
        assertTrue(shown, shown.startsWith("0:01:0"));
        // A real second must pass for the time to change, and idle(1100) runs the one-second tick
        // that shows it again.
        Thread.sleep(1100);
        idle(1100);
        assertNotEquals(shown, text(f, R.id.rsv_rtc_duration_btn));
        ok(f);
        // The saved row takes row 0's start time, and row 0 goes back to 0.
        assertEquals(began, col(a, lastId(a), R.string.tc_rsv_rtc_start_ts));
        assertEquals("0", col(a, 0, R.string.tc_rsv_rtc_start_ts));
    }

    @Test
    public void appointmentMenu() throws Exception {
        CsAppMl21Activity a = calendar().get();
        // Granted beforehand so the call and message actions go ahead without a permission
        // request.
        shadowOf(a.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.CALL_PHONE);
        AppointmentButton b = appt(a, 0, 0);
        ArrayList<Long> ids = ReservationDao.parseIds(col(a, b.id, R.string.tc_rsv_persons_list));
        DatabaseHelper h = new DatabaseHelper(a);
        String phone = CustomerRepository.getCustomer(ids.get(0), a, h).getAsString(a.getString(R.string.tc_user_tel_no));

        menu(b, R.id.cal_open_btn);
        // Open starts the form with this appointment's id.
        assertEquals(b.id, shadowOf(a).getNextStartedActivityForResult().intent.getLongExtra("appointment_db_id", -1));
        // call and WhatsApp: a row per person, a tap leaves the app
        list(menu(b, R.id.call_btn), LinearLayout.class).get(1).performClick();
        assertEquals("tel:" + android.net.Uri.encode(phone), shadowOf(a).getNextStartedActivity().getDataString());
        android.content.pm.PackageInfo wa = new android.content.pm.PackageInfo();
        wa.packageName = "com.whatsapp";
        // A package of this name is installed, so the menu's WhatsApp action starts its intent.
        shadowOf(a.getPackageManager()).installPackage(wa);
        list(menu(b, R.id.whatsapp_btn), LinearLayout.class).get(1).performClick();
        // The WhatsApp link keeps only the digits of the phone number.
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().startsWith("whatsapp://send?phone=" + phone.replaceAll("[^0-9]", "")));

        // SMS: a person without a phone is greyed, OK is off until someone is checked
        set(a, R.string.db_tbl_user, ids.get(1), R.string.tc_user_tel_no, "");
        Dialog d = menu(b, R.id.sms_btn);
        ArrayList<CheckableContactBox> boxes = list(d, CheckableContactBox.class);
        // Box 0 is "select all" (-1), box 1 the first person and box 2 the second, disabled
        // because that person now has no phone.
        assertFalse(boxes.get(2).isEnabled());
        assertFalse(d.findViewById(R.id.ok_btn).isEnabled());
        boxes.get(1).setChecked(true);
        assertTrue(d.findViewById(R.id.ok_btn).isEnabled());
        tap(d, R.id.ok_btn);
        Intent sms = shadowOf(a).getNextStartedActivity();
        assertEquals("smsto:" + phone, sms.getDataString());
        // The SMS body carries both name parts, the appointment's date and its 15-minute duration.
        assertEquals("Hello " + CustomerRepository.getNamePart(a, h, ids.get(0), 0) + " " + CustomerRepository.getNamePart(a, h, ids.get(0), 1)
                + ", your appointment: " + DurationFormatter.formatDate(a, getInstance()) + ", duration "
                + DurationFormatter.formatDuration(a, 15) + ". \nAndroid Application", sms.getStringExtra("sms_body"));
        // e-mail to all, through the chooser
        d = menu(b, R.id.email_btn);
        // Box 0 checks everyone. The chooser wraps the mail intent in EXTRA_INTENT, which holds
        // both addresses.
        list(d, CheckableContactBox.class).get(0).setChecked(true);
        tap(d, R.id.ok_btn);
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(2, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hello "));
    }

    @Test
    public void conflictRuleEdges() throws Exception {
        CsAppMl21Activity a = calendar().get();
        // tomorrow at the free 10:45, default group: 2 h ends as its 12:45 appointment starts
        AddAppointmentActivity f = longPress(a, 1, 3).get();
        View ok = f.findViewById(R.id.ok_btn);
        duration(f, R.id.btn_rsvDur_2h);
        assertTrue(ok.isClickable());
        duration(f, R.id.btn_rsvDur_2h5);
        // 2.5 h would run past 12:45, so OK stops being clickable. 2 h ends exactly at 12:45 and
        // is allowed.
        assertFalse(ok.isClickable());
        duration(f, R.id.btn_rsvDur_2h);
        assertTrue(ok.isClickable());

        DatabaseHelper h = new DatabaseHelper(a);
        Calendar t = inDays(1);
        int y = t.get(YEAR), m = t.get(MONTH), d = t.get(DAY_OF_MONTH);
        // The sixth button tomorrow is the default group's 12:45 appointment, as the group check
        // confirms.
        long g = DefaultGroupProvider.getDefaultGroupId(a), own = appt(a, 1, 5).id;
        assertEquals("" + g, col(a, own, R.string.tc_rsv_grp_id));
        // The arguments are date, hour, minute, minutes of duration, group and an id to leave out
        // (-1 for none). 13:00 is free, so the 12:45 appointment ends by then.
        assertFalse(AppointmentChecker.hasConflict(a, h, y, m, d, 13, 0, 15, g, -1, null));
        // A single minute at 12:59 overlaps it, and so does 12:00 for 120 minutes.
        assertTrue(AppointmentChecker.hasConflict(a, h, y, m, d, 12, 59, 1, g, -1, null));
        assertTrue(AppointmentChecker.hasConflict(a, h, y, m, d, 12, 0, 120, g, -1, null));
        // Another group, or leaving out the appointment's own id, gives no conflict.
        assertFalse(AppointmentChecker.hasConflict(a, h, y, m, d, 12, 45, 15, g + 1, -1, null));
        assertFalse(AppointmentChecker.hasConflict(a, h, y, m, d, 12, 45, 15, g, own, null));
        set(a, R.string.db_tbl_appointment, own, R.string.tc_rsv_state, a.getResources().getInteger(R.integer.APPOINTMENT_STATE_IN_CACHE));
        // A row in the IN_CACHE state is not counted.
        assertFalse(AppointmentChecker.hasConflict(a, h, y, m, d, 12, 45, 15, g, -1, null));
    }

    @Test
    public void servicesListParsing() {
        // The leading empty entry is skipped. Entries without a third field get price -1.
        ArrayList<model.SelectedService> s = ReservationDao.parseServices(",3:3,4:0");
        assertEquals(2, s.size());
        assertEquals(4, s.get(1).getServiceId());
        assertEquals(-1, s.get(0).getPrice(), 0);
        // A third field is read as the price, here 25.5.
        s = ReservationDao.parseServices("12:1:40.0,15:1:25.5");
        assertEquals(15, s.get(1).getServiceId());
        assertEquals(25.5, s.get(1).getPrice(), 0);
        assertTrue(ReservationDao.parseServices("").isEmpty());
    }

    @Test
    public void dateChangeResultChecksAndMonthBounds() throws Exception {
        CsAppMl21Activity a = calendar().get();
        appt(a, 0, 0).performClick();
        AddAppointmentActivity f = open(a, AddAppointmentActivity.class).get();
        click(f, R.id.date_btn);
        Activity mv = open(f, MonthViewActivity.class).get();
        int dateReq = req;
        // The month view shows today in yellow.
        assertEquals(android.graphics.Color.YELLOW, dayButton(mv, inDays(0)).getCurrentTextColor());
        String shown = text(f, R.id.date_btn);
        // Years 2101 and 1970, month -1, and a result meant for the time button are each ignored.
        int[][] bad = {{2101, 5, 1, R.id.date_btn}, {1970, 5, 1, R.id.date_btn}, {2030, -1, 1, R.id.date_btn}, {2030, 5, 1, R.id.time_btn}};
        for (int[] r : bad) {
            Intent i = new Intent().putExtra("to_year", r[0]).putExtra("to_month", r[1]).putExtra("to_day", r[2]).putExtra("svi", r[3]);
            shadowOf(f).callOnActivityResult(dateReq, Activity.RESULT_OK, i);
            assertEquals(shown, text(f, R.id.date_btn));
        }
        Intent good = new Intent().putExtra("to_year", 2030).putExtra("to_month", 5).putExtra("to_day", 1).putExtra("svi", R.id.date_btn);
        // A cancelled result is ignored even with valid values.
        shadowOf(f).callOnActivityResult(dateReq, Activity.RESULT_CANCELED, good);
        assertEquals(shown, text(f, R.id.date_btn));
        shadowOf(f).callOnActivityResult(dateReq, Activity.RESULT_OK, good);
        // A valid OK result changes the shown date.
        assertTrue(text(f, R.id.date_btn).contains("2030"));

        // the month view steps within 1970..2100 only
        Intent i = new Intent(a, MonthViewActivity.class).putExtra("y", 1970).putExtra("m", 1).putExtra("d", 1);
        mv = Robolectric.buildActivity(MonthViewActivity.class, i).setup().get();
        click(mv, R.id.date_arr_left);
        click(mv, R.id.date_arr_left);
        assertNotNull(dayButton(mv, new java.util.GregorianCalendar(1970, JANUARY, 31)));
        mv = Robolectric.buildActivity(MonthViewActivity.class, i.putExtra("y", 2100).putExtra("m", 11)).setup().get();
        // Stepping past December 2100 keeps that month shown.
        click(mv, R.id.date_arr_right);
        assertNotNull(dayButton(mv, new java.util.GregorianCalendar(2100, DECEMBER, 31)));
    }
}
