package app.util;

import android.content.ContentValues;
import android.content.Context;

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
        return helper.loadRow(activity.getString(R.string.db_tbl_service), id);
    }

    /**
     * Every service, enabled or not, in _id order, each with all its columns. An empty table
     * gives an empty list.
     */
    public static ArrayList<ServantRecord> getServices(Context activity, DatabaseHelper helper) {
        ArrayList<ServantRecord> services = new ArrayList<ServantRecord>();
        for (ContentValues cv : helper.loadRows(activity.getString(R.string.db_tbl_service), null, null, "_id ASC"))
            services.add(new ServantRecord(cv.getAsLong("_id"), cv));
        return services;
    }
}
