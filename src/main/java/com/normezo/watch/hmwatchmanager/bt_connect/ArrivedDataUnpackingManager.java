/*
 * Routes messages from the watch, each an action string with a Bundle of extras, to static
 * handlers that update local state. Storage figures go onto the current device's info and are
 * saved. Watch-face commands first pass guards for binding state, a current device and its CPU id,
 * then add, rebuild, remove, update or select entries in WatchFaceManager, scoped by that CPU id,
 * and announce list changes by posting a WatchFaceArrivingEvent on the main thread through RxBus.
 * Selection depends on a shared InitialState flag that an accepted reply sets and later replies
 * reuse.
 */
package com.normezo.watch.hmwatchmanager.bt_connect;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.event.WatchFaceArrivingEvent;
import com.normezo.watch.companion.initial.InitialState;
import com.normezo.watch.companion.watchface.WatchFace;
import com.normezo.watch.companion.watchface.WatchFaceManager;
import com.normezo.watch.util.Log;
import com.normezo.watch.util.RxBus;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Locale;

public class ArrivedDataUnpackingManager {

    public static final String ACTION_APPS_RECEIVER = "android.intent.action.APPReceiver";
    public static final String ACTION_WALL_RECEIVER = "android.intent.action.WallReceiver";
    public static final String ACTION_VOICE_COMMUNICATE = "android.intent.action.Voice.Communicate";
    public static final String ACTION_STORAGE_STATUS_SEND = "com.normezo.watch.storage";

    /**
     * A switch on a null String throws NullPointerException, so a null action returns here;
     * actions with no matching case fall through the switch and do nothing.
     */
    public static void unpacking(Context context, String action, Bundle extras) {
        if (null == action)
            return;

        switch (action) {
            case ACTION_APPS_RECEIVER:
                break;
            case ACTION_WALL_RECEIVER:
                watchFaceReceived(context, extras);
                break;
            case ACTION_STORAGE_STATUS_SEND:
                saveStorageData(context, extras);
                break;
        }
    }

    /**
     * Extras must not be null. Bundle.getLong returns 0 for a missing key, so a message lacking
     * avaliable or total, or spelling either key differently, stores 0 for that figure. With no
     * current device the message is dropped.
     */
    public static void saveStorageData(Context context, Bundle extras) {
        Device currentDevice = DeviceManager.getManager(context).getCurrentDevice();
        if (currentDevice == null) {
            return;
        }
        currentDevice.info().setStorageAvailable(extras.getLong("avaliable"));
        currentDevice.info().setStorageTotal(extras.getLong("total"));
        DeviceManager.getManager(context).save(currentDevice);
    }

    /**
     * getInt also returns 0 for a missing count key, so in that case the toast shows and the loop
     * does not run. The toast needs a thread with a Looper, such as the main thread.
     */
    public static void setLocaleData(Context context, Bundle extras) {
        int count = extras.getInt("count");
        if (count == 0) {
            Toast.makeText(context.getApplicationContext(), "no locale received", Toast.LENGTH_SHORT).show();
        }
        // Each locale is sent as a serialized Locale under "local1".."localN"; it is read and
        // discarded. Only a Locale is built from the bytes: any other class is refused.
        for (int i = 1; i <= count; i++) {
            ByteArrayInputStream stream = new ByteArrayInputStream(extras.getByteArray("local" + i));
            ObjectInput input = null;
            try {
                // resolveClass is called for each class descriptor read from the stream, so the
                // name check applies to every class the serialized data names, not only the top
                // object.
                input = new ObjectInputStream(stream) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        if (!Locale.class.getName().equals(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "not a locale");
                        }
                        return super.resolveClass(desc);
                    }
                };
                input.readObject();
            } catch (ClassNotFoundException | IOException e) {
                // unreadable entry is skipped
            } finally {
                // input stays null when the ObjectInputStream constructor throws, for example on a
                // bad stream header, so only the byte stream is closed then; close failures are
                // ignored so the loop moves on to the next entry.
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        Log.v("yl", "get " + count + " locales");
    }

    /**
     * Guards run in order: missing cmd, binding in progress, no current device, empty CPU id; each
     * returns before any watch-face state is touched. cmd is matched case-insensitively, so
     * SET_REPLY and set_reply take the same branch.
     */
    public static void watchFaceReceived(Context context, Bundle extras) {
        Log.v("DataUnpackingManager", "wallpaper message received");
        String cmd = extras.getString("cmd");
        if (cmd == null) {
            return;
        }

        Log.d("DataUnpackingManager", "CMD is : " + cmd);
        if (InitialState.BindingState.isBinding()) {
            Log.d("DataUnpackingManager", "WatchFace received abort:binding!");
            return;
        }
        Device currentDevice = DeviceManager.getManager(context).getCurrentDevice();
        if (null == currentDevice) {
            Log.d("DataUnpackingManager", "CurrentDevice is null!! ");
            return;
        }

        // The CPU id is the deviceId that scopes every WatchFaceManager lookup and each new
        // WatchFace below.
        String deviceId = currentDevice.getCpuId();
        if (TextUtils.isEmpty(deviceId)) {
            Log.d("DataUnpackingManager", "CurrentDevice  model is null!! ");
            return;
        }
        // A selection is applied only when iret is true, both names are present and either
        // fromuser is true or the shared flag already is. With the flag false, a reply carrying
        // fromuser false is ignored; once a reply with fromuser true sets the flag, later replies
        // without it also select. No event is posted here.
        if (cmd.equalsIgnoreCase("set_reply")) {
            boolean isSuccess = extras.getBoolean("iret");
            boolean isUserAction = extras.getBoolean("fromuser",false);
            boolean isUserSaveAction = InitialState.isUserSavedWatchFaceSyncedToWatch();
            if (isSuccess && extras.containsKey("packagename") && extras.containsKey("servicename") && (isUserAction || isUserSaveAction)) {
                InitialState.setUserSavedWatchFaceSyncedToWatch(true);
                String pckname = extras.getString("packagename");
                String servicename = extras.getString("servicename");
                WatchFaceManager.getManager().setSelectedWatchFace(context,pckname,servicename,deviceId);
            }
            return;
        }

        // An already known face returns at once with no event. Otherwise the face is added only
        // when package, service, title and icon are all present, yet the event is posted either
        // way; clearCachedSelectedWatchFace runs only when add returns true.
        if (cmd.equalsIgnoreCase("query_reply_add")) {
            WatchFaceManager watchFaceManager = WatchFaceManager.getManager();
            String pckname = extras.containsKey("packagename") ? extras.getString("packagename") : null;
            String servicename = extras.containsKey("servicename") ? extras.getString("servicename") : null;
            if (watchFaceManager.has(pckname,servicename,deviceId)) {
                return;
            }

            String title = extras.containsKey("title") ? extras.getString("title") : null;
            byte[] iconBytes;
            if (extras.containsKey("icon_bytes")) {
                iconBytes = extras.getByteArray("icon_bytes");
            } else {
                iconBytes = null;
            }

            // getBoolean already defaults to false, so this branch only adds a log line when the
            // key is present.
            boolean hasSlpt;
            if (extras.containsKey("hasSlpt")) {
                hasSlpt = extras.getBoolean("hasSlpt",false);
                Log.d("DataUnpackingManager","query_reply_add, Coming watch face has slpt: " + hasSlpt);
            } else {
                hasSlpt = false;
            }

            if (pckname != null && servicename != null && title != null && iconBytes != null) {
                WatchFace watchFace = new WatchFace(pckname,servicename,title,iconBytes,hasSlpt);
                watchFace.setDeviceId(deviceId);
                if(watchFaceManager.add(watchFace)) {
                    WatchFaceManager.getManager().clearCachedSelectedWatchFace();
                }
            }
            RxBus.get().postMainThread(new WatchFaceArrivingEvent("reply"));
            return;
        }

        // Without ncount the current list is kept; with it, the list is wiped and rebuilt from
        // keys suffixed 0 to ncount-1, such as packagename0. An index missing any of its four
        // values is skipped: with ncount 3 and no title1, only faces 0 and 2 are added. hasSlpt is
        // not read here.
        if (cmd.equalsIgnoreCase("query_reply")) {
            if (!extras.containsKey("ncount")) {
                return;
            }
            int count = extras.getInt("ncount");
            WatchFaceManager watchFaceManager = WatchFaceManager.getManager();
            watchFaceManager.wipeAll();
            for (int i = 0; i < count; i++) {
                String pckname = extras.containsKey("packagename" + i) ? extras.getString("packagename" + i) : null;
                String servicename = extras.containsKey("servicename" + i) ? extras.getString("servicename" + i) : null;
                String title = extras.containsKey("title" + i) ? extras.getString("title" + i) : null;
                byte[] iconBytes = null;
                if (extras.containsKey("icon_bytes" + i)) {
                    iconBytes = extras.getByteArray("icon_bytes" + i);
                }

                if (pckname != null && servicename != null && title != null && iconBytes != null) {
                    WatchFace watchFace = new WatchFace(pckname,servicename,title,iconBytes);
                    watchFace.setDeviceId(deviceId);
                    watchFaceManager.add(watchFace);
                }

            }
            RxBus.get().postMainThread(new WatchFaceArrivingEvent("reply"));
            boolean isUserAction = extras.getBoolean("fromuser",false);
            boolean isUserSaveAction = InitialState.isUserSavedWatchFaceSyncedToWatch();
            if (extras.containsKey("selectedpackagename") && extras.containsKey("selectedservicename")
                    && (isUserAction || isUserSaveAction)) {
                InitialState.setUserSavedWatchFaceSyncedToWatch(true);
                String pckname = extras.getString("selectedpackagename");
                String servicename = extras.getString("selectedservicename");
                WatchFaceManager.getManager().setSelectedWatchFace(context,pckname,servicename,deviceId);
            }
            return;
        }

        // The face is deleted and the event posted only when it is known for this device;
        // otherwise nothing happens.
        if (cmd.equalsIgnoreCase("query_reply_remove")) {
            WatchFaceManager watchFaceManager = WatchFaceManager.getManager();
            String pckname = extras.containsKey("packagename") ? extras.getString("packagename") : null;
            String servicename = extras.containsKey("servicename") ? extras.getString("servicename") : null;
            if (watchFaceManager.has(pckname,servicename,deviceId)) {
                WatchFace watchFace = watchFaceManager.get(pckname,servicename,deviceId);
                watchFaceManager.delete(watchFace);
                RxBus.get().postMainThread(new WatchFaceArrivingEvent("reply"));
            }
            return;
        }

        // A missing hasSlpt counts as false, so a fix without that key calls updateSlpt with false
        // for a face whose hasSlpt is true. The label is updated only when a non-null new label
        // differs from the stored one. The event is posted whenever the face is known, even if
        // neither value changed.
        if (cmd.equalsIgnoreCase("query_reply_fix")) {
            WatchFaceManager watchFaceManager = WatchFaceManager.getManager();
            String pckname = extras.containsKey("packagename") ? extras.getString("packagename") : null;
            String servicename = extras.containsKey("servicename") ? extras.getString("servicename") : null;
            String newLabel = extras.containsKey("label") ? extras.getString("label") : null;
            boolean hasSlpt;
            if (extras.containsKey("hasSlpt")) {
                hasSlpt = extras.getBoolean("hasSlpt",false);
                Log.d("DataUnpackingManager","query_reply_fix, Coming watch face has slpt: " + hasSlpt);
            } else {
                hasSlpt = false;
            }

            if (watchFaceManager.has(pckname,servicename,deviceId)) {
                WatchFace oldWatchFace = watchFaceManager.get(pckname,servicename,deviceId);
                if (newLabel != null && !newLabel.equals(oldWatchFace.label)) {
                    watchFaceManager.updateLabel(pckname,servicename,newLabel,deviceId);
                }
                if (oldWatchFace.hasSlpt != hasSlpt) {
                    Log.d("DataUnpackingManager","Update has slpt info");
                    watchFaceManager.updateSlpt(pckname,servicename,hasSlpt,deviceId);
                }
                RxBus.get().postMainThread(new WatchFaceArrivingEvent("reply"));
            }
        }
    }
}
