/*
 * Robolectric tests that drive the customers list, the customer form, each entry's action menu,
 * the map screens and the phonebook import through real clicks, starting from the main calendar
 * screen. Every screen change goes through next(), which takes the intent the last click queued,
 * checks its target class and builds that activity from the same intent. back() returns the
 * child's result to its parent. Tests read the database through their own DatabaseHelper on the
 * main activity's context, so they see what the screens wrote. Each click idles the main looper so
 * posted work finishes before the assertions run.
 */
package gmin.app.reservations.hr2g.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.*;
import android.content.pm.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

import app.util.*;
import gmin.app.reservations.hr2g.free.map.*;
import widgets.CheckableContactBox;
import widgets.CustomerRowView;

/** The customers list, its form, actions, locations and the phonebook import. */
@RunWith(RobolectricTestRunner.class)
public class CustomersTest {

    CsAppMl21Activity main;
    DatabaseHelper db;

    @Before
    public void start() throws Exception {
        // A fresh main screen and helper for every test, so rows inserted by one test never reach
        // another.
        main = StartTest.start();
        db = new DatabaseHelper(main);
    }

    /** The screen the last click started, set up with its intent. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        // Robolectric hands out queued intents one at a time, so each click that starts a screen
        // needs exactly one next() call; if no screen was started, the intent is null and
        // getComponent fails the test.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        // Building from the same intent lets the child read the extras its parent sent, such as
        // user_db_id or appointment_db_id, which later assertions check.
        return Robolectric.buildActivity(cls, i).setup();
    }

    /** Hands the finished child's result back to its parent. */
    static void back(Activity child, Activity parent) {
        // A result is only delivered once the child has finished, so a screen that stayed open
        // fails here, not in a later assertion.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        // Idling runs whatever the parent posts while handling the result, such as a list refresh,
        // before the caller looks at it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View v(Object o, int id) {
        // Looks views up in either a Dialog or an Activity; any other object throws
        // ClassCastException.
        return o instanceof Dialog ? ((Dialog) o).findViewById(id) : ((Activity) o).findViewById(id);
    }

    static void click(Object o, int id) {
        v(o, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * True only if every given view's visibility matches on; with on false, both GONE and
     * INVISIBLE count as hidden, and an empty id list gives true.
     */
    static boolean shown(boolean on, Dialog d, int... ids) {
        for (int id : ids) if ((d.findViewById(id).getVisibility() == View.VISIBLE) != on) return false;
        return true;
    }

    static String text(Object o, int id) {
        return ((TextView) v(o, id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static ArrayList<View> views(View root, Class<?> type) {
        ArrayList<View> out = new ArrayList<>();
        StartTest.collect(root, type, out);
        return out;
    }

    CustomersActivity customers() {
        click(main, R.id.cal_customers_btn);
        return next(main, CustomersActivity.class).get();
    }

    /**
     * Finds every CustomerRowView under the given layout, so the same helper reads both the
     * customers list and the form's person list rsv_persons_ll.
     */
    static ArrayList<View> rows(Activity c, int list) {
        return views(c.findViewById(list), CustomerRowView.class);
    }

    static int count(CustomersActivity c) {
        return rows(c, R.id.customerRows_layout).size();
    }

    static TextView row(CustomersActivity c, String label) {
        // Matches on the start of the shown text, which reads "Surname Name  /  phone", so "Smith"
        // or "Miller Ben" both work; with no match it returns null and a following tap throws.
        for (View r : rows(c, R.id.customerRows_layout))
            if (((TextView) r).getText().toString().startsWith(label)) return (TextView) r;
        return null;
    }

    /** Taps the row (its layout holds the listener) and returns the dialog that opened, if any. */
    static Dialog tap(View rowText) {
        ((View) rowText.getParent()).performClick();
        // If the tap opened no dialog, getLatestDialog still returns the previous one, so the
        // caller may get a stale dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** A new appointment form from a long press on today's column. */
    ActivityController<AddAppointmentActivity> form() {
        views(main.findViewById(R.id.days_container), gmin.app.reservations.hr2g.free.shape.DayLinearLayout.class)
                .get(0).performLongClick();
        return next(main, AddAppointmentActivity.class);
    }

    /** Picks the customer in the list that the form's add_cu_iv opens in pick mode. */
    void pick(AddAppointmentActivity f, String label) {
        click(f, R.id.add_cu_iv);
        CustomersActivity c = next(f, CustomersActivity.class).get();
        assertEquals(View.GONE, c.findViewById(R.id.import_btn).getVisibility());
        tap(row(c, label));
        // The result's "pid" must be the database id of the label's first word, the surname:
        // "Miller Ben" is looked up as "Miller".
        assertEquals(id(label.split(" ")[0]), shadowOf(c).getResultIntent().getLongExtra("pid", -1));
        back(c, f);
    }

    long id(String surname) {
        return id(R.string.db_tbl_user, R.string.tc_user_surname, surname);
    }

    /**
     * Table and column names come from string resources; the value is bound as a query argument.
     */
    long id(int table, int column, String value) {
        Cursor c = db.getReadableDatabase().query(main.getString(table), new String[]{"_id"},
                main.getString(column) + " = ?", new String[]{value}, null, null, null);
        // moveToFirst is not checked, so a value with no row makes getLong throw; with several
        // matches the first returned row wins.
        c.moveToFirst();
        long id = c.getLong(0);
        c.close();
        return id;
    }

    /**
     * Empty strings are stored as given and nulls as NULL, which lets contactFlagsAndNameParts
     * compare both; SQLiteDatabase.insert returns -1 if the row can't be written.
     */
    long insert(String surname, String name, String phone, String email) {
        ContentValues cv = new ContentValues();
        cv.put(main.getString(R.string.tc_user_surname), surname);
        cv.put(main.getString(R.string.tc_user_name), name);
        cv.put(main.getString(R.string.tc_user_tel_no), phone);
        cv.put(main.getString(R.string.tc_user_email), email);
        return db.getWritableDatabase().insert(main.getString(R.string.db_tbl_user), null, cv);
    }

    /** The useGsm setting; with deviceCan an app takes calls and texts, and WhatsApp is installed. */
    void gsm(String useGsm, boolean deviceCan) {
        // The setting is written first and read by the item menu each time it opens, so it can
        // change while the list stays open.
        DbInitializer.setConfigValue(main, main.getString(R.string.app_cfg_param_useGsm), useGsm);
        // Without deviceCan, nothing is registered, but handlers registered by an earlier call
        // stay in the package manager.
        if (!deviceCan) return;
        ShadowPackageManager pm = shadowOf(main.getPackageManager());
        for (String uri : new String[]{"tel:", "smsto:"}) {
            ResolveInfo ri = new ResolveInfo();
            ri.activityInfo = new ActivityInfo();
            ri.activityInfo.packageName = "phone";
            ri.activityInfo.name = "phone.Act";
            // Registers an app for ACTION_CALL on tel: and ACTION_SENDTO on smsto:, so both
            // intents resolve.
            pm.addResolveInfoForIntent(new Intent(uri.equals("tel:") ? Intent.ACTION_CALL : Intent.ACTION_SENDTO, Uri.parse(uri)), ri);
        }
        PackageInfo wa = new PackageInfo();
        wa.packageName = "com.whatsapp";
        pm.installPackage(wa);
    }

    @Test
    public void listFiltersColoursAndPicks() {
        CustomersActivity c = customers();
        ArrayList<View> rows = rows(c, R.id.customerRows_layout);
        // Seven rows come from the data StartTest.start() sets up.
        assertEquals(7, rows.size());
        assertEquals("Brown David  /  +44604604604", ((TextView) rows.get(0)).getText().toString());
        assertNotNull(((ViewGroup) rows.get(0).getParent()).getChildAt(0).getBackground()); // group colour

        // "MITH" matches "Smith" regardless of case, and the green span starts at index 1, right
        // after the "S".
        type(c, R.id.cu_filter_input, "MITH");
        Spanned s = (Spanned) row(c, "Smith").getText();
        ForegroundColorSpan[] spans = s.getSpans(0, s.length(), ForegroundColorSpan.class);
        assertEquals(1, count(c));
        assertEquals(1, spans.length);
        assertEquals(1, s.getSpanStart(spans[0]));
        assertEquals(ThemeUtils.getThemeColor(c, R.attr.textGreenColor), spans[0].getForegroundColor());
        // regex characters match literally; one letter filters but colours nothing
        type(c, R.id.cu_filter_input, "+41");
        assertEquals(1, count(c));
        type(c, R.id.cu_filter_input, "(.*");
        assertEquals(0, count(c));
        type(c, R.id.cu_filter_input, "y");
        assertEquals(1, count(c));
        // A single letter still filters the list, but the row text stays plain, not Spanned.
        assertFalse(row(c, "Taylor").getText() instanceof Spanned);

        // pick mode from the appointment form hands back "pid", and the form adds the person
        AddAppointmentActivity f = form().get();
        pick(f, "Miller Ben");
        // The form's person row shows two leading spaces, then surname and name.
        assertEquals("  Miller Ben", ((TextView) rows(f, R.id.rsv_persons_ll).get(0)).getText().toString());
    }

    @Test
    public void addAndEditCustomers() {
        CustomersActivity c = customers();
        click(c, R.id.add_new_btn);
        CreateUserActivity u = next(c, CreateUserActivity.class).get();
        type(u, R.id.cu_surname_edit, "Nowak");
        type(u, R.id.cu_name_edit, "Ewa");
        type(u, R.id.cu_phone_edit, "+48 600 100 200");
        type(u, R.id.cu_email_edit, "ewa@example.org");
        type(u, R.id.cu_address_edit, "Main St 1");
        click(u, R.id.cu_group_btn);
        ((ViewGroup) v(ShadowDialog.getLatestDialog(), R.id.items_list_ll)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Group 2", text(u, R.id.cu_group_btn));
        click(u, R.id.ok_btn);
        // The form returns the new customer's database id as user_db_id, which must equal the id
        // found by surname.
        long ewa = shadowOf(u).getResultIntent().getLongExtra("user_db_id", -1);
        assertEquals(id("Nowak"), ewa);
        back(u, c);
        ContentValues cv = CustomerRepository.getCustomer(ewa, main, db);
        assertEquals("ewa@example.org|Main St 1", cv.getAsString(main.getString(R.string.tc_user_email)) + "|"
                + cv.getAsString(main.getString(R.string.tc_user_address)));
        // The stored group id points at the servant table row named "Group 2".
        assertEquals(id(R.string.db_tbl_servant, R.string.tc_servant_name, "Group 2"),
                (long) cv.getAsLong(main.getString(R.string.tc_user_group_id)));
        type(c, R.id.cu_filter_input, "ewa");
        assertEquals(1, count(c));
        // "Nowak Ewa  /  +48 600 100 200" has 29 characters, so the range 0 to 30 covers the whole
        // row, and the text holds exactly one coloured match for "ewa".
        assertEquals(1, ((Spanned) row(c, "Nowak Ewa").getText()).getSpans(0, 30, ForegroundColorSpan.class).length);

        // edit from the item menu keeps the location to the last digit
        click(tap(row(c, "Nowak")), R.id.edit_btn);
        u = next(c, CreateUserActivity.class).get();
        assertEquals(ewa, u.getIntent().getLongExtra("user_db_id", -1));
        assertEquals("+48 600 100 200", text(u, R.id.cu_phone_edit));
        type(u, R.id.cu_phone_edit, "+48 600 100 201");
        type(u, R.id.cu_lat_edit, "52.123456");
        type(u, R.id.cu_lng_edit, "113.123456");
        click(u, R.id.ok_btn);
        back(u, c);
        // The list is refreshed after the edit result and shows the new phone.
        assertEquals("Nowak Ewa  /  +48 600 100 201", row(c, "Nowak").getText().toString());
        click(tap(row(c, "Nowak")), R.id.edit_btn);
        u = next(c, CreateUserActivity.class).get();
        // Reopening the form shows the saved longitude with all six decimals.
        assertEquals("113.123456", text(u, R.id.cu_lng_edit));

        // a typed name that matches no customer: the form opens it prefilled and adds the person
        AddAppointmentActivity f = form().get();
        // A name typed into the form that matches no customer makes add_cu_iv open a new-customer
        // form rather than the list.
        type(f, R.id.cu_filter_edit, "Kowalski");
        click(f, R.id.add_cu_iv);
        u = next(f, CreateUserActivity.class).get();
        assertEquals("Kowalski", text(u, R.id.cu_name_edit));
        click(u, R.id.ok_btn);
        back(u, f);
        // With "Kowalski" stored as the name and an empty surname, the two-space prefix plus an
        // empty surname and a space gives three leading spaces.
        assertEquals("   Kowalski", ((TextView) rows(f, R.id.rsv_persons_ll).get(0)).getText().toString());
    }

    @Test
    public void itemMenuActions() {
        // A customer with empty phone and e-mail, used for the hidden-button case below.
        insert("Bare", "", "", "");
        gsm("Y", false);
        CustomersActivity c = customers();
        // The setting allows calls and texts, but no app handles them and no WhatsApp package is
        // installed, so all three actions stay hidden.
        assertTrue(shown(false, tap(row(c, "Smith")), R.id.call_btn_ll, R.id.sms_btn_ll, R.id.whatsapp_ll)); // the device can't
        gsm("Y", true);
        Dialog d = tap(row(c, "Smith"));
        assertTrue(shown(true, d, R.id.call_btn_ll, R.id.sms_btn_ll, R.id.email_btn_ll, R.id.whatsapp_ll, R.id.gpsloc_btn_ll, R.id.search_btn_ll));
        click(d, R.id.email_btn);
        // The e-mail button starts a chooser whose EXTRA_INTENT holds the actual send intent.
        Intent mail = shadowOf(c).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mail@customer1.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hello Anna Smith,\n\nAndroid Application", mail.getStringExtra(Intent.EXTRA_TEXT));
        click(tap(row(c, "Smith")), R.id.sms_btn);
        Intent sms = shadowOf(c).getNextStartedActivity();
        assertEquals("smsto:+41601601601", sms.getDataString());
        // The text message reuses the same greeting as the e-mail body.
        assertEquals(mail.getStringExtra(Intent.EXTRA_TEXT), sms.getStringExtra("sms_body"));
        // Calling needs CALL_PHONE granted before the click.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        click(tap(row(c, "Smith")), R.id.call_btn);
        // The "+" in the number is percent-encoded as %2B in the tel: URI.
        assertEquals("tel:%2B41601601601", shadowOf(c).getNextStartedActivity().getDataString());
        click(tap(row(c, "Smith")), R.id.whatsapp_btn);
        // The WhatsApp link drops the leading "+" from the phone, and its text is "Surname Name"
        // with the space encoded as %20.
        assertEquals("whatsapp://send?phone=41601601601&text=Smith%20Anna", shadowOf(c).getNextStartedActivity().getDataString());
        // no phone, no e-mail, no location; then the useGsm setting off
        assertTrue(shown(false, tap(row(c, "Bare")), R.id.call_btn_ll, R.id.sms_btn_ll, R.id.email_btn_ll, R.id.whatsapp_ll, R.id.gpsloc_btn_ll));
        // The handlers from the earlier gsm call stay registered, so turning the setting off hides
        // call and text while WhatsApp stays visible.
        gsm("N", false);
        d = tap(row(c, "Smith"));
        assertTrue(shown(false, d, R.id.call_btn_ll, R.id.sms_btn_ll) && shown(true, d, R.id.whatsapp_ll));

        // search: Ben's appointments, newest first; a tap opens one
        click(tap(row(c, "Miller")), R.id.search_btn);
        SearchReservationActivity s = next(c, SearchReservationActivity.class).get();
        LinearLayout list = s.findViewById(R.id.rsv_rows_ll);
        assertTrue(list.getChildCount() > 2);
        long last = Long.MAX_VALUE;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row's content description reads "rsv_" followed by the appointment id, so
            // substring(4) leaves the id.
            ContentValues a = ReservationDao.loadValues(Long.parseLong(list.getChildAt(i).getContentDescription().toString().substring(4)), s, db);
            assertTrue(ReservationDao.parseIds(a.getAsString(s.getString(R.string.tc_rsv_persons_list))).contains(id("Miller")));
            long at = 0;
            for (int col : new int[]{R.string.tc_rsv_year, R.string.tc_rsv_month, R.string.tc_rsv_day, R.string.tc_rsv_hour, R.string.tc_rsv_minute})
                at = at * 100 + a.getAsLong(s.getString(col));
            assertTrue(at <= last); // newest first
            last = at;
        }
        list.getChildAt(0).performClick();
        AddAppointmentActivity f = next(s, AddAppointmentActivity.class).get();
        // The tapped row's appointment id is passed to the form as appointment_db_id.
        assertEquals("rsv_" + f.getIntent().getLongExtra("appointment_db_id", -1), list.getChildAt(0).getContentDescription());
    }

    @Test
    public void locations() {
        insert("Bare", "", "", "");
        gsm("Y", true);
        CustomersActivity c = customers();
        click(c, R.id.map_btn);
        // Seven entries on the map list, although Bare was inserted as an eighth customer.
        assertEquals(7, ((LinearLayout) v(next(c, MapCustomersOSMAct.class).get(), R.id.customers_ll)).getChildCount());
        click(tap(row(c, "Smith")), R.id.gpsloc_btn);
        MapItemLocationAct l = next(c, MapItemLocationAct.class).get();
        // The stored location is shown as "lat, lng"; with ok_btn hidden this map only displays
        // it.
        assertEquals("52.605481, 13.231884", text(l, R.id.location_tv));
        assertEquals(View.GONE, l.findViewById(R.id.ok_btn).getVisibility());

        // the appointment's own location: set, shown ON, in the message, saved
        ActivityController<AddAppointmentActivity> fc = form();
        AddAppointmentActivity f = fc.get();
        pick(f, "Miller Ben");
        click(f, R.id.location_iv);
        l = next(f, MapItemLocationAct.class).get();
        type(l, R.id.lat_edit, "52.1");
        // A comma decimal separator is accepted and saved as 21.2.
        type(l, R.id.lng_edit, "21,2");
        click(l, R.id.ok_btn);
        // The form is paused while the map is on top and resumed after the result, as on a real
        // return, so work the form does on resume sees the new location before the icon is
        // checked.
        fc.pause();
        back(l, f);
        fc.resume();
        assertEquals(f.getDrawable(ThemeUtils.resolveResourceId(f, R.attr.formBtnMapLocONico)).getConstantState(),
                ((ImageView) f.findViewById(R.id.location_iv)).getDrawable().getConstantState());
        click(tap(rows(f, R.id.rsv_persons_ll).get(0)), R.id.sms_btn);
        // The text message carries today's date, the 15-minute duration and the location with five
        // decimals.
        assertEquals("Hello Ben Miller, your appointment: " + DurationFormatter.formatDate(f, Calendar.getInstance())
                + ", duration 15 min. 52.10000,21.20000\nAndroid Application",
                shadowOf(f).getNextStartedActivity().getStringExtra("sms_body"));
        click(f, R.id.ok_btn);
        // Idling 100 ms also runs delayed posts, so the save finishes and the form closes before
        // the database is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(f.isFinishing());
        // "_id DESC" with limit "1" reads the most recently inserted appointment.
        Cursor cur = db.getReadableDatabase().query(f.getString(R.string.db_tbl_appointment), new String[]{
                f.getString(R.string.tc_rsv_persons_list), f.getString(R.string.tc_rsv_loc_lat), f.getString(R.string.tc_rsv_loc_lng)},
                null, null, null, null, "_id DESC", "1");
        assertTrue(cur.moveToFirst());
        assertTrue(ReservationDao.parseIds(cur.getString(0)).contains(id("Miller")));
        assertEquals(52.1, cur.getDouble(1), 1e-5);
        assertEquals(21.2, cur.getDouble(2), 1e-5);
        cur.close();
    }

    /** The phone's contact store: two contacts, as name, phone and e-mail data rows. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{1, "Jan Kowalski", CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "Jan Kowalski", "Jan", "Kowalski"});
            c.addRow(new Object[]{1, "Jan Kowalski", CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "+48 500 000 001", 2, null});
            c.addRow(new Object[]{2, "Ola", CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "Ola", "Ola", null});
            c.addRow(new Object[]{2, "Ola", CommonDataKinds.Email.CONTENT_ITEM_TYPE, "ola@example.org", 1, null});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void importsPhoneContacts() {
        // Registers the provider under the contacts authority, so the import screen's queries
        // reach it.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        CustomersActivity c = customers();
        click(c, R.id.import_btn);
        PhoneContactsListAct p = next(c, PhoneContactsListAct.class).get();
        // nothing is listed until READ_CONTACTS is granted
        assertEquals(0, views(p.findViewById(R.id.contacts_ll), CheckableContactBox.class).size());
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(p).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The permission result is delivered by hand, with grant result 0, which is
        // PackageManager.PERMISSION_GRANTED.
        p.onRequestPermissionsResult(3892, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{0});
        ArrayList<View> boxes = views(p.findViewById(R.id.contacts_ll), CheckableContactBox.class);
        assertEquals(2, boxes.size());
        // Each box shows the display name, a newline, then the phone.
        assertEquals("Jan Kowalski\n+48 500 000 001", ((TextView) boxes.get(0)).getText().toString());
        // Clicking each box checks both contacts before OK.
        for (View b : boxes) b.performClick();
        click(p, R.id.ok_btn);
        back(p, c);
        // The structured name is stored surname first.
        assertEquals("Kowalski Jan  /  +48 500 000 001", row(c, "Kowalski").getText().toString());
        ContentValues ola = CustomerRepository.getCustomer(id("Ola"), c, db);
        assertEquals("ola@example.org", ola.getAsString(c.getString(R.string.tc_user_email)));
        // The phonebook id keeps Ola's contact id, 2, from the provider's first column.
        assertEquals(2L, (long) ola.getAsLong(c.getString(R.string.tc_user_phonebook_id)));
        // imported ones stay checked and locked, and are not added twice
        click(c, R.id.import_btn);
        p = next(c, PhoneContactsListAct.class).get();
        for (View b : views(p.findViewById(R.id.contacts_ll), CheckableContactBox.class))
            assertTrue(((CheckableContactBox) b).isChecked() && !b.isEnabled());
        click(p, R.id.ok_btn);
        // Nine customers, the seven set up plus two imported; the second OK adds no duplicates.
        assertEquals(9, CustomerRepository.getAll(c, db).size());
    }

    @Test
    public void personRowContactDialog() {
        gsm("Y", true);
        AddAppointmentActivity f = form().get();
        pick(f, "Miller Ben");
        Dialog d = tap(rows(f, R.id.rsv_persons_ll).get(0));
        // Opened from the form's person row, the menu also offers edit and delete.
        assertTrue(shown(true, d, R.id.call_btn_ll, R.id.sms_btn_ll, R.id.email_btn_ll, R.id.whatsapp_ll,
                R.id.gpsloc_btn_ll, R.id.edit_btn_ll, R.id.delete_btn_ll));
        click(d, R.id.gpsloc_btn);
        // The map receives Ben Miller's stored latitude as the "lat" extra.
        assertEquals(52.199137, next(f, MapItemLocationAct.class).get().getIntent().getDoubleExtra("lat", 0), 1e-9);
        click(tap(rows(f, R.id.rsv_persons_ll).get(0)), R.id.edit_btn);
        assertEquals(id("Miller"), next(f, CreateUserActivity.class).get().getIntent().getLongExtra("user_db_id", -1));
        // remove: cancel keeps the person, OK drops it
        click(tap(rows(f, R.id.rsv_persons_ll).get(0)), R.id.delete_btn);
        click(ShadowDialog.getLatestDialog(), R.id.cancel_btn);
        assertEquals(1, rows(f, R.id.rsv_persons_ll).size());
        click(tap(rows(f, R.id.rsv_persons_ll).get(0)), R.id.delete_btn);
        click(ShadowDialog.getLatestDialog(), R.id.ok_btn);
        assertEquals(0, rows(f, R.id.rsv_persons_ll).size());
    }

    @Test
    public void contactFlagsAndNameParts() {
        long anna = id("Smith"), phone = insert("Solo", "", "+1 555", ""), mail = insert("", "Mail", "", "m@x.org"),
                none = insert("Bare", null, null, null);
        // Flags for phone only give 1, e-mail only 2, both 3 (1 | 2), and neither 0; an unknown id
        // 9999 also gives 0.
        assertEquals("3 1 2 0 0", CustomerRepository.getContactFlags(anna, main, db) + " " + CustomerRepository.getContactFlags(phone, main, db)
                + " " + CustomerRepository.getContactFlags(mail, main, db) + " " + CustomerRepository.getContactFlags(none, main, db)
                + " " + CustomerRepository.getContactFlags(9999, main, db));
        // Part 0 is the name, 1 the surname, 2 "Surname Name"; an empty half leaves no extra space
        // ("Solo", "Mail"), and a NULL name or an unknown id gives an empty string.
        assertEquals("Anna|Smith|Smith Anna|Solo|Mail||", CustomerRepository.getNamePart(main, db, anna, 0) + "|"
                + CustomerRepository.getNamePart(main, db, anna, 1) + "|" + CustomerRepository.getNamePart(main, db, anna, 2) + "|"
                + CustomerRepository.getNamePart(main, db, phone, 2) + "|" + CustomerRepository.getNamePart(main, db, mail, 2) + "|"
                + CustomerRepository.getNamePart(main, db, none, 0) + "|" + CustomerRepository.getNamePart(main, db, 9999, 2));
    }
}
