/*
 * Answers a find-phone request that arrives from the watch over the settings transport channel.
 * For each such item it queues four messages to a main-looper Handler, in order: ring the default
 * ringtone at maximum music volume, vibrate in a repeating pattern, send an I_AM_HERE reply, and
 * either open a dialog activity (app in foreground) or post a notification. It also schedules
 * stopRingingTask one minute later. All state is static and shared across instances: the context,
 * player, saved volume, handler and the foreground flag taken from RxBus events. The constructor
 * must run first, since it sets the context and registers the listener; stopAudio ends a ring
 * early.
 */
package com.normezo.watch.companion.findphone;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.NotificationManagerCompat;

import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.device.DeviceUtil;
import com.normezo.watch.companion.event.AppEnterBackgroundEvent;
import com.normezo.watch.companion.event.AppEnterForegroundEvent;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Analytics;
import com.normezo.watch.util.Log;
import com.normezo.watch.util.NotificationBuilder;
import com.normezo.watch.util.RxBus;

public class AskAndAnswer {
    /**
     * Handler message codes; the handler also handles 0x0003, which shows the find-phone dialog or
     * notification.
     */
    public static final int MSG_PHONE_RESPONSE = 0x0000;
    public static final int MSG_PHONE_HANDLE_NOTIFY_AUDIO = 0x0001;
    public static final int MSG_PHONE_HANDLE_NOTIFY_VIBRATE = 0x0002;
    /**
     * Extra bit OR-ed into the find-phone notification's flags.
     */
    public static final int FLAG_FIND_PHONE = 0x10000;
    /**
     * Runs on the main looper, so the four actions and stopRingingTask run one at a time, in the
     * order they were posted.
     */
    private static Handler handler;
    /**
     * Non-null from the first ring until stopRingingTask releases and clears it; stopAudio uses it
     * to tell whether a ring is on.
     */
    private static MediaPlayer mediaPlayer;
    /**
     * Set by the latest constructor and read by every static action, so none of them may run
     * before an instance exists.
     */
    private static Context context;
    private static Runnable stopRingingTask;
    /**
     * Updated from RxBus app-state events; false until the first foreground event arrives.
     */
    private static boolean isAppInForeground;
    /**
     * STREAM_MUSIC's level before the ringing raised it; -1 while it is not raised.
     */
    private static int volumeBeforeRinging = -1;

    /**
     * Each instance subscribes to RxBus and adds its own data listener, and it replaces the shared
     * context.
     */
    public AskAndAnswer(Context context) {
        AskAndAnswer.context = context;
        subscribeToRxBus();
        registerDataListener();
    }


    static {
        // Created in the static initializer so it exists before any instance; the switch ignores
        // unknown codes.
        handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_PHONE_RESPONSE:
                        sendIAmHere();
                        return;
                    case MSG_PHONE_HANDLE_NOTIFY_AUDIO:
                        startRinging();
                        return;
                    case MSG_PHONE_HANDLE_NOTIFY_VIBRATE:
                        startVibration();
                        return;
                    case 0x0003:
                        showFindPhoneNotification();
                        return;
                }
            }
        };
        // Stops the ringtone, puts the music volume back and stops the vibration
        stopRingingTask = () -> {
            MediaPlayer player = mediaPlayer;
            if (player != null) {
                // Restores the level saved at the first ring and releases the player; clearing the
                // field next lets a later request create a new player.
                restoreVolumeAndRelease((AudioManager) context.getSystemService(Context.AUDIO_SERVICE), volumeBeforeRinging, player);
                mediaPlayer = null;
            }
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).cancel();
        };

    }

    /**
     * An instance field, but it only forwards to static code, so every instance acts on the same
     * shared state.
     */
    private Transporter.DataListener dataListener = (item) -> {
        handleTransportItem(item);
    };

    /**
     * Puts STREAM_MUSIC back to its earlier level; errors from a player already stopped or in an
     * invalid state are swallowed, and the player is released in any case.
     */
    private static void restoreVolumeAndRelease(AudioManager audioManager, int originVolume, MediaPlayer mediaPlayer) {
        // setStreamVolume comes first, so a failing stop still leaves the volume restored and
        // volumeBeforeRinging reset to -1.
        try {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originVolume, 0);
            volumeBeforeRinging = -1;
            mediaPlayer.stop();
        } catch (Exception ignored) {
        }
        mediaPlayer.release();
    }

    private static void handleTransportItem(TransportDataItem item) {
        // Only this action is handled; any other item on the channel is ignored.
        if ("com.normezo.watch.settings.SHOW_ME_WHERE_ARE_YOU".equals(item.getAction())) {
            // Queued in this order, the handler rings, vibrates, replies and then shows the dialog
            // or notification.
            handler.sendEmptyMessage(MSG_PHONE_HANDLE_NOTIFY_AUDIO);
            handler.sendEmptyMessage(MSG_PHONE_HANDLE_NOTIFY_VIBRATE);
            handler.sendEmptyMessage(MSG_PHONE_RESPONSE);
            handler.sendEmptyMessage(0x0003);
            // An earlier request's stop is dropped, so each request rings its full minute.
            handler.removeCallbacks(stopRingingTask);
            // 1 × 60000 ms, so the stop fires 60 seconds after the latest request.
            handler.postDelayed(stopRingingTask, 1 * 60000L);
        }
    }

    /**
     * Other RxBus event types are ignored, and the flag keeps its last value.
     */
    private static void handleAppStateEvent(Object o) {
        if (o instanceof AppEnterForegroundEvent) {
            isAppInForeground = true;
        } else if (o instanceof AppEnterBackgroundEvent) {
            isAppInForeground = false;
        }
    }

    public static void cleanUp() {
        handler = null;
    }

    private void registerDataListener() {
        // Connects the service before adding the listener; if get returns null, nothing is
        // registered.
        Transporter transporter = Transporter.get(context, "com.normezo.watch.settings");
        if (transporter != null) {
            transporter.connectTransportService();
            transporter.addDataListener(dataListener);
        }
    }

    private void subscribeToRxBus() {
        // Receives every RxBus event and leaves the filtering by type to handleAppStateEvent.
        RxBus.get().toObservable().subscribe(o -> {
            handleAppStateEvent(o);
        });
    }

    private static void startRinging() {
        // stop and reset bring a reused player back to idle, as setDataSource requires; an
        // IllegalStateException from a player in a state that rejects them is ignored.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            try {
                mediaPlayer.stop();
                mediaPlayer.reset();
            } catch (IllegalStateException ignored) {
            }
        }
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // A request while one rings keeps the level from before the first.
            if (volumeBeforeRinging < 0) {
                volumeBeforeRinging = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
            // Copied into a local so the completion listener restores this value even after the
            // field has been reset.
            int originVolume = volumeBeforeRinging;
            // Raises music to its maximum volume; the earlier level is restored when the ringing
            // stops (stopRingingTask) or completes.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
            // A MediaPlayer with no audio attributes set plays on the music stream, which is why
            // STREAM_MUSIC is the stream raised.
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            mediaPlayer.setDataSource(context, uri);
            // Looping means completion never fires during normal play; stopRingingTask restores
            // the volume then.
            mediaPlayer.setLooping(true);
            // prepare is synchronous, so start can follow it directly.
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(player -> {
                restoreVolumeAndRelease(audioManager, originVolume, player);
            });
        } catch (Exception e) {
            Log.e("FindPhone", "Ring Error!!", e);
        } catch (OutOfMemoryError error) {
            Analytics.exception(context, error);
        }
    }

    /**
     * Sends an empty bundle with the I_AM_HERE action on the same settings channel the request
     * came in on.
     */
    private static void sendIAmHere() {
        DataBundle bundle = new DataBundle();
        Transporter transporter = Transporter.get(context, "com.normezo.watch.settings");
        transporter.send("com.normezo.watch.settings.I_AM_HERE", bundle);

    }

    private static void startVibration() {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Pattern: wait 1000 ms, then vibrate 1000 ms, repeated from index 0 until cancel is
        // called.
        vibrator.vibrate(new long[]{1000, 1000}, 0);

    }

    /**
     * In the foreground it starts the dialog activity directly; in the background it posts a
     * notification whose tap opens the notify activity.
     */
    private static void showFindPhoneNotification() {
        String deviceName = DeviceUtil.getDeviceName(context,
                DeviceManager.getManager(context).getCurrentDevice());
        if (isAppInForeground) {
            Intent intent = new Intent("com.normezo.watch.findphone.showdialog");
            // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TASK also
            // clears the target task first.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent("com.normezo.watch.findphone.notify");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Request code 0 with FLAG_IMMUTABLE, so whoever fires the intent cannot modify it.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            // The channel is created first because the notification is built for the findPhone
            // channel id.
            NotificationBuilder.createChannel(context, "findPhone", "findPhone");
            Notification notification = NotificationBuilder.buildNotification(context, "findPhone",
                    context.getString(R.string.find_phone_title), context.getString(R.string.find_phone_text, deviceName),
                    R.drawable.ic_find_phone)
                    .setContentIntent(pendingIntent).build();
            notification.flags |= FLAG_FIND_PHONE;
            // Posted under id 4369, the same id that stopAudio cancels.
            NotificationBuilder.notify(context, 4369, notification);
        }
    }

    /**
     * Always clears the notification, and stops sound and vibration while a ring is on (the
     * player exists from the request to its stop, even when its ringing failed).
     */
    public static void stopAudio() {
        // Cancels by the same id the notification was posted with.
        NotificationManagerCompat.from(context).cancel(4369);
        try {
            if (mediaPlayer != null) {
                // Drops the pending timed stop and runs it now on the handler's thread instead, so
                // it runs only once.
                handler.removeCallbacks(stopRingingTask);
                handler.post(stopRingingTask);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

}
