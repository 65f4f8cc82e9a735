package util;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Suggestions of customer names for an AutoCompleteTextView. The id-to-name map is taken as the
 * caller passes it; the form finds a chosen name's customers in it itself.
 */
public class UserNameAdapter extends ArrayAdapter<String> {

    public UserNameAdapter(Context ctx, int layout, String[] items, IdNameMap<Long, String> names) {
        super(ctx, layout, items);
    }
}
