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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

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
        CsAppMl21Activity a = Robolectric.buildActivity(CsAppMl21Activity.class).setup().get();
        awaitCalendar(a);
        return a;
    }

    static void awaitCalendar(CsAppMl21Activity a) throws InterruptedException {
        LinearLayout days = a.findViewById(R.id.days_container);
        for (int i = 0; i < 200 && days.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int rows(CsAppMl21Activity a, String table) {
        Cursor c = new DatabaseHelper(a).getReadableDatabase().rawQuery("SELECT count(*) FROM " + table, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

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
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target/start.png");
        try (FileOutputStream f = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        assertTrue(out.length() > 0);
    }
}
