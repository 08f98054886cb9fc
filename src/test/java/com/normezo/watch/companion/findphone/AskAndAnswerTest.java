/*
 * Drives the find-phone flow from a fake watch. A SHOW_ME_WHERE_ARE_YOU message on the settings
 * channel makes the app loop the default ringtone at the music stream's maximum volume, vibrate,
 * reply I_AM_HERE, and then either start FindPhoneActivity or post notification 4369. Whether the
 * app counts as in front depends on the foreground or background event posted on RxBus before the
 * message. Ringing and vibration stop one minute after the last ask, and the music volume is then
 * restored.
 */
package com.normezo.watch.companion.findphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.Vibrator;

import com.normezo.watch.companion.CompanionApplication;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.event.AppEnterBackgroundEvent;
import com.normezo.watch.companion.event.AppEnterForegroundEvent;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.FakeWatch;
import com.normezo.watch.util.Box;
import com.normezo.watch.util.RxBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = CompanionApplication.class)
public class AskAndAnswerTest {
    private static final String CHANNEL = "com.normezo.watch.settings";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<MediaPlayer> players = new ArrayList<>();
    private ShadowVibrator vibrator;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        Box.initDefault(app);
        // The DeviceManager singleton is reset so that the device at the fake watch's address is
        // the only one and is active.
        Field instance = DeviceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DeviceManager devices = DeviceManager.getManager(app);
        devices.clear();
        Device device = new Device(FakeWatch.ADDRESS, 1L);
        devices.save(device, true);
        devices.active(device);
        // The ringtone is given a 600000 ms length, longer than the test's one-minute timer, so
        // only the app's timer can end the ring.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(600_000, 0));
        // Each player the app creates is recorded so the test can check the first one's state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        FakeWatch.connect(app);
    }

    @After
    public void tearDown() {
        FakeWatch.reset();
    }

    private void watchAsks(Object appState) {
        // The app-state event goes out before the watch message so that the handler sees the
        // intended foreground or background state.
        RxBus.get().post(appState);
        FakeWatch.send(CHANNEL, CHANNEL + ".SHOW_ME_WHERE_ARE_YOU", new DataBundle());
    }

    @Test
    public void watchAsksWithAppInFront_ringsVibratesAnswersOpensDialog_stopsAfterAMinute() {
        watchAsks(new AppEnterForegroundEvent());

        MediaPlayer player = players.get(0);
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(vibrator.isVibrating());
        // A repeat index of 0 makes the vibration pattern loop from its start.
        assertEquals(0, vibrator.getRepeat());
        assertEquals(CHANNEL + ".I_AM_HERE", FakeWatch.sent().get(0).getAction());
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(FindPhoneActivity.class.getName(),
                app.getPackageManager().resolveActivity(dialog, 0).activityInfo.name);
        // In front, the activity is started and no notification is posted.
        assertNull(shadowOf(notifications).getNotification(4369));

        // Moving the main looper's clock forward 60 seconds fires the stop timer: the player
        // reaches END and vibration stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertFalse(vibrator.isVibrating());
    }

    @Test
    public void secondAskRingsItsFullMinute_thenTheMusicVolumeComesBack() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        watchAsks(new AppEnterForegroundEvent());
        // The second ask at 30 s starts a new minute: at 61 s the first player is still playing,
        // at 91 s it has ended, and the music volume is back to the 3 set before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        watchAsks(new AppEnterForegroundEvent());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(players.get(0).isPlaying());
        assertTrue(vibrator.isVibrating());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertFalse(vibrator.isVibrating());
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void watchAsksWithAppInBackground_notificationOpensScreenWhoseButtonStopsRinging() {
        watchAsks(new AppEnterBackgroundEvent());

        Notification notification = shadowOf(notifications).getNotification(4369);
        assertEquals(app.getString(R.string.find_phone_title), shadowOf(notification).getContentTitle());
        assertEquals(app.getString(R.string.find_phone_text, app.getString(R.string.device_name, "EEFF")), shadowOf(notification).getContentText());
        assertNull(shadowOf(app).getNextStartedActivity());
        // The notification's PendingIntent must be immutable; its saved intent is then used to
        // build the screen and to check that it resolves to FindPhoneActivity.
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        FindPhoneActivity screen = Robolectric.buildActivity(FindPhoneActivity.class, open).setup().get();
        assertEquals(FindPhoneActivity.class.getName(),
                app.getPackageManager().resolveActivity(open, 0).activityInfo.name);

        // The confirm button clears the notification, ends ringing and vibration and finishes the
        // screen once the main looper has run.
        screen.findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(notifications).getNotification(4369));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertFalse(vibrator.isVibrating());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anotherActionOnTheChannelDoesNothing() {
        RxBus.get().post(new AppEnterBackgroundEvent());
        // Any other action on the channel is ignored: no player, no vibration, no reply and no
        // notification.
        FakeWatch.send(CHANNEL, CHANNEL + ".SOMETHING_ELSE", new DataBundle());

        assertTrue(players.isEmpty());
        assertFalse(vibrator.isVibrating());
        assertTrue(FakeWatch.sent().isEmpty());
        assertNull(shadowOf(notifications).getNotification(4369));
    }
}
