/*
 * Snapshot of a posted notification: package, id, tag, system key, group key and an optional
 * NotificationData, built either from an Android StatusBarNotification or from an iOS
 * notification, and sent across a Parcel. The Parcel constructor also adjusts the nested
 * NotificationData: it copies isIOS into it, rebuilds its NotificationKeyData from this object's
 * own fields and marks it as not local. writeToParcel and the Parcel constructor share a strict
 * field order.
 */
package com.normezo.watch.notification.data;

import android.content.Context;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Parcel;
import android.os.Parcelable.Creator;
import android.service.notification.StatusBarNotification;

import com.normezo.watch.transport.SafeParcelable;

public class StatusBarNotificationData implements SafeParcelable {
    public static final Creator<StatusBarNotificationData> CREATOR = new Creator<StatusBarNotificationData>() {
        @Override
        public StatusBarNotificationData createFromParcel(Parcel parcel) {
            return new StatusBarNotificationData(parcel);
        }

        @Override
        public StatusBarNotificationData[] newArray(int size) {
            return new StatusBarNotificationData[size];
        }
    };
    public static final String TAG = "Noti-StatusBar-Data";
    public String groupKey;
    public String iOSPkg;
    public byte[] iOSUid;
    public int id;
    public boolean isIOS;
    public String key;
    /**
     * Null after empty() or from(StatusBarNotification); set by the Context overloads and by
     * fromIOS.
     */
    public NotificationData notification;
    public String pkg;
    public String tag;
    public String targetPkg;

    private StatusBarNotificationData() {
    }

    /**
     * Every field is left at its default: null strings and arrays, id 0, isIOS false.
     */
    public static StatusBarNotificationData empty() {
        return new StatusBarNotificationData();
    }

    public static StatusBarNotificationData from(Context context, StatusBarNotification statusBarNotification) {
        return from(context, statusBarNotification, true);
    }

    /**
     * The identity fields and the nested NotificationData's key are both taken from the same
     * StatusBarNotification; includeDetails is passed unchanged to NotificationData.from.
     */
    public static StatusBarNotificationData from(Context context, StatusBarNotification statusBarNotification, boolean includeDetails) {
        StatusBarNotificationData data = from(statusBarNotification);
        data.notification = NotificationData.from(context, NotificationKeyData.from(statusBarNotification), statusBarNotification.getNotification(), includeDetails);
        return data;
    }

    public static StatusBarNotificationData from(StatusBarNotification statusBarNotification) {
        StatusBarNotificationData statusBarNotificationData = new StatusBarNotificationData();
        statusBarNotificationData.pkg = statusBarNotification.getPackageName();
        statusBarNotificationData.id = statusBarNotification.getId();
        statusBarNotificationData.tag = statusBarNotification.getTag();
        // key needs API 20 and groupKey API 21; below those levels they stay null.
        if (VERSION.SDK_INT >= VERSION_CODES.KITKAT_WATCH) {
            statusBarNotificationData.key = statusBarNotification.getKey();
        }
        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
            statusBarNotificationData.groupKey = statusBarNotification.getGroupKey();
        }
        if (MiPushSupport.isFromMiPush(statusBarNotificationData.pkg)) {
            statusBarNotificationData.targetPkg = MiPushSupport.retrieveTargetPkgName(statusBarNotification.getNotification());
        }
        return statusBarNotificationData;
    }

    /**
     * pkg, id, tag and key stay unset; an iOS notification is identified by iOSPkg and iOSUid
     * instead, which are also passed to NotificationData.fromIOS.
     */
    public static StatusBarNotificationData fromIOS(String iOSPkg, byte[] iOSUid, String title, String text, long when) {
        StatusBarNotificationData statusBarNotificationData = new StatusBarNotificationData();
        statusBarNotificationData.iOSPkg = iOSPkg;
        statusBarNotificationData.iOSUid = iOSUid;
        statusBarNotificationData.isIOS = true;
        statusBarNotificationData.notification = NotificationData.fromIOS(iOSPkg, iOSUid, title, text, when);
        return statusBarNotificationData;
    }

    private StatusBarNotificationData(Parcel parcel) {
        this.pkg = parcel.readString();
        this.id = parcel.readInt();
        this.tag = parcel.readString();
        this.key = parcel.readString();
        this.groupKey = parcel.readString();
        // readParcelable gives null when a null notification was written, hence the null checks
        // below.
        this.notification = parcel.readParcelable(NotificationData.class.getClassLoader());
        this.iOSPkg = parcel.readString();
        this.iOSUid = parcel.createByteArray();
        boolean fromIOS = true;
        // isIOS travels as an int: 0 reads as false, any other value as true.
        if (parcel.readInt() == 0) {
            fromIOS = false;
        }
        this.isIOS = fromIOS;
        if (this.notification != null) {
            this.notification.isIOS = this.isIOS;
        }
        this.targetPkg = parcel.readString();
        // This step comes after targetPkg is read because the rebuilt key includes it; any
        // notification received this way is marked as not local.
        if (this.notification != null) {
            this.notification.key = NotificationKeyData.from(this.pkg, this.id, this.tag, this.key, this.targetPkg);
            this.notification.isLocal = false;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return new StringBuilder(super.toString()).append("<").append("Pkg : ").append(this.pkg).append(", ").append("Id : ").append(this.id).append(", ").append("Tag : ").append(this.tag).append(", ").append("Key : ").append(this.key).append(", ").append("GroupKey : ").append(this.groupKey).append(", ").append("TargetPkg : ").append(this.targetPkg).append(">").toString();
    }

    public void writeToParcel(Parcel parcel, int flags) {
        boolean fromIOS = true;
        parcel.writeString(this.pkg);
        parcel.writeInt(this.id);
        parcel.writeString(this.tag);
        parcel.writeString(this.key);
        parcel.writeString(this.groupKey);
        // A null notification is written as a null marker, which the Parcel constructor reads back
        // as null.
        parcel.writeParcelable(this.notification, 0);
        parcel.writeString(this.iOSPkg);
        parcel.writeByteArray(this.iOSUid);
        if (!this.isIOS) {
            fromIOS = false;
        }
        parcel.writeInt(fromIOS ? 1 : 0);
        parcel.writeString(this.targetPkg);
    }
}
