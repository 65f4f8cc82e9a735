package app.util;

import android.app.Activity;

/**
 * Loads the customers when a screen is created, so that the screen and the customers list
 * opened from it start from the table as it is now.
 */
public class CustomerLoader {

    /**
     * Reloads CustomerRepository's customer list through a database helper of its own.
     */
    public void load(Activity activity) {
        DatabaseHelper helper = new DatabaseHelper(activity.getApplicationContext());
        CustomerRepository.refresh(activity, helper);
        helper.close();
    }
}
