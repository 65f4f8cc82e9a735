/*
 * Creates, seeds and reads the app's SQLite tables through DatabaseHelper, and keeps a name/value
 * settings table that the other methods read and write. initDatabase probes each table with a
 * query and treats a thrown exception as "table missing". A missing table is then created, and
 * most are filled with defaults or sample rows. The sample rows are inserted in a fixed order:
 * groups, services, customers, appointments. This is because later rows store the row ids returned
 * by earlier inserts. loadConfig, getConfigValue and setConfigValue each open their own
 * DatabaseHelper and close it before returning. updateBackupPath relocates the backup folder on
 * disk and then rewrites its stored path.
 */
package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;

import androidx.core.content.ContextCompat;

import gmin.app.reservations.hr2g.free.R;
import gmin.app.reservations.hr2g.free.rmd.ReminderService;

import java.io.File;
import java.util.Calendar;
import java.util.Currency;
import java.util.Locale;


/**
 * Instance state is only the Context that initDatabase needs; every other method is static and
 * takes its own Context, so they can be called without an instance and before or after
 * initDatabase has run.
 */
public class DbInitializer {

    /**
     * Held for initDatabase only; none of the static methods read it.
     */
    private Context context;

    /**
     * Stores the context as given; nothing is opened until initDatabase is called.
     */
    public DbInitializer(Context context) {
        this.context = context;
    }

    /**
     * Reads every row of the settings table into one ContentValues, keyed by parameter name with
     * the text value. For example, a row holding the time slot size name and "15" becomes the
     * entry name → "15". If the query throws or the table has no rows, the result is an empty
     * ContentValues rather than null, so callers must handle absent keys.
     */
    public static ContentValues loadConfig(Context context) {

        Cursor c = null;
        // Stays false when the query throws, which skips the read loop below and leaves the result
        // empty.
        boolean noError = false;

        ContentValues cv = new ContentValues();
        String TBL_APP_CFG = context.getResources().getString(R.string.db_tbl_config);
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        try {
            // No selection, grouping, ordering or limit is given, so all rows come back in
            // whatever order SQLite returns them.
            c = dbHelper.getWritableDatabase().query(TBL_APP_CFG,
                new String[]{
                    context.getString(R.string.tc_cfg_param_name),
                    context.getString(R.string.tc_cfg_param_value),
                }, null, null, null, null, null, null);
            noError = true;
        } catch (Exception e) { }

        // moveToFirst is false on an empty cursor, so the do/while body never runs on zero rows;
        // the do form is needed because the cursor already sits on the first row.
        if (noError && c != null && c.moveToFirst())
            do {
                // The column index is looked up again on every row by the resource column name;
                // the projection above uses the same two names, so both lookups find their column.
                String paramName = c.getString(c.getColumnIndex(context.getResources().getString(R.string.tc_cfg_param_name)));
                String paramValue = c.getString(c.getColumnIndex(context.getResources().getString(R.string.tc_cfg_param_value)));
                // The name column is the table's primary key, so each key appears once and no
                // earlier entry is overwritten here.
                cv.put(paramName, paramValue);
            } while (c.moveToNext());

        // The cursor is null only when the query threw, so the close is guarded; the helper is
        // closed on every path.
        if (c!=null)
            c.close();
        dbHelper.close();
        return cv;
    }

    /**
     * Looks up one setting by name and returns its text value. It returns null when no row has
     * that name, when the stored value is SQL NULL, or when the query throws, since the exception
     * is swallowed. Callers that go on to use the result directly, such as updateBackupPath,
     * depend on the row having been seeded by initDatabase.
     */
    public static String getConfigValue(Context ctx, String paramName) {

        Cursor c = null;
        String retVal = null;

        DatabaseHelper dbHelper = new DatabaseHelper(ctx);

        String[] tableFields = new String[]{
            ctx.getResources().getString(R.string.tc_cfg_param_name),
            ctx.getResources().getString(R.string.tc_cfg_param_value) };
        // The name is passed as a bound argument for the "?" placeholder rather than joined into
        // the SQL, so names containing quotes need no escaping.
        String[] selectionArgs = new String[]{paramName};
        String selection = ctx.getString(R.string.tc_cfg_param_name)+" = ?";
        String TBL_APP_CFG = ctx.getResources().getString(R.string.db_tbl_config);

        try {
            c = dbHelper.getWritableDatabase().query(TBL_APP_CFG, tableFields,
                    selection, selectionArgs, null, null, null, null);
            // Because the name column is the primary key, at most one row matches; only the first
            // row is read.
            if (c != null && c.moveToFirst() )
                retVal = c.getString(c.getColumnIndex(ctx.getResources().getString(R.string.tc_cfg_param_value)));
        } catch (Exception e) { }

        if (c!=null)
            c.close();

        dbHelper.close();
        // Null here means "not found or failed"; the two cases are not told apart.
        return retVal;
    }

    /**
     * Moves a file or directory tree to a new location, depth first. Files are moved by renameTo
     * after creating their target's parent folders. Directories are deleted only after all of
     * their children have been moved. Example: a source holding file x and folder d with file y
     * ends up with target/x and target/d/y, and then both source folders are removed. An empty
     * folder is deleted without being recreated at the target. Any failed step throws
     * RuntimeException and stops at once, so a partly moved tree can remain.
     */
    private static void moveRecursively(File sourceDir, File targetDir) {
        if (sourceDir.isDirectory()) {
            // Each child keeps its own name under the matching target path, so the tree shape is
            // rebuilt beneath targetDir.
            for (File file : sourceDir.listFiles()) {
                moveRecursively(file, new File(targetDir, file.getName()));
            }
            // The delete only succeeds on an empty directory, which is why it comes after the loop
            // has moved every child out.
            if (!sourceDir.delete()) { throw new RuntimeException(); }
        } else {
            // Parent folders are created only when missing; mkdirs returning false on a missing
            // parent counts as failure.
            if (!targetDir.getParentFile().exists() && !targetDir.getParentFile().mkdirs()) { throw new RuntimeException(); }
            // renameTo gives a plain boolean, so a false result is turned into an exception to
            // stop the recursion.
            if (!sourceDir.renameTo(targetDir)) { throw new RuntimeException(); }
        }
    }

    /**
     * Overwrites the value of an existing setting. It issues an UPDATE matched on the name, so a
     * name that has no row yet is not created; zero rows change and nothing signals it. No
     * exception is caught here, so database errors reach the caller.
     */
    public static void setConfigValue(Context ctx, String paramName, String paramValue) {

        DatabaseHelper dbHelper = new DatabaseHelper(ctx);
        ContentValues cv = new ContentValues();

        String[] selectionArgs = new String[]{paramName};
        String selection = ctx.getString(R.string.tc_cfg_param_name)+" = ?";
        String TBL_APP_CFG = ctx.getResources().getString(R.string.db_tbl_config);

        // String concatenation turns any argument into text; a null paramValue is stored as the
        // four-letter text "null", not as SQL NULL.
        cv.put(ctx.getString(R.string.tc_cfg_param_value), ""+paramValue);
        // The database is opened writable for this single statement and closed just below.
        dbHelper.getWritableDatabase().update(TBL_APP_CFG, cv, selection, selectionArgs);

        dbHelper.close();
    }

    /**
     * Points the stored backup path at the first app-specific external files directory plus the
     * resource sub directory name. If the stored path differs, the old tree is first moved there.
     * A failed move is only printed; the new path is written to the settings table anyway. The
     * caller therefore learns of no error, and files may remain at the old location. The setting
     * must already exist, since getConfigValue's result is used without a null check and the final
     * UPDATE inserts nothing.
     */
    public static void updateBackupPath(Context ctx) {

        DatabaseHelper dbHelper = new DatabaseHelper(ctx);
        ContentValues cv = new ContentValues();
        String selection = ctx.getString(R.string.tc_cfg_param_name)+" = ?";
        String[] selectionArgs = new String[]{ctx.getString(R.string.app_cfg_param_bcp_path)};
        String TBL_APP_CFG = ctx.getResources().getString(R.string.db_tbl_config);

        // Read through getConfigValue, which opens and closes its own helper, independently of
        // dbHelper above.
        String oldBckPath = getConfigValue(ctx, ctx.getString(R.string.app_cfg_param_bcp_path));
        // Index 0 of getExternalFilesDirs is used, the same choice initDatabase makes when it
        // first seeds this setting.
        String newBckPath = ContextCompat.getExternalFilesDirs(ctx, null)[0] + File.separator + ctx.getString(R.string.appSafSubDirName_prefix);

        // Equal paths skip the move entirely, so calling this repeatedly on the same device does
        // no file work.
        if (!oldBckPath.equals(newBckPath) )
            try {
                moveRecursively(new File(oldBckPath), new File(newBckPath));
            } catch ( Exception ex) {
                ex.printStackTrace();
            }

        // The name is written with the same value it is matched on, so only the value column
        // actually changes.
        cv.put(ctx.getString(R.string.tc_cfg_param_name), ctx.getString(R.string.app_cfg_param_bcp_path));
        cv.put(ctx.getString(R.string.tc_cfg_param_value), newBckPath);
        // This runs whether or not the move succeeded, so afterwards the setting always names the
        // new location when the row exists.
        dbHelper.getWritableDatabase().update(TBL_APP_CFG, cv, selection, selectionArgs);

        dbHelper.close();
    }

    /**
     * Creates each table that is missing and fills most of them, then closes the helper and
     * returns true. Each table is checked separately: a probe query that throws marks it missing,
     * and a query that succeeds, even with no rows, leaves it untouched. Sample rows reference ids
     * from earlier tables held in local variables. When an earlier table already existed, those
     * ids stay 0 and the later sample rows point at 0. Exceptions from insertOrThrow are not
     * caught and leave the remaining tables unchecked.
     */
    public boolean initDatabase(String app_language) {
        // Resources come from the application context; the context field itself is used for the
        // table name lookups and the helper.
        Resources res = context.getApplicationContext().getResources();
        Cursor c = null;

        // check if the config table exists
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        boolean tableExists = true;
        // The probes for the other tables ask for the _id column, which every table created below
        // has except the settings table.
        String[] tableFields = {"_id"};
        String[] selectionArgs = {};
        String TBL_APP_CFG = context.getResources().getString(R.string.db_tbl_config);

        try {
            // The settings table is probed on its name column because it has no _id column; its
            // primary key is the name, as the CREATE below shows.
            c = dbHelper.getWritableDatabase().query(
                TBL_APP_CFG,
                new String[]{context.getString(R.string.tc_cfg_param_name)},
                "", selectionArgs, "", "", "", ""
            );
        } catch (Exception e) {
            // Any exception counts as "missing", not only a missing table, so another query
            // failure would also lead to a CREATE attempt.
            tableExists = false;
        }

        if (!tableExists) {
            //----------------------------  CREATE CONFIG TABLE
            boolean configTableCreated = true;
            // The name column is TEXT PRIMARY KEY, which makes each setting name unique; every
            // seeding insert below relies on that.
            String create_sql =
                    "CREATE TABLE " + TBL_APP_CFG +
                        "(" + res.getString(R.string.tc_cfg_param_name) + " TEXT PRIMARY KEY," +
                        res.getString(R.string.tc_cfg_param_value) + " TEXT )";
            try {
                dbHelper.getWritableDatabase().execSQL(create_sql);
            } catch (Exception e) {
                configTableCreated = false;
            }

            // Defaults are inserted only after a successful CREATE; if the statement failed, the
            // table is left without defaults.
            if (configTableCreated) {
                // Version, locale and locking are set on the database as a whole, not on this
                // table; the same calls repeat in later blocks.
                dbHelper.getWritableDatabase().setVersion(1);
                dbHelper.getWritableDatabase().setLocale(Locale.getDefault());
                dbHelper.getWritableDatabase().setLockingEnabled(true);

                ContentValues cv = new ContentValues();
                // insertOrThrow raises an SQL exception on a duplicate name, so two setting
                // resources resolving to the same text would abort initDatabase at the second
                // insert.
                cv.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.app_cfg_param_show_days));
                cv.put(res.getString(R.string.tc_cfg_param_value), "1,2,3,4,5,6");
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APP_CFG, null, cv);

                cv.clear();
                cv.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.app_cfg_param_time_slot_size));
                cv.put(res.getString(R.string.tc_cfg_param_value), "15");
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APP_CFG, null, cv);

                cv.clear();
                cv.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.app_cfg_param_keep_days));
                cv.put(res.getString(R.string.tc_cfg_param_value), "ALWAYS");
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APP_CFG, null, cv);

                cv.clear();
                cv.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.app_cfg_param_show_from_hour));
                cv.put(res.getString(R.string.tc_cfg_param_value), "10:00");
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APP_CFG, null, cv);

                cv.clear();
                cv.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.app_cfg_param_show_to_hour));
                cv.put(res.getString(R.string.tc_cfg_param_value), "19:00");
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APP_CFG, null, cv);

                cv.clear();
                cv.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.app_cfg_param_use_as_label));
                // Stored via the integer overload of put; the column is TEXT, and SQLite keeps the
                // value in that column with text affinity.
                cv.put(res.getString(R.string.tc_cfg_param_value), res.getInteger(R.integer.OPT_LABEL_USE_TITLE));
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APP_CFG, null, cv);

                cv.clear();
                // Any language code shorter than two characters falls back to "en": "" or "d"
                // become "en", "de" is kept as given.
                String app_lang = app_language.length() < 2 ? "en" : app_language;
                cv.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.app_cfg_param_language));
                cv.put(res.getString(R.string.tc_cfg_param_value), app_lang);
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APP_CFG, null, cv);

                cv.clear();
                cv.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.app_cfg_param_sms_sign));
                cv.put(res.getString(R.string.tc_cfg_param_value), "Android Application");
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APP_CFG, null, cv);

                cv.clear();
                cv.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.app_cfg_param_calendar_layout_type));
                cv.put(res.getString(R.string.tc_cfg_param_value), "" + res.getInteger(R.integer.CALENDAR_LAYOUT_TYPE_SINGLE_COLUMN_PER_DAY));
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APP_CFG, null, cv);

                // 7 days view per default
                cv.clear();
                cv.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.app_cfg_param_view_days));
                cv.put(res.getString(R.string.tc_cfg_param_value), "7");
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APP_CFG, null, cv);

                // initiate last synchronization timestamp value (-1: not synchronized yet)
                cv.clear();
                cv.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.app_cfg_param_lastSyncTs));
                cv.put(res.getString(R.string.tc_cfg_param_value), "-1");
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APP_CFG, null, cv);

                // initiate empty device configuration entries
                cv.clear();
                cv.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.app_cfg_param_dev1));
                cv.put(res.getString(R.string.tc_cfg_param_value), "");
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APP_CFG, null, cv);

                cv.clear();
                cv.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.app_cfg_param_dev2));
                cv.put(res.getString(R.string.tc_cfg_param_value), "");
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APP_CFG, null, cv);

                // initiate configuration for direct GSM connection supported or not
                cv.clear();
                cv.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.app_cfg_param_useGsm));
                // The flag is "Y" when either PhoneActions check returns true and "N" only when
                // both return false.
                cv.put(res.getString(R.string.tc_cfg_param_value),
                        PhoneActions.isGsmSupported(context) || PhoneActions.isGsmAvailable(context) ? "Y" : "N");
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APP_CFG, null, cv);

                // initiate backup path location
                // The same layout that updateBackupPath builds: the first entry of
                // getExternalFilesDirs, a separator, and the sub directory name from resources.
                // Both places must stay in step, or updateBackupPath will see a change of path and
                // move the files.
                String dbBckDir = ContextCompat.getExternalFilesDirs(context, null)[0] +
                        File.separator + context.getString(R.string.appSafSubDirName_prefix);

                cv.clear();
                cv.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.app_cfg_param_bcp_path));
                cv.put(res.getString(R.string.tc_cfg_param_value), dbBckDir);
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APP_CFG, null, cv);

                // The backup folder, with any missing parents, is created only when no directory
                // exists at that path yet, so seeding does not wait for the first backup to make
                // it.
                File dbBck = new File(dbBckDir);
                if (!dbBck.isDirectory() )
                    try {
                        dbBck.mkdirs();
                    } catch (Exception ex) { }

                // initialize reminder tone URI and volume
                cv.clear();
                cv.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.appCfg_rmdToneName));
                cv.put(res.getString(R.string.tc_cfg_param_value), "");
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APP_CFG, null, cv);
                cv.clear();
                cv.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.appCfg_rmdToneUriStr));
                cv.put(res.getString(R.string.tc_cfg_param_value), "");
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APP_CFG, null, cv);
                cv.clear();
                cv.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.appCfg_rmdVolume));
                // Tone name and URI start empty; the volume is seeded as the text "5", like all
                // values in this table.
                cv.put(res.getString(R.string.tc_cfg_param_value), "5");
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APP_CFG, null, cv);

                // default alert period in milliseconds
                cv.clear();
                cv.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.appCfg_alertPeriodMs));
                // 10000 milliseconds is 10 seconds.
                cv.put(res.getString(R.string.tc_cfg_param_value), "10000");
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APP_CFG, null, cv);

                // Simple, Extended and Reminder message text templates
                cv.clear();
                cv.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.appCfg_msgSimpleTemplate));
                cv.put(res.getString(R.string.tc_cfg_param_value), res.getString(R.string.msgText_simpleMessage_default));
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APP_CFG, null, cv);

                cv.clear();
                cv.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.appCfg_msgExtTemplate));
                cv.put(res.getString(R.string.tc_cfg_param_value), res.getString(R.string.msgText_extendedMessage_default));
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APP_CFG, null, cv);

                cv.clear();
                cv.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.appCfg_msgRmdTemplate));
                cv.put(res.getString(R.string.tc_cfg_param_value), res.getString(R.string.msgText_reminder_default));
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APP_CFG, null, cv);

                // ad counters
                cv.clear();
                cv.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.appCfg_adCnt_dpAct));
                cv.put(res.getString(R.string.tc_cfg_param_value), "0");
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APP_CFG, null, cv);

                cv.clear();
                cv.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.appCfg_adCnt_mtvAct));
                cv.put(res.getString(R.string.tc_cfg_param_value), "0");
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APP_CFG, null, cv);

                // put default appointment length = 0
                cv.clear();
                cv.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.appCfg_defaultRsvDur));
                cv.put(res.getString(R.string.tc_cfg_param_value), "0");
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APP_CFG, null, cv);

                // put default reminder time and default SMS reminder time
                cv.clear();
                cv.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.appCfg_defaultRsvRmd));
                // Both reminder defaults start at "-1", the same value the appointment table uses
                // as the default for its reminder columns.
                cv.put(res.getString(R.string.tc_cfg_param_value), "-1");
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APP_CFG, null, cv);
                cv.clear();
                cv.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.appCfg_defaultRsvSmsRmd));
                cv.put(res.getString(R.string.tc_cfg_param_value), "-1");
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APP_CFG, null, cv);

                // register current currency symbol or 'default payment unit' string
                String currSymbol = "";
                try {
                    currSymbol = Currency.getInstance(
                            context.getResources().getConfiguration().locale).getSymbol();
                } catch (IllegalArgumentException e) { }
                // Some locales have no symbol for their currency, and a locale without a country
                // has no currency. In that case the text from resources is stored instead, so
                // this setting is never left empty.
                if (currSymbol.isEmpty())
                    currSymbol = res.getString(R.string.text_defaultPayUnit);
                cv.clear();
                cv.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.appCfg_paymentUnits));
                cv.put(res.getString(R.string.tc_cfg_param_value), currSymbol);
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APP_CFG, null, cv);

                // default last known location and target location
                cv.clear();
                cv.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.appCfg_lastKnownLocation));
                // Both locations are seeded as single text values holding two comma-separated
                // decimal numbers; the second one has a space after its comma.
                cv.put(res.getString(R.string.tc_cfg_param_value), "52.516449,13.420381");
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APP_CFG, null, cv);

                cv.clear();
                cv.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.appCfg_targetLocation));
                cv.put(res.getString(R.string.tc_cfg_param_value), "52.515703, 13.423432");
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APP_CFG, null, cv);

                // initialize <Make Target Visible> and <Track My Location> yes/no flags
                cv.clear();
                cv.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.appCfg_targetOnMapEnabled));
                // Yes/no options here are stored as the text "1" or "0".
                cv.put(res.getString(R.string.tc_cfg_param_value), "1");
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APP_CFG, null, cv);

                cv.clear();
                cv.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.appCfg_trackMyLocation));
                cv.put(res.getString(R.string.tc_cfg_param_value), "0");
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APP_CFG, null, cv);

                // initialize default Message Templates for AutoConfirm option
                cv.clear();
                cv.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.appCfg_msgAutoConfirmOnRsvCreatedTemplate));
                cv.put(res.getString(R.string.tc_cfg_param_value), res.getString(R.string.msgText_autoConfirm_created));
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APP_CFG, null, cv);

                cv.clear();
                cv.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.appCfg_msgAutoConfirmOnRsvCancelTemplate));
                cv.put(res.getString(R.string.tc_cfg_param_value), res.getString(R.string.msgText_autoConfirm_cancelled));
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APP_CFG, null, cv);

                // autoSMS options
                cv.clear();
                cv.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.appCfg_autoSmsOnRsvCreated));
                cv.put(res.getString(R.string.tc_cfg_param_value), "0");
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APP_CFG, null, cv);

                cv.clear();
                cv.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.appCfg_autoSmsOnRsvCancelled));
                cv.put(res.getString(R.string.tc_cfg_param_value), "0");
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APP_CFG, null, cv);

                // create distance unit user option
                cv.clear();
                cv.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.appCfg_distanceUnit));
                // Like the other option codes, the distance unit is seeded as the text "0".
                cv.put(res.getString(R.string.tc_cfg_param_value), "0");
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APP_CFG, null, cv);

                // web calendar company data
                cv.clear();
                // The web calendar entries are created empty, or "0" for the two coordinates.
                // Later changes can then go through setConfigValue, which only updates rows that
                // already exist.
                cv.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.appCfg_webCal_coName));
                cv.put(res.getString(R.string.tc_cfg_param_value), "");
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APP_CFG, null, cv);

                cv.clear();
                cv.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.appCfg_webCal_coDescr));
                cv.put(res.getString(R.string.tc_cfg_param_value), "");
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APP_CFG, null, cv);

                cv.clear();
                cv.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.appCfg_webCal_coTel));
                cv.put(res.getString(R.string.tc_cfg_param_value), "");
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APP_CFG, null, cv);

                cv.clear();
                cv.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.appCfg_webCal_coEma));
                cv.put(res.getString(R.string.tc_cfg_param_value), "");
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APP_CFG, null, cv);

                cv.clear();
                cv.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.appCfg_webCal_coLocLat));
                // Latitude and longitude are separate rows here, unlike the location settings
                // above, which combine both in one value.
                cv.put(res.getString(R.string.tc_cfg_param_value), "0");
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APP_CFG, null, cv);

                cv.clear();
                cv.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.appCfg_webCal_coLocLng));
                cv.put(res.getString(R.string.tc_cfg_param_value), "0");
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APP_CFG, null, cv);

                cv.clear();
                cv.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.appCfg_webCal_subDir));
                cv.put(res.getString(R.string.tc_cfg_param_value), "");
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APP_CFG, null, cv);

                cv.clear();
                cv.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.appCfg_webCal_pass));
                cv.put(res.getString(R.string.tc_cfg_param_value), "");
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APP_CFG, null, cv);

                // initialize with empty string
                cv.clear();
                cv.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.appCfg_webCal_orderNo));
                cv.put(res.getString(R.string.tc_cfg_param_value), "");
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APP_CFG, null, cv);

                // address of the web calendar server the uploads go to
                cv.clear();
                cv.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.appCfg_webCal_srvUrl));
                cv.put(res.getString(R.string.tc_cfg_param_value), "");
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APP_CFG, null, cv);

            } // .................................................... if(configTableCreated)
        }// .............................................. if(!tableExists)


        //-----------------------------------------------------------------------------------------
        //---------------------------- TEST PURPOSES ONLY -----------------------------------------
        long testGroup1=0, testGroup2=0, testGroup3=0, testGroup4=0, testGroup5=0, testGroup6=0,
            testGroup7=0, testGroup8=0, testGroup9=0, testGroup10=0, testGroup11=0, testGroup12=0,
            testGroup13=0, testGroup14=0, testGroup15=0;
        // The servants table is seeded first because the sample customers and appointments reuse
        // the row ids saved in testGroup1..15. If this table already existed, those ids remain 0.
        String TBL_SERV = context.getResources().getString(R.string.db_tbl_servant);
        boolean servantsTableExists = true;
        try {
            // Each probe closes the previous cursor before replacing it, so at most one cursor is
            // open at a time.
            if (c != null) c.close();
            // The limit of "1" keeps the probe cheap; only whether the query throws matters, not
            // the rows it returns.
            c = dbHelper.getWritableDatabase().query(
                TBL_SERV, tableFields, "", selectionArgs, "", "", "", "1" );
        } catch (Exception e1) {
            servantsTableExists = false;
        }
        if (!servantsTableExists) {
            // Columns other than _id carry defaults, so the inserts below only set name, note,
            // const id, list position and, once, the default flag.
            String create_sql =
                    "CREATE TABLE " + TBL_SERV +
                            "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                            res.getString(R.string.tc_servant_phonebook_id) + " INTEGER DEFAULT -1," +
                            res.getString(R.string.tc_servant_name) + " TEXT DEFAULT ''," +
                            res.getString(R.string.tc_servant_surname) + " TEXT DEFAULT ''," +
                            res.getString(R.string.tc_servant_tel_no) + " TEXT DEFAULT ''," +
                            res.getString(R.string.tc_servant_email) + " TEXT DEFAULT ''," +
                            res.getString(R.string.tc_servant_note) + " TEXT DEFAULT ''," +
                            res.getString(R.string.tc_servant_is_default) + " INTEGER DEFAULT 0," +
                            res.getString(R.string.tc_servant_available) + " INTEGER DEFAULT 1," +
                            res.getString(R.string.tc_servant_const_id) + " INTEGER," +
                            res.getString(R.string.tc_grp_list_position) + " INTEGER DEFAULT -1," +
                            res.getString(R.string.tc_rdb_id) + " INTEGER DEFAULT -1 )";
            // A failed CREATE is ignored here, unlike in the settings block; if the table is still
            // missing, the first insertOrThrow below throws instead.
            try {
                dbHelper.getWritableDatabase().execSQL(create_sql);
            } catch (Exception e) { }

            // Repeated on every block that creates a table, so the database-level settings are
            // applied even when the settings table already existed.
            dbHelper.getWritableDatabase().setVersion(1);
            dbHelper.getWritableDatabase().setLocale(Locale.getDefault());
            dbHelper.getWritableDatabase().setLockingEnabled(true);

            ContentValues cv = new ContentValues();
            // Each sample group uses the same resource text for its name and its note.
            cv.put(res.getString(R.string.tc_servant_name), res.getString(R.string.test_cu_grp1_name));
            cv.put(res.getString(R.string.tc_servant_note), res.getString(R.string.test_cu_grp1_name));
            cv.put(res.getString(R.string.tc_servant_const_id), res.getInteger(R.integer.SERVANT1_CONST_ID));
            // Group n takes GroupPositions.positions[n] for n from 1 to 15, so that array must
            // have at least 16 entries or this block throws.
            cv.put(res.getString(R.string.tc_grp_list_position), GroupPositions.positions[1]);
            testGroup1 = dbHelper.getWritableDatabase().insertOrThrow(TBL_SERV, null, cv);

            cv.clear();
            cv.put(res.getString(R.string.tc_servant_name), res.getString(R.string.test_cu_grp2_name));
            cv.put(res.getString(R.string.tc_servant_note), res.getString(R.string.test_cu_grp2_name));
            // Only the second group is marked as default; the others keep the column default of 0.
            cv.put(res.getString(R.string.tc_servant_is_default), 1);
            cv.put(res.getString(R.string.tc_servant_const_id), res.getInteger(R.integer.SERVANT2_CONST_ID));
            cv.put(res.getString(R.string.tc_grp_list_position), GroupPositions.positions[2]);
            testGroup2 = dbHelper.getWritableDatabase().insertOrThrow(TBL_SERV, null, cv);

            cv.clear();
            cv.put(res.getString(R.string.tc_servant_name), res.getString(R.string.test_cu_grp3_name));
            cv.put(res.getString(R.string.tc_servant_note), res.getString(R.string.test_cu_grp3_name));
            cv.put(res.getString(R.string.tc_servant_const_id), res.getInteger(R.integer.SERVANT3_CONST_ID));
            cv.put(res.getString(R.string.tc_grp_list_position), GroupPositions.positions[3]);
            testGroup3 = dbHelper.getWritableDatabase().insertOrThrow(TBL_SERV, null, cv);

            cv.clear();
            cv.put(res.getString(R.string.tc_servant_name), res.getString(R.string.test_cu_grp4_name));
            cv.put(res.getString(R.string.tc_servant_note), res.getString(R.string.test_cu_grp4_name));
            cv.put(res.getString(R.string.tc_servant_const_id), res.getInteger(R.integer.SERVANT4_CONST_ID));
            cv.put(res.getString(R.string.tc_grp_list_position), GroupPositions.positions[4]);
            testGroup4 = dbHelper.getWritableDatabase().insertOrThrow(TBL_SERV, null, cv);

            cv.clear();
            cv.put(res.getString(R.string.tc_servant_name), res.getString(R.string.test_cu_grp5_name));
            cv.put(res.getString(R.string.tc_servant_note), res.getString(R.string.test_cu_grp5_name));
            cv.put(res.getString(R.string.tc_servant_const_id), res.getInteger(R.integer.SERVANT5_CONST_ID));
            cv.put(res.getString(R.string.tc_grp_list_position), GroupPositions.positions[5]);
            testGroup5 = dbHelper.getWritableDatabase().insertOrThrow(TBL_SERV, null, cv);

            cv.clear();
            cv.put(res.getString(R.string.tc_servant_name), res.getString(R.string.test_cu_grp6_name));
            cv.put(res.getString(R.string.tc_servant_note), res.getString(R.string.test_cu_grp6_name));
            cv.put(res.getString(R.string.tc_servant_const_id), res.getInteger(R.integer.SERVANT6_CONST_ID));
            cv.put(res.getString(R.string.tc_grp_list_position), GroupPositions.positions[6]);
            testGroup6 = dbHelper.getWritableDatabase().insertOrThrow(TBL_SERV, null, cv);

            cv.clear();
            cv.put(res.getString(R.string.tc_servant_name), res.getString(R.string.test_cu_grp7_name));
            cv.put(res.getString(R.string.tc_servant_note), res.getString(R.string.test_cu_grp7_name));
            cv.put(res.getString(R.string.tc_servant_const_id), res.getInteger(R.integer.SERVANT7_CONST_ID));
            cv.put(res.getString(R.string.tc_grp_list_position), GroupPositions.positions[7]);
            testGroup7 = dbHelper.getWritableDatabase().insertOrThrow(TBL_SERV, null, cv);

            cv.clear();
            cv.put(res.getString(R.string.tc_servant_name), res.getString(R.string.test_cu_grp8_name));
            cv.put(res.getString(R.string.tc_servant_note), res.getString(R.string.test_cu_grp8_name));
            cv.put(res.getString(R.string.tc_servant_const_id), res.getInteger(R.integer.SERVANT8_CONST_ID));
            cv.put(res.getString(R.string.tc_grp_list_position), GroupPositions.positions[8]);
            testGroup8 = dbHelper.getWritableDatabase().insertOrThrow(TBL_SERV, null, cv);

            cv.clear();
            cv.put(res.getString(R.string.tc_servant_name), res.getString(R.string.test_cu_grp9_name));
            cv.put(res.getString(R.string.tc_servant_note), res.getString(R.string.test_cu_grp9_name));
            cv.put(res.getString(R.string.tc_servant_const_id), res.getInteger(R.integer.SERVANT9_CONST_ID));
            cv.put(res.getString(R.string.tc_grp_list_position), GroupPositions.positions[9]);
            testGroup9 = dbHelper.getWritableDatabase().insertOrThrow(TBL_SERV, null, cv);

            cv.clear();
            cv.put(res.getString(R.string.tc_servant_name), res.getString(R.string.test_cu_grp10_name));
            cv.put(res.getString(R.string.tc_servant_note), res.getString(R.string.test_cu_grp10_name));
            cv.put(res.getString(R.string.tc_servant_const_id), res.getInteger(R.integer.SERVANT10_CONST_ID));
            cv.put(res.getString(R.string.tc_grp_list_position), GroupPositions.positions[10]);
            testGroup10 = dbHelper.getWritableDatabase().insertOrThrow(TBL_SERV, null, cv);

            cv.clear();
            cv.put(res.getString(R.string.tc_servant_name), res.getString(R.string.test_cu_grp11_name));
            cv.put(res.getString(R.string.tc_servant_note), res.getString(R.string.test_cu_grp11_name));
            cv.put(res.getString(R.string.tc_servant_const_id), res.getInteger(R.integer.SERVANT11_CONST_ID));
            cv.put(res.getString(R.string.tc_grp_list_position), GroupPositions.positions[11]);
            testGroup11 = dbHelper.getWritableDatabase().insertOrThrow(TBL_SERV, null, cv);

            cv.clear();
            cv.put(res.getString(R.string.tc_servant_name), res.getString(R.string.test_cu_grp12_name));
            cv.put(res.getString(R.string.tc_servant_note), res.getString(R.string.test_cu_grp12_name));
            cv.put(res.getString(R.string.tc_servant_const_id), res.getInteger(R.integer.SERVANT12_CONST_ID));
            cv.put(res.getString(R.string.tc_grp_list_position), GroupPositions.positions[12]);
            testGroup12 = dbHelper.getWritableDatabase().insertOrThrow(TBL_SERV, null, cv);

            cv.clear();
            cv.put(res.getString(R.string.tc_servant_name), res.getString(R.string.test_cu_grp13_name));
            cv.put(res.getString(R.string.tc_servant_note), res.getString(R.string.test_cu_grp13_name));
            cv.put(res.getString(R.string.tc_servant_const_id), res.getInteger(R.integer.SERVANT13_CONST_ID));
            cv.put(res.getString(R.string.tc_grp_list_position), GroupPositions.positions[13]);
            testGroup13 = dbHelper.getWritableDatabase().insertOrThrow(TBL_SERV, null, cv);

            cv.clear();
            cv.put(res.getString(R.string.tc_servant_name), res.getString(R.string.test_cu_grp14_name));
            cv.put(res.getString(R.string.tc_servant_note), res.getString(R.string.test_cu_grp14_name));
            cv.put(res.getString(R.string.tc_servant_const_id), res.getInteger(R.integer.SERVANT14_CONST_ID));
            cv.put(res.getString(R.string.tc_grp_list_position), GroupPositions.positions[14]);
            testGroup14 = dbHelper.getWritableDatabase().insertOrThrow(TBL_SERV, null, cv);

            cv.clear();
            cv.put(res.getString(R.string.tc_servant_name), res.getString(R.string.test_cu_grp15_name));
            cv.put(res.getString(R.string.tc_servant_note), res.getString(R.string.test_cu_grp15_name));
            cv.put(res.getString(R.string.tc_servant_const_id), res.getInteger(R.integer.SERVANT15_CONST_ID));
            cv.put(res.getString(R.string.tc_grp_list_position), GroupPositions.positions[15]);
            // The returned row id is kept so the sample customers and appointments can refer to
            // this group.
            testGroup15 = dbHelper.getWritableDatabase().insertOrThrow(TBL_SERV, null, cv);
        }

        // These hold the ids of the four sample services for the appointments' service lists; they
        // stay 0 if the services table already existed.
        long testSrvc3 = 0, testSrvc4 = 0, testSrvc5 = 0, testSrvc6 = 0;
        boolean servicesTableExists = true;
        String TBL_SRVC = res.getString(R.string.db_tbl_service);
        try {
            if (c != null) c.close();
            // Probed on _id with a limit of 1, like the other tables.
            c = dbHelper.getWritableDatabase().query(TBL_SRVC, tableFields, "", selectionArgs, "", "", "", "1" );
        } catch (Exception e2) {
            servicesTableExists = false;
        }

        // --------------------------------------------------  CREATE TEST SERVICES
        if (!servicesTableExists) {
            // The price column is REAL and the default duration is an INTEGER with -1 as its
            // default.
            String create_sql =
                    "CREATE TABLE " + TBL_SRVC +
                            "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                            res.getString(R.string.tc_srvc_name) + " TEXT    DEFAULT ''," +
                            res.getString(R.string.tc_srvc_note) + " TEXT    DEFAULT ''," +
                            res.getString(R.string.tc_srvc_is_default) + " INTEGER DEFAULT  0," +
                            res.getString(R.string.tc_srvc_enabled) + " INTEGER DEFAULT  1," +
                            res.getString(R.string.tc_srvc_def_dur_mins) + " INTEGER DEFAULT -1," +
                            res.getString(R.string.tc_srvc_price) + " REAL DEFAULT 0.0)";
            try {
                dbHelper.getWritableDatabase().execSQL(create_sql);
            } catch (Exception e2) { }

            dbHelper.getWritableDatabase().setVersion(1);
            dbHelper.getWritableDatabase().setLocale(Locale.getDefault());

            ContentValues cv = new ContentValues();
            boolean isDefault;

            // The four arrays are parallel: index i of each describes the same service, so entries
            // must be added to all four together.
            int[] service_names = {
                R.string.test_srvc3_name, R.string.test_srvc4_name, R.string.test_srvc5_name,
                R.string.test_srvc6_name };
            int[] service_descrs = {
                R.string.test_srvc3_descr, R.string.test_srvc4_descr,
                R.string.test_srvc5_descr, R.string.test_srvc6_descr };
            int[] service_price = {
                R.string.test_srvc3_price, R.string.test_srvc4_price,
                R.string.test_srvc5_price, R.string.test_srvc6_price };
            int[] service_dur_mins = {
                R.string.test_srvc3_dur_mins, R.string.test_srvc4_dur_mins,
                R.string.test_srvc5_dur_mins, R.string.test_srvc6_dur_mins };

            // The bound of 4 matches the length of the arrays above.
            for (int i = 0; i < 4; i++) {
                cv.clear();
                cv.put(res.getString(R.string.tc_srvc_name), res.getString(service_names[i]));
                cv.put(res.getString(R.string.tc_srvc_note), res.getString(service_descrs[i]));
                // Only the first service, index 0, is marked default.
                isDefault = i == 0;
                if (isDefault)
                    cv.put(res.getString(R.string.tc_srvc_is_default), 1);
                else
                    cv.put(res.getString(R.string.tc_srvc_is_default), 0);

                // Price and duration are stored as numbers parsed from resource text; a resource
                // that does not parse throws NumberFormatException and aborts initDatabase.
                cv.put(res.getString(R.string.tc_srvc_price), Double.parseDouble(res.getString(service_price[i])));
                cv.put(res.getString(R.string.tc_srvc_def_dur_mins), Integer.parseInt(res.getString(service_dur_mins[i])));
                long rowId = dbHelper.getWritableDatabase().insertOrThrow(TBL_SRVC, null, cv);
                // Index 0 maps to testSrvc3, 1 to testSrvc4, 2 to testSrvc5 and 3 to testSrvc6,
                // matching the resource names.
                if (i == 0)
                    testSrvc3 = rowId;
                else if (i == 1)
                    testSrvc4 = rowId;
                else if (i == 2)
                    testSrvc5 = rowId;
                else
                    testSrvc6 = rowId;
            }
        }


        // Row ids of the seven sample customers, used in the appointments' person lists; they stay
        // 0 if the customers table already existed.
        long testPerson1=0, testPerson2=0, testPerson3=0, testPerson4=0, testPerson5=0,
                testPerson6=0, testPerson7=0; // for tests
        //-----------------------------------------------------------------------------------------
        // insert into table customers
        // -----------------------------------------------------------------------------------------
        String TBL_CUST = res.getString(R.string.db_tbl_user);
        boolean usersTableExists = true;
        try {
            if (c != null) c.close();
            // Probed like the other tables; the customers table is created only when this query
            // throws.
            c = dbHelper.getWritableDatabase().query(TBL_CUST, tableFields, "", selectionArgs, "", "", "", "1");
        } catch (Exception e3) {
            usersTableExists = false;
        }
        if (!usersTableExists) {

            // The location columns default to -1.0, and phonebook ids are set to -1 explicitly by
            // each sample insert.
            String create_sql =
                    "CREATE TABLE " + TBL_CUST +
                            "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                            res.getString(R.string.tc_user_group_id) + " INTEGER," +
                            res.getString(R.string.tc_user_phonebook_id) + " INTEGER," +
                            res.getString(R.string.tc_user_name) + " TEXT," +
                            res.getString(R.string.tc_user_surname) + " TEXT, " +
                            res.getString(R.string.tc_user_tel_no) + " TEXT, " +
                            res.getString(R.string.tc_user_email) + " TEXT," +
                            res.getString(R.string.tc_user_address) + " TEXT DEFAULT ''," +
                            res.getString(R.string.tc_user_loc_lat) + " REAL DEFAULT -1.0," +
                            res.getString(R.string.tc_user_loc_lng) + " REAL DEFAULT -1.0," +
                            res.getString(R.string.tc_user_note) + " TEXT," +
                            res.getString(R.string.tc_rdb_id) + " INTEGER DEFAULT -1 )";
            try {
                dbHelper.getWritableDatabase().execSQL(create_sql);
            } catch (Exception e3) { }
            dbHelper.getWritableDatabase().setVersion(1);
            dbHelper.getWritableDatabase().setLocale(Locale.getDefault());
            dbHelper.getWritableDatabase().setLockingEnabled(true);

            ContentValues cv = new ContentValues();
            // Customer n belongs to sample group n, through the id returned when that group was
            // inserted.
            cv.put(res.getString(R.string.tc_user_group_id), testGroup1);
            // -1 is written explicitly because this column has no default in the CREATE above.
            cv.put(res.getString(R.string.tc_user_phonebook_id), -1);
            cv.put(res.getString(R.string.tc_user_name), res.getString(R.string.test_customer1_surname));
            cv.put(res.getString(R.string.tc_user_surname), res.getString(R.string.test_customer1_name));
            cv.put(res.getString(R.string.tc_user_tel_no), "+41601601601");
            cv.put(res.getString(R.string.tc_user_email), "mail@customer1.example");
            cv.put(res.getString(R.string.tc_user_address), res.getString(R.string.text_address) + "_1");
            cv.put(res.getString(R.string.tc_user_note), res.getString(R.string.test_customer1_note));
            // Each customer gets its own fixed latitude and longitude as REAL values.
            cv.put(res.getString(R.string.tc_user_loc_lat), 52.605481);
            cv.put(res.getString(R.string.tc_user_loc_lng), 13.231884);
            // Kept as testPerson1 so appointments can list this customer by id.
            testPerson1 = dbHelper.getWritableDatabase().insertOrThrow(TBL_CUST, null, cv);

            cv.clear();
            cv.put(res.getString(R.string.tc_user_group_id), testGroup2);
            cv.put(res.getString(R.string.tc_user_phonebook_id), -1);
            cv.put(res.getString(R.string.tc_user_name), res.getString(R.string.test_customer2_surname));
            cv.put(res.getString(R.string.tc_user_surname), res.getString(R.string.test_customer2_name));
            cv.put(res.getString(R.string.tc_user_tel_no), "+42602602602");
            cv.put(res.getString(R.string.tc_user_email), "mail@customer2.example");
            cv.put(res.getString(R.string.tc_user_address), res.getString(R.string.text_address) + "_2");
            cv.put(res.getString(R.string.tc_user_note), res.getString(R.string.test_customer2_note));
            cv.put(res.getString(R.string.tc_user_loc_lat), 52.199137);
            cv.put(res.getString(R.string.tc_user_loc_lng), 13.920575);
            testPerson2 = dbHelper.getWritableDatabase().insertOrThrow(TBL_CUST, null, cv);

            cv.clear();
            cv.put(res.getString(R.string.tc_user_group_id), testGroup3);
            cv.put(res.getString(R.string.tc_user_phonebook_id), -1);
            cv.put(res.getString(R.string.tc_user_name), res.getString(R.string.test_customer3_surname));
            cv.put(res.getString(R.string.tc_user_surname), res.getString(R.string.test_customer3_name));
            cv.put(res.getString(R.string.tc_user_tel_no), "+43603603603");
            cv.put(res.getString(R.string.tc_user_email), "mail@customer3.example");
            cv.put(res.getString(R.string.tc_user_address), res.getString(R.string.text_address) + "_3");
            cv.put(res.getString(R.string.tc_user_note), res.getString(R.string.test_customer3_note));
            cv.put(res.getString(R.string.tc_user_loc_lat), 52.625187);
            cv.put(res.getString(R.string.tc_user_loc_lng), 13.686836);
            testPerson3 = dbHelper.getWritableDatabase().insertOrThrow(TBL_CUST, null, cv);

            cv.clear();
            cv.put(res.getString(R.string.tc_user_group_id), testGroup4);
            cv.put(res.getString(R.string.tc_user_phonebook_id), -1);
            cv.put(res.getString(R.string.tc_user_name), res.getString(R.string.test_customer4_surname));
            cv.put(res.getString(R.string.tc_user_surname), res.getString(R.string.test_customer4_name));
            cv.put(res.getString(R.string.tc_user_tel_no), "+44604604604");
            cv.put(res.getString(R.string.tc_user_email), "mail@customer4.example");
            cv.put(res.getString(R.string.tc_user_address), res.getString(R.string.text_address) + "_4");
            cv.put(res.getString(R.string.tc_user_note), res.getString(R.string.test_customer4_note));
            cv.put(res.getString(R.string.tc_user_loc_lat), 52.541306);
            cv.put(res.getString(R.string.tc_user_loc_lng), 13.226110);
            testPerson4 = dbHelper.getWritableDatabase().insertOrThrow(TBL_CUST, null, cv);

            cv.clear();
            cv.put(res.getString(R.string.tc_user_group_id), testGroup5);
            cv.put(res.getString(R.string.tc_user_phonebook_id), -1);
            cv.put(res.getString(R.string.tc_user_name), res.getString(R.string.test_customer5_surname));
            cv.put(res.getString(R.string.tc_user_surname), res.getString(R.string.test_customer5_name));
            cv.put(res.getString(R.string.tc_user_tel_no), "+45605605605");
            cv.put(res.getString(R.string.tc_user_email), "mail@customer5.example");
            cv.put(res.getString(R.string.tc_user_address), res.getString(R.string.text_address) + "_5");
            cv.put(res.getString(R.string.tc_user_note), res.getString(R.string.test_customer5_note));
            cv.put(res.getString(R.string.tc_user_loc_lat), 52.506425);
            cv.put(res.getString(R.string.tc_user_loc_lng), 14.135757);
            testPerson5 = dbHelper.getWritableDatabase().insertOrThrow(TBL_CUST, null, cv);

            cv.clear();
            cv.put(res.getString(R.string.tc_user_group_id), testGroup6);
            cv.put(res.getString(R.string.tc_user_phonebook_id), -1);
            cv.put(res.getString(R.string.tc_user_name), res.getString(R.string.test_customer6_surname));
            cv.put(res.getString(R.string.tc_user_surname), res.getString(R.string.test_customer6_name));
            cv.put(res.getString(R.string.tc_user_tel_no), "+46606606606");
            cv.put(res.getString(R.string.tc_user_email), "mail@customer6.example");
            cv.put(res.getString(R.string.tc_user_address), res.getString(R.string.text_address) + "_6");
            cv.put(res.getString(R.string.tc_user_note), res.getString(R.string.test_customer6_note));
            cv.put(res.getString(R.string.tc_user_loc_lat), 52.409990);
            cv.put(res.getString(R.string.tc_user_loc_lng), 13.060056);
            testPerson6 = dbHelper.getWritableDatabase().insertOrThrow(TBL_CUST, null, cv);

            cv.clear();
            cv.put(res.getString(R.string.tc_user_group_id), testGroup7);
            cv.put(res.getString(R.string.tc_user_phonebook_id), -1);
            cv.put(res.getString(R.string.tc_user_name), res.getString(R.string.test_customer7_surname));
            cv.put(res.getString(R.string.tc_user_surname), res.getString(R.string.test_customer7_name));
            cv.put(res.getString(R.string.tc_user_tel_no), "+47607607607");
            cv.put(res.getString(R.string.tc_user_email), "mail@customer7.example");
            cv.put(res.getString(R.string.tc_user_address), res.getString(R.string.text_address) + "_7");
            cv.put(res.getString(R.string.tc_user_note), res.getString(R.string.test_customer7_note));
            cv.put(res.getString(R.string.tc_user_loc_lat), 52.415183);
            cv.put(res.getString(R.string.tc_user_loc_lng), 12.437325);
            testPerson7 = dbHelper.getWritableDatabase().insertOrThrow(TBL_CUST, null, cv);
        }

        // check if the customer_photos table exists
        boolean photosTableExists = true;
        // The photos table is created empty; no sample rows are added for it.
        String TBL_CUST_PHOTO = context.getResources().getString(R.string.db_tbl_cuphoto);
        try {
            if (c != null) c.close();
            c = dbHelper.getWritableDatabase().query(
                TBL_CUST_PHOTO,
                new String[]{"_id"},
                "", selectionArgs, "", "", "", "1"
            );
        } catch (Exception e8) {
            photosTableExists = false;
        }
        // Created only when the probe failed, with -1 and empty-text defaults for every column.
        if (!photosTableExists) {
            //----------------------------  CREATE CUSTOMERS_PHOTO TABLE
            String create_sql =
                    "CREATE TABLE " + TBL_CUST_PHOTO +
                        "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        res.getString(R.string.tc_cuphoto_cuId) + " INTEGER DEFAULT -1," +
                        res.getString(R.string.tc_cuphoto_fname) + " TEXT DEFAULT ''," +
                        res.getString(R.string.tc_cuphoto_title) + " TEXT DEFAULT ''," +
                        res.getString(R.string.tc_cuphoto_descr) + " TEXT DEFAULT ''," +
                        res.getString(R.string.tc_rdb_id) + " INTEGER DEFAULT -1 )";
            try {
                dbHelper.getWritableDatabase().execSQL(create_sql);
            } catch (Exception e8) { }
        }

        //---------------------------- CREATE APPOINTMENTS (with some TEST Entries) ...............
        String TBL_APPM = res.getString(R.string.db_tbl_appointment);
        // Appointments are seeded last among the sample tables because they reference groups,
        // services and customers by the ids saved above.
        boolean appointmentsTableExists = true;
        try {
            if (c != null) c.close();
            c = dbHelper.getWritableDatabase().query(TBL_APPM, tableFields, "", selectionArgs, "", "", "", "1");
        } catch (Exception e4) {
            appointmentsTableExists = false;
        }
        if (!appointmentsTableExists) {
            // Default values for repeat mode and state are read from integer resources when the
            // SQL is built, so they match the constants used in the inserts.
            String create_sql =
                    "CREATE TABLE " + TBL_APPM +
                            "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                            res.getString(R.string.tc_rsv_repeat_mode) + " INTEGER DEFAULT " + res.getInteger(R.integer.DONT_REPEAT_CONST_ID) + "," +
                            res.getString(R.string.tc_rsv_seq_id) + " INTEGER DEFAULT -1," +
                            res.getString(R.string.tc_rsv_seq_to_date) + " DATE DEFAULT 'NULL'," +
                            res.getString(R.string.tc_rsv_state) + " INTEGER DEFAULT " + res.getInteger(R.integer.APPOINTMENT_STATE_OK) + "," +
                            res.getString(R.string.tc_rsv_year) + " INTEGER," +
                            res.getString(R.string.tc_rsv_month) + " INTEGER," +
                            res.getString(R.string.tc_rsv_day) + " INTEGER," +
                            res.getString(R.string.tc_rsv_hour) + " INTEGER," +
                            res.getString(R.string.tc_rsv_minute) + " INTEGER," +
                            res.getString(R.string.tc_rsv_duration) + " INTEGER," +
                            res.getString(R.string.tc_rsv_title) + " TEXT DEFAULT ''," +
                            res.getString(R.string.tc_rsv_note) + " TEXT," +
                            res.getString(R.string.tc_rsv_grp_id) + " INTEGER," +
                            res.getString(R.string.tc_rdb_id) + " INTEGER DEFAULT -1," +
                            res.getString(R.string.tc_reminder_minutes) + " INTEGER DEFAULT -1," +
                            res.getString(R.string.tc_reminder_mode) + " INTEGER DEFAULT -1," +
                            res.getString(R.string.tc_sms_reminder_mode) + " INTEGER DEFAULT -1," +
                            res.getString(R.string.tc_rsv_persons_list) + " TEXT DEFAULT '', " +
                            res.getString(R.string.tc_rsv_progress_note) + " TEXT DEFAULT ''," +
                            res.getString(R.string.tc_rsv_loc_lat) + " REAL DEFAULT -1.0," +
                            res.getString(R.string.tc_rsv_loc_lng) + " REAL DEFAULT -1.0," +
                            res.getString(R.string.tc_rsv_srvcs) + " TEXT DEFAULT ''," +
                            res.getString(R.string.tc_rsv_rtc_start_ts) + " DATE DEFAULT 0," +
                            res.getString(R.string.tc_rsv_rtc_duration_ms) + " DATE DEFAULT 0)";
            try {
                dbHelper.getWritableDatabase().execSQL(create_sql);
            } catch (Exception e4) { }
            // put test data
            ContentValues cv = new ContentValues();
            // Sample days start from the current date and time; only year, month and day are read
            // from it.
            Calendar c1 = Calendar.getInstance();
            // running number appended to the test titles over all days
            int titleNo = 0;
            // Three passes, one per day: today and the next two days, eight appointments per day,
            // 24 in total.
            for (int i = 0; i < 3; i++) {
                // Setting these inside the loop repeats the same database-level values on each
                // pass.
                dbHelper.getWritableDatabase().setVersion(1);
                dbHelper.getWritableDatabase().setLocale(Locale.getDefault());
                dbHelper.getWritableDatabase().setLockingEnabled(true);

                // Service lists are built as comma-separated id:number pairs; this first entry has
                // one pair with no leading comma.
                String apptServices = testSrvc3 + ":" + "0";
                cv.clear();
                cv.put(res.getString(R.string.tc_rsv_repeat_mode), res.getInteger(R.integer.DONT_REPEAT_CONST_ID));
                // Repeat mode and the sequence end are set only on the first entry of each day;
                // the other seven fall back to the column defaults.
                cv.put(res.getString(R.string.tc_rsv_seq_to_date), "2013-07-01");
                cv.put(res.getString(R.string.tc_rsv_year), c1.get(Calendar.YEAR));
                cv.put(res.getString(R.string.tc_rsv_month), c1.get(Calendar.MONTH)); //Calendar.JANUARY = 0
                cv.put(res.getString(R.string.tc_rsv_day), c1.get(Calendar.DAY_OF_MONTH));
                // fill up with some static values:
                cv.put(res.getString(R.string.tc_rsv_hour), 10 + i);
                // On pass i, the first three entries are at (10 + i):15, :30 and :45; on pass 2
                // that gives 12:15, 12:30 and 12:45.
                cv.put(res.getString(R.string.tc_rsv_minute), 15);
                cv.put(res.getString(R.string.tc_rsv_duration), 15);
                // The persons list is a comma-separated text of customer row ids, such as "7,2"
                // when testPerson7 is 7 and testPerson2 is 2.
                if (i == 0)
                    cv.put(res.getString(R.string.tc_rsv_persons_list), testPerson7 + "," + testPerson2);
                else if (i == 1)
                    cv.put(res.getString(R.string.tc_rsv_persons_list), testPerson2 + "," + testPerson3);
                else
                    cv.put(res.getString(R.string.tc_rsv_persons_list), testPerson7 + "," + testPerson6);
                cv.put(res.getString(R.string.tc_rsv_state), res.getInteger(R.integer.APPOINTMENT_STATE_OK));
                // titleNo grows across all passes, so titles run from the title text plus 0 up to
                // plus 23.
                cv.put(res.getString(R.string.tc_rsv_title), res.getString(R.string.text_Title) + titleNo++);
                cv.put(res.getString(R.string.tc_rsv_note), res.getString(R.string.test_appointment1_note));
                cv.put(res.getString(R.string.tc_rsv_grp_id), testGroup9);
                // Reminder mode 1 is set only on this first entry of each day; the rest keep the
                // default of -1.
                cv.put(res.getString(R.string.tc_reminder_mode), 1);
                cv.put(res.getString(R.string.tc_rsv_srvcs), apptServices);
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APPM, null, cv);
                // the 2nd test entry (on same day)
                apptServices = "," + testSrvc4 + ":" + "0" +
                        "," + testSrvc5 + ":" + "3" ;
                // This list starts with a comma: with testSrvc4 = 2 and testSrvc5 = 3 it reads
                // ",2:0,3:3".
                cv.clear();
                cv.put(res.getString(R.string.tc_rsv_year), c1.get(Calendar.YEAR));
                cv.put(res.getString(R.string.tc_rsv_month), c1.get(Calendar.MONTH)); //Calendar.JANUARY = 0
                cv.put(res.getString(R.string.tc_rsv_day), c1.get(Calendar.DAY_OF_MONTH));
                cv.put(res.getString(R.string.tc_rsv_hour), 10 + i);
                cv.put(res.getString(R.string.tc_rsv_minute), 30);
                cv.put(res.getString(R.string.tc_rsv_duration), 15);
                if (i == 0)
                    cv.put(res.getString(R.string.tc_rsv_persons_list), testPerson2 + "," + testPerson3);
                else if (i == 1)
                    cv.put(res.getString(R.string.tc_rsv_persons_list), testPerson3 + "," + testPerson4);
                else
                    cv.put(res.getString(R.string.tc_rsv_persons_list), testPerson5 + "," + testPerson3);
                cv.put(res.getString(R.string.tc_rsv_state), res.getInteger(R.integer.APPOINTMENT_STATE_OK));
                cv.put(res.getString(R.string.tc_rsv_title), res.getString(R.string.text_Title) + titleNo++);
                cv.put(res.getString(R.string.tc_rsv_note), res.getString(R.string.test_appointment2_note));
                cv.put(res.getString(R.string.tc_rsv_grp_id), testGroup1);
                cv.put(res.getString(R.string.tc_rsv_srvcs), apptServices);
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APPM, null, cv);
                // the 3rd test entry (on same day)
                apptServices = "," + testSrvc5 + ":" + "3" +
                        "," + testSrvc6 + ":" + "0" ;
                cv.clear();
                cv.put(res.getString(R.string.tc_rsv_year), c1.get(Calendar.YEAR));
                cv.put(res.getString(R.string.tc_rsv_month), c1.get(Calendar.MONTH)); //Calendar.JANUARY = 0
                cv.put(res.getString(R.string.tc_rsv_day), c1.get(Calendar.DAY_OF_MONTH));
                cv.put(res.getString(R.string.tc_rsv_hour), 10 + i);
                cv.put(res.getString(R.string.tc_rsv_minute), 45);
                cv.put(res.getString(R.string.tc_rsv_duration), 15);
                if (i == 0)
                    cv.put(res.getString(R.string.tc_rsv_persons_list), "" + testPerson3);
                else if (i == 1)
                    cv.put(res.getString(R.string.tc_rsv_persons_list), "" + testPerson6);
                else
                    cv.put(res.getString(R.string.tc_rsv_persons_list), "" + testPerson7);
                cv.put(res.getString(R.string.tc_rsv_state), res.getInteger(R.integer.APPOINTMENT_STATE_OK));
                cv.put(res.getString(R.string.tc_rsv_title), res.getString(R.string.text_Title) + titleNo++);
                cv.put(res.getString(R.string.tc_rsv_note), res.getString(R.string.test_appointment3_note));
                cv.put(res.getString(R.string.tc_rsv_grp_id), testGroup4);
                cv.put(res.getString(R.string.tc_rsv_srvcs), apptServices);
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APPM, null, cv);
                // the 4th test entry
                cv.clear();
                // Entries four to eight set no services, so their list keeps the default empty
                // text.
                cv.put(res.getString(R.string.tc_rsv_year), c1.get(Calendar.YEAR));
                cv.put(res.getString(R.string.tc_rsv_month), c1.get(Calendar.MONTH)); //Calendar.JANUARY = 0
                cv.put(res.getString(R.string.tc_rsv_day), c1.get(Calendar.DAY_OF_MONTH));
                // The fourth entry runs 30 minutes from (11 + i):00; all other entries last 15
                // minutes.
                cv.put(res.getString(R.string.tc_rsv_hour), 11 + i);
                cv.put(res.getString(R.string.tc_rsv_minute), 0);
                cv.put(res.getString(R.string.tc_rsv_duration), 30);
                if (i == 0)
                    cv.put(res.getString(R.string.tc_rsv_persons_list), testPerson6 + "," + testPerson7);
                else if (i == 1)
                    cv.put(res.getString(R.string.tc_rsv_persons_list), testPerson1 + "," + testPerson2);
                else
                    cv.put(res.getString(R.string.tc_rsv_persons_list), testPerson6 + "," + testPerson5);
                cv.put(res.getString(R.string.tc_rsv_state), res.getInteger(R.integer.APPOINTMENT_STATE_OK));
                cv.put(res.getString(R.string.tc_rsv_title), res.getString(R.string.text_Title) + titleNo++);
                cv.put(res.getString(R.string.tc_rsv_note), res.getString(R.string.test_appointment4_note));
                cv.put(res.getString(R.string.tc_rsv_grp_id), testGroup3);
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APPM, null, cv);
                // the 5th test entry
                cv.clear();
                cv.put(res.getString(R.string.tc_rsv_year), c1.get(Calendar.YEAR));
                cv.put(res.getString(R.string.tc_rsv_month), c1.get(Calendar.MONTH)); //Calendar.JANUARY = 0
                cv.put(res.getString(R.string.tc_rsv_day), c1.get(Calendar.DAY_OF_MONTH));
                cv.put(res.getString(R.string.tc_rsv_hour), 11 + i);
                cv.put(res.getString(R.string.tc_rsv_minute), 30);
                cv.put(res.getString(R.string.tc_rsv_duration), 15);
                cv.put(res.getString(R.string.tc_rsv_persons_list), "" + testPerson1);
                cv.put(res.getString(R.string.tc_rsv_state), res.getInteger(R.integer.APPOINTMENT_STATE_OK));
                cv.put(res.getString(R.string.tc_rsv_title), res.getString(R.string.text_Title) + titleNo++);
                cv.put(res.getString(R.string.tc_rsv_note), res.getString(R.string.test_appointment5_note));
                cv.put(res.getString(R.string.tc_rsv_grp_id), testGroup7);
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APPM, null, cv);
                // the 6th test entry
                cv.clear();
                cv.put(res.getString(R.string.tc_rsv_year), c1.get(Calendar.YEAR));
                cv.put(res.getString(R.string.tc_rsv_month), c1.get(Calendar.MONTH)); //Calendar.JANUARY = 0
                cv.put(res.getString(R.string.tc_rsv_day), c1.get(Calendar.DAY_OF_MONTH));
                cv.put(res.getString(R.string.tc_rsv_hour), 11 + i);
                cv.put(res.getString(R.string.tc_rsv_minute), 45);
                cv.put(res.getString(R.string.tc_rsv_duration), 15);
                cv.put(res.getString(R.string.tc_rsv_persons_list), "" + testPerson1);
                cv.put(res.getString(R.string.tc_rsv_state), res.getInteger(R.integer.APPOINTMENT_STATE_OK));
                cv.put(res.getString(R.string.tc_rsv_title), res.getString(R.string.text_Title) + titleNo++);
                cv.put(res.getString(R.string.tc_rsv_note), res.getString(R.string.test_appointment6_note));
                cv.put(res.getString(R.string.tc_rsv_grp_id), testGroup2);
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APPM, null, cv);
                // the 7th test entry
                cv.clear();
                cv.put(res.getString(R.string.tc_rsv_year), c1.get(Calendar.YEAR));
                cv.put(res.getString(R.string.tc_rsv_month), c1.get(Calendar.MONTH)); //Calendar.JANUARY = 0
                cv.put(res.getString(R.string.tc_rsv_day), c1.get(Calendar.DAY_OF_MONTH));
                cv.put(res.getString(R.string.tc_rsv_hour), 12 + i);
                cv.put(res.getString(R.string.tc_rsv_minute), 0);
                cv.put(res.getString(R.string.tc_rsv_duration), 15);
                cv.put(res.getString(R.string.tc_rsv_persons_list), "" + testPerson2);
                cv.put(res.getString(R.string.tc_rsv_state), res.getInteger(R.integer.APPOINTMENT_STATE_OK));
                cv.put(res.getString(R.string.tc_rsv_title), res.getString(R.string.text_Title) + titleNo++);
                cv.put(res.getString(R.string.tc_rsv_note), res.getString(R.string.test_appointment7_note));
                cv.put(res.getString(R.string.tc_rsv_grp_id), testGroup11);
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APPM, null, cv);
                // the 8th test entry
                cv.clear();
                cv.put(res.getString(R.string.tc_rsv_year), c1.get(Calendar.YEAR));
                cv.put(res.getString(R.string.tc_rsv_month), c1.get(Calendar.MONTH)); //Calendar.JANUARY = 0
                cv.put(res.getString(R.string.tc_rsv_day), c1.get(Calendar.DAY_OF_MONTH));
                cv.put(res.getString(R.string.tc_rsv_hour), 12 + i);
                cv.put(res.getString(R.string.tc_rsv_minute), 15);
                cv.put(res.getString(R.string.tc_rsv_duration), 15);
                cv.put(res.getString(R.string.tc_rsv_persons_list), "" + testPerson3);
                cv.put(res.getString(R.string.tc_rsv_state), res.getInteger(R.integer.APPOINTMENT_STATE_OK));
                cv.put(res.getString(R.string.tc_rsv_title), res.getString(R.string.text_Title) + titleNo++);
                cv.put(res.getString(R.string.tc_rsv_note), res.getString(R.string.test_appointment8_note));
                cv.put(res.getString(R.string.tc_rsv_grp_id), testGroup13);
                dbHelper.getWritableDatabase().insertOrThrow(TBL_APPM, null, cv);

                // Calendar.add carries across month and year ends, so the next day's year, month
                // and day are read correctly from c1.
                c1.add(Calendar.DAY_OF_MONTH, 1);
            }
            // Sent only after sample appointments were inserted; nothing is sent when the table
            // already existed.
            ReminderService.sendCommand(context, "ST", "0");
        }


        // check if the task_database table exists
        String TBL_TS = context.getResources().getString(R.string.db_tbl_todotask);
        // Sample tasks are not linked to any appointment; their link columns keep the default -1.
        boolean toDoTaskTableExists = true;
        try {
            if (c != null) c.close();
            c = dbHelper.getWritableDatabase().query(TBL_TS, tableFields, "", selectionArgs, "", "", "", "1");
        } catch (Exception e7) {
            toDoTaskTableExists = false;
        }
        if (!toDoTaskTableExists) {
            //----------------------------  CREATE TASKS TABLE
            String create_sql =
                    "CREATE TABLE " + TBL_TS +
                            "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                            res.getString(R.string.tc_todotask_due_ts) + " DATE DEFAULT -1," +
                            res.getString(R.string.tc_todotask_rsv_id) + " INTEGER DEFAULT -1," +
                            res.getString(R.string.tc_todotask_subitem_id) + " INTEGER DEFAULT -1," +
                            res.getString(R.string.tc_todotask_subitem_type) + " INTEGER DEFAULT -1," +
                            res.getString(R.string.tc_todotask_done) + " INTEGER DEFAULT 0," +
                            res.getString(R.string.tc_todotask_done_ts) + " DATE DEFAULT -1," +
                            res.getString(R.string.tc_todotask_title) + " TEXT DEFAULT ''," +
                            res.getString(R.string.tc_todotask_desc) + " TEXT DEFAULT ''," +
                            res.getString(R.string.tc_todotask_progress) + " TEXT DEFAULT ''," +
                            res.getString(R.string.tc_create_ts) + " DATE DEFAULT -1," +
                            res.getString(R.string.tc_rdb_id) + " INTEGER DEFAULT -1 )";
            try {
                dbHelper.getWritableDatabase().execSQL(create_sql);
            } catch (Exception e7) { }
            // Tasks are due today starting at 07:00:00; the millisecond field keeps its current
            // value from the clock, so the timestamps are not whole seconds.
            Calendar todoC = Calendar.getInstance();
            todoC.set(Calendar.SECOND, 0);
            todoC.set(Calendar.HOUR_OF_DAY, 7);
            todoC.set(Calendar.MINUTE, 0);
            // Five tasks, 15 minutes apart: due at 07:00, 07:15, 07:30, 07:45 and 08:00.
            for (int i = 0; i < 5; i++) {
                ContentValues cv = new ContentValues();
                cv.put(res.getString(R.string.tc_todotask_due_ts), todoC.getTimeInMillis());
                // Only the fourth task, due at 07:45, starts as done.
                if (i == 3)
                    cv.put(res.getString(R.string.tc_todotask_done), 1);
                else
                    cv.put(res.getString(R.string.tc_todotask_done), 0);
                cv.put(res.getString(R.string.tc_todotask_title), res.getString(R.string.text_Task) + "-" + (i + 1));
                dbHelper.getWritableDatabase().insertOrThrow(TBL_TS, null, cv);
                // The step comes after the insert, so the first task gets 07:00 exactly.
                todoC.add(Calendar.MINUTE, 15);
            }
        }// .............................................. if(!toDoTaskTableExists)

        String TBL_HISTORY = context.getResources().getString(R.string.db_tbl_history);
        // The history table is created empty; no sample rows are added.
        boolean historyTableExists = true;
        try {
            if (c != null) c.close();
            c = dbHelper.getWritableDatabase().query(TBL_HISTORY, tableFields, "", selectionArgs, "", "", "", "1");
        } catch (Exception e9) {
            historyTableExists = false;
        }
        // Time columns default to -1, payment columns to 0.0 and text columns to empty text.
        if (!historyTableExists) {
            //----------------------------  CREATE HISTORY TABLE
            String create_sql =
                "CREATE TABLE " + TBL_HISTORY +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                res.getString(R.string.tc_hist_complete_ts) + " DATE DEFAULT -1," +
                res.getString(R.string.tc_hist_title) + " TEXT DEFAULT ''," +
                res.getString(R.string.tc_hist_td_due_ts) + " DATE DEFAULT -1," +  // due-date
                res.getString(R.string.tc_hist_rsv_grp_name) + " TEXT DEFAULT ''," +
                res.getString(R.string.tc_hist_rsv_from_ts) + " DATE DEFAULT -1," +   // from-ts
                res.getString(R.string.tc_hist_rsv_to_ts) + " DATE DEFAULT -1," +  // to-ts
                res.getString(R.string.tc_hist_rsv_dur) + " TEXT DEFAULT ''," +
                res.getString(R.string.tc_hist_desc) + " TEXT DEFAULT ''," +
                res.getString(R.string.tc_hist_progress) + " TEXT DEFAULT ''," +
                res.getString(R.string.tc_hist_closing_comment) + " TEXT DEFAULT ''," +
                res.getString(R.string.tc_hist_rsv_participants_text) + " TEXT DEFAULT ''," +
                res.getString(R.string.tc_hist_rsv_services_text) + " TEXT DEFAULT ''," +
                res.getString(R.string.tc_hist_rsv_paymentTotal) + "  REAL DEFAULT 0.0," +
                res.getString(R.string.tc_hist_rsv_paymentDiscount) + "  REAL DEFAULT 0.0," +
                res.getString(R.string.tc_hist_rsv_paymentAdvance) + "  REAL DEFAULT 0.0," +
                res.getString(R.string.tc_hist_rsv_paymentDeposit) + "  REAL DEFAULT 0.0," +
                res.getString(R.string.tc_hist_rsv_paymentUnit) + " TEXT DEFAULT ''," +
                res.getString(R.string.tc_hist_rsv_employee_text) + " TEXT DEFAULT ''," +
                res.getString(R.string.tc_hist_rsv_resource_text) + " TEXT DEFAULT ''," +
                res.getString(R.string.tc_hist_rsv_adults_cnt) + " INTEGER DEFAULT 0," +
                res.getString(R.string.tc_hist_rsv_children_cnt) + " INTEGER DEFAULT 0," +
                res.getString(R.string.tc_hist_rsv_loc_lat) + " REAL DEFAULT -1.0," +
                res.getString(R.string.tc_hist_rsv_loc_lon) + " REAL DEFAULT -1.0 )";
            try {
                dbHelper.getWritableDatabase().execSQL(create_sql);
            } catch (Exception e) {
            }
        }

        // Each probe closes the cursor of the one before it; the last one is closed here.
        if (c != null)
            c.close();

        // Closing the helper ends the use of the writable database opened by the calls above.
        dbHelper.close();
        // Every run that gets this far returns true; failures from insertOrThrow escape as
        // exceptions instead of a false result.
        return true;
    }
}
