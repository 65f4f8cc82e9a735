/*
 * Reads and writes rows of the table named by db_tbl_cuphoto through a DatabaseHelper, looking up
 * table and column names in the Activity's string resources on every call. Rows are keyed by _id
 * and tied to an owner through the tc_cuphoto_cuId column. The two delete-by methods call
 * PhotoFileStore before they remove rows. listAsStrings turns each row into a tagged text string,
 * and importFromStrings parses tagged lines back into one inserted row, so both must use the same
 * numeric tags 0 to 3. loadValues is the single-row reader that the list and query methods call
 * once for each _id they find.
 */
package app.util;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;

import gmin.app.reservations.hr2g.free.R;

import java.util.ArrayList;

public class CuPhotoDao {


    /**
     * Updates the row whose _id equals id with the columns in v. The affected-row count is
     * discarded, so true comes back even when no row matched.
     */
    public static boolean update(long id, ContentValues v, Activity activity, DatabaseHelper helper) {
        final String cTable = activity.getResources().getString(R.string.db_tbl_cuphoto);
        // The id goes in as a bind argument for the placeholder in "_id = ?", not spliced into the
        // selection text.
        String[] args = {"" + Long.valueOf(id)}; //only one
        helper.getWritableDatabase().update(
                cTable, //table
                v, //contentValue
                "_id = ?", // without the 'where'
                args //
        );
        return true;
    }

    /**
     * Returns the new row id from insertOrThrow, which throws on a constraint failure instead of
     * returning -1.
     */
    public static long insert(ContentValues values, Activity activity, DatabaseHelper helper) {
        final String cTable = activity.getResources().getString(R.string.db_tbl_cuphoto);
        return helper.getWritableDatabase().insertOrThrow(cTable, null, values);
    }

    /**
     * Primary-key column name shared by the selections and column lists in this class.
     */
    static String idColumn = "_id";

    /**
     * A null where clause removes every row of the table. Unlike the delete-by methods,
     * PhotoFileStore is not called here.
     */
    public static boolean deleteAll(Activity activity, DatabaseHelper helper) {
        final String cTable = activity.getResources().getString(R.string.db_tbl_cuphoto);

        // A failed delete throws, so any count of removed rows, none included, is success.
        return helper.getWritableDatabase().delete(
                cTable, //table
                null,
                null
        ) >= 0;
    }

    public static void deleteByCuId(long cuId, Activity activity, DatabaseHelper helper) {
        // PhotoFileStore runs before the row delete, so the rows for cuId still exist while it
        // runs.
        PhotoFileStore.deleteByCuId(cuId, activity, helper);

        final String cTable = activity.getResources().getString(R.string.db_tbl_cuphoto);
        String selection = activity.getResources().getString(R.string.tc_cuphoto_cuId) + " = ?";
        String [] args = {cuId + ""};
        helper.getWritableDatabase().delete(cTable, //table
                selection, args);
    }

    public static boolean deleteById(long id, Activity activity, DatabaseHelper helper) {
        final String cTable = activity.getResources().getString(R.string.db_tbl_cuphoto);
        String [] args = {id + ""};
        // Same order as deleteByCuId: the store call for id comes before the row is removed. The
        // delete count is ignored, so this always returns true.
        PhotoFileStore.deleteById(id, activity, helper);
        helper.getWritableDatabase().delete(cTable, //table
                "_id = ?", args);

        return true;
    }

    /**
     * Builds one string per row. Each row is loaded in full through loadValues, and fields 0 to 3
     * (cuId, fname, title, descr) are each escaped with TextCodec and wrapped in lt+n+gt ...
     * nlt+n+gt. Each record is framed by drtag+id+gt ... ndrtag. Returns null, not an empty list,
     * when the table has no rows.
     */
    public static ArrayList<String> listAsStrings(Activity activity, DatabaseHelper helper) {

        ArrayList<String> a = new ArrayList<String>();

        final String cTable = activity.getResources().getString(R.string.db_tbl_cuphoto);
        final String a16f =  activity.getResources().getString(R.string.a16f);
        // Only _id is read from this cursor; the other columns come from the per-row loadValues
        // call.
        String[] columns = new String[]{ idColumn};

        Cursor c = helper.getReadableDatabase().query(cTable, //table
                columns, //columns to return
                null, //columns fro WHERE
                null, //values for WHERE
                null, //group by
                null, //filter by row groups
                null, //order by
                null); // limit

        String ltt = activity.getResources().getString(R.string.ltt);
        String lt = activity.getResources().getString(R.string.lt);
        String gt = activity.getResources().getString(R.string.gt);
        String nltt = activity.getResources().getString(R.string.nltt);
        String nlt = activity.getResources().getString(R.string.nlt);
        String drtag = activity.getResources().getString(R.string.dr);
        String ndrtag = activity.getResources().getString(R.string.ndr);

        // The ltt+a16f+nltt header is seeded once, so only the first string carries it.
        String prefix = ltt + a16f + nltt;
        if (c != null && c.moveToFirst()){
            int counter = 0;
            do {
                Long id = Long.valueOf( c.getLong(c.getColumnIndex(idColumn)) );

                // The record opener holds the row id. importFromStrings does not read it; it takes
                // the id as a separate argument and parses only lines that start with lt+digit+gt.
                prefix += drtag + id + gt;
                //load the record
                ContentValues cv = loadValues(id, activity, helper);

                //Create and initialize the object
                ServantRecord i = new ServantRecord(id, cv);

                //0
                prefix += lt+"0"+gt + TextCodec.escape(i.getValues().getAsLong(activity.getResources().getString(R.string.tc_cuphoto_cuId))+"") + nlt+"0"+gt;
                //1
                prefix += lt+"1"+gt + TextCodec.escape(i.getValues().getAsString(activity.getResources().getString(R.string.tc_cuphoto_fname))+"") + nlt+"1"+gt;
                //2
                prefix += lt+"2"+gt +  TextCodec.escape(i.getValues().getAsString(activity.getResources().getString(R.string.tc_cuphoto_title))+"") + nlt+"2"+gt;
                //3
                prefix += lt+"3"+gt +  TextCodec.escape(i.getValues().getAsString(activity.getResources().getString(R.string.tc_cuphoto_descr))+"") + nlt+"3"+gt;

                // Each field was joined with "" before escaping, so a null column is written as
                // the text null.
                prefix += ndrtag;

                // counter always equals a.size(), so add(counter++, ...) appends in cursor order.
                a.add(counter++, prefix);
                // After the first add, prefix restarts empty, so later strings begin at drtag
                // without the header.
                prefix = "";

            } while (c.moveToNext());
        } else {
            // An empty table or a null cursor gives null, so callers must check before iterating.
            a = null;
        }

        if(c != null) c.close(); //done


        return a;
    }

    /**
     * Builds one row from tagged lines. A line starting with lt+n+gt, for n from 0 to 3, maps to
     * cuId, fname, title or descr. Its value is the text after the first ">" in the line,
     * unescaped with TextCodec. Lines with any other start are ignored, and a repeated tag
     * overwrites the earlier value. The given id is stored as _id.
     */
    public static void importFromStrings(Activity activity, DatabaseHelper h, long id, String[] a, boolean lowerCaseStuff) {
        ContentValues values = new ContentValues();

        String lt = activity.getResources().getString(R.string.lt);
        String gt = activity.getResources().getString(R.string.gt);


        try{
            values.put(idColumn, id);
            for(String s : a){
                String tagging = "";
                String tagKey = "";
                if(s.startsWith(lt+"0"+gt) ){
                    tagKey = activity.getResources().getString(R.string.tc_cuphoto_cuId);
                    tagging = s.substring(s.indexOf(">") + 1, s.length());
                    // A non-numeric cuId makes Long.valueOf throw. The catch then sets values to
                    // null and nothing is inserted, even if the other lines parsed.
                    values.put(tagKey, Long.valueOf(TextCodec.unescape(tagging)));
                } else if(s.startsWith(lt+"1"+gt) ){
                    tagKey = activity.getResources().getString(R.string.tc_cuphoto_fname);
                    tagging = s.substring(s.indexOf(">") + 1, s.length());
                    values.put(tagKey, TextCodec.unescape(tagging));
                } else if(s.startsWith(lt+"2"+gt)){
                    tagKey = activity.getResources().getString(R.string.tc_cuphoto_title);
                    tagging = s.substring(s.indexOf(">") + 1, s.length());
                    values.put(tagKey, TextCodec.unescape(tagging));
                }  else if(s.startsWith(lt+"3"+gt)){
                    tagKey = activity.getResources().getString(R.string.tc_cuphoto_descr);
                    tagging = s.substring(s.indexOf(">") + 1, s.length());
                    values.put(tagKey, TextCodec.unescape(tagging));
                }

            } //end each tag

        } catch(Exception exc){
            // Any parse failure drops the whole row rather than inserting part of it.
            values = null;
        }

        //insert only if parsing succeeded
        if(values != null) insert(values, activity, h);
    }

    /**
     * Reads the row with the given _id and copies only cuId, fname, title and descr; _id itself is
     * not put into the result. Returns null when no row matches, so callers get either all four
     * columns or nothing. Selecting "*" and then finding columns by name keeps this independent of
     * column order.
     */
    public static ContentValues loadValues(long id, Activity activity, DatabaseHelper helper) {

        ContentValues values = new ContentValues();

        final String cTable = activity.getResources().getString(R.string.db_tbl_cuphoto);
        final String[] columns = new String[]{
                "*"
        };

        String s_selection = "_id = ?";
        String [] s_args = {id + ""};


        Cursor c = helper.getReadableDatabase().query(cTable, //table
                columns, //columns to return
                s_selection, //columns fro WHERE
                s_args, //values for WHERE
                null, //group by
                null, //filter by row groups
                null, //order by
                null); // limit




        // moveToFirst is false for zero rows; only the first row of the cursor is read.
        if (c != null && c.moveToFirst()){
            values.put(activity.getResources().getString(R.string.tc_cuphoto_cuId  ), c.getLong(c.getColumnIndex(activity.getResources().getString(R.string.tc_cuphoto_cuId   ) )));
            values.put(activity.getResources().getString(R.string.tc_cuphoto_fname   ), c.getString(c.getColumnIndex(activity.getResources().getString(R.string.tc_cuphoto_fname  ))));
            values.put(activity.getResources().getString(R.string.tc_cuphoto_title   ), c.getString(c.getColumnIndex(activity.getResources().getString(R.string.tc_cuphoto_title  ))));
            values.put(activity.getResources().getString(R.string.tc_cuphoto_descr   ), c.getString(c.getColumnIndex(activity.getResources().getString(R.string.tc_cuphoto_descr  ))));

        } else {
            values = null;
        }
        //remember to close cursor to avoid leaking!!!
        if(c != null) c.close(); //done


        return values;
    }

    /**
     * Returns a ServantRecord for each row whose cuId equals cuId, each filled by its own
     * loadValues query, so n matches cost n+1 queries. Passing -9999 drops the where clause and
     * returns every row of the table. Returns null when nothing matches.
     */
    public static ArrayList<ServantRecord> queryByCuId(long cuId, Activity activity, DatabaseHelper helper) {

        ArrayList<ServantRecord> a = new ArrayList<ServantRecord>();

        String cTable = activity.getResources().getString(R.string.db_tbl_cuphoto);
        String[] columns = new String[]{
                idColumn, //_id
                activity.getResources().getString( R.string.tc_cuphoto_cuId),
                };

        String s_selection = activity.getResources().getString(R.string.tc_cuphoto_cuId) + " = ?";
        String [] s_args = {cuId + ""};

        // Selection and bind arguments are cleared together so the query runs unfiltered.
        if(cuId == -9999) {
            s_selection = null;
            s_args = null;
        }


        Cursor c = helper.getReadableDatabase().query(cTable, //table
                columns, //columns to return
                s_selection, //columns fro WHERE
                s_args, //values for WHERE
                null, //group by
                null, //filter by row groups
                null, //order by
                null); // limit


        if (c != null && c.moveToFirst()){
            int counter = 0;
            do {
                Long id = Long.valueOf( c.getLong(c.getColumnIndex(idColumn)) );

                //load the record
                ContentValues cv = loadValues(id, activity, helper);


                //Create and initialize the object
                ServantRecord i = new ServantRecord(id, cv);
                a.add(counter++, i);
            } while (c.moveToNext());
        } else {
            a = null;
        }
        //remember to close cursor to avoid leaking!!!
        if(c != null) c.close(); //done


        return a;
    }

    /**
     * Sets cuId to the given value in one UPDATE on every row whose cuId is currently -1. Rows
     * that already hold another cuId are unchanged. Example: rows with cuId -1, -1 and 7, called
     * with 42, become 42, 42 and 7.
     */
    public static void assignCuId(long cuId, Activity activity, DatabaseHelper helper) {
        //each picture that has "-1" will be assigned valid cuID
        String cTable = activity.getResources().getString(R.string.db_tbl_cuphoto);

        String selectionField =  activity.getResources().getString(R.string.tc_cuphoto_cuId)  + " = ?";
        String [] fieldArgs = {"-1"}; //all those satisfying this condition

        //Executing query
            //Update query
        ContentValues values0 = new ContentValues();

            values0.put(activity.getResources().getString(R.string.tc_cuphoto_cuId), cuId);

            helper.getWritableDatabase().update(
                    cTable, //table
                    values0, //contentValue
                    selectionField, // without the 'where'
                    fieldArgs //
            );

    }
}
