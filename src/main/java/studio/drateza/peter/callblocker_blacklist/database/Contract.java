/*
 * Names the single table and the columns that the DAO and every model build their queries from.
 * The type column separates blacklist rows from history rows inside that one table.
 */
package studio.drateza.peter.callblocker_blacklist.database;

import android.provider.BaseColumns;

public class Contract {

    /**
     * Table holding both blacklisted numbers and call history entries
     */
    public static abstract class ContactList implements BaseColumns {

        public static final String TABLE_NAME = "ContactList";

        public static final String COLUMN_NAME_TYPE = "Type";

        public static final String COLUMN_NAME_CONTACT_NAME = "ContactName";

        public static final String COLUMN_NAME_CONTACT_NUMBER = "ContactNumber";

        public static final String COLUMN_NAME_TIME = "Time";

    }
}
