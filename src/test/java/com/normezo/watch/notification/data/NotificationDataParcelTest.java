/*
 * Round-trips the notification data classes through a Parcel and checks what the reader gets back:
 * copied fields, fields dropped on purpose, and back-references rebuilt after reading. One test
 * builds the data from a real Notification and StatusBarNotification. The other checks how a
 * nested NotificationData takes its key and iOS flag from the enclosing StatusBarNotificationData.
 */
package com.normezo.watch.notification.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationDataParcelTest {

    /**
     * The position must be rewound to 0 after writing, or createFromParcel would read from the
     * end. The parcel is recycled, so the returned object must not depend on it.
     */
    private static <T> T roundTrip(Parcelable p, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        p.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T t = creator.createFromParcel(parcel);
        parcel.recycle();
        return t;
    }

    @Test
    public void notificationDataSurvivesParcel() {
        Application app = RuntimeEnvironment.getApplication();
        PendingIntent pi = PendingIntent.getBroadcast(app, 0, new Intent("act"), PendingIntent.FLAG_IMMUTABLE);
        Bundle extras = new Bundle();
        // This extra is expected to become targetPkg on both the outer data and the notification's
        // key.
        extras.putString("target_package", "com.target");
        RemoteInput input = new RemoteInput.Builder("rk").setLabel("Say").setChoices(new CharSequence[]{"yes", "no"}).build();
        Notification n = new Notification.Builder(app, "c").setContentTitle("Title").setContentText("Text")
                .setWhen(42L).addExtras(extras)
                .addAction(new Notification.Action.Builder(null, "Plain", pi).build())
                .extend(new Notification.WearableExtender().addAction(
                        new Notification.Action.Builder(null, "Reply", pi).addRemoteInput(input).build())).build();
        StatusBarNotification sbn = new StatusBarNotification("com.xiaomi.xmsf", "com.xiaomi.xmsf", 3, "tag", 1000, 0, 0, n, Process.myUserHandle(), 1L);

        // This writes the object built from the notification and reads it back, so every assertion
        // that follows checks the parcelled copy.
        StatusBarNotificationData read = roundTrip(StatusBarNotificationData.from(app, sbn), StatusBarNotificationData.CREATOR);
        assertEquals("com.xiaomi.xmsf", read.pkg);
        assertEquals(3, read.id);
        assertEquals("tag", read.tag);
        assertEquals(sbn.getKey(), read.key);
        assertEquals(sbn.getGroupKey(), read.groupKey);
        assertEquals("com.target", read.targetPkg);
        assertFalse(read.isIOS);
        NotificationData data = read.notification;
        assertEquals("Title", data.title);
        assertEquals(42L, data.when);
        // The live Notification does not cross the parcel: the copy comes back non-local, with no
        // original notification.
        assertFalse(data.isLocal);
        assertNull(data.originalNotification);
        assertEquals(sbn.getKey(), data.key.key);
        assertEquals("com.target", data.key.targetPkg);
        NotificationData.ActionData action = data.actions[0];
        // The reader rebuilds back-references to the same instances, from action to notification
        // and from remote input to action.
        assertSame(data, action.notification);
        assertEquals("Reply", action.title);
        assertEquals(0, action.index);
        assertTrue(action.wearable);
        assertEquals(1, data.actions.length);
        RemoteInputData ri = action.remoteInputs[0];
        assertEquals("rk", ri.resultKey);
        assertArrayEquals(new String[]{"yes", "no"}, ri.choices);
        assertSame(action, ri.action);
        // A handler is still available on the read copy, even though its action's PendingIntent
        // cannot be compared directly.
        assertNotNull(ri.handler());

        // RemoteInputData also parcels on its own, outside its action.
        RemoteInputData riRead = roundTrip(ri, RemoteInputData.CREATOR);
        assertEquals("rk", riRead.resultKey);
        assertArrayEquals(new String[]{"yes", "no"}, riRead.choices);
        NotificationKeyData key = roundTrip(NotificationKeyData.from(sbn), NotificationKeyData.CREATOR);
        assertEquals(3, key.id);
        assertEquals(sbn.getKey(), key.key);
        assertEquals("com.target", key.targetPkg);
    }

    @Test
    public void nestedKeyAndFlagsComeFromOuterData() {
        StatusBarNotificationData ios = roundTrip(StatusBarNotificationData.fromIOS("ios.app", new byte[]{1, 2}, "T", "X", 9L),
                StatusBarNotificationData.CREATOR);
        assertTrue(ios.isIOS);
        assertTrue(ios.notification.isIOS);
        assertEquals("T", ios.notification.title);
        assertEquals("ios.app", ios.iOSPkg);
        assertArrayEquals(new byte[]{1, 2}, ios.iOSUid);
        // An iOS notification carries no key string, only the package and uid bytes.
        assertNull(ios.notification.key.key);

        StatusBarNotificationData empty = StatusBarNotificationData.empty();
        empty.pkg = "p";
        empty.key = "";
        // With no nested notification written, the reader gives null rather than an empty object.
        assertNull(roundTrip(empty, StatusBarNotificationData.CREATOR).notification);
        empty.notification = NotificationData.fromIOS(null, null, null, null, 0L);
        // Although the nested data was made by fromIOS, it reads back with isIOS false and pkg
        // "p", both taken from the outer object. An empty outer key reads back as a null nested
        // key.
        NotificationData read = roundTrip(empty, StatusBarNotificationData.CREATOR).notification;
        assertNull(read.key.key);
        assertEquals("p", read.key.pkg);
        assertFalse(read.isIOS);
    }
}
