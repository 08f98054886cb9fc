/*
 * Checks that handlers built by NotificationHandler either send a request item to the watch
 * through a Transporter or, when built as local, fire the notification's own PendingIntents as
 * broadcasts. It also checks that block requests that could not be sent are remembered in a system
 * setting. FakeWatch plays the watch and runs the transport service. Robolectric's shadow of the
 * application records the broadcasts.
 */
package com.normezo.watch.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Intent;
import android.provider.Settings;

import com.normezo.watch.notification.data.NotificationData;
import com.normezo.watch.notification.data.NotificationKeyData;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.FakeWatch;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.Transporter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationHandlerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // FakeWatch keeps its service and adapter in static fields, so without this reset the next
        // test would inherit this test's connection and sent items.
        FakeWatch.reset();
    }

    /**
     * Returns the newest broadcast the app sent under Robolectric. If nothing was sent, get(-1)
     * throws, which fails the test.
     */
    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void watchHandlersSendRequestsOrFireLocally() {
        // The service must be registered before the transporter binds, and idle lets that bind
        // finish on the main looper before anything is sent.
        FakeWatch.connect(app);
        Transporter transporter = Transporter.get(app, "com.normezo.watch.notification");
        transporter.connectTransportService();
        FakeWatch.idle();
        PendingIntent content = PendingIntent.getBroadcast(app, 0, new Intent("content"), PendingIntent.FLAG_IMMUTABLE);
        // The reply intent is mutable because firing it locally has to add the typed text, which
        // the later getResultsFromIntent assertion reads back.
        PendingIntent reply = PendingIntent.getBroadcast(app, 1, new Intent("reply"), PendingIntent.FLAG_MUTABLE);
        Notification n = new Notification.Builder(app, "c").setContentIntent(content)
                .addAction(new Notification.Action.Builder(null, "Reply", reply)
                        .addRemoteInput(new RemoteInput.Builder("rk").build()).build()).build();
        NotificationKeyData key = NotificationKeyData.from("com.chat", 5, "t", "k", null);
        NotificationData data = NotificationData.from(app, key, n, true);
        NotificationData.ActionData action = data.actions[0];

        // With false as the last argument, each of these three calls sends to the watch instead of
        // firing locally. The sent items are expected in call order: delete, action, then
        // remote-input reply.
        NotificationHandler.prepareHandler(key, data, false).handle(app, transporter, NotificationHandler.PENDING_INTENT_DELETE);
        NotificationHandler.prepareActionHandler(key, action, 0, true, false).handle(app, transporter);
        NotificationHandler.prepareRemoteInputHandler(key, action, 0, action.remoteInputs[0], false, false).handle(app, transporter, "ok");
        // Sends are queued on the service thread, so this drains them before sent() is read.
        FakeWatch.idle();
        List<TransportDataItem> sent = FakeWatch.sent();
        assertEquals(3, sent.size());
        assertEquals("del", sent.get(0).getAction());
        // A delete goes out as action "del" and carries the notification key as a parcelable under
        // "notiKey".
        assertEquals("k", ((NotificationKeyData) sent.get(0).getData().getParcelable("notiKey")).key);
        DataBundle act = sent.get(1).getData();
        assertTrue(act.getBoolean("notiActionWearable"));
        // The plain action request reports notiActionReply false. The remote-input request below
        // reports true and adds the result key and the typed text.
        assertFalse(act.getBoolean("notiActionReply"));
        DataBundle replied = sent.get(2).getData();
        assertTrue(replied.getBoolean("notiActionReply"));
        assertEquals("rk", replied.getString("notiActionRemoteInputKey"));
        assertEquals("ok", replied.getString("notiActionRemoteInputResult"));

        // With true, handle fires the content PendingIntent as a local broadcast instead of
        // sending a request.
        NotificationHandler.prepareHandler(key, data, true).handle(app, transporter);
        assertEquals("content", lastBroadcast().getAction());
        // The RemoteInputData carries its own handler. Here it fires the reply intent with "hi"
        // stored under result key "rk".
        action.remoteInputs[0].handler().handle(app, transporter, "hi");
        Intent fired = lastBroadcast();
        assertEquals("reply", fired.getAction());
        assertEquals("hi", RemoteInput.getResultsFromIntent(fired).getCharSequence("rk").toString());
        // An iOS block does not go to the watch. It becomes a local broadcast that names the
        // package in the "pkgname" extra.
        NotificationHandler.prepareIOSHandler("ios.app", new byte[]{7}).handle(app, transporter, NotificationHandler.BLOCK_APP);
        assertEquals("action_normezo_ios_ancs_block", lastBroadcast().getAction());
        assertEquals("ios.app", lastBroadcast().getStringExtra("pkgname"));
        // The count is still 3, which shows that none of the local paths sent anything to the
        // watch.
        assertEquals(3, FakeWatch.sent().size());
    }

    @Test
    public void onlyFailedBlocksLandInPendingBlockListOnce() {
        // never bound: every send fails at once
        Transporter transporter = Transporter.get(app, "unbound.channel");
        String[] pkgs = {"com.chat", "com.chat", "com.mail", "com.news"};
        int[] codes = {NotificationHandler.BLOCK_APP, NotificationHandler.BLOCK_APP, NotificationHandler.PENDING_INTENT_DELETE, NotificationHandler.BLOCK_APP};
        for (int i = 0; i < pkgs.length; i++) {
            // These handlers accept null notification data when only the key is needed.
            NotificationHandler.prepareHandler(NotificationKeyData.from(pkgs[i], 1, null, null, null), null, false).handle(app, transporter, codes[i]);
        }
        assertEquals("com.chat,com.news,", Settings.System.getString(app.getContentResolver(),
                "com.normezo.watch.notification.PendingBlockList"));
    }
}
