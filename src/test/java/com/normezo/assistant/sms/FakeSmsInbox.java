/*
 * Stands in for the SMS provider in Robolectric tests. setUp registers it under the "sms"
 * authority, and receive inserts a message through the application's ContentResolver. insert then
 * notifies observers of the general SMS URI. Rows live in an in-memory SQLite table made in
 * onCreate, so each registration starts empty. query hands straight to that table and ignores the
 * URI, while delete and update change nothing and return 0.
 */
package com.normezo.assistant.sms;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Telephony;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone's SMS store for tests: one in-memory table behind the "sms" authority.
 */
public class FakeSmsInbox extends ContentProvider {
    private SQLiteDatabase db;

    public static void setUp() {
        // Must run before receive; otherwise the resolver has no provider for the inbox URI's
        // authority.
        Robolectric.setupContentProvider(FakeSmsInbox.class, "sms");
    }

    /** A message arrives: stored in the inbox, and the change announced as the SMS store does. */
    public static void receive(String address, String body, long date) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("date", date);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, which lasts only as long as this provider
        // instance.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, body TEXT, date INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query("sms", projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert("sms", null, values);
        // The change is announced on the general SMS URI rather than the inbox URI that was
        // inserted into, so observers of the whole store hear it.
        getContext().getContentResolver().notifyChange(Telephony.Sms.CONTENT_URI, null);
        // Returns the inserted URI with the new row id appended, for example the inbox URI plus
        // "/1" for row 1.
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
