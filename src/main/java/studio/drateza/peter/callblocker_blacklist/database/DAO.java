/*
 * Wraps the helper from DatabaseHelper.getInstance to insert, read, delete and query rows of the
 * contact table. Each method asks the helper for a database on demand rather than holding one
 * open. getAllContacts turns every row into a Contact and closes its own cursor, while getCursor
 * hands back an open cursor that the caller must close.
 */
package studio.drateza.peter.callblocker_blacklist.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DAO {

    private Context mContext;

    private DatabaseHelper mHelper;

    public DAO(Context context) {
        this.mContext = context;
        mHelper = DatabaseHelper.getInstance(mContext);
    }

    private SQLiteDatabase getReadDB() {
        return mHelper.getReadableDatabase();
    }

    private SQLiteDatabase getWriteDB() {
        return mHelper.getWritableDatabase();
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 when the insert fails. getValues
     * puts four keys, so the null column hack argument is never needed for an empty row.
     */
    public long insertContact(Contact contact) {
        SQLiteDatabase db = getWriteDB();
        return db.insert(
                Contract.ContactList.TABLE_NAME,
                null,
                contact.getValues());
    }

    /**
     * Reads all the contacts from database
     *
     * @return list of contacts
     */
    public ArrayList<Contact> getAllContacts() {
        SQLiteDatabase db = getReadDB();
        ArrayList<Contact> contacts = new ArrayList<Contact>();

        // With no selection and no sort order, rows of both types come back in whatever order
        // SQLite returns them. Callers must filter by type themselves.
        Cursor cursor = db.query(
                Contract.ContactList.TABLE_NAME,  // The table to query
                null,            // The array of columns to return (pass null to get all)
                null,              // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );

        // The finally block closes the cursor even when getColumnIndexOrThrow throws because an
        // expected column is missing.
        try {
            while (cursor.moveToNext()) {
                String name = cursor.getString(
                        cursor.getColumnIndexOrThrow(Contract.ContactList.COLUMN_NAME_CONTACT_NAME));
                String number = cursor.getString(
                        cursor.getColumnIndexOrThrow(Contract.ContactList.COLUMN_NAME_CONTACT_NUMBER));
                String type = cursor.getString(
                        cursor.getColumnIndexOrThrow(Contract.ContactList.COLUMN_NAME_TYPE));
                long time = cursor.getLong(
                        cursor.getColumnIndexOrThrow(Contract.ContactList.COLUMN_NAME_TIME));

                Contact contact = new Contact(name, number, time, type);
                contacts.add(contact);
            }
        } finally {
            cursor.close();
        }

        return contacts;
    }

    /**
     * Returns the number of rows deleted. The ? placeholders in selection are filled in order from
     * selectionArgs, and a null selection deletes every row in the table.
     */
    public int deleteContact(String selection, String[] selectionArgs) {
        return getWriteDB().delete(Contract.ContactList.TABLE_NAME, selection, selectionArgs);
    }

    /**
     * Passes every clause straight to SQLiteDatabase.query; the returned cursor stays open and
     * belongs to the caller.
     */
    public Cursor getCursor(String tableName, String[] projection, String selection,
            String[] selectionArgs, String groupBy, String having, String orderBy) {
        SQLiteDatabase db = getReadDB();
        return db.query(
                tableName,
                projection,
                selection,
                selectionArgs,
                groupBy,
                having,
                orderBy
        );
    }
}
