package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import gmin.app.reservations.hr2g.free.R;

import java.util.ArrayList;

/**
 * Data access for the service table.
 */
public class ServiceRepository {

    /**
     * Returns every column of the service's row, _id included, or null when the id has no row.
     */
    public static ContentValues getService(long id, Context activity, DatabaseHelper helper) {
        final String sTable = activity.getResources().getString(R.string.db_tbl_service);
        String[] args = {id + ""};

        ContentValues values = null;
        Cursor c = helper.getReadableDatabase().query(sTable, new String[]{"*"},
                "_id = ?", args, null, null, null, null);
        if (c != null && c.moveToFirst()) {
            values = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(c, values);
        }
        if (c != null) c.close();

        return values;
    }

    /**
     * Every service, enabled or not, in _id order, each with all its columns. An empty table
     * gives an empty list.
     */
    public static ArrayList<ServantRecord> getServices(Context activity, DatabaseHelper helper) {
        ArrayList<ServantRecord> a = new ArrayList<ServantRecord>();

        final String sTable = activity.getResources().getString(R.string.db_tbl_service);
        Cursor c = helper.getReadableDatabase().query(sTable, new String[]{"*"},
                null, null, null, null, "_id ASC", null);
        if (c != null && c.moveToFirst()) {
            do {
                ContentValues cv = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, cv);
                a.add(new ServantRecord(c.getLong(c.getColumnIndex("_id")), cv));
            } while (c.moveToNext());
        }
        if (c != null) c.close();

        return a;
    }
}
