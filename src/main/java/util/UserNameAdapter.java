package util;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.Map;

/**
 * Suggestions of customer names for an AutoCompleteTextView. The item id of a suggestion is the
 * id of the customer with that name in the given map.
 */
public class UserNameAdapter extends ArrayAdapter<String> {

    private IdNameMap<Long, String> names;

    public UserNameAdapter(Context ctx, int layout, String[] items, IdNameMap<Long, String> names) {
        super(ctx, layout, items);
        this.names = names;
    }

    /**
     * The id of the first customer whose trimmed name is the suggestion at this position, or -1.
     */
    @Override
    public long getItemId(int position) {
        String item = getItem(position);
        for (Map.Entry<Long, String> e : names.entrySet()) {
            if (e.getValue().trim().equals(item)) {
                return e.getKey();
            }
        }
        return -1;
    }
}
