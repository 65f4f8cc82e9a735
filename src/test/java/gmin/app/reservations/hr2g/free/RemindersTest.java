/*
 * Robolectric tests that drive the calendar and the appointment form through choosing, saving,
 * firing, moving and deleting a reminder, and that check the one scheduled alarm, the posted
 * notification and the SMS sent. The @Before step sets the clock to tomorrow at 11:05. Each test
 * then calls start(), which opens the calendar and caches the alarm and notification managers that
 * alarm() and fire() read, so start() must run before those helpers. form() and formStarted()
 * build the AddAppointmentActivity from the intent the calendar started. Later tests cover the
 * notification helper, the purchase screen and ReminderService.getReminderTime for each mode.
 */
package gmin.app.reservations.hr2g.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.telephony.ISms;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

import app.util.CustomerRepository;
import app.util.DatabaseHelper;
import app.util.DbInitializer;
import app.util.DurationFormatter;
import app.util.NotificationHelper;
import app.util.ProStatusChecker;
import gmin.app.reservations.hr2g.free.rmd.ReminderService;
import gmin.app.reservations.hr2g.free.shape.DayLinearLayout;

/**
 * Reminders and notifications. The reminder classes (package rmd) are instrumented, so
 * their clock is Robolectric's: each test starts tomorrow at 11:05, and fires an alarm itself
 * after setting the clock to the alarm's time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w900dp-h1100dp-mdpi", instrumentedPackages = "gmin.app.reservations.hr2g.free.rmd")
public class RemindersTest {

    /**
     * Set by start(); they stay null in a test that does not call it.
     */
    CsAppMl21Activity cal;
    AlarmManager am;
    NotificationManager nm;

    /** Local time, days from today. */
    static long at(int days, int h, int m) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, h);
        c.set(Calendar.MINUTE, m);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Runs the main looper's tasks that fall due within ms, advancing its clock by that amount;
     * idle(0) runs only what is already due.
     */
    static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    @Before
    public void tomorrowAt1105() {
        // Runs before each test, so every expected alarm below is measured from tomorrow 11:05.
        SystemClock.setCurrentTimeMillis(at(1, 11, 5));
    }

    void start() throws InterruptedException {
        cal = StartTest.start();
        // Both managers come from the application, the same instances the app's code gets, so
        // their shadows show what it scheduled and posted.
        am = (AlarmManager) cal.getApplication().getSystemService(Context.ALARM_SERVICE);
        nm = (NotificationManager) cal.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The one reminder alarm's time, -1 when none is set. */
    long alarm() {
        // The list is copied and checked to hold at most one alarm, so a test fails at once if a
        // second reminder alarm is ever scheduled.
        ArrayList<ShadowAlarmManager.ScheduledAlarm> all = new ArrayList<>(shadowOf(am).getScheduledAlarms());
        assertTrue(all.size() <= 1);
        return all.isEmpty() ? -1 : all.get(0).triggerAtTime;
    }

    /**
     * Sets the clock to the alarm's time and sends a copy of its broadcast, as the system does
     * (Robolectric would pass the PendingIntent's own Intent, which renewing the alarm rewrites).
     */
    void fire() {
        // peekNextScheduledAlarm gives the earliest alarm; the clock is moved to its time first so
        // the reminder code sees that moment when the broadcast arrives.
        ShadowAlarmManager.ScheduledAlarm a = shadowOf(am).peekNextScheduledAlarm();
        SystemClock.setCurrentTimeMillis(a.triggerAtTime);
        cal.getApplication().sendBroadcast(new Intent(shadowOf(a.operation).getSavedIntent()));
        // The broadcast is only queued on the main looper; idle(0) delivers it before the test
        // reads the results.
        idle(0);
    }

    /**
     * Tests pass true before a save with a reminder so the form does not stop to ask for the
     * exemption; batteryExemptionIsAskedBeforeASaveWithAReminder passes false to get that prompt.
     */
    static void exempt(boolean on) {
        Context c = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf((PowerManager) c.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(c.getPackageName(), on);
    }

    /** Taps the sample titled "Title" + n (8..15 are tomorrow's, from 11:15) and opens its form. */
    AddAppointmentActivity form(int n) {
        // Every button whose text matches is clicked; formStarted() then consumes the intent the
        // calendar started for a result.
        ArrayList<View> out = new ArrayList<>();
        StartTest.collect(cal.findViewById(R.id.days_container), AppointmentButton.class, out);
        for (View v : out) if (((TextView) v).getText().toString().equals("Title" + n)) v.performClick();
        return formStarted();
    }

    AddAppointmentActivity formStarted() {
        // setup() takes the form through create, start and resume, so its views are filled before
        // the test reads them.
        return Robolectric.buildActivity(AddAppointmentActivity.class,
                shadowOf(cal).getNextStartedActivityForResult().intent).setup().get();
    }

    static void choose(Activity f, int button, int option) {
        f.findViewById(button).performClick();
        // The first idle lets the choice dialog show so getLatestDialog finds it; the second runs
        // the work that the option's click posts.
        idle(0);
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        idle(0);
    }

    static void save(Activity f) {
        f.findViewById(R.id.ok_btn).performClick();
        // Idles 100 ms so the work posted by the save, including the alarm update and finish(),
        // completes before the asserts.
        idle(100);
    }

    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    static int icon(Activity a, int id) {
        // Gives the drawable resource the icon was created from, such as R.drawable.bell or
        // R.drawable.ui_rmd_off.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void reminderIsChosenSavedFiredMovedAndDeleted() throws Exception {
        start();
        // after seeding: the next sample reminder, the day after tomorrow 12:15 less 15 minutes
        assertEquals(at(2, 12, 0), alarm());

        AddAppointmentActivity f = form(9); // tomorrow 11:30, no reminder
        // The appointment's database id, which also serves as the reminder notification's id once
        // it is cast to int.
        long id = f.getIntent().getLongExtra("appointment_db_id", -1);
        assertEquals(f.getString(R.string.lyt_rmd_none), text(f, R.id.rsv_rmdmins_btn));
        assertEquals(R.drawable.ui_rmd_off, icon(f, R.id.rsv_rmdmins_btn_ico));
        choose(f, R.id.rsv_rmdmins_btn_ll, R.id.rmd_15m);
        assertEquals(f.getString(R.string.lyt_rmd_15m), text(f, R.id.rsv_rmdmins_btn));
        assertEquals(R.drawable.bell, icon(f, R.id.rsv_rmdmins_btn_ico));
        exempt(true);
        save(f);
        assertTrue(f.isFinishing());
        // 11:30 less 15 minutes gives 11:15 tomorrow, earlier than the sample reminder at 12:00
        // the day after, so it becomes the one scheduled alarm.
        assertEquals(at(1, 11, 15), alarm());

        fire();
        Notification n = shadowOf(nm).getNotification((int) id);
        String shown = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(at(1, 11, 30));
        // The shown text must contain the start time, formatted as the app formats it, and end
        // with the appointment's title.
        assertTrue(shown, shown.contains(DurationFormatter.formatTimeOfDay(f, start)) && shown.endsWith("Title9"));
        assertEquals(f.getString(R.string.text_NC_ID_Reminder_stbar), n.getChannelId());
        assertEquals(at(2, 12, 0), alarm()); // the one after

        // moved to 14:00 with the time picker: the alarm follows, the shown reminder goes
        f = form(9);
        // The time button starts TimePickerDlgAct for a result; the test builds that screen from
        // the same intent and later hands its result back by hand.
        f.findViewById(R.id.time_btn).performClick();
        Intent pick = shadowOf(f).getNextStartedActivityForResult().intent;
        TimePickerDlgAct t = Robolectric.buildActivity(TimePickerDlgAct.class, pick).setup().get();
        ((ViewGroup) t.findViewById(R.id.hr_ll)).getChildAt(1 + 14).performClick(); // after a blank one
        ((ViewGroup) t.findViewById(R.id.mins_ll)).getChildAt(1).performClick();
        t.findViewById(R.id.dlg_ok_btn).performClick();
        shadowOf(f).receiveResult(pick, shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
        save(f);
        assertTrue(f.isFinishing());
        // 14:00 less 15 minutes gives 13:45, and saving the moved appointment cancels the
        // notification fire() had posted for it.
        assertEquals(at(1, 13, 45), alarm());
        assertNull(shadowOf(nm).getNotification((int) id));

        // deleted: no alarm of it remains
        f = form(9);
        f.findViewById(R.id.delete_btn).performClick();
        // Confirms the delete in the dialog the delete button opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        idle(0);
        assertTrue(f.isFinishing());
        // Only the sample's reminder at 12:00 the day after tomorrow is left.
        assertEquals(at(2, 12, 0), alarm());
    }

    @Test
    public void newFormTakesTheDefaultAndNoneDropsTheReminder() throws Exception {
        start();
        exempt(true);
        // Config value "4" is shown as a 2 h reminder; reminderTimeOfEachMode below confirms mode
        // 4 as 09:00 less two hours, 07:00.
        DbInitializer.setConfigValue(cal, cal.getString(R.string.appCfg_defaultRsvRmd), "4");
        ArrayList<View> days = new ArrayList<>();
        StartTest.collect(cal.findViewById(R.id.days_container), DayLinearLayout.class, days);
        // A long press on the third day opens a new appointment form.
        days.get(2).performLongClick();
        AddAppointmentActivity f = formStarted();
        assertEquals(f.getString(R.string.lyt_rmd_2h), text(f, R.id.rsv_rmdmins_btn));
        assertEquals(R.drawable.bell, icon(f, R.id.rsv_rmdmins_btn_ico));

        // the last sample reminder (the day after tomorrow 12:15) set to none: no alarm is left
        f = form(16);
        assertEquals(f.getString(R.string.lyt_rmd_15m), text(f, R.id.rsv_rmdmins_btn));
        choose(f, R.id.rsv_rmdmins_btn_ll, R.id.btn_normd);
        assertEquals(R.drawable.ui_rmd_off, icon(f, R.id.rsv_rmdmins_btn_ico));
        save(f);
        assertTrue(f.isFinishing());
        // alarm() returns -1 because nothing is scheduled after this one reminder is dropped.
        assertEquals(-1, alarm());
    }

    /** Stands in for the phone's SMS service, which SmsManager.divideMessage asks for the subscription. */
    public static class SmsService {
        /**
         * The delegating proxy made from this object forwards ISms calls to it; this object
         * defines only asBinder, which returns a fresh Binder.
         */
        public IBinder asBinder() { return new Binder(); }
    }

    @Test
    public void smsReminderAsksForAccessThenSendsTheFilledTemplate() throws Exception {
        PackageManager pm = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager();
        // The telephony features and the "isms" binder let SmsManager run in the test; with them
        // set, the form is expected to show the SMS reminder row.
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_TELEPHONY_GSM, true);
        ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createDelegatingProxy(ISms.class, new SmsService()));
        start();
        exempt(true);
        // With this template, "[date]" becomes the date and the start time, and "[location]" adds
        // nothing for this appointment, so the expected text below is "first last, date time
        // duration Salon".
        DbInitializer.setConfigValue(cal, cal.getString(R.string.appCfg_msgRmdTemplate), "[fname] [name], [date] [duration][location] [signature]");
        DbInitializer.setConfigValue(cal, cal.getString(R.string.app_cfg_param_sms_sign), "Salon");

        AddAppointmentActivity f = form(9); // tomorrow 11:30 with customers 3 and 4
        long id = f.getIntent().getLongExtra("appointment_db_id", -1);
        assertEquals(View.VISIBLE, f.findViewById(R.id.rsv_sms_rmdmins_btn_ll).getVisibility());
        // Without SEND_SMS, the first tap only requests the permission and opens no choice dialog.
        f.findViewById(R.id.rsv_sms_rmdmins_btn_ll).performClick();
        idle(0);
        assertEquals(Manifest.permission.SEND_SMS, shadowOf(f).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(f.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        choose(f, R.id.rsv_sms_rmdmins_btn_ll, R.id.rmd_15m);
        assertEquals(f.getString(R.string.lyt_rmd_15m), text(f, R.id.rsv_sms_rmdmins_btn));
        // access withdrawn before the save: it asks again and stops
        shadowOf(f.getApplication()).denyPermissions(Manifest.permission.SEND_SMS);
        // The last request is kept so the test can check that the save below makes a new one.
        Object asked = shadowOf(f).getLastRequestedPermission();
        save(f);
        // The save stops and the form stays open while access is missing.
        assertFalse(f.isFinishing());
        assertNotSame(asked, shadowOf(f).getLastRequestedPermission());
        assertEquals(Manifest.permission.SEND_SMS, shadowOf(f).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(f.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        save(f);
        assertTrue(f.isFinishing());
        assertEquals(at(1, 11, 15), alarm());
        // The alarm is 11:30 less 15 minutes; firing it sends the SMS reminder.
        fire();
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("+44604604604", sms.getDestinationAddress());
        DatabaseHelper h = new DatabaseHelper(f);
        // The names in the message come from the second id in the appointment's persons list.
        long p = ReservationDao.parseIds(ReservationDao.loadValues(id, f, h).getAsString(f.getString(R.string.tc_rsv_persons_list))).get(1);
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(at(1, 11, 30));
        assertEquals(CustomerRepository.getNamePart(f, h, p, 0) + " " + CustomerRepository.getNamePart(f, h, p, 1) + ", "
                + DurationFormatter.formatDate(f, start) + " " + DurationFormatter.formatTimeOfDay(f, start) + " "
                + DurationFormatter.formatDuration(f, 15) + " Salon", String.join("", sms.getParts()));
    }

    @Test
    public void batteryExemptionIsAskedBeforeASaveWithAReminder() throws Exception {
        start();
        // Without the exemption, the save is held back and an alert explains why.
        exempt(false);
        AddAppointmentActivity f = form(9);
        choose(f, R.id.rsv_rmdmins_btn_ll, R.id.rmd_15m);
        save(f);
        assertFalse(f.isFinishing());
        assertEquals(f.getString(R.string.text_batteryOptimiserOFFrequired), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The positive button opens the system request to ignore battery optimisations, addressed
        // to this package with a "package:" URI.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent asked = shadowOf(f).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, asked.getAction());
        assertEquals("package:" + f.getPackageName(), asked.getDataString());

        exempt(true);
        // After the exemption is granted, the same save goes through and schedules the 11:15
        // alarm.
        save(f);
        assertTrue(f.isFinishing());
        assertEquals(at(1, 11, 15), alarm());
    }

    @Test
    public void notificationsThroughThePlatformManager() throws Exception {
        start();
        // Here showNotification posts under id 127 on channel "gen" with default importance;
        // because the first flag is true, its tap intent opens PurchaseProdAct carrying the text
        // as extra "bd", and nothing is started at once.
        NotificationHelper.showNotification(cal, "gen", "General", "Update done", R.drawable.bell, true, false);
        Notification n = shadowOf(nm).getNotification(127);
        assertEquals("gen", n.getChannelId());
        assertEquals("Update done", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, nm.getNotificationChannel("gen").getImportance());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(PurchaseProdAct.class.getName(), tap.getComponent().getClassName());
        assertEquals("Update done", tap.getStringExtra("bd"));
        assertNull(shadowOf(cal.getApplication()).getNextStartedActivity());

        // an important one replaces it, has no tap action and opens the screen at once
        NotificationHelper.showNotification(cal, "imp", "Important", "Act now", R.drawable.bell, false, true);
        n = shadowOf(nm).getNotification(127);
        assertNull(n.contentIntent);
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel("imp").getImportance());
        assertEquals(PurchaseProdAct.class.getName(), shadowOf(cal.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // The FCM variant posts under the id it is given (5 here) on the FCM channel; the title
        // becomes the text, the body becomes the big text, and a tap opens the calendar.
        NotificationHelper.showFcmNotification(cal, "News", "The long body", R.drawable.bell, 5);
        n = shadowOf(nm).getNotification(5);
        assertEquals(cal.getString(R.string.text_NC_ID_FCM_GIMIN_stbar), n.getChannelId());
        assertEquals("News", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("The long body", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(CsAppMl21Activity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void purchaseScreenShowsItsMessageAndProStaysUnpaid() throws Exception {
        start();
        NotificationHelper.showNotification(cal, "gen", "General", "Renew soon", R.drawable.bell, true, false);
        // The intent that a tap on notification 127 would send is used to open the purchase screen
        // directly.
        Intent tap = shadowOf(shadowOf(nm).getNotification(127).contentIntent).getSavedIntent();
        ActivityController<PurchaseProdAct> p = Robolectric.buildActivity(PurchaseProdAct.class, tap).setup();
        assertEquals("Renew soon", text(p.get(), R.id.purchase_body_tv));
        assertEquals(p.get().getString(R.string.scr_pro_not_purchased), text(p.get(), R.id.purchase_msg_tv));
        p.get().findViewById(R.id.cancel_btn).performClick();
        assertTrue(p.get().isFinishing());
        // Cancelling the purchase screen leaves the pro status unset.
        assertFalse(ProStatusChecker.isPro(cal));
    }

    static String time(int mode, Calendar start) {
        // Formats the reminder time in the default time zone; a mode that yields -1 is checked
        // without this helper.
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(ReminderService.getReminderTime(mode, start));
    }

    @Test
    public void reminderTimeOfEachMode() {
        Calendar start = Calendar.getInstance();
        // clear() zeroes the seconds and milliseconds, so each expected time is exact to the
        // minute.
        start.clear();
        start.set(2024, Calendar.MARCH, 1, 9, 0);
        // Mode -1 means no reminder and gives -1.
        assertEquals(-1, ReminderService.getReminderTime(-1, start));
        // Modes 0 to 5 subtract 5, 15, 30, 60, 120 and 240 minutes; modes 6 to 9 use the previous
        // day at 08:00, 11:00, 16:00 and 19:00, which in 2024 is Feb 29.
        String[] expected = {"2024-03-01 08:55", "2024-03-01 08:45", "2024-03-01 08:30", "2024-03-01 08:00", "2024-03-01 07:00",
            "2024-03-01 05:00", "2024-02-29 08:00", "2024-02-29 11:00", "2024-02-29 16:00", "2024-02-29 19:00"};
        for (int mode = 0; mode < 10; mode++) assertEquals(expected[mode], time(mode, start));
        // across midnight, a month and a year end
        start.set(2025, Calendar.JANUARY, 1, 0, 10);
        // Mode 2 is 30 minutes before 00:10 on 1 Jan 2025, which is 23:40 on 31 Dec 2024.
        assertEquals("2024-12-31 23:40", time(2, start));
        assertEquals("2024-12-31 19:00", time(9, start));
    }
}
