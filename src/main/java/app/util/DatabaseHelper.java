package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import gmin.app.reservations.hr2g.free.R;

import java.util.ArrayList;

/**
 * Opens the application's one database file. The tables are not made here: DbInitializer's
 * initDatabase probes, creates and seeds each of them at every start of the launcher.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context ctx) {
        super(ctx, ctx.getString(R.string.db_file_name), null, 1);
    }

    /**
     * Every column of each row the query finds, _id included. REAL columns are kept as doubles:
     * cursorRowToContentValues alone would turn them into text of 6 significant digits.
     */
    public ArrayList<ContentValues> loadRows(String table, String selection, String[] args, String orderBy) {
        ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
        Cursor c = getReadableDatabase().query(table, null, selection, args, null, null, orderBy);
        while (c.moveToNext()) {
            ContentValues row = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(c, row);
            for (int i = 0; i < c.getColumnCount(); i++)
                if (c.getType(i) == Cursor.FIELD_TYPE_FLOAT) row.put(c.getColumnName(i), c.getDouble(i));
            rows.add(row);
        }
        c.close();
        return rows;
    }

    /**
     * Every column of the row with this _id, or null when the id has no row.
     */
    public ContentValues loadRow(String table, long id) {
        ArrayList<ContentValues> rows = loadRows(table, "_id = ?", new String[]{id + ""}, null);
        return rows.isEmpty() ? null : rows.get(0);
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
