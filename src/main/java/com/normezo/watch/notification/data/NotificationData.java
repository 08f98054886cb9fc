/*
 * Moves one notification's display data between devices as a Parcelable. The posting side builds
 * it with from(), which reads the platform Notification, or with fromIOS(). writeToParcel sends
 * title, text, time and the tree of actions and their remote inputs, and the parcel constructors
 * rebuild that tree on the other side. The parcel carries only downward links, so each constructor
 * restores the back-references from remote inputs to action and from action to notification. The
 * read order in each constructor must match the write order in its writeToParcel.
 */
package com.normezo.watch.notification.data;

import android.app.Notification;
import android.app.RemoteInput;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * What the watch shows of one notification: title, text and time, and with details its actions.
 * key, isLocal and isIOS are not parceled (StatusBarNotificationData sets them when it is read);
 * originalNotification and the actions' originalAction stay on the device that built the data.
 */
public class NotificationData implements Parcelable {
    public static final Creator<NotificationData> CREATOR = new Creator<NotificationData>() {
        @Override
        public NotificationData createFromParcel(Parcel parcel) {
            return new NotificationData(parcel);
        }

        @Override
        public NotificationData[] newArray(int size) {
            return new NotificationData[size];
        }
    };
    /**
     * Null when details were not requested or the notification had no actions.
     */
    public ActionData[] actions;
    public boolean isIOS;
    public boolean isLocal;
    public NotificationKeyData key;
    public Notification originalNotification;
    public String text;
    public String title;
    public long when;

    private NotificationData() {
    }

    /**
     * Read in the same order writeToParcel writes: title, text, when, actions.
     */
    private NotificationData(Parcel parcel) {
        this.title = parcel.readString();
        this.text = parcel.readString();
        this.when = parcel.readLong();
        this.actions = Utils.readParcelableArray(parcel, ActionData[].class);
        if (this.actions != null) {
            // The owner link is not parceled, so each rebuilt action is pointed back at this
            // object here.
            for (ActionData action : this.actions) {
                action.notification = this;
            }
        }
    }

    /**
     * Built on the device that posted the notification, so it is local. With details, the
     * actions are the wearable extender's when it has any (wearable indices), else the
     * notification's own.
     */
    public static NotificationData from(Context context, NotificationKeyData key, Notification notification, boolean includeDetails) {
        NotificationData data = new NotificationData();
        data.key = key;
        data.isLocal = true;
        data.originalNotification = notification;
        // With no extras, title and text stay null.
        Bundle extras = notification.extras;
        if (extras != null) {
            data.title = Utils.toString(extras.getCharSequence(Notification.EXTRA_TITLE));
            data.text = Utils.toString(extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        data.when = notification.when;
        if (includeDetails) {
            // WearableExtender reads the wearable actions stored in the notification; an empty
            // list means it has none.
            List<Notification.Action> wearActions = new Notification.WearableExtender(notification).getActions();
            boolean wearable = !wearActions.isEmpty();
            // For example, with 2 wearable actions and 3 plain ones, the array has 2 entries, with
            // indices 0 and 1 and wearable true. With no wearable actions, the 3 plain ones get
            // indices 0 to 2 and wearable false.
            Notification.Action[] actions = wearable ? wearActions.toArray(new Notification.Action[0]) : notification.actions;
            // notification.actions can be null, and then data.actions also stays null.
            if (actions != null) {
                data.actions = new ActionData[actions.length];
                for (int i = 0; i < actions.length; i++) {
                    data.actions[i] = ActionData.from(data, actions[i], i, wearable);
                }
            }
        }
        return data;
    }

    /**
     * key stays null and isLocal stays false for data built this way.
     */
    public static NotificationData fromIOS(String pkg, byte[] uid, String title, String text, long when) {
        NotificationData data = new NotificationData();
        data.isIOS = true;
        data.title = title;
        data.text = text;
        data.when = when;
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.title);
        parcel.writeString(this.text);
        parcel.writeLong(this.when);
        // The flags are passed on to each ActionData's writeToParcel.
        parcel.writeParcelableArray(this.actions, flags);
    }

    /**
     * One action: its index, and whether that index is into the wearable list, as
     * NotificationHandler.Phone reads them.
     */
    public static class ActionData implements Parcelable {
        public static final Creator<ActionData> CREATOR = new Creator<ActionData>() {
            @Override
            public ActionData createFromParcel(Parcel parcel) {
                return new ActionData(parcel);
            }

            @Override
            public ActionData[] newArray(int size) {
                return new ActionData[size];
            }
        };
        /**
         * A position in the wearable list when wearable is true, else in Notification.actions.
         */
        public int index;
        public boolean wearable;
        public NotificationData notification;
        public Notification.Action originalAction;
        public RemoteInputData[] remoteInputs;
        public String title;

        private ActionData() {
        }

        /**
         * Reads index, wearable, title, then remote inputs, the order used by writeToParcel below.
         */
        private ActionData(Parcel parcel) {
            this.index = parcel.readInt();
            // The flag travels as an int, 1 or 0, because Parcel has no single-boolean method used
            // here; any non-zero value reads as true.
            this.wearable = parcel.readInt() != 0;
            this.title = parcel.readString();
            this.remoteInputs = Utils.readParcelableArray(parcel, RemoteInputData[].class);
            if (this.remoteInputs != null) {
                // As with actions, the back-link from each input to its action is not parceled and
                // is restored here.
                for (RemoteInputData input : this.remoteInputs) {
                    input.action = this;
                }
            }
        }

        static ActionData from(NotificationData notification, Notification.Action action, int index, boolean wearable) {
            ActionData data = new ActionData();
            data.notification = notification;
            data.originalAction = action;
            data.index = index;
            data.wearable = wearable;
            data.title = Utils.toString(action.title);
            RemoteInput[] inputs = action.getRemoteInputs();
            // An action without remote inputs leaves remoteInputs null, not an empty array.
            if (inputs != null) {
                data.remoteInputs = new RemoteInputData[inputs.length];
                for (int i = 0; i < inputs.length; i++) {
                    data.remoteInputs[i] = RemoteInputData.from(data, inputs[i]);
                }
            }
            return data;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeInt(this.index);
            parcel.writeInt(this.wearable ? 1 : 0);
            parcel.writeString(this.title);
            parcel.writeParcelableArray(this.remoteInputs, flags);
        }
    }
}
