/*
 * Holds one reply field of a notification action: its result key, label and preset choices, plus a
 * link to the ActionData it belongs to. Only the three strings cross a Parcel; the action link is
 * set again by ActionData, and the reply handler is built lazily from that link on the first
 * handler() call.
 */
package com.normezo.watch.notification.data;

import android.annotation.TargetApi;
import android.app.RemoteInput;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Parcelable.Creator;

import com.normezo.watch.notification.NotificationHandler;
import com.normezo.watch.util.Config;

public class RemoteInputData implements Parcelable {
    public static final Creator<RemoteInputData> CREATOR = new Creator<RemoteInputData>() {
        @Override
        public RemoteInputData createFromParcel(Parcel parcel) {
            return new RemoteInputData(parcel);
        }

        @Override
        public RemoteInputData[] newArray(int size) {
            return new RemoteInputData[size];
        }
    };
    public static final boolean DEBUG = Config.isDebug();
    public static final String TAG = "Noti-RemoteInput-Data";
    /**
     * Package private and never parceled; ActionData's Parcel constructor sets it again, so it is
     * null only on an instance read from a Parcel on its own.
     */
    NotificationData.ActionData action;
    /**
     * Built on the first handler() call and reused after that; it is not parceled, so an instance
     * read from a Parcel starts without one.
     */
    private NotificationHandler.Handler cachedHandler;
    public String[] choices;
    public String label;
    public String resultKey;

    private RemoteInputData() {
    }

    /**
     * Reads resultKey, label and choices in the same order writeToParcel writes them.
     */
    public RemoteInputData(Parcel parcel) {
        this.resultKey = parcel.readString();
        this.label = parcel.readString();
        this.choices = parcel.createStringArray();
        if (DEBUG) {
        }
    }

    /**
     * Calls RemoteInput getters that need API 20; label becomes null when getLabel returns null,
     * and choices becomes null when there are none or the array is empty.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    public static RemoteInputData from(NotificationData.ActionData actionData, RemoteInput remoteInput) {
        String resultKey = remoteInput.getResultKey();
        String label = Utils.toString(remoteInput.getLabel());
        String[] choices = Utils.toStringArray(remoteInput.getChoices());
        return from(actionData, resultKey, label, choices);
    }

    public static RemoteInputData from(NotificationData.ActionData actionData, String resultKey, String label, String[] choices) {
        RemoteInputData remoteInputData = new RemoteInputData();
        remoteInputData.action = actionData;
        remoteInputData.resultKey = resultKey;
        remoteInputData.label = label;
        remoteInputData.choices = choices;
        if (DEBUG) {
        }
        return remoteInputData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Builds the handler once and caches it. Requires action and action.notification to be set, so
     * it fails on an instance read from a Parcel on its own.
     */
    public NotificationHandler.Handler handler() {
        if (this.cachedHandler == null) {
            this.cachedHandler = NotificationHandler.prepareRemoteInputHandler(this.action.notification.key, this.action, this.action.index, this, this.action.wearable, this.action.notification.isLocal);
        }
        return this.cachedHandler;
    }

    /**
     * writeStringArray accepts a null choices array, and createStringArray reads it back as null.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.resultKey);
        parcel.writeString(this.label);
        parcel.writeStringArray(this.choices);
    }
}
