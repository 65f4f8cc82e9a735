package app.util;

import android.content.ContentValues;
import android.content.Context;

import gmin.app.reservations.hr2g.free.R;

import java.util.ArrayList;

/**
 * The customers list as text rows for the customers screen.
 */
public class CustomerQuery {

    /**
     * One row per customer of CustomerRepository's in-memory list (loaded first if it has not
     * been), in its order: "id|surname|name|phone|groupId", e.g. "12|Smith|Ann|555 100|3". Empty
     * columns give empty fields. Returns null when there is no customer.
     */
    public static String[] queryRows(Context ctx, DatabaseHelper helper) {
        ArrayList<ServantRecord> customers = CustomerRepository.loadedCustomers(ctx, helper);
        if (customers.isEmpty()) return null;

        String[] rows = new String[customers.size()];
        for (int i = 0; i < customers.size(); i++) {
            ContentValues cv = customers.get(i).getValues();
            rows[i] = customers.get(i).getId()
                    + "|" + text(cv.getAsString(ctx.getString(R.string.tc_user_surname)))
                    + "|" + text(cv.getAsString(ctx.getString(R.string.tc_user_name)))
                    + "|" + text(cv.getAsString(ctx.getString(R.string.tc_user_tel_no)))
                    + "|" + customers.get(i).getGroupId();
        }
        return rows;
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }
}
