package util;

import android.content.Context;
import android.database.Cursor;

import app.util.DatabaseHelper;
import gmin.app.reservations.hr2g.free.R;

/**
 * Finds the default group, the servant row whose is_default column is 1.
 */
public class DefaultGroupProvider {

    /**
     * Returns the _id of the default group (the lowest one if several are marked), or -1 when
     * none is.
     */
    public static long getDefaultGroupId(Context ctx) {
        long groupId = -1;

        DatabaseHelper dbHelper = new DatabaseHelper(ctx);
        String table = ctx.getString(R.string.db_tbl_servant);
        String selection = ctx.getString(R.string.tc_servant_is_default) + " = ?";
        String[] args = {"1"};

        Cursor c = dbHelper.getReadableDatabase().query(table, new String[]{"_id"},
                selection, args, null, null, "_id ASC", "1");
        if (c != null && c.moveToFirst())
            groupId = c.getLong(c.getColumnIndex("_id"));
        if (c != null)
            c.close();

        dbHelper.close();
        return groupId;
    }
}
