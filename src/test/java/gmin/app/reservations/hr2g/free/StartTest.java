/*
 * Robolectric tests that launch the calendar activity on a 900 by 1100 dp mdpi screen with native
 * graphics. They check the first run: the database is seeded, the seven-day layout appears, taps
 * and long presses work, other screens can be reached, and settings are seeded under a locale
 * without a country. Each test goes through start(), which builds the activity and then calls
 * awaitCalendar(). That helper pumps the main looper until the seven day headers exist, because
 * background work fills the calendar by posting to the UI thread. The static helpers rows(),
 * collect() and all() count table rows and find views by class, and WebCalTest reuses start() and
 * collect().
 */
package gmin.app.reservations.hr2g.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import gmin.app.reservations.hr2g.free.shape.DayLinearLayout;
import widget.DayButton;
import widget.HourButton;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import app.util.DatabaseHelper;

/** The app's start: the launcher seeds the database and draws the calendar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w900dp-h1100dp-mdpi")
public class StartTest {

    /** Starts the launcher and lets SyncTask's background steps and their UI posts finish. */
    static CsAppMl21Activity start() throws InterruptedException {
        // setup() takes the activity through create, start, resume and visible, but the calendar
        // is not complete at that point, hence the wait that follows.
        CsAppMl21Activity a = Robolectric.buildActivity(CsAppMl21Activity.class).setup().get();
        awaitCalendar(a);
        return a;
    }

    /**
     * Polls up to 250 times with 20 ms sleeps, about 5 s, and stops once seven DayButtons are
     * under days_header. It does not fail on timeout, so a slow render shows up later as a failed
     * assertion.
     */
    static void awaitCalendar(CsAppMl21Activity a) throws InterruptedException {
        // the renderer hands each day to the UI thread in turn: wait for all seven
        for (int i = 0; i < 250 && all(a.findViewById(R.id.days_header), DayButton.class).size() < 7; i++) {
            // Work posted to the main looper runs only when the test idles it, and the sleep gives
            // the background side time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last pause and idle let work posted after the seventh header run before callers
        // inspect the views.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts rows through a fresh DatabaseHelper on the activity's context. The table name is
     * concatenated into the SQL, so callers pass names from string resources. count(*) always
     * yields one row, so moveToFirst has a row to land on.
     */
    static int rows(CsAppMl21Activity a, String table) {
        DatabaseHelper db = new DatabaseHelper(a);
        Cursor c = db.getReadableDatabase().rawQuery("SELECT count(*) FROM " + table, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        db.close();
        return n;
    }

    /**
     * Depth-first, pre-order search that includes v itself. Matches are appended in child order,
     * which is why index 0 and index 1 of the results are the first and second day.
     */
    static void collect(View v, Class<?> type, ArrayList<View> out) {
        if (type.isInstance(v)) out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
    }

    @Test
    public void firstStartSeedsOnceAndDrawsTheCalendar() throws Exception {
        CsAppMl21Activity a = start();
        String appointments = a.getString(R.string.db_tbl_appointment);
        assertEquals(24, rows(a, appointments));
        int customers = rows(a, a.getString(R.string.db_tbl_user));
        // A second launch shares the same database, so unchanged appointment and customer counts
        // show that seeding happens only on the first start.
        CsAppMl21Activity again = Robolectric.buildActivity(CsAppMl21Activity.class).setup().get();
        assertEquals(24, rows(again, appointments));
        assertEquals(customers, rows(again, a.getString(R.string.db_tbl_user)));

        // seven day columns and headers from today
        ArrayList<View> days = new ArrayList<>(), headers = new ArrayList<>();
        collect(a.findViewById(R.id.days_container), gmin.app.reservations.hr2g.free.shape.DayLinearLayout.class, days);
        collect(a.findViewById(R.id.days_header), widget.DayButton.class, headers);
        assertEquals(7, days.size());
        assertEquals(7, headers.size());
        // the hour column starts at the show_from_hour setting (seeded 10:00)
        Button first = (Button) ((LinearLayout) a.findViewById(R.id.hours)).getChildAt(0);
        assertTrue(first.getText().toString(), first.getText().toString().startsWith("10"));
        // today's eight sample appointments stand in the first column, labelled by title
        ArrayList<View> buttons = new ArrayList<>();
        collect(days.get(0), AppointmentButton.class, buttons);
        assertEquals(8, buttons.size());

        View root = a.getWindow().getDecorView();
        // The qualifiers give a 900 by 1100 dp screen at mdpi, where one dp is one pixel, and
        // NATIVE graphics mode makes draw() paint real pixels into the bitmap.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target/start.png");
        try (FileOutputStream f = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        assertTrue(out.length() > 0);
    }

    static ArrayList<View> all(View root, Class<?> type) {
        ArrayList<View> out = new ArrayList<>();
        collect(root, type, out);
        return out;
    }

    @Test
    public void dayTapSelectsAndTouchLongPressOpensANewAppointmentThere() throws Exception {
        CsAppMl21Activity a = start();
        DayButton tomorrow = (DayButton) all(a.findViewById(R.id.days_header), DayButton.class).get(1);
        tomorrow.performClick();
        DayLinearLayout day = (DayLinearLayout) all(a.findViewById(R.id.days_container), DayLinearLayout.class).get(1);
        assertTrue(day.isSelected());
        // Only the day of month is compared, so the check also holds when tomorrow falls in the
        // next month.
        assertEquals(tomorrow.day, a.selectedDate.get(java.util.Calendar.DAY_OF_MONTH));

        // a touch in the third row (10:30) highlights that hour; a long press there opens the form
        int h = a.getResources().getDimensionPixelSize(R.dimen.appointment_item_btn_minHeight);
        long t = SystemClock.uptimeMillis();
        day.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 2 * h + 3, 0));
        assertTrue(((HourButton) ((LinearLayout) a.findViewById(R.id.hours)).getChildAt(2)).selected);
        // The long press carries no coordinates, so the form's day, hour and minute must come from
        // the touch just dispatched.
        day.performLongClick();
        Intent form = shadowOf(a).getNextStartedActivity();
        assertEquals(AddAppointmentActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(tomorrow.day, form.getIntExtra("day", -1));
        assertEquals(10, form.getIntExtra("hour", -1));
        assertEquals(30, form.getIntExtra("minute", -1));
    }

    @Test
    public void appointmentTapOpensItAndLongPressShowsItsMenu() throws Exception {
        CsAppMl21Activity a = start();
        // Index 1 is the second appointment button in tree order, which lies in the first column
        // since the first test finds eight there.
        AppointmentButton b = (AppointmentButton) all(a.findViewById(R.id.days_container), AppointmentButton.class).get(1);
        b.performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(AddAppointmentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(b.id, open.getLongExtra("appointment_db_id", -1));
        b.performLongClick();
        // The long press shows a dialog rather than starting an activity, and its cal_clock_btn
        // view identifies which dialog it is.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.cal_clock_btn) != null);
    }

    @Test
    public void reachesCustomersAndAnotherDateAndRedrawsOnReturn() throws Exception {
        CsAppMl21Activity a = start();
        a.findViewById(R.id.cal_customers_btn).performClick();
        // This is a plain start, unlike the date button below, which starts the month view for a
        // result.
        assertEquals(CustomersActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.cal_date_btn).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MonthViewActivity.class.getName(), pick.getComponent().getClassName());
        // Hands the calendar a month-view result for 7 January 2030. to_month 0 is January,
        // matching the zero-based months of java.util.Calendar and the label checked at the end.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("to_year", 2030).putExtra("to_month", 0).putExtra("to_day", 7));
        LinearLayout header = a.findViewById(R.id.days_header);
        // Both containers are emptied so that awaitCalendar can only count seven headers once the
        // calendar has been redrawn for the new date.
        header.removeAllViews();
        ((LinearLayout) a.findViewById(R.id.days_container)).removeAllViews();
        awaitCalendar(a);
        DayButton first = (DayButton) all(header, DayButton.class).get(0);
        assertEquals(2030, first.year);
        assertEquals(7, first.day);
        // asked again, the month view opens on that January
        a.findViewById(R.id.cal_date_btn).performClick();
        // The month view is built from the very intent the calendar sent, so the month it opens on
        // comes from that intent.
        Activity mv = Robolectric.buildActivity(MonthViewActivity.class,
                shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("January 2030", ((android.widget.TextView) mv.findViewById(R.id.date_buttonH)).getText().toString());
    }

    @Test
    @Config(qualifiers = "en-w900dp-h1100dp-mdpi")
    public void aLocaleWithoutCountrySeedsEverySetting() throws Exception {
        CsAppMl21Activity a = start();
        // The en qualifier gives a language with no country, and the payment unit still gets a
        // value.
        assertEquals("EUR", app.util.DbInitializer.getConfigValue(a, a.getString(R.string.appCfg_paymentUnits)));
        assertEquals("", app.util.DbInitializer.getConfigValue(a, a.getString(R.string.appCfg_webCal_srvUrl)));
    }
}
