package app.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import gmin.app.reservations.hr2g.free.R;

/**
 * Opens the application's one database file. The tables are not made here: DbInitializer's
 * initDatabase probes, creates and seeds each of them at every start of the launcher.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context ctx) {
        super(ctx, ctx.getString(R.string.db_file_name), null, 1);
    }

    /**
     * Nothing to do: the tables come from DbInitializer.initDatabase.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Nothing to do: there is only version 1, and DbInitializer.initDatabase adds missing tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
