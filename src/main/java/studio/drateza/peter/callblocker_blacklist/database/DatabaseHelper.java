/*
 * Opens the one SQLite database behind every DAO and builds its single contact table, where a type
 * column keeps blacklist rows apart from history rows. getInstance hands out one helper built from
 * the application context, so the helper never holds on to an activity.
 */
package studio.drateza.peter.callblocker_blacklist.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database. One instance serves the whole process, so every DAO shares its
 * connection.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "CallBlocker.db";

    private static final int DATABASE_VERSION = 1;

    private static DatabaseHelper sInstance;

    /**
     * Synchronized so that two threads asking at once still get the same helper. The tests clear
     * sInstance by reflection to start each run on a fresh database.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DatabaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is what the CursorAdapters need; Time is INTEGER so that a time bound as text
        // still matches.
        db.execSQL("CREATE TABLE " + Contract.ContactList.TABLE_NAME + " ("
                + Contract.ContactList._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + Contract.ContactList.COLUMN_NAME_TYPE + " TEXT, "
                + Contract.ContactList.COLUMN_NAME_CONTACT_NAME + " TEXT, "
                + Contract.ContactList.COLUMN_NAME_CONTACT_NUMBER + " TEXT, "
                + Contract.ContactList.COLUMN_NAME_TIME + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and rebuilds it empty, so stored rows do not carry
        // over.
        db.execSQL("DROP TABLE IF EXISTS " + Contract.ContactList.TABLE_NAME);
        onCreate(db);
    }
}
