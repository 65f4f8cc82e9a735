package app.util;

import android.content.ContentValues;

/**
 * One loaded row: its _id and its column values. A group row is its own group; for a customer
 * row CustomerRepository sets the group to the customer's group column.
 */
public class ServantRecord {

    private long id;
    private ContentValues values;
    long groupId;

    public ServantRecord(long id, ContentValues values) {
        this.id = id;
        this.values = values;
        this.groupId = id;
    }

    public long getId() {
        return id;
    }

    public ContentValues getValues() {
        return values;
    }

    public long getGroupId() {
        return groupId;
    }
}
