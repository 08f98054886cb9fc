/*
 * Exercises the phone's notification listener against a fake watch. Posted notifications are
 * turned into StatusBarNotificationData and sent on NotificationManager.CHANNEL. Commands the
 * watch sends back (open, act, del, block) carry a notiKey that picks out the active notification
 * they apply to. setUp connects the fake watch before NotificationManager.init and before the
 * listener service, idling after each step, so both find a connected transport. The post and
 * fromWatch helpers idle the watch, so each assertion after them sees a finished exchange.
 */
package com.normezo.watch.companion.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Intent;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.normezo.watch.companion.event.NotificationBlacklistChangedEvent;
import com.normezo.watch.notification.data.NotificationKeyData;
import com.normezo.watch.notification.data.StatusBarNotificationData;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.FakeWatch;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.util.RxBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

@RunWith(RobolectricTestRunner.class)
public class NotificationListenerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private NotificationUtil.NLS nls;

    @Before
    public void setUp() {
        FakeWatch.connect(app);
        NotificationManager.init(app);
        FakeWatch.idle();
        // The listener is created and told it is connected before anything is posted; post and
        // fromWatch both work through this instance.
        nls = Robolectric.buildService(NotificationUtil.NLS.class).create().get();
        nls.onListenerConnected();
        FakeWatch.idle();
    }

    @After
    public void tearDown() {
        // Clears the fake watch's connection and its sent items so one test does not see another's
        // traffic.
        FakeWatch.reset();
    }

    /**
     * Registers the notification as active on the listener's shadow before delivering it. Key
     * lookups from the watch and getActiveNotifications can then find it, and every notification
     * posted through here has the tag "tag".
     */
    private StatusBarNotification post(String pkg, int id, Notification n) {
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, id, "tag", 1000, 0, 0, n, Process.myUserHandle(), 1L);
        shadowOf(nls).addActiveNotification(sbn);
        nls.onNotificationPosted(sbn);
        FakeWatch.idle();
        return sbn;
    }

    /**
     * Stamps the bundle with the key of the given notification; that key is how the phone side
     * finds which notification a watch command targets.
     */
    private void fromWatch(String action, StatusBarNotification sbn, DataBundle data) {
        data.putParcelable("notiKey", NotificationKeyData.from(sbn));
        FakeWatch.send(NotificationManager.CHANNEL, action, data);
        FakeWatch.idle();
    }

    /**
     * Request code 0 with different intent actions still yields distinct broadcast PendingIntents,
     * so each fired action can be told apart by its action string.
     */
    private PendingIntent broadcast(String action, int flag) {
        return PendingIntent.getBroadcast(app, 0, new Intent(action), flag);
    }

    @Test
    public void postedNotificationReachesWatchUnlessBlocked() {
        Notification n = new Notification.Builder(app, "c").setContentTitle("Hi").setContentText("there").setWhen(5L)
                .addAction(new Notification.Action.Builder(null, "Open", broadcast("a", PendingIntent.FLAG_IMMUTABLE)).build()).build();
        StatusBarNotification sbn = post("com.chat", 7, n);
        // The add for this post is the newest item the watch has received.
        TransportDataItem item = FakeWatch.sent().get(FakeWatch.sent().size() - 1);
        assertEquals(NotificationManager.CHANNEL, item.getPackageName());
        assertEquals("add", item.getAction());
        StatusBarNotificationData data = (StatusBarNotificationData) item.getData().getParcelable("notiData");
        assertEquals("com.chat", data.pkg);
        assertEquals(7, data.id);
        assertEquals("tag", data.tag);
        assertEquals(sbn.getKey(), data.key);
        assertEquals("Hi", data.notification.title);
        assertEquals("there", data.notification.text);
        assertEquals(5L, data.notification.when);
        assertEquals("Open", data.notification.actions[0].title);

        // A block from the watch silences the whole package: a later post from com.chat with a
        // different id sends nothing more.
        fromWatch("block", sbn, new DataBundle());
        int count = FakeWatch.sent().size();
        post("com.chat", 8, n);
        assertEquals(count, FakeWatch.sent().size());
    }

    @Test
    public void watchOpensDeletesAndActs() {
        PendingIntent content = PendingIntent.getActivity(app, 0, new Intent("open.it"), PendingIntent.FLAG_IMMUTABLE);
        Notification.Action reply = new Notification.Action.Builder(null, "Reply", broadcast("reply", PendingIntent.FLAG_MUTABLE))
                .addRemoteInput(new RemoteInput.Builder("rk").build()).build();
        // The phone actions are Read at index 0 and Reply at index 1; the wearable extender
        // carries Reply alone, at index 0.
        Notification n = new Notification.Builder(app, "c").setContentIntent(content)
                .addAction(new Notification.Action.Builder(null, "Read", broadcast("read", PendingIntent.FLAG_IMMUTABLE)).build())
                .addAction(reply).extend(new Notification.WearableExtender().addAction(reply)).build();
        StatusBarNotification sbn = post("com.mail", 1, n);

        // Open fires the content intent, which here starts an activity.
        fromWatch("open", sbn, new DataBundle());
        assertEquals("open.it", shadowOf(app).getNextStartedActivity().getAction());
        // An act with an empty bundle fires the first phone action, Read.
        fromWatch("act", sbn, new DataBundle());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals("read", broadcasts.get(broadcasts.size() - 1).getAction());
        // With wearable set and no index, Reply is taken from the extender's list, and the typed
        // text is attached under the remote input key rk.
        DataBundle typed = new DataBundle();
        typed.putBoolean("notiActionReply", true);
        typed.putBoolean("notiActionWearable", true);
        typed.putString("notiActionRemoteInputKey", "rk");
        typed.putString("notiActionRemoteInputResult", "on my way");
        fromWatch("act", sbn, typed);
        Intent fired = broadcasts.get(broadcasts.size() - 1);
        assertEquals("on my way", RemoteInput.getResultsFromIntent(fired).getCharSequence("rk").toString());
        // On the phone list, index 1 is needed to reach the same Reply action; the bundle keeps
        // its other entries, so only wearable, index and text change.
        typed.putBoolean("notiActionWearable", false);
        typed.putInt("notiActionIndex", 1);
        typed.putString("notiActionRemoteInputResult", "soon");
        fromWatch("act", sbn, typed);
        fired = broadcasts.get(broadcasts.size() - 1);
        assertEquals("soon", RemoteInput.getResultsFromIntent(fired).getCharSequence("rk").toString());
        // Del removes the notification from the listener's active list.
        fromWatch("del", sbn, new DataBundle());
        assertEquals(0, nls.getActiveNotifications().length);
    }

    @Test
    public void eachNewlyBlockedPackagePostsOneEvent() {
        List<String> events = new ArrayList<>();
        Disposable d = RxBus.get().toObservable().ofType(NotificationBlacklistChangedEvent.class).subscribe(e -> events.add(e.mPkgName));
        DataBundle pending = new DataBundle();
        // A comma-separated list with a trailing comma; the final count of 2 shows that the empty
        // tail raises no event.
        pending.putString("PendingBlockList", "com.a,com.b,");
        NotificationManager.syncPendingBlockList(app, pending);
        // Syncing the same list a second time adds no new package, so it posts no event.
        NotificationManager.syncPendingBlockList(app, pending);
        // Blocking com.b from the watch while it is already blocked posts nothing, and neither
        // does syncing an empty bundle.
        fromWatch("block", post("com.b", 1, new Notification()), new DataBundle());
        NotificationManager.syncPendingBlockList(app, new DataBundle());
        d.dispose();
        assertEquals(2, events.size());
        assertTrue(NotificationManager.isBlocked(app, "com.b"));
    }
}
