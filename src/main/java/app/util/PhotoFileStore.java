package app.util;

import android.content.Context;
import android.database.Cursor;

import gmin.app.reservations.hr2g.free.R;

import java.io.File;

/**
 * The image files of the cuphoto rows. A row's fname column names its file: an absolute path is
 * taken as it is, any other name is a file in the app's files directory.
 */
public class PhotoFileStore {

    /**
     * Deletes the files named by every cuphoto row of the customer. The rows themselves stay.
     */
    public static void deleteByCuId(long cuId, Context activity, DatabaseHelper helper) {
        String selection = activity.getString(R.string.tc_cuphoto_cuId) + " = ?";
        String[] args = {cuId + ""};
        deleteFiles(selection, args, activity, helper);
    }

    /**
     * Deletes the file named by the cuphoto row with this _id. The row itself stays.
     */
    public static void deleteById(long id, Context activity, DatabaseHelper helper) {
        String[] args = {id + ""};
        deleteFiles("_id = ?", args, activity, helper);
    }

    private static void deleteFiles(String selection, String[] args, Context activity, DatabaseHelper helper) {
        final String photoTable = activity.getString(R.string.db_tbl_cuphoto);
        final String fnameColumn = activity.getString(R.string.tc_cuphoto_fname);

        Cursor c = helper.getReadableDatabase().query(photoTable, new String[]{fnameColumn},
                selection, args, null, null, null, null);
        if (c != null && c.moveToFirst()) {
            do {
                String fname = c.getString(0);
                if (fname == null || fname.isEmpty()) continue;
                File f = new File(fname);
                if (!f.isAbsolute())
                    f = new File(activity.getFilesDir(), fname);
                f.delete();
            } while (c.moveToNext());
        }
        if (c != null) c.close();
    }
}
