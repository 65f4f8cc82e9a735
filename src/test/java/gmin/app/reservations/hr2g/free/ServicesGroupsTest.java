/*
 * Robolectric tests of the appointment form's service and group screens. form() starts the
 * calendar, long-presses the first day and builds the new AddAppointmentActivity. open() and
 * back() play Android's part: open() builds the screen the current activity started for a result,
 * and back() hands the finished child's result back to its parent. The tests find service rows by
 * index in two parallel layouts (texts and checkboxes) and check totals, the stored "svi" string
 * and group order against the seeded database.
 */
package gmin.app.reservations.hr2g.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import app.util.DatabaseHelper;
import app.util.DbInitializer;
import app.util.GroupPositions;
import gmin.app.reservations.hr2g.free.shape.DayLinearLayout;

/** Services and groups, from the appointment form a long press on a free place opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w900dp-h1100dp-mdpi")
public class ServicesGroupsTest {

    /** Opens the screen the activity just started for a result, as Android would. */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
        // Consumes the next intent started for a result and fails if it targets a different
        // screen.
        Intent i = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup();
    }

    /** Hands the finished child's result back to the screen that started it. */
    static void back(Activity from, Activity child) {
        // The child must already have finished; its own starting intent is passed as the request
        // so the shadow can match the result to the original request.
        assertTrue(child.isFinishing());
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AddAppointmentActivity form() throws Exception {
        CsAppMl21Activity cal = StartTest.start();
        ArrayList<View> days = new ArrayList<>();
        StartTest.collect(cal.findViewById(R.id.days_container), DayLinearLayout.class, days);
        days.get(0).performLongClick();
        return open(cal, AddAppointmentActivity.class).get();
    }

    static ArrayList<String> texts(View root, Class<?> type) {
        ArrayList<View> views = new ArrayList<>();
        StartTest.collect(root, type, views);
        ArrayList<String> out = new ArrayList<>();
        // TextViews with no text are skipped and the rest are trimmed; EditText and Button are
        // TextViews, so price fields and buttons are included.
        for (View v : views) if (((TextView) v).length() > 0) out.add(((TextView) v).getText().toString().trim());
        return out;
    }

    /** The text row (name, duration, price field) of the n-th service of ServiceSelectAct. */
    static LinearLayout row(Activity sel, int n) {
        // Row n here and box(sel, n) below refer to the same service, because the text rows and
        // checkbox rows are kept at matching indexes.
        return (LinearLayout) ((LinearLayout) sel.findViewById(R.id.text_rows_ll)).getChildAt(n);
    }

    static CheckBox box(Activity sel, int n) {
        return (CheckBox) ((LinearLayout) ((LinearLayout) sel.findViewById(R.id.qty_rows_ll)).getChildAt(n)).getChildAt(0);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void setServiceColumn(Activity a, long id, int column, Object value) {
        ContentValues cv = new ContentValues();
        // The column name is read from a string resource and the value is stored as its
        // toString(), so 0 is written as "0".
        cv.put(a.getString(column), value.toString());
        new DatabaseHelper(a).getWritableDatabase().update(a.getString(R.string.db_tbl_service), cv,
                "_id = ?", new String[]{"" + id});
    }

    static ArrayList<String> groupDialog(AddAppointmentActivity f) {
        f.findViewById(R.id.customer_group_sel_btn).performClick();
        // Returns the group names in the order the dialog lists them, which is the groups' list
        // order.
        return texts(ShadowDialog.getLatestDialog().findViewById(R.id.items_list_ll), Button.class);
    }

    @Test
    public void selectServicesSumsThemAndTheFormStoresThem() throws Exception {
        AddAppointmentActivity f = form();
        // With "EUR, USD", the rows and totals below show EUR.
        DbInitializer.setConfigValue(f, f.getString(R.string.appCfg_paymentUnits), "EUR, USD");
        // Disables the service with id 4, which the list shows in its fourth row.
        setServiceColumn(f, 4, R.string.tc_srvc_enabled, 0);
        f.findViewById(R.id.add_srvc_iv).performClick();
        ServiceSelectAct sel = open(f, ServiceSelectAct.class).get();
        // An empty "svi" means that no service is chosen yet.
        assertEquals("", sel.getIntent().getStringExtra("svi"));

        // every service with duration and price; whole prices without decimals
        assertEquals(4, ((LinearLayout) sel.findViewById(R.id.text_rows_ll)).getChildCount());
        assertEquals("[Consultation, 15 min, 20, EUR]", texts(row(sel, 0), TextView.class).toString());
        assertEquals("[Extended service, 1h, 60, EUR]", texts(row(sel, 2), TextView.class).toString());
        // the disabled one is greyed and locked
        assertFalse(box(sel, 3).isEnabled());
        assertEquals(0xFF9E9E9E, ((TextView) row(sel, 3).getChildAt(0)).getCurrentTextColor());

        box(sel, 0).setChecked(true);
        box(sel, 1).setChecked(true);
        // 15 + 30 minutes gives 45 min; 20 + 35.50 gives 55.50.
        assertEquals("45 min", text(sel, R.id.sum_time_tv));
        assertEquals("55.50 EUR", text(sel, R.id.sum_price_tv));
        // a changed price, typed with a comma or a dot, counts in the totals
        ((EditText) row(sel, 0).getChildAt(2)).setText("25,5");
        // 25.5 + 35.50 gives 61, shown without decimals because the sum is whole.
        assertEquals("61 EUR", text(sel, R.id.sum_price_tv));
        ((EditText) row(sel, 1).getChildAt(2)).setText("30.25");
        assertEquals("55.75 EUR", text(sel, R.id.sum_price_tv));
        sel.findViewById(R.id.ok_btn).performClick();
        // Each chosen service is stored as "id:quantity:price" and the entries are joined by
        // commas, with the price as typed but normalised to a dot.
        assertEquals("1:1:25.5,2:1:30.25", shadowOf(sel).getResultIntent().getStringExtra("svi"));
        back(f, sel);

        assertEquals("[Consultation, Standard service, Sum:  45 min / 55.75 EUR]",
                texts(f.findViewById(R.id.rsv_srvcs_ll), TextView.class).toString());
        // opened again with that "svi", the choice and its prices are kept
        f.findViewById(R.id.add_srvc_iv).performClick();
        sel = open(f, ServiceSelectAct.class).get();
        assertTrue(box(sel, 1).isChecked());
        // The kept price is shown with two decimals, 25.50, in the price field.
        assertEquals("[Consultation, 15 min, 25.50, EUR]", texts(row(sel, 0), TextView.class).toString());
        assertEquals("55.75 EUR", text(sel, R.id.sum_price_tv));
        // Saving the form writes the same "svi" into the newest appointment row, which the query
        // below reads.
        f.findViewById(R.id.ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(f.isFinishing());
        Cursor c = new DatabaseHelper(f).getReadableDatabase().rawQuery("SELECT " + f.getString(R.string.tc_rsv_srvcs)
                + " FROM " + f.getString(R.string.db_tbl_appointment) + " ORDER BY _id DESC LIMIT 1", null);
        c.moveToFirst();
        assertEquals("1:1:25.5,2:1:30.25", c.getString(0));
        c.close();
    }

    @Test
    public void addAndEditAServiceRebuildsTheList() throws Exception {
        AddAppointmentActivity f = form();
        f.findViewById(R.id.add_srvc_iv).performClick();
        ServiceSelectAct sel = open(f, ServiceSelectAct.class).get();
        box(sel, 0).setChecked(true);
        // Ticked and then unticked, so the test can check that rebuilding the list does not tick
        // it again.
        box(sel, 0).setChecked(false);

        sel.findViewById(R.id.add_btn).performClick();
        ServiceEditAct edit = open(sel, ServiceEditAct.class).get();
        // An id of -1 asks the edit screen for a new service.
        assertEquals(-1, edit.getIntent().getLongExtra("id", 0));
        ((EditText) edit.findViewById(R.id.srvc_name_edit)).setText("Beard trim");
        ((EditText) edit.findViewById(R.id.srvc_minutes_edit)).setText("20");
        ((EditText) edit.findViewById(R.id.srvc_price_edit)).setText("12,50");
        edit.findViewById(R.id.ok_btn).performClick();
        back(sel, edit);
        // The new service is added as the fifth row; with no payment units set, it shows "$", and
        // the comma in "12,50" is read as a decimal point.
        assertEquals("[Beard trim, 20 min, 12.50, $]", texts(row(sel, 4), TextView.class).toString());
        // the rebuilt list keeps an unticked service unticked
        assertFalse(box(sel, 0).isChecked());

        // a tap on a row edits that service; a disabled one is then locked
        row(sel, 1).performClick();
        edit = open(sel, ServiceEditAct.class).get();
        // Tapping the second row opens service id 2.
        assertEquals(2, edit.getIntent().getLongExtra("id", 0));
        assertEquals("Standard service", text(edit, R.id.srvc_name_edit));
        assertEquals("30", text(edit, R.id.srvc_minutes_edit));
        assertEquals("35.50", text(edit, R.id.srvc_price_edit));
        ((EditText) edit.findViewById(R.id.srvc_name_edit)).setText("Haircut");
        ((EditText) edit.findViewById(R.id.srvc_note_edit)).setText("wash included");
        ((EditText) edit.findViewById(R.id.srvc_minutes_edit)).setText("90");
        ((EditText) edit.findViewById(R.id.srvc_price_edit)).setText("40");
        ((CheckBox) edit.findViewById(R.id.srvc_enabled_cb)).setChecked(false);
        edit.findViewById(R.id.ok_btn).performClick();
        back(sel, edit);
        // 90 minutes is shown as "1h  30 min", and a whole price as 40.
        assertEquals("[Haircut, 1h  30 min, 40, $]", texts(row(sel, 1), TextView.class).toString());
        assertFalse(box(sel, 1).isEnabled());
        assertEquals("wash included", app.util.ServiceRepository.getService(2, sel, new DatabaseHelper(sel))
                .getAsString(sel.getString(R.string.tc_srvc_note)));
    }

    @Test
    public void chooseAGroupSetsTheFormsGroupButton() throws Exception {
        AddAppointmentActivity f = form();
        Button grp = f.findViewById(R.id.customer_group_sel_btn);
        assertEquals("Group 2", grp.getText().toString());
        ContentValues off = new ContentValues();
        off.put(f.getString(R.string.tc_servant_available), 0);
        // Marks group 3 unavailable, so the dialog lists 14 of the 15 groups and Group 4 moves to
        // index 2.
        new DatabaseHelper(f).getWritableDatabase().update(f.getString(R.string.db_tbl_servant), off, "_id = 3", null);

        ArrayList<String> names = groupDialog(f);
        assertEquals(14, names.size());
        assertEquals("Group 1", names.get(0));
        assertEquals("Group 4", names.get(2));
        assertEquals("Group 15", names.get(13));
        LinearLayout items = ShadowDialog.getLatestDialog().findViewById(R.id.items_list_ll);
        // Each entry's background is the colour resource for that group's id.
        assertEquals(GroupPositions.getColorResource(f, 1), shadowOf(items.getChildAt(0).getBackground()).getCreatedFromResId());
        // Index 3 is Group 5, because Group 3 is missing from the list.
        items.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Group 5", grp.getText().toString());
        assertEquals(GroupPositions.getColorResource(f, 5), shadowOf(grp.getBackground()).getCreatedFromResId());
    }

    @Test
    public void editAGroupRenamesItAndMovesItToTheTop() throws Exception {
        AddAppointmentActivity f = form();
        f.findViewById(R.id.edit_cu_group_btn).performClick();
        ActivityController<UpdateServantActivity> ctl = open(f, UpdateServantActivity.class);
        UpdateServantActivity upd = ctl.get();
        assertEquals("Group 2", text(upd, R.id.cu_group_name));
        assertEquals("2", text(upd, R.id.dialog_position_btn));

        upd.findViewById(R.id.sort_groups_btn).performClick();
        // The group screen is paused and stopped as if the position screen covered it, and
        // restarted after the result comes back.
        ctl.pause().stop();
        SetGrpListPositionAct pos = open(upd, SetGrpListPositionAct.class).get();
        LinearLayout rows = pos.findViewById(R.id.positions_ll);
        assertEquals(15, rows.getChildCount());
        // The row at the group's own position (index 1, position 2) is disabled; clicking row 0
        // moves it to position 1.
        assertFalse(rows.getChildAt(1).isEnabled());
        rows.getChildAt(0).performClick();
        back(upd, pos);
        ctl.restart().resume();
        assertEquals("1", text(upd, R.id.dialog_position_btn));

        ((EditText) upd.findViewById(R.id.cu_group_name)).setText(" Team B ");
        ((EditText) upd.findViewById(R.id.note)).setText("evenings");
        upd.findViewById(R.id.ok_btn).performClick();
        back(f, upd);
        assertEquals("Team B", ((Button) f.findViewById(R.id.customer_group_sel_btn)).getText().toString());
        assertEquals("evenings", GroupPositions.getGroup(2, f, new DatabaseHelper(f))
                .getAsString(f.getString(R.string.tc_servant_note)));
        ArrayList<String> names = groupDialog(f);
        // Group 2, now renamed, is listed first; the others keep their order after it, without the
        // unavailable group 3.
        assertEquals("Team B", names.get(0));
        assertEquals("Group 1", names.get(1));
        assertEquals("Group 3", names.get(2));
    }

    @Test
    public void positionMovesAtTheEndsOfTheList() throws Exception {
        AddAppointmentActivity f = form();
        DatabaseHelper db = new DatabaseHelper(f);
        // the first group to the end, then the last one to the top
        SetGrpListPositionAct.moveGroup(f, db, 1, 14);
        ArrayList<String> names = groupDialog(f);
        assertEquals("Group 2", names.get(0));
        assertEquals("Group 15", names.get(13));
        assertEquals("Group 1", names.get(14));

        Intent i = new Intent(f, SetGrpListPositionAct.class).putExtra("id", 15L);
        SetGrpListPositionAct pos = Robolectric.buildActivity(SetGrpListPositionAct.class, i).setup().get();
        LinearLayout rows = pos.findViewById(R.id.positions_ll);
        // Group 15 now sits at index 13, so that row is disabled; clicking row 0 moves it to the
        // top and returns RESULT_OK.
        assertFalse(rows.getChildAt(13).isEnabled());
        rows.getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pos).getResultCode());
        names = groupDialog(f);
        assertEquals("Group 15", names.get(0));
        assertEquals("Group 2", names.get(1));
        assertEquals("Group 14", names.get(13));
        assertEquals("Group 1", names.get(14));
    }
}
