package app.util;

import android.content.ContentValues;
import android.content.Context;

import gmin.app.reservations.hr2g.free.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The groups, which are the rows of the servant table, with their list positions, colours and
 * labels.
 */
public class GroupPositions {

    /**
     * The list position value of the n-th group (n from 1): positions[n] is n - 1, so the first
     * group is at position 0. Index 0 holds -1, the column's "no position" default.
     */
    public static final int[] positions = {
            -1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14
    };

    private static final int[] constIds = {
            R.integer.SERVANT1_CONST_ID, R.integer.SERVANT2_CONST_ID, R.integer.SERVANT3_CONST_ID,
            R.integer.SERVANT4_CONST_ID, R.integer.SERVANT5_CONST_ID, R.integer.SERVANT6_CONST_ID,
            R.integer.SERVANT7_CONST_ID, R.integer.SERVANT8_CONST_ID, R.integer.SERVANT9_CONST_ID,
            R.integer.SERVANT10_CONST_ID, R.integer.SERVANT11_CONST_ID, R.integer.SERVANT12_CONST_ID,
            R.integer.SERVANT13_CONST_ID, R.integer.SERVANT14_CONST_ID, R.integer.SERVANT15_CONST_ID
    };

    private static final int[] backgrounds = {
            R.drawable.grp_bg_1, R.drawable.grp_bg_2, R.drawable.grp_bg_3, R.drawable.grp_bg_4,
            R.drawable.grp_bg_5, R.drawable.grp_bg_6, R.drawable.grp_bg_7, R.drawable.grp_bg_8,
            R.drawable.grp_bg_9, R.drawable.grp_bg_10, R.drawable.grp_bg_11, R.drawable.grp_bg_12,
            R.drawable.grp_bg_13, R.drawable.grp_bg_14, R.drawable.grp_bg_15
    };

    /**
     * Every group, in list-position order (ties by _id), each with all its columns. An empty
     * table gives an empty list.
     */
    public static ArrayList<ServantRecord> getServantList(Context activity, DatabaseHelper helper) {
        ArrayList<ServantRecord> groups = new ArrayList<ServantRecord>();
        String order = activity.getString(R.string.tc_grp_list_position) + " ASC, _id ASC";
        for (ContentValues cv : helper.loadRows(activity.getString(R.string.db_tbl_servant), null, null, order))
            groups.add(new ServantRecord(cv.getAsLong("_id"), cv));
        return groups;
    }

    /**
     * Returns every column of the group's row, _id included, or null when the id has no row.
     */
    public static ContentValues getGroup(long id, Context activity, DatabaseHelper helper) {
        return helper.loadRow(activity.getString(R.string.db_tbl_servant), id);
    }

    /**
     * Maps each group id to the background resource of its colour (getColorResource of its
     * constant id).
     */
    public static HashMap<Long, Integer> loadColors(Context activity, DatabaseHelper helper) {
        HashMap<Long, Integer> colors = new HashMap<Long, Integer>();
        for (ServantRecord group : getServantList(activity, helper)) {
            colors.put(group.getId(), getColorResource(activity,
                    group.getValues().getAsInteger(activity.getString(R.string.tc_servant_const_id))));
        }
        return colors;
    }

    /**
     * Maps each group id to its label: surname and name joined with no separator, as the group
     * buttons show them.
     */
    public static HashMap<Long, String> loadLabels(Context activity, DatabaseHelper helper) {
        HashMap<Long, String> labels = new HashMap<Long, String>();
        for (ServantRecord group : getServantList(activity, helper)) {
            labels.put(group.getId(),
                    group.getValues().getAsString(activity.getString(R.string.tc_servant_surname))
                            + group.getValues().getAsString(activity.getString(R.string.tc_servant_name)));
        }
        return labels;
    }

    /**
     * The drawable (a plain colour shape, for setBackgroundResource) of the group whose constant
     * id is given: one colour per SERVANTn_CONST_ID. Any other value gives 0, which clears a
     * background.
     */
    public static int getColorResource(Context ctx, int constId) {
        for (int i = 0; i < constIds.length; i++) {
            if (ctx.getResources().getInteger(constIds[i]) == constId) {
                return backgrounds[i];
            }
        }
        return 0;
    }
}
