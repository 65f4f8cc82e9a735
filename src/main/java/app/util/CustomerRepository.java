package app.util;

import android.content.ContentValues;
import android.content.Context;

import gmin.app.reservations.hr2g.free.R;

import java.util.ArrayList;

/**
 * Data access for the customers, the rows of the user table. Single customers are always read
 * from the table. The whole list is also kept in memory, as last loaded by refresh (or getAll):
 * the customers list screen builds and filters its rows from it (CustomerQuery), and it reloads
 * it whenever it starts, resumes or gets a result.
 */
public class CustomerRepository {

    private static ArrayList<ServantRecord> loaded = null;

    /**
     * Returns every column of the customer's row, _id included, or null when the id has no row.
     */
    public static ContentValues getCustomer(long id, Context activity, DatabaseHelper helper) {
        return helper.loadRow(activity.getString(R.string.db_tbl_user), id);
    }

    /**
     * Reloads the customer list from the table and returns it: every customer, ordered by
     * surname then name, each with its group set from the group column. An empty table gives an
     * empty list.
     */
    public static ArrayList<ServantRecord> getAll(Context activity, DatabaseHelper helper) {
        refresh(activity, helper);
        return new ArrayList<ServantRecord>(loaded);
    }

    /**
     * Reloads the in-memory customer list from the table.
     */
    public static void refresh(Context activity, DatabaseHelper helper) {
        ArrayList<ServantRecord> customers = new ArrayList<ServantRecord>();

        final String groupColumn = activity.getString(R.string.tc_user_group_id);
        String order = activity.getString(R.string.tc_user_surname) + " COLLATE NOCASE ASC, "
                + activity.getString(R.string.tc_user_name) + " COLLATE NOCASE ASC, _id ASC";
        for (ContentValues cv : helper.loadRows(activity.getString(R.string.db_tbl_user), null, null, order)) {
            ServantRecord customer = new ServantRecord(cv.getAsLong("_id"), cv);
            Long groupId = cv.getAsLong(groupColumn);
            customer.groupId = groupId == null ? -1 : groupId;
            customers.add(customer);
        }

        loaded = customers;
    }

    /**
     * The in-memory customer list, loaded first if no refresh has run yet.
     */
    static ArrayList<ServantRecord> loadedCustomers(Context ctx, DatabaseHelper helper) {
        if (loaded == null)
            refresh(ctx, helper);
        return loaded;
    }

    /**
     * A part of the customer's name: mode 0 the name column (the [fname] placeholder), mode 1 the
     * surname column ([name]), other modes the label used in lists, "surname name" (the space only
     * when both are present). A missing
     * customer or an empty column gives "".
     */
    public static String getNamePart(Context ctx, DatabaseHelper helper, long id, int mode) {
        ContentValues cv = getCustomer(id, ctx, helper);
        if (cv == null) return "";

        String surname = cv.getAsString(ctx.getString(R.string.tc_user_surname));
        String name = cv.getAsString(ctx.getString(R.string.tc_user_name));
        if (surname == null) surname = "";
        if (name == null) name = "";

        if (mode == 0) return name;
        if (mode == 1) return surname;
        if (surname.length() > 0 && name.length() > 0) return surname + " " + name;
        return surname + name;
    }

    /**
     * Bit 0x01: the customer has a phone number; bit 0x02: an e-mail address (non-empty
     * columns). A missing customer gives 0.
     */
    public static int getContactFlags(long id, Context activity, DatabaseHelper helper) {
        ContentValues cv = getCustomer(id, activity, helper);
        if (cv == null) return 0;

        int flags = 0;
        String tel = cv.getAsString(activity.getString(R.string.tc_user_tel_no));
        String email = cv.getAsString(activity.getString(R.string.tc_user_email));
        if (tel != null && !tel.isEmpty()) flags = flags | 0x01;
        if (email != null && !email.isEmpty()) flags = flags | 0x02;
        return flags;
    }

    /**
     * The customer's stored location as "lat" and "lng" (Double). Never null: a customer without
     * a location, or a missing one, gives -1 and -1.
     */
    public static ContentValues getLocation(long id, Context activity, DatabaseHelper helper) {
        ContentValues location = new ContentValues();
        location.put("lat", -1.0);
        location.put("lng", -1.0);

        ContentValues cv = getCustomer(id, activity, helper);
        if (cv == null) return location;

        Double lat = cv.getAsDouble(activity.getString(R.string.tc_user_loc_lat));
        Double lng = cv.getAsDouble(activity.getString(R.string.tc_user_loc_lng));
        if (lat != null && lng != null) {
            location.put("lat", lat);
            location.put("lng", lng);
        }
        return location;
    }
}
