/*
 * Robolectric tests for the web-calendar path. They cover change and success stamps, the check
 * that decides whether to start the connectivity monitor service, that service's foreground
 * notification and receiver, and the upload service posting JSON to a local WebCalStandInServer.
 * Robolectric only queues started services, so tests read the start intents through started() and
 * run services by hand with buildService, with runUpload() waiting on the upload thread. Pro
 * status is a static flag and the server is a field, and tearDown() resets both so that no test
 * leaks into the next. The last test drives the whole chain from a saved appointment, reusing
 * StartTest's launcher.
 */
package gmin.app.reservations.hr2g.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;

import app.util.DatabaseHelper;
import app.util.DbInitializer;
import app.util.ProStatusChecker;
import app.util.WebCalUpdateChecker;
import gmin.app.reservations.hr2g.free.shape.DayLinearLayout;
import gmin.app.reservations.hr2g.free.webcal.SrvcWebCal;
import webcal.WebCalStandInServer;

/** Web calendar marks, the update check, the connectivity monitor and the upload. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w900dp-h1100dp-mdpi")
public class WebCalTest {

    /**
     * Robolectric gives each test a fresh application, so preferences, database and recorded
     * service starts do not carry over between tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private WebCalStandInServer server;

    @After
    public void tearDown() {
        // The pro flag is static state that outlives the test, so it is turned off after every
        // test.
        ProStatusChecker.setPurchasedForTest(false);
        if (server != null) server.stop();
    }

    /** The web calendar set up in the settings: server address and order number. */
    private void setUpWebCal(String url) {
        // With both values set, isWebCalEnabled reports true, as the check test shows.
        DbInitializer.setConfigValue(app, app.getString(R.string.appCfg_webCal_srvUrl), url);
        DbInitializer.setConfigValue(app, app.getString(R.string.appCfg_webCal_orderNo), "42");
    }

    /** The first service of that class started since the last call (all others are dropped). */
    private Intent started(Class<?> cls) {
        Intent found = null;
        // Drains the whole queue, so a later call sees only services started after this one. A
        // second matching start is discarded as well.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            if (found == null && i.getComponent().getClassName().equals(cls.getName())) found = i;
        return found;
    }

    /** Runs SrvcWebCal as started and waits for its upload thread. */
    private void runUpload(Intent start) throws InterruptedException {
        assertNotNull(start);
        SrvcWebCal s = Robolectric.buildService(SrvcWebCal.class, start).create().startCommand(0, 1).get();
        // Waits up to 1000 times 10 ms, ten seconds, for the upload thread to call stopSelf. A
        // success and a failure alike must end this way for the assertion to pass.
        for (int i = 0; i < 1000 && !shadowOf(s).isStoppedBySelf(); i++) Thread.sleep(10);
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    private void connectivity(boolean up) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(up
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED) : null);
        // The broadcast plus the idle deliver CONNECTIVITY_ACTION to the registered receivers on
        // the main thread, as a real network change would.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int monitors() {
        int n = 0;
        // Counts only NetworkStateReceivers filtering on CONNECTIVITY_ACTION. That includes the
        // one declared in the manifest, so a running monitor shows as one more.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
            if (w.broadcastReceiver instanceof NetworkStateReceiver
                    && w.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION)) n++;
        return n;
    }

    /** A long press on a free place of the calendar's last day opens the form; OK saves it. */
    private void saveNewAppointment(CsAppMl21Activity cal, float touchY) {
        ArrayList<View> days = new ArrayList<>();
        StartTest.collect(cal.findViewById(R.id.days_container), DayLinearLayout.class, days);
        // The last of the seven columns, six days after today.
        DayLinearLayout day = (DayLinearLayout) days.get(days.size() - 1);
        // touchY is set directly instead of dispatching a touch. The upload test uses 0 and 200
        // for its two saves, different heights in the same column.
        day.touchY = touchY;
        cal.showFreePlacePopup(day);
        Intent form = shadowOf(cal).getNextStartedActivityForResult().intent;
        AddAppointmentActivity a = Robolectric.buildActivity(AddAppointmentActivity.class, form).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.findViewById(R.id.ok_btn).isClickable());
        a.findViewById(R.id.ok_btn).performClick();
        // Advances the main looper's clock by 100 ms so that delayed posts from the save run
        // before finishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(a.isFinishing());
    }

    private static long newest(Context ctx) {
        Cursor c = new DatabaseHelper(ctx).getReadableDatabase().rawQuery(
                "SELECT max(_id) FROM " + ctx.getString(R.string.db_tbl_appointment), null);
        c.moveToFirst();
        long id = c.getLong(0);
        c.close();
        return id;
    }

    @Test
    public void pendingMarksCompareWithTheLastSuccessfulUpload() {
        WebCalUpdateChecker w = new WebCalUpdateChecker();
        // no stamp stored at all: nothing pending; a success without a change is not pending either
        assertFalse(WebCalUpdateChecker.hasPendingCoUpdate(app));
        assertFalse(WebCalUpdateChecker.hasPendingGridUpdate(app));
        w.saveLastSuccessfulGridUpdate(app, 500);
        assertFalse(WebCalUpdateChecker.hasPendingGridUpdate(app));
        // a company change with no success stamped yet is pending, and records its source
        w.saveLastUpdate(app, 1000, 1);
        assertTrue(WebCalUpdateChecker.hasPendingCoUpdate(app));
        assertFalse(WebCalUpdateChecker.hasPendingGridUpdate(app));
        String src = app.getString(R.string.shPref_webCalUpdateSource);
        assertEquals("GDC", app.getSharedPreferences(app.getPackageName(), 0).getString(src, null));
        w.saveLastUpdate(app, 1000, 2);
        assertTrue(WebCalUpdateChecker.hasPendingGridUpdate(app));
        assertEquals("GDG", app.getSharedPreferences(app.getPackageName(), 0).getString(src, null));
        // a success stamped at the change's time clears it; an older one does not
        w.saveLastSuccessfulCoUpdate(app, 1000);
        w.saveLastSuccessfulGridUpdate(app, 999);
        assertFalse(WebCalUpdateChecker.hasPendingCoUpdate(app));
        assertTrue(WebCalUpdateChecker.hasPendingGridUpdate(app));
        // other kinds of data record nothing
        w.saveLastUpdate(app, 5000, 3);
        assertFalse(WebCalUpdateChecker.hasPendingCoUpdate(app));
    }

    @Test
    public void checkStopsAtProThenSetUpThenNothingPendingElseStartsTheMonitor() {
        new DbInitializer(app).initDatabase("en");
        // A grid change stamped now stays pending until the last step, so pro status and set-up
        // alone decide the checks before it.
        new WebCalUpdateChecker().saveLastUpdate(app, System.currentTimeMillis(), 2);
        WebCalUpdateChecker.checkWebCalUpdate(app);
        assertNull(started(ConnMonitorSrvc.class));
        ProStatusChecker.setPurchasedForTest(true);
        // the web calendar settings are seeded empty
        assertFalse(SrvcWebCal.isWebCalEnabled(app));
        WebCalUpdateChecker.checkWebCalUpdate(app);
        assertNull(started(ConnMonitorSrvc.class));
        // No service runs in this test, so the address is never contacted; the check only needs
        // the settings to be set.
        setUpWebCal("http://127.0.0.1:9/");
        assertTrue(SrvcWebCal.isWebCalEnabled(app));
        WebCalUpdateChecker.checkWebCalUpdate(app);
        assertEquals("ConnMonitorSrvc:start", started(ConnMonitorSrvc.class).getAction());
        // One millisecond past now is later than the change stamped at the start, so the grid is
        // no longer pending and the check starts nothing.
        new WebCalUpdateChecker().saveLastSuccessfulGridUpdate(app, System.currentTimeMillis() + 1);
        WebCalUpdateChecker.checkWebCalUpdate(app);
        assertNull(started(ConnMonitorSrvc.class));
    }

    @Test
    public void monitorShowsItsNotificationListensWhilePendingAndStopsWhenNothingIs() {
        Intent start = new Intent(app, ConnMonitorSrvc.class).setAction("ConnMonitorSrvc:start");
        int before = monitors();
        assertEquals(1, before); // the manifest's own NetworkStateReceiver
        // nothing pending: it still goes to the foreground as started, then stops
        ConnMonitorSrvc idle = Robolectric.buildService(ConnMonitorSrvc.class, start).create().startCommand(0, 1).get();
        Notification n = shadowOf(idle).getLastForegroundNotification();
        assertEquals(app.getString(R.string.text_WebCalNotUpToDate), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(shadowOf(idle).isStoppedBySelf());
        assertEquals(before, monitors());
        // pending: it keeps running with a NetworkStateReceiver registered until destroyed
        new WebCalUpdateChecker().saveLastUpdate(app, System.currentTimeMillis(), 1);
        ServiceController<ConnMonitorSrvc> c = Robolectric.buildService(ConnMonitorSrvc.class, start).create().startCommand(0, 1);
        assertNotNull(shadowOf(c.get()).getLastForegroundNotification());
        assertFalse(shadowOf(c.get()).isStoppedBySelf());
        assertEquals(before + 1, monitors());
        c.destroy();
        assertEquals(before, monitors());
    }

    @Test
    public void uploadStampsASuccessAndLeavesAFailurePending() throws Exception {
        server = new WebCalStandInServer();
        new DbInitializer(app).initDatabase("en");
        setUpWebCal(server.url());
        // The company name goes out under the settings key itself, which is how the body is read
        // below.
        DbInitializer.setConfigValue(app, app.getString(R.string.appCfg_webCal_coName), "Salon Nord");
        ProStatusChecker.setPurchasedForTest(true);
        WebCalUpdateChecker w = new WebCalUpdateChecker();
        w.saveLastUpdate(app, System.currentTimeMillis(), 1);
        SrvcWebCal.startUpdate(app, "GDC");
        runUpload(started(SrvcWebCal.class));
        assertEquals(1, server.received.size());
        JSONObject body = new JSONObject(server.received.get(0));
        assertEquals("GDC", body.getString("src"));
        assertEquals("Salon Nord", body.getString(app.getString(R.string.appCfg_webCal_coName)));
        assertFalse(body.has("grid"));
        assertFalse(WebCalUpdateChecker.hasPendingCoUpdate(app));
        // the server gone: the grid stays pending
        w.saveLastUpdate(app, System.currentTimeMillis(), 2);
        // Stopped and cleared, so the upload fails to connect and tearDown does not stop the
        // server a second time.
        server.stop();
        server = null;
        SrvcWebCal.startUpdate(app, "GDG");
        // runUpload still requires stopSelf, so a failed upload also ends the service, only
        // without stamping a success.
        runUpload(started(SrvcWebCal.class));
        assertTrue(WebCalUpdateChecker.hasPendingGridUpdate(app));
    }

    /** As a new user: save an appointment, then with pro and the web calendar set up go online. */
    @Test
    public void savedAppointmentReachesTheStandInServerWithProWhenOnline() throws Exception {
        CsAppMl21Activity cal = StartTest.start();
        long before = newest(cal);
        server = new WebCalStandInServer();
        setUpWebCal(server.url());
        saveNewAppointment(cal, 0);
        assertTrue(newest(cal) > before);
        assertTrue(WebCalUpdateChecker.hasPendingGridUpdate(cal));
        // without pro the check starts no monitor, and an upload sends nothing
        assertNull(started(ConnMonitorSrvc.class));
        SrvcWebCal.startUpdate(app, "GDG");
        runUpload(started(SrvcWebCal.class));
        assertEquals(0, server.received.size());
        assertTrue(WebCalUpdateChecker.hasPendingGridUpdate(cal));

        // with pro, offline: the next save starts the monitor, which waits for connectivity
        ProStatusChecker.setPurchasedForTest(true);
        // The network goes down before the save, so the monitor starts into a state with no
        // network.
        connectivity(false);
        saveNewAppointment(cal, 200);
        Intent monitor = started(ConnMonitorSrvc.class);
        assertEquals("ConnMonitorSrvc:start", monitor.getAction());
        // Robolectric does not run started services, so the monitor is created and started by hand
        // from its queued intent.
        Robolectric.buildService(ConnMonitorSrvc.class, monitor).create().startCommand(0, 1);
        connectivity(false);
        assertNull(started(SrvcWebCal.class));
        // connectivity up: the grid goes to the stand-in server and the mark clears
        connectivity(true);
        runUpload(started(SrvcWebCal.class));
        assertEquals(1, server.received.size());
        JSONArray grid = new JSONObject(server.received.get(0)).getJSONArray("grid");
        // The trailing comma pins the whole id, so an id of 25 cannot match inside 251.
        assertTrue(grid.toString(), grid.toString().contains("\"_id\":" + newest(cal) + ","));
        assertFalse(WebCalUpdateChecker.hasPendingGridUpdate(cal));
        // After the grid clears, a stopService call for the monitor is recorded.
        assertEquals(ConnMonitorSrvc.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
