/*
 * Robolectric tests of the app.util helpers: ad loading and the consent flag, customer photo rows
 * and their files, text escaping, the name-edit and edit/delete dialogs, permission requests and
 * their results, and the settings table with the backup folder move. The dialog tests hand the
 * shared record callback to the code under test, and it copies every delivered message into got,
 * so a test can count and inspect what was sent. Several tests start from the launcher activity,
 * which creates and seeds the tables. Work that code posts to the main looper is checked only
 * after idle() drains it.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import gmin.app.reservations.hr2g.free.AddAppointmentActivity;
import gmin.app.reservations.hr2g.free.CsAppMl21Activity;
import gmin.app.reservations.hr2g.free.CustomersActivity;
import gmin.app.reservations.hr2g.free.R;

/** Ads stand-in, customer photos, the two small dialogs, permissions and settings. */
@RunWith(RobolectricTestRunner.class)
public class MiscTest {

    /**
     * Each message the dialogs deliver, in order. JUnit creates a new instance for every test, so
     * the list starts empty in each test.
     */
    private final ArrayList<Message> got = new ArrayList<>();
    /**
     * Message.obtain(m) keeps a copy because the looper recycles the delivered message after
     * dispatch. Returning false lets the Handler go on to its own handleMessage, which does
     * nothing here.
     */
    private final Handler.Callback record = m -> { got.add(Message.obtain(m)); return false; };

    /**
     * The purchased flag is set through a static method and outlives the test, so it is reset
     * after every test, including one that fails before it turns the flag off itself.
     */
    @After
    public void notPro() { ProStatusChecker.setPurchasedForTest(false); }

    /**
     * Runs every task already queued on the main looper. Handler callbacks and posted ad set-up
     * only take effect after this call.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** The app's start: the launcher creates and seeds the tables. */
    private static Activity app() { return Robolectric.buildActivity(CsAppMl21Activity.class).setup().get(); }

    /**
     * Opens the edit form of the first appointment row whose persons list is not empty, passing
     * its _id as "appointment_db_id". The seeded tables must hold such a row: on an empty cursor,
     * getLong throws.
     */
    private static AddAppointmentActivity appointmentWithPersons(Activity a) {
        Cursor c = new DatabaseHelper(a).getReadableDatabase().query(a.getString(R.string.db_tbl_appointment),
                new String[]{"_id"}, a.getString(R.string.tc_rsv_persons_list) + " <> ''", null, null, null, null, "1");
        c.moveToFirst();
        Intent i = new Intent(a, AddAppointmentActivity.class).putExtra("appointment_db_id", c.getLong(0));
        c.close();
        // Drains what the form posts while it is created, so the caller sees the finished screen.
        AddAppointmentActivity f = Robolectric.buildActivity(AddAppointmentActivity.class, i).setup().get();
        idle();
        return f;
    }

    @Test
    public void adsStandInServesNothingAndNothingBreaks() throws Exception {
        Activity a = app();
        AddAppointmentActivity form = appointmentWithPersons(a);
        // Without pro the banner view of the form is visible. A form opened after the purchased
        // flag is set hides it.
        assertEquals(View.VISIBLE, form.findViewById(R.id.adView).getVisibility());
        ProStatusChecker.setPurchasedForTest(true);
        assertEquals(View.GONE, appointmentWithPersons(a).findViewById(R.id.adView).getVisibility());
        ProStatusChecker.setPurchasedForTest(false);

        // the background step only posts the set-up; the banner loads once the handler runs it
        a.getSharedPreferences(a.getPackageName(), Context.MODE_PRIVATE).edit()
                .putLong(a.getString(R.string.FCMRC_CMTX_7112), 1).commit();
        // The override stores each request the banner receives before passing it on, so the test
        // can see whether a load happened and with which extras.
        final AdRequest[] loaded = new AdRequest[1];
        AdView banner = new AdView(a) { @Override public void loadAd(AdRequest r) { loaded[0] = r; super.loadAd(r); } };
        AdPreloadTask task = new AdPreloadTask(a, new Handler(Looper.getMainLooper()), banner);
        assertEquals(1, (int) task.doInBackground());
        assertNull(loaded[0]);
        idle();
        // As consentDecidesTheNpaExtra shows, without EU consent the request carries "npa" = "1"
        // in the AdMob extras.
        assertEquals("1", loaded[0].getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        assertEquals(1, task.showInterstitial());

        // enableAds: on at once, then AdFlagsChecker's answer decides
        java.lang.reflect.Field flag = AdPreloadTask.class.getDeclaredField("adsEnabled");
        // adsEnabled is private, so it is read through reflection.
        flag.setAccessible(true);
        ProStatusChecker.setPurchasedForTest(true);
        task.enableAds();
        assertTrue(flag.getBoolean(task));
        idle();
        // After the posted answer runs, a purchased app ends with ads turned off, although
        // enableAds set the flag first.
        assertFalse(flag.getBoolean(task));
        ProStatusChecker.setPurchasedForTest(false);
        task.enableAds();
        idle();
        // Without pro the answer leaves ads on.
        assertTrue(flag.getBoolean(task));
        // turned off, the task loads no banner
        task.disableAds();
        // The earlier request is cleared first, so a load from before disableAds cannot satisfy
        // the null check below.
        loaded[0] = null;
        task.doInBackground();
        idle();
        assertNull(loaded[0]);
    }

    @Test
    public void consentDecidesTheNpaExtra() {
        Activity a = Robolectric.buildActivity(Activity.class).get();
        AdConsent consent = new AdConsent();
        // A fresh activity holds no consent, so the request asks for non-personalised ads ("npa" =
        // "1").
        assertFalse(consent.hasEuConsent(a));
        assertEquals("1", consent.buildAdRequest(a).getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        consent.setEuConsent(a, true);
        assertTrue(consent.hasEuConsent(a));
        // With consent, no AdMob extras bundle is added at all.
        assertNull(consent.buildAdRequest(a).getNetworkExtrasBundle(AdMobAdapter.class));
        consent.setEuConsent(a, false);
        assertFalse(consent.hasEuConsent(a));
    }

    /**
     * Builds a customer-photo row from the customer id, the file name and the title.
     */
    private static ContentValues photo(Activity a, long cuId, String fname, String title) {
        ContentValues v = new ContentValues();
        v.put(a.getString(R.string.tc_cuphoto_cuId), cuId);
        v.put(a.getString(R.string.tc_cuphoto_fname), fname);
        v.put(a.getString(R.string.tc_cuphoto_title), title);
        return v;
    }

    /** The new user's try: two photos with tag characters, export, re-import into an empty table, delete. */
    @Test
    public void customerPhotosExportReimportAndDelete() throws Exception {
        Activity a = app();
        DatabaseHelper h = new DatabaseHelper(a);
        File f1 = new File(a.getFilesDir(), "p1.jpg"), f2 = new File(a.getFilesDir(), "p2.jpg"), f3 = new File(a.getFilesDir(), "p3.jpg");
        // The three files exist beforehand, so the delete calls can be checked by whether they are
        // gone.
        for (File f : new File[]{f1, f2, f3}) assertTrue(f.createNewFile());
        long id1 = CuPhotoDao.insert(photo(a, 7, "p1.jpg", "before > after"), a, h);
        long id2 = CuPhotoDao.insert(photo(a, -1, f2.getAbsolutePath(), "x < y & z"), a, h); // taken before the customer was saved
        long id3 = CuPhotoDao.insert(photo(a, 8, "p3.jpg", "other customer"), a, h);
        // The photo saved with customer -1 is moved to customer 7, which is why customer 7 has two
        // photos below.
        CuPhotoDao.assignCuId(7, a, h);
        ContentValues descr = new ContentValues();
        // A description with a newline and tag-like text, to check that export and import keep it
        // unchanged.
        descr.put(a.getString(R.string.tc_cuphoto_descr), "line 1\nline 2 </3> &gt;");
        CuPhotoDao.update(id2, descr, a, h);

        ContentValues v2 = CuPhotoDao.loadValues(id2, a, h);
        assertEquals(Long.valueOf(7), v2.getAsLong(a.getString(R.string.tc_cuphoto_cuId)));
        // The title is read back exactly as stored. Escaping happens only in the exported strings.
        assertEquals("x < y & z", v2.getAsString(a.getString(R.string.tc_cuphoto_title)));
        assertEquals(2, CuPhotoDao.queryByCuId(7, a, h).size());
        // Customer -9999 returns all three rows, while an unknown customer (99) gives null, not an
        // empty list.
        assertEquals(3, CuPhotoDao.queryByCuId(-9999, a, h).size());
        assertNull(CuPhotoDao.queryByCuId(99, a, h));
        ArrayList<ContentValues> before = new ArrayList<>();
        // A copy of each row before export, compared after the re-import.
        for (long id : new long[]{id1, id2, id3}) before.add(CuPhotoDao.loadValues(id, a, h));

        ArrayList<String> rows = CuPhotoDao.listAsStrings(a, h);
        assertEquals(3, rows.size());
        // The raw title does not appear in the export, so the export escapes its text.
        assertFalse(rows.get(0).contains("before > after"));
        CuPhotoDao.deleteAll(a, h);
        // An empty table gives null, not an empty list.
        assertNull(CuPhotoDao.listAsStrings(a, h));
        String gt = a.getString(R.string.gt), dr = a.getString(R.string.dr);
        for (String r : rows) {
            // s points just past the dr marker and e at the first gt after it. The text between
            // them is the row's id.
            int s = r.indexOf(dr) + dr.length(), e = r.indexOf(gt, s);
            // The fields start after e. They are split on the pattern made of the nlt string, one
            // digit and the gt string.
            String[] fields = r.substring(e + 1).split(a.getString(R.string.nlt) + "\\d" + gt);
            CuPhotoDao.importFromStrings(a, h, Long.parseLong(r.substring(s, e)), fields, false);
        }
        int i = 0;
        // The re-import restores every row with its old _id and values.
        for (long id : new long[]{id1, id2, id3}) assertEquals(before.get(i++), CuPhotoDao.loadValues(id, a, h));
        // Neither deleteAll nor the import removed the photo files.
        assertTrue(f1.exists() && f2.exists());

        CuPhotoDao.deleteByCuId(7, a, h);
        assertFalse(f1.exists());
        // deleteByCuId removes the files of both of customer 7's photos, including the one stored
        // by absolute path.
        assertFalse(f2.exists());
        assertNull(CuPhotoDao.queryByCuId(7, a, h));
        // The other customer's photo and file are left alone.
        assertTrue(f3.exists());
        CuPhotoDao.deleteById(id3, a, h);
        assertFalse(f3.exists());
        // With the last row deleted, even the all-rows query for -9999 returns null.
        assertNull(CuPhotoDao.queryByCuId(-9999, a, h));
    }

    @Test
    public void escapingRoundTrips() {
        // The cases mix markup, entity-like text, CR/LF, an empty string and a bare ">>".
        for (String s : new String[]{"<0>a</0>", "&lt; is not <", "a&b\r\n&#10;&", "", ">>"}) {
            String e = TextCodec.escape(s);
            // The escaped form must hold no angle brackets or line breaks. The escaped text is the
            // failure message.
            assertFalse(e, e.contains("<") || e.contains(">") || e.contains("\n") || e.contains("\r"));
            // Unescaping gives back the exact input.
            assertEquals(s, TextCodec.unescape(e));
        }
    }

    @Test
    public void nameEditDialogSendsTrimmedTextOnlyOnOk() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        NameEditDialog.showNameEditDialog(a, "Group name", "  Ann  ", record);
        Dialog d = ShadowDialog.getLatestDialog();
        EditText et = d.findViewById(R.id.name_edit);
        // The initial text is shown trimmed.
        assertEquals("Ann", et.getText().toString());
        et.setText("  Bob B  ");
        d.findViewById(R.id.ok_btn).performClick();
        idle();
        assertFalse(d.isShowing());
        assertEquals(1, got.size());
        // OK closes the dialog and sends exactly one message: arg1 is the OK button's id and obj
        // is the trimmed text.
        assertEquals(R.id.ok_btn, got.get(0).arg1);
        assertEquals("Bob B", got.get(0).obj);

        NameEditDialog.showNameEditDialog(a, a.getString(R.string.text_PasswordC) + " x", "", record);
        d = ShadowDialog.getLatestDialog();
        et = d.findViewById(R.id.name_edit);
        // A title made of the text_PasswordC string plus more text switches the field to
        // visible-password input.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, et.getInputType());
        et.setText("0123456789012345678901234567890123456789");
        // Of the 40 digits typed, only 32 are kept.
        assertEquals(32, et.getText().length());
        d.findViewById(R.id.cancel_btn).performClick();
        idle();
        assertFalse(d.isShowing());
        // Cancel closes the dialog but sends nothing, so got still holds only the message from OK.
        assertEquals(1, got.size());
    }

    @Test
    public void editDeleteDialogSendsButtonTypeAndItem() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = new View(a);
        // The first argument comes back as obj (a Long) and the second as arg2. The type 4 dialog
        // below hides its edit button.
        EditDeleteDialog.showEditDeleteDialog(42, 2, anchor, "Item", record);
        ShadowDialog.getLatestDialog().findViewById(R.id.edit_btn).performClick();
        EditDeleteDialog.showEditDeleteDialog(43, 4, anchor, "Item", record);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, d.findViewById(R.id.edit_btn).getVisibility());
        d.findViewById(R.id.delete_btn).performClick();
        // One drain delivers both messages, in click order.
        idle();
        assertEquals(2, got.size());
        assertEquals(R.id.edit_btn, got.get(0).arg1);
        assertEquals(2, got.get(0).arg2);
        assertEquals(42L, got.get(0).obj);
        assertEquals(R.id.delete_btn, got.get(1).arg1);
        assertEquals(4, got.get(1).arg2);
        assertEquals(43L, got.get(1).obj);
        assertFalse(d.isShowing());
    }

    @Test
    public void requestsAskForEachTypesSet() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Type 5 makes a request (true) with code 3893 for READ_CONTACTS and CALL_PHONE.
        assertTrue(PermissionHelper.requestPermissions(a, new Handler(), 5));
        PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        assertEquals(3893, r.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE), Arrays.asList(r.requestedPermissions));
        // Type 3 asks only for CAMERA, with code 3892.
        assertTrue(PermissionHelper.requestPermissions(a, new Handler(), 3));
        r = shadowOf(a).getLastRequestedPermission();
        assertEquals(3892, r.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(r.requestedPermissions));
        // everything but storage granted: on this API storage is skipped, so nothing is asked
        ArrayList<String> common = new ArrayList<>(Arrays.asList(PermissionHelper.commonPermissions));
        common.remove(Manifest.permission.READ_EXTERNAL_STORAGE);
        common.remove(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(a.getApplication()).grantPermissions(common.toArray(new String[0]));
        assertFalse(PermissionHelper.requestPermissions(a, new Handler(), 0));
        // The last request is still the same object, so type 0 sent no new request.
        assertSame(r, shadowOf(a).getLastRequestedPermission());
    }

    @Test
    public void resultCodesAndTheRowClickReplayedAfterAGrant() {
        Activity a = app();
        String[] p = {Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE};
        // 0 and -1 are PERMISSION_GRANTED and PERMISSION_DENIED.
        int[] ok = {0, 0}, denied = {0, -1};
        assertEquals(0, PermissionHelper.onRequestPermissionsResult(a, new Handler(), 3892, p, ok));
        // Code 3892 when all are granted, and an unknown code even with a denial, return 0 and
        // show no toast.
        assertEquals(0, PermissionHelper.onRequestPermissionsResult(a, new Handler(), 1234, p, denied));
        assertNull(ShadowToast.getTextOfLatestToast());
        // Code 3893 with a denial returns 1 and shows the permission-required toast.
        assertEquals(1, PermissionHelper.onRequestPermissionsResult(a, new Handler(), 3893, p, denied));
        assertEquals(a.getString(R.string.text_PermissionRequired), ShadowToast.getTextOfLatestToast());

        // customers list: a row's menu opens again after the grant, not after a denial
        CustomersActivity list = Robolectric.buildActivity(CustomersActivity.class).setup().get();
        idle();
        ((LinearLayout) list.findViewById(R.id.customerRows_layout)).getChildAt(0).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.dismiss();
        list.onRequestPermissionsResult(3893, p, denied);
        // After a denial no new dialog appears.
        assertSame(menu, ShadowDialog.getLatestDialog());
        list.onRequestPermissionsResult(3893, p, ok);
        // After a grant the row's click is repeated and a new menu opens.
        assertNotSame(menu, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // appointment form: the person row's actions open again, once
        AddAppointmentActivity form = appointmentWithPersons(a);
        ((LinearLayout) form.findViewById(R.id.rsv_persons_ll)).getChildAt(0).performClick();
        Dialog actions = ShadowDialog.getLatestDialog();
        actions.dismiss();
        form.onRequestPermissionsResult(3893, p, ok);
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(actions, again);
        assertTrue(again.isShowing());
        again.dismiss();
        form.onRequestPermissionsResult(3893, p, ok);
        // A second grant opens nothing more, so the click is repeated only once per request.
        assertSame(again, ShadowDialog.getLatestDialog());
    }

    @Test
    public void settingsAreReadUpdatedAndTheBackupFolderMoved() throws Exception {
        Activity a = app();
        String slot = a.getString(R.string.app_cfg_param_time_slot_size), bcp = a.getString(R.string.app_cfg_param_bcp_path);
        // A name with no row in the settings table stores nothing: get returns null and loadConfig
        // has no key for it.
        DbInitializer.setConfigValue(a, slot, "30");
        DbInitializer.setConfigValue(a, "no_such_setting", "1");
        assertEquals("30", DbInitializer.getConfigValue(a, slot));
        assertNull(DbInitializer.getConfigValue(a, "no_such_setting"));
        ContentValues all = DbInitializer.loadConfig(a);
        assertEquals("30", all.getAsString(slot));
        assertFalse(all.containsKey("no_such_setting"));

        // An old backup folder with a nested file is set as the backup path before the move.
        File old = new File(a.getFilesDir(), "old_backup");
        assertTrue(new File(old, "sub").mkdirs());
        assertTrue(new File(old, "sub/db.bak").createNewFile());
        DbInitializer.setConfigValue(a, bcp, old.getPath());
        DbInitializer.updateBackupPath(a);
        File now = new File(a.getExternalFilesDirs(null)[0], a.getString(R.string.appSafSubDirName_prefix));
        // updateBackupPath stores the new folder, named by appSafSubDirName_prefix under the first
        // external files dir, moves the nested file there and removes the old folder.
        assertEquals(now.getPath(), DbInitializer.getConfigValue(a, bcp));
        assertTrue(new File(now, "sub/db.bak").isFile());
        assertFalse(old.exists());
    }
}
