/*
 * Carries one row of the shared contact table in memory and turns it into ContentValues keyed by
 * the table's column names. The same type serves blacklist and history rows, which are told apart
 * only by the type string.
 */
package studio.drateza.peter.callblocker_blacklist.database;

import android.content.ContentValues;

public class Contact {

    public static final String TYPE_HISTORY = "History";

    public static final String TYPE_BLACKLIST = "Blacklist";

    public String name;

    public String number;

    public long time;

    public String type;

    public Contact(String name, String number, long time, String type) {
        this.name = name;
        this.number = number;
        this.time = time;
        this.type = type;
    }

    /**
     * Sets no row id column, so an insert of these values leaves the id to the database.
     */
    public ContentValues getValues() {
        ContentValues cv = new ContentValues();
        cv.put(Contract.ContactList.COLUMN_NAME_TYPE, type);
        cv.put(Contract.ContactList.COLUMN_NAME_CONTACT_NAME, name);
        cv.put(Contract.ContactList.COLUMN_NAME_CONTACT_NUMBER, number);
        cv.put(Contract.ContactList.COLUMN_NAME_TIME, time);
        return cv;
    }
}
