/*
 * Checks that the SMS observer turns only messages received after its registration into updates,
 * and each of them exactly once. A message stored before registration must not appear. The two
 * later messages must arrive in order, and an extra change notification with no new rows must add
 * nothing.
 */
package com.normezo.assistant.sms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Telephony;

import com.normezo.assistant.updates.UpdatesObservable;

import io.reactivex.disposables.Disposable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmsObserverTest {

    @Test
    public void onlyMessagesAfterRegistrationBecomeUpdatesEachOnce() {
        Application app = RuntimeEnvironment.getApplication();
        FakeSmsInbox.setUp();
        // Stored before the observer is registered, so its absence from the result shows that
        // older messages are skipped.
        FakeSmsInbox.receive("+1", "old", 1L);
        List<String> bodies = new ArrayList<>();
        Disposable d = UpdatesObservable.observable().subscribe(u -> bodies.add(u.title + ":" + u.content + ":" + u.syncState));

        SmsObserver.registerObserver(app);
        FakeSmsInbox.receive("+2", "first", 2L);
        FakeSmsInbox.receive("+3", "second", 3L);
        // Runs pending main-looper work, so the observer handles the notifications from both
        // inserts before the next step.
        shadowOf(Looper.getMainLooper()).idle();
        // A change with no new message. A second update for either earlier message here would
        // break the once-each rule.
        app.getContentResolver().notifyChange(Telephony.Sms.CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        d.dispose();

        // Each entry joins title, content and sync state with colons. The title carries the sender
        // address, the content carries the body, and the sync state is 1 for both.
        assertEquals(List.of("+2:first:1", "+3:second:1"), bodies);
    }
}
