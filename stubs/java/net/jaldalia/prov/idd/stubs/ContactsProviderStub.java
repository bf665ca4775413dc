/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts, not part of the
 * app): an in-memory SQLite store of the contacts and phone numbers its caller inserts, answering
 * the queries of AddressBook, SearchContact and Call on contacts, contacts/#/photo and
 * data/phones with their own selection, arguments and sort order.
 */
package net.jaldalia.prov.idd.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class ContactsProviderStub extends ContentProvider {

    private static final int CONTACTS = 1, CONTACT_PHOTO = 2, PHONES = 3;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI("com.android.contacts", "contacts", CONTACTS);
        MATCHER.addURI("com.android.contacts", "contacts/#/photo", CONTACT_PHOTO);
        MATCHER.addURI("com.android.contacts", "data/phones", PHONES);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, sort_key TEXT,"
                + " has_phone_number INTEGER DEFAULT 0, photo_id INTEGER)");
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT, data2 INTEGER)");
        db.execSQL("CREATE VIEW phone_view AS SELECT phones._id AS _id, contact_id, data1, data2, display_name,"
                + " sort_key FROM phones JOIN contacts ON contacts._id = contact_id");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (MATCHER.match(uri)) {
        case CONTACTS:
            return db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
        case PHONES:
            return db.query("phone_view", projection, selection, selectionArgs, null, null, sortOrder);
        case CONTACT_PHOTO:
            // no contact has a photo
            return db.rawQuery("SELECT NULL AS data15 WHERE 0", null);
        default:
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    /** contacts takes display_name and sort_key; data/phones takes contact_id, data1 (number) and data2 (type). */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (MATCHER.match(uri)) {
        case CONTACTS:
            // Accepts inserts straight into contacts, which the real Android contacts provider
            // refuses with UnsupportedOperationException, since it builds contacts from raw
            // contacts itself.
            return ContentUris.withAppendedId(uri, db.insert("contacts", null, values));
        case PHONES:
            long id = db.insert("phones", null, values);
            db.execSQL("UPDATE contacts SET has_phone_number = 1 WHERE _id = ?", new Object[] {values.getAsLong("contact_id")});
            return ContentUris.withAppendedId(uri, id);
        default:
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Throws for every update, while the real contacts provider supports updates.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        // Returns null for every uri, while the real provider returns each uri's MIME type.
        return null;
    }
}
