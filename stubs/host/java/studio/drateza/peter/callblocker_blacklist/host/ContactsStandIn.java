/*
 * Serves phone rows from an in-memory SQLite table under the contacts authority, filled by install
 * before a test launches the app.
 */
package studio.drateza.peter.callblocker_blacklist.host;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

/**
 * Stand-in for the device's contacts provider, which Robolectric lacks: it keeps phone rows
 * (_id, display_name, data1 for the number) in an in-memory SQLite table and answers queries
 * with the given projection, selection and sort order.
 */
public class ContactsStandIn extends ContentProvider {

    private static final String TABLE = "phones";

    private SQLiteOpenHelper mHelper;

    /** Registers the stand-in for ContactsContract's authority and stores the given name and
     * number pairs. */
    public static void install(ContentResolver resolver, String... namesAndNumbers) {
        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        for (int i = 0; i < namesAndNumbers.length; i += 2) {
            ContentValues values = new ContentValues();
            values.put(Phone.DISPLAY_NAME, namesAndNumbers[i]);
            values.put(Phone.NUMBER, namesAndNumbers[i + 1]);
            resolver.insert(Phone.CONTENT_URI, values);
        }
    }

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (" + Phone._ID + " INTEGER PRIMARY KEY, "
                        + Phone.DISPLAY_NAME + " TEXT, " + Phone.NUMBER + " TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * The uri is ignored, unlike the real contacts provider, so every contacts URI reads this one
     * table.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return mHelper.getReadableDatabase()
                .query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(TABLE, null, values);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public String getType(Uri uri) {
        return Phone.CONTENT_TYPE;
    }

    /**
     * Deleting and updating throw here, whereas the real provider supports both.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
