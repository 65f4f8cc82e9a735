package gmin.app.reservations.hr2g.free;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;

import app.util.DatabaseHelper;
import model.SelectedService;

/**
 * Data access for the appointment table. The table name comes from a string resource, and rows
 * are keyed by _id.
 */
public class ReservationDao {

    /**
     * Returns every column of the row, _id included, or null when the id has no row.
     */
    public static ContentValues loadValues(long id, Context activity, DatabaseHelper helper) {
        return helper.loadRow(activity.getString(R.string.db_tbl_appointment), id);
    }

    /**
     * Writes the given columns into the row; returns the number of rows changed (0 or 1).
     */
    public static int update(long id, ContentValues values, Context activity, DatabaseHelper helper) {
        final String table = activity.getResources().getString(R.string.db_tbl_appointment);
        String[] args = {id + ""};
        return helper.getWritableDatabase().update(table, values, "_id = ?", args);
    }

    /**
     * Returns the new row id. insertOrThrow raises SQLException instead of returning -1.
     */
    public static long insert(ContentValues values, Context activity, DatabaseHelper helper) {
        final String table = activity.getResources().getString(R.string.db_tbl_appointment);
        return helper.getWritableDatabase().insertOrThrow(table, null, values);
    }

    /**
     * Removes the row; returns the number of rows removed (0 or 1).
     */
    public static int delete(long id, Context activity, DatabaseHelper helper) {
        final String table = activity.getResources().getString(R.string.db_tbl_appointment);
        String[] args = {id + ""};
        return helper.getWritableDatabase().delete(table, "_id = ?", args);
    }

    /**
     * Splits a comma-separated id list such as "12,7" into its ids, in order. Empty entries
     * (leading, trailing or doubled commas) are skipped. An empty or null text gives an empty
     * list.
     */
    public static ArrayList<Long> parseIds(String ids) {
        ArrayList<Long> idList = new ArrayList<Long>();
        if (ids == null) return idList;
        for (String s : ids.split(",")) {
            s = s.trim();
            if (s.isEmpty()) continue;
            idList.add(Long.parseLong(s));
        }
        return idList;
    }

    /**
     * Reads a services list: comma-separated "serviceId:qty:price" entries, as ServiceSelectAct
     * writes them, or "serviceId:qty" entries, as the seeded rows hold them, whose price is then
     * -1 (the service's own price). Empty entries, such as the one before a leading comma, are
     * skipped. Example: ",3:3,4:0" gives services 3 and 4 with price -1.
     */
    public static ArrayList<SelectedService> parseServices(String services) {
        ArrayList<SelectedService> selected = new ArrayList<SelectedService>();
        if (services == null) return selected;
        for (String s : services.split(",")) {
            s = s.trim();
            if (s.isEmpty()) continue;
            String[] fields = s.split(":");
            long serviceId = Long.parseLong(fields[0].trim());
            int qty = fields.length > 1 ? Integer.parseInt(fields[1].trim()) : 0;
            double price = fields.length > 2 ? Double.parseDouble(fields[2].trim()) : -1;
            selected.add(new SelectedService(serviceId, qty, price));
        }
        return selected;
    }
}
