/*
 * Turns incoming SMS messages into SMS updates posted on UpdatesObservable. The constructor
 * records the largest inbox _ID in lastId. Each change then queries for inbox rows with a larger
 * _ID in ascending order and moves lastId forward row by row, so a row already posted is not
 * matched again. When SMS permission is missing, query gives null, so nothing is posted and lastId
 * stays unchanged.
 */
package com.normezo.assistant.sms;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;

import com.normezo.assistant.model.bean.Update;
import com.normezo.assistant.model.bean.UpdateType;
import com.normezo.assistant.updates.UpdatesObservable;
import com.normezo.watch.util.Log;

/**
 * Watches the SMS store; each inbox message newer than the newest one seen so far (at first, the
 * newest at registration) becomes an SMS update.
 */
public class SmsObserver extends ContentObserver {
    private static final String TAG = "SmsObserver";
    private static final String[] PROJECTION = {Telephony.Sms._ID, Telephony.Sms.ADDRESS, Telephony.Sms.BODY, Telephony.Sms.DATE};
    private final Context context;
    private long lastId;

    private SmsObserver(Context context) {
        super(new Handler(Looper.getMainLooper()));
        this.context = context;
        // Only the first row is read: in descending _ID order it holds the largest id, and "> 0"
        // matches every row. An empty inbox or missing permission leaves lastId at 0.
        try (Cursor cursor = query("0", Telephony.Sms._ID + " DESC")) {
            if (cursor != null && cursor.moveToFirst()) {
                lastId = cursor.getLong(0);
            }
        }
    }

    public static void registerObserver(Context context) {
        Context app = context.getApplicationContext();
        // notifyForDescendants is true, so changes under any SMS sub-URI reach onChange.
        app.getContentResolver().registerContentObserver(Telephony.Sms.CONTENT_URI, true, new SmsObserver(app));
    }

    @Override
    public void onChange(boolean selfChange) {
        try (Cursor cursor = query(String.valueOf(lastId), Telephony.Sms._ID + " ASC")) {
            while (cursor != null && cursor.moveToNext()) {
                // lastId is set before each post. For example, rows 41 and 42 after lastId 40
                // leave lastId at 42, so the next change starts after 42.
                lastId = cursor.getLong(0);
                UpdatesObservable.post(new Update(UpdateType.SMS, cursor.getString(1), cursor.getString(2), cursor.getLong(3)));
            }
        }
    }

    private Cursor query(String afterId, String order) {
        try {
            return context.getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI, PROJECTION,
                    Telephony.Sms._ID + " > ?", new String[]{afterId}, order);
        } catch (SecurityException e) {
            Log.w(TAG, "No SMS Permission", e);
            return null;
        }
    }
}
