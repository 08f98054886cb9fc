/*
 * Identifies one notification by package, id, tag, system key and target package, and carries that
 * identity across a Parcel. Three factories fill it: from a live StatusBarNotification, from an
 * already parceled StatusBarNotificationData, or from loose values. The Parcel constructor and
 * writeToParcel must use the same field order, since nothing in the stream labels the fields.
 */
package com.normezo.watch.notification.data;

import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Parcel;
import android.os.Parcelable.Creator;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.normezo.watch.transport.SafeParcelable;

public class NotificationKeyData implements SafeParcelable {
    public static final Creator<NotificationKeyData> CREATOR = new Creator<NotificationKeyData>() {
        @Override
        public NotificationKeyData createFromParcel(Parcel parcel) {
            return new NotificationKeyData(parcel);
        }

        @Override
        public NotificationKeyData[] newArray(int size) {
            return new NotificationKeyData[size];
        }
    };
    public int id;
    /**
     * Stays null when built from a StatusBarNotification below API 20, and when the other two
     * factories are given a null or empty key.
     */
    public String key;
    public String pkg;
    public String tag;
    /**
     * The StatusBarNotification factory sets this only when MiPushSupport.isFromMiPush accepts the
     * posting package, taking it from the Notification itself; the other factories copy it as
     * given.
     */
    public String targetPkg;

    private NotificationKeyData() {
    }

    /**
     * Reads pkg, id, tag, key, targetPkg in exactly the order writeToParcel writes them;
     * reordering either side shifts every later field into the wrong slot.
     */
    private NotificationKeyData(Parcel parcel) {
        this.pkg = parcel.readString();
        this.id = parcel.readInt();
        this.tag = parcel.readString();
        this.key = parcel.readString();
        this.targetPkg = parcel.readString();
    }

    public static NotificationKeyData from(StatusBarNotification statusBarNotification) {
        NotificationKeyData notificationKeyData = new NotificationKeyData();
        notificationKeyData.pkg = statusBarNotification.getPackageName();
        notificationKeyData.id = statusBarNotification.getId();
        notificationKeyData.tag = statusBarNotification.getTag();
        // getKey exists only from API 20 (KITKAT_WATCH), so older devices leave key null.
        if (VERSION.SDK_INT >= VERSION_CODES.KITKAT_WATCH) {
            notificationKeyData.key = statusBarNotification.getKey();
        }
        if (MiPushSupport.isFromMiPush(notificationKeyData.pkg)) {
            notificationKeyData.targetPkg = MiPushSupport.retrieveTargetPkgName(statusBarNotification.getNotification());
        }
        return notificationKeyData;
    }

    public static NotificationKeyData from(StatusBarNotificationData statusBarNotificationData) {
        NotificationKeyData notificationKeyData = new NotificationKeyData();
        notificationKeyData.pkg = statusBarNotificationData.pkg;
        notificationKeyData.id = statusBarNotificationData.id;
        notificationKeyData.tag = statusBarNotificationData.tag;
        // An empty string is not stored, so key ends up either null or non-empty, never "".
        if (!TextUtils.isEmpty(statusBarNotificationData.key)) {
            notificationKeyData.key = statusBarNotificationData.key;
        }
        notificationKeyData.targetPkg = statusBarNotificationData.targetPkg;
        return notificationKeyData;
    }

    public static NotificationKeyData from(String pkg, int id, String tag, String key, String targetPkg) {
        NotificationKeyData notificationKeyData = new NotificationKeyData();
        notificationKeyData.pkg = pkg;
        notificationKeyData.id = id;
        notificationKeyData.tag = tag;
        if (!TextUtils.isEmpty(key)) {
            notificationKeyData.key = key;
        }
        notificationKeyData.targetPkg = targetPkg;
        return notificationKeyData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // super.toString() supplies the class name and identity hash, so two objects with equal
        // fields still print differently.
        StringBuilder stringBuilder = new StringBuilder(super.toString());
        stringBuilder.append("<");
        stringBuilder.append("Pkg : ");
        stringBuilder.append(this.pkg);
        stringBuilder.append(", ");
        stringBuilder.append("Id : ");
        stringBuilder.append(this.id);
        stringBuilder.append(", ");
        stringBuilder.append("Tag : ");
        stringBuilder.append(this.tag);
        stringBuilder.append(", ");
        stringBuilder.append("Key : ");
        stringBuilder.append(this.key);
        stringBuilder.append(", ");
        stringBuilder.append("TargetPkg : ");
        stringBuilder.append(this.targetPkg);
        stringBuilder.append(">");
        return stringBuilder.toString();
    }

    /**
     * flags is ignored; every field is written unconditionally, with null strings written as null
     * markers.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.pkg);
        parcel.writeInt(this.id);
        parcel.writeString(this.tag);
        parcel.writeString(this.key);
        parcel.writeString(this.targetPkg);
    }
}
