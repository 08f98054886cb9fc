/*
 * Runs an Android service that clients both bind to and start, and it relays data between client
 * processes and connected devices. Clients call the binder stub to send items and to register
 * three kinds of listeners, which are kept in per-package maps and in one list. onStartCommand
 * starts or stops one DataTransactor per device id, according to the extras on the start intent.
 * Outgoing sends, received items, channel changes and send results all run as tasks on one handler
 * thread, so they run one at a time. Registration runs on binder threads and touches the shared
 * collections only under each collection's own lock.
 */
package com.normezo.watch.transport;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.normezo.watch.util.Analytics;
import com.normezo.watch.util.DeviceCompatibility;
import com.normezo.watch.util.Log;
import com.normezo.watch.util.NotificationBuilder;
import com.ingenic.iwds.datatransactor.DataTransactor;
import com.ingenic.iwds.datatransactor.DataTransactor.DataTransactResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 数据传输服务<br/>
 * 可跨进程调用，多方进行数据传输使用此服务提供的接口。
 */
public class DataTransportService extends Service {

    public static final String TRANSACTOR_UUID = "5a177e43-82e6-d483-b7e3-d7072047e3cc";

    /**
     * Created in onCreate and cleared in onDestroy. Every poster copies handler into a local and
     * returns early when it is null, so work that arrives before creation or during teardown is
     * dropped instead of being posted.
     */
    private HandlerThread handlerThread;
    private Handler handler;

    /**
     * Holds one running transactor per device id. It is guarded by its own monitor because
     * onStartCommand runs on the main thread while sends run on the handler thread.
     */
    private final Map<String, DataTransactor> transactors = new ArrayMap<>();
    /**
     * Groups data listeners by the package name given at registration. Received items that name a
     * package go only to that group, and the rest go to every group. Groups are never removed, so
     * a group can remain as an empty list.
     */
    private final Map<String, List<ITransportDataListener>> transportDataListeners = new ArrayMap<>();
    /**
     * Groups channel listeners by the id given at registration. Every group is told of every
     * channel change, whichever device it came from.
     */
    private final Map<String, List<ITransportChannelListener>> channelListeners = new ArrayMap<>();
    /**
     * One flat list, because every send result is reported to every callback listener.
     */
    private final List<ITransportCallbackListener> callbackListeners = new ArrayList<>();

    /**
     * Binder methods run on the caller's binder thread. Sends are handed over to the handler
     * thread, while registration edits the shared collections directly under their locks.
     * Listeners are matched by their underlying IBinder, so the same remote callback registered
     * twice is stored once.
     */
    private IBinder binder = new IDataTransport.Stub() {

        @Override
        public void send(final TransportDataItem data) throws RemoteException {
            Log.i("Trans-Service", "Send  Data : " + " PackageName : " + data.getPackageName() + ", " + data + ", Data : " + data.getData());
            // Copying the field into a local keeps the null check and the post on the same object,
            // even if onDestroy clears the field in between. When it is null the item is dropped
            // and no result callback is sent.
            Handler handler = DataTransportService.this.handler;
            if (handler == null) {
                return;
            }
            handler.post(new Runnable() {

                @Override
                public void run() {
                    sendData(data);
                }
            });
        }

        @Override
        public void sendToDevice(final String did, final TransportDataItem data) throws RemoteException {
            Log.i("Trans-Service", "Send Data : " + did + ", " + "PackageName : " + data.getPackageName() + ", " + data + ", Data : " + data.getData());
            Handler handler = DataTransportService.this.handler;
            if (handler == null) {
                return;
            }
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // The device id is looked up only when this task runs, so a transactor started
                    // or stopped before then decides whether the send succeeds.
                    sendDataToDevice(did, data);
                }
            });
        }

        @Override
        public void registerTransportDataListener(ITransportDataListener listener, String packageName) throws RemoteException {

            IBinder binder = listener.asBinder();

            if (binder != null) {

                Log.i("Trans-Service", "New Transport Data Listener! UID=" + getCallingUid() + ", PID=" + getCallingPid() + ", PackageName : " + packageName);

                synchronized (transportDataListeners) {

                    List<ITransportDataListener> listeners = transportDataListeners.get(packageName);
                    // A package's first registration creates its list, and the put below stores
                    // it.
                    if (listeners == null) {
                        listeners = new ArrayList<>();
                        listeners.add(listener);
                    } else {

                        boolean contains = false;

                        for (ITransportDataListener l : listeners) {
                            // Compares the underlying binder, not the listener wrapper, so two
                            // wrappers around one remote callback count as the same listener.
                            if (l.asBinder() == binder) {
                                contains = true;
                                break;
                            }
                        }

                        if (!contains) {
                            listeners.add(listener);
                        }

                    }

                    // This put matters only for a new list; for an existing list it stores the
                    // same list again.
                    transportDataListeners.put(packageName, listeners);

                    Log.d("Trans-Service", transportDataListeners.toString());
                }
            }
        }

        @Override
        public void unregisterTransportDataListener(ITransportDataListener listener, String packageName) throws RemoteException {

            IBinder binder = listener.asBinder();

            if (binder != null) {

                Log.i("Trans-Service", "Remove Transport Data Listener! UID=" + getCallingUid() + ", PID=" + getCallingPid() + ", PackageName : " + packageName);

                synchronized (transportDataListeners) {

                    List<ITransportDataListener> listeners = transportDataListeners.get(packageName);
                    if (listeners != null) {

                        for (ITransportDataListener l : listeners) {
                            if (l.asBinder() == binder) {
                                // The loop breaks right after the removal, so the for-each
                                // iterator never advances past the change and no
                                // ConcurrentModificationException is thrown. Removing only the
                                // first match is enough, because registration keeps one entry per
                                // binder.
                                listeners.remove(l);
                                break;
                            }
                        }

                        // Stores the same list again. A list emptied here stays in the map as an
                        // empty group.
                        transportDataListeners.put(packageName, listeners);

                        Log.d("Trans-Service", transportDataListeners.toString());
                    }
                }
            }
        }

        @Override
        public void registerTransportCallbackListener(ITransportCallbackListener listener) throws RemoteException {

            IBinder binder = listener.asBinder();

            if (binder != null) {

                Log.i("Trans-Service", "New Transport Callback Listener! UID=" + getCallingUid() + ", PID=" + getCallingPid());

                synchronized (callbackListeners) {

                    boolean contains = false;

                    for (ITransportCallbackListener l : callbackListeners) {
                        if (l.asBinder() == binder) {
                            contains = true;
                            break;
                        }
                    }

                    if (!contains) {
                        callbackListeners.add(listener);
                    }
                }
            }
        }

        @Override
        public void unregisterTransportCallbackListener(ITransportCallbackListener listener) throws RemoteException {

            IBinder binder = listener.asBinder();

            if (binder != null) {

                Log.i("Trans-Service", "Remove Transport Callback Listener! UID=" + getCallingUid() + ", PID=" + getCallingPid());

                synchronized (callbackListeners) {

                    for (ITransportCallbackListener l : callbackListeners) {
                        if (l.asBinder() == binder) {
                            // Uses the same remove-then-break step as the data listeners.
                            callbackListeners.remove(l);
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public void registerTransportChannelListener(ITransportChannelListener listener, String packageName) throws RemoteException {

            IBinder binder = listener.asBinder();

            if (binder != null) {

                Log.i("Trans-Service", "New Channel Listener! UID=" + getCallingUid() + ", PID=" + getCallingPid() + ", ListenID : " + packageName);

                synchronized (channelListeners) {

                    List<ITransportChannelListener> listeners = channelListeners.get(packageName);
                    // Unlike the data-listener path, a new list and an existing list go through
                    // the same duplicate check below.
                    if (listeners == null) {
                        listeners = new ArrayList<>();
                    }

                    boolean contains = false;

                    for (ITransportChannelListener l : listeners) {
                        if (l.asBinder() == binder) {
                            contains = true;
                            break;
                        }
                    }

                    if (!contains) {
                        listeners.add(listener);
                    }

                    channelListeners.put(packageName, listeners);

                    Log.d("Trans-Service", channelListeners.toString());
                }
            }
        }

        @Override
        public void unregisterTransportChannelListener(ITransportChannelListener listener, String packageName) throws RemoteException {

            IBinder binder = listener.asBinder();

            if (binder != null) {

                Log.i("Trans-Service", "Remove Channel Listener! UID=" + getCallingUid() + ", PID=" + getCallingPid() + ", ListenID : " + packageName);

                synchronized (channelListeners) {

                    List<ITransportChannelListener> listeners = channelListeners.get(packageName);
                    if (listeners != null) {

                        for (ITransportChannelListener l : listeners) {
                            if (l.asBinder() == binder) {
                                listeners.remove(l);
                                break;
                            }
                        }

                        channelListeners.put(packageName, listeners);

                        Log.d("Trans-Service", channelListeners.toString());
                    }
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same stub, whatever the intent.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("Trans-Service", "DataTransportService onCreate!!");

        // Starts the single worker thread whose looper backs handler. Posted tasks run on it in
        // the order they were posted.
        handlerThread = new HandlerThread("DataTransportServiceThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    @Override
    public void onDestroy() {

        Log.d("Trans-Service", "DataTransportService onDestroy");

        // quitSafely lets tasks that are already due finish and drops later ones. Because handler
        // is nulled before the transactors are stopped below, any callbacks raised while stopping
        // them return early and are not posted.
        handlerThread.quitSafely();
        handlerThread = null;
        handler = null;

        stopForeground(true);

        stopAllTransactors();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        boolean foregroundService = false;
        boolean isConnected = false;
        boolean isUnbound = false;
        String contentText = "";
        String did = null;
        String uuid = null;

        // On a sticky restart the intent is null and every flag stays false. The service then
        // leaves the foreground, starts or stops no transactor, and still sends the start
        // broadcast.
        if (intent != null) {
            foregroundService = intent.getBooleanExtra("IsForeground", false);
            isConnected = intent.getBooleanExtra("IsDeviceConnected", false);
            isUnbound = intent.getBooleanExtra("IsDeviceUnbound", false);
            // contentText becomes null here when the extra is absent, and it is passed on
            // unchanged.
            contentText = intent.getStringExtra("ContentText");
            did = intent.getStringExtra("DeviceId");
            uuid = intent.getStringExtra("UUID");
        }

        Log.d("Trans-Service", "OnStartCommand, " +
                "Foreground : " + foregroundService + ", " +
                "Connected : " + isConnected + ", " +
                "IsDeviceUnbound : " + isUnbound + ", " +
                "ContentTitle : " + contentText + ", " +
                "DID : " + did + ", " +
                "UUID : " + uuid);

        if (foregroundService) {
            startForegroundWithNotice(contentText);
        } else {
            stopForegroundWithNotice(contentText);
        }

        // Unbound takes priority over connected. With both IsDeviceUnbound and IsDeviceConnected
        // true, the transactor for DeviceId is stopped, not started. When both are false, the
        // existing transactor keeps running.
        if (isUnbound) {
            stopTransactor(did);
        } else {
            if (isConnected) {
                startTransactor(did, uuid);
            }
        }

        // Sent after every start command, and again by postChannelState each time a channel comes
        // up.
        Intent intentStart = new Intent("com.normezo.watch.transport.DataTransportService.Start");
        sendBroadcast(intentStart);

        // START_STICKY asks the system to recreate the service after it is killed, which is what
        // leads to the null-intent path above.
        return START_STICKY;
    }

    private void startForegroundWithNotice(final String contentText) {

        // The channel id passed here is the same one that buildNotification uses.
        NotificationBuilder.createChannel(this, "ForegroundService", "ForegroundService", false, false);

        final NotificationManagerCompat nmc = NotificationManagerCompat.from(this);
        // Cancels any notification already posted under id 8888 before startForeground posts under
        // that same id.
        nmc.cancel(8888);

        startForeground(8888, buildNotification(this, true, contentText));
    }

    public static Notification buildNotification(@NonNull final Context context, boolean foregroundService, final String contentText) {

        String channelId = "ForegroundService";

        Intent intent = new Intent("com.ingenic.iwds.notification.clicked");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 and FLAG_IMMUTABLE mean every call asks for a PendingIntent with the same
        // action, which the system may hand back as the same instance.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        final ApplicationInfo appInfo = context.getApplicationInfo();
        // The notification title is the application's label.
        CharSequence name = appInfo.loadLabel(context.getPackageManager());

        NotificationCompat.Builder builder = NotificationBuilder.buildNotification(context, channelId);

        builder.setSmallIcon(R.drawable.ic_bluetooth)
                .setContentTitle(name)
                .setContentText(contentText)
                .setContentIntent(pendingIntent);

        // Priority is set only when DeviceCompatibility.isO() returns false. From Android O on,
        // the channel's importance governs how a notification is shown.
        if (!DeviceCompatibility.isO()) {
            builder.setPriority(NotificationCompat.PRIORITY_MIN);
        }

        Notification notification = builder.build();

        return notification;
    }

    private void stopForegroundWithNotice(String contentText) {
        stopForeground(true);
    }

    /**
     * Needs both ids to be non-empty. An existing transactor for the device is kept as it is, so a
     * second call with the same did but a different uuid does nothing.
     */
    private void startTransactor(String did, String uuid) {

        if (!TextUtils.isEmpty(did) && !TextUtils.isEmpty(uuid)) {

            synchronized (transactors) {

                final DataTransactor dt = transactors.get(did);

                Log.i("Trans-Service", "Start Transactor : " + did + ", UUID : " + uuid + ", Already contains : " + dt);

                if (dt == null) {

                    // Each transactor gets its own callback tied to its device id, so its events
                    // can be tagged with that device. The transactor is started before it is
                    // stored, under the lock, so a send never finds a stored transactor that has
                    // not been started.
                    DataTransactor newDt = new DataTransactor(DataTransportService.this, new TransactorCallback(did), uuid);

                    newDt.start();

                    transactors.put(did, newDt);

                    Log.d("Trans-Service", "Transactors : " + transactors.toString());
                }
            }

        } else {
            Log.w("Trans-Service", "Start Transactor without did/uuid : " + did + ", UUID : " + uuid);
        }
    }

    /**
     * Forwards the events of one device's transactor to the service thread.
     */
    private class TransactorCallback implements DataTransactor.DataTransactCallback {

        private final String did;

        TransactorCallback(String did) {
            this.did = did;
        }

        @Override
        public void onReceive(IDataItem item) {
            StringBuilder data = new StringBuilder(item.toString());

            data.append(", ");
            data.append("id : ");
            data.append(did);

            String packageName = item.getParameter("PackageName");

            Log.i("Trans-Service", "Data receive callback, Channel : " + did + ", DataItem : " + data);

            // An item with no package parameter, or whose value is the word PackageName in any
            // letter case, goes to every data listener. For example, the value packagename is
            // broadcast, while com.example.app reaches only listeners registered under that name.
            if (TextUtils.isEmpty(packageName) || "PackageName".equalsIgnoreCase(packageName)) {
                // 分发到所有使用者
                postReceiveData(item, null);
            } else {
                // 只通知指定了packageName的监听者
                postReceiveData(item, packageName);
            }
        }

        @Override
        public void onTransactResult(DataTransactResult dataTransactResult) {
            int result = dataTransactResult.getResult();
            Log.i("Trans-Service", "Transact result : " + result + " , did : " + did);
            // Result dispatch happens later on the handler thread, tagged with this device's id.
            postTransactResult(dataTransactResult, did);
        }

        @Override
        public void onChannelChanged(boolean isChannelUp) {
            postChannelState(isChannelUp, did);
        }
    }

    private void stopTransactor(String did) {

        // An empty did leaves the map untouched. Otherwise the entry is removed even when no
        // transactor was stored.
        if (!TextUtils.isEmpty(did)) {

            synchronized (transactors) {

                DataTransactor dt = transactors.get(did);

                Log.i("Trans-Service", "Stop Transactor : " + did + ", " + dt);

                if (dt != null) {
                    dt.stop();
                }

                transactors.remove(did);

                Log.d("Trans-Service", "Transactors : " + transactors.toString());
            }

        } else {
            Log.w("Trans-Service", "Stop Transactor without did : " + did);
        }
    }

    private void stopAllTransactors() {

        synchronized (transactors) {

            Log.i("Trans-Service", "Stop All Transactors!!");

            // Stops every transactor and clears the map under the same lock, so a send cannot pick
            // up a transactor partway through shutdown.
            for (DataTransactor dt : transactors.values()) {

                Log.d("Trans-Service", "Stop Transactor : " + dt);

                if (dt != null) {
                    dt.stop();
                }
            }

            transactors.clear();

            Log.d("Trans-Service", "Transactors : " + transactors.toString());
        }
    }

    /**
     * Runs on the handler thread and sends the item through every running transactor, so with two
     * devices connected each device gets a copy. The try wraps the whole loop, so an exception
     * from one send ends the loop and is only logged.
     */
    private void sendData(TransportDataItem data) {

        try {

            Log.d("Trans-Service", "SendData : " + data);
            Log.v("Trans-Service", "" + data.getData());

            synchronized (transactors) {

                if (transactors.size() > 0) {

                    for (DataTransactor dt : transactors.values()) {
                        if (dt != null) {
                            dt.send(data);
                        }
                    }

                } else {
                    // No transactor running: report the item as failed
                    DataTransportResult dtr = new DataTransportResult(data, 1);
                    dispatchResult(null, dtr);
                }
            }

        } catch (Exception e) {
            Log.e("Trans-Service", "SendDataErr", e);
        }
    }

    private void sendDataToDevice(String did, TransportDataItem data) {

        try {

            Log.d("Trans-Service", "SendData : " + data + ", " + did);
            Log.v("Trans-Service", "" + data.getData());

            synchronized (transactors) {

                // Unlike sendData, this uses only the named device's transactor. An unknown or
                // stopped did gets the failure result straight away.
                DataTransactor dt = transactors.get(did);
                if (dt != null) {
                    dt.send(data);
                } else {
                    // No transactor for this device: report the item as failed
                    DataTransportResult dtr = new DataTransportResult(data, 1);
                    dispatchResult(did, dtr);
                }
            }

        } catch (Exception e) {
            Log.e("Trans-Service", "SendDataErr", e);
        }
    }

    /**
     * The item is typed Object, but only TransportDataItem instances reach listeners; items of any
     * other type are skipped without an error.
     */
    private void postReceiveData(final Object item, final String packageName) {
        Handler handler = this.handler;
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {

            @Override
            public void run() {

                Log.d("Trans-Service", "Dispatch received data!! " + " Package : " + packageName + ", Data : " + item);

                // The lock is held across every remote call, so register and unregister calls on
                // binder threads wait until dispatch ends.
                synchronized (transportDataListeners) {

                    if (packageName != null) {
                        List<ITransportDataListener> listeners = transportDataListeners.get(packageName);
                        delegateReceiveData(item, listeners);
                    } else {
                        // A null package name means the item is broadcast to every group.
                        Set<String> receivers = transportDataListeners.keySet();

                        for (String receiver : receivers) {
                            List<ITransportDataListener> listeners = transportDataListeners.get(receiver);
                            delegateReceiveData(item, listeners);
                        }
                    }
                }
            }

            private void delegateReceiveData(Object item, List<ITransportDataListener> listeners) {

                if (listeners != null) {
                    Iterator<ITransportDataListener> iterator = listeners.iterator();
                    while (iterator.hasNext()) {
                        ITransportDataListener l = iterator.next();
                        try {
                            if (item instanceof TransportDataItem) {
                                l.onDataReceived((TransportDataItem) item);
                            }
                        } catch (Exception e) {
                            Log.e("Trans-Service", "OnDelegateReceivedError", e);
                            // A DeadObjectException means the listener's process is gone, so the
                            // listener is removed through the iterator. Other errors leave the
                            // listener registered.
                            if (e instanceof DeadObjectException) {
                                iterator.remove();
                            }
                        }
                    }
                }
            }
        });
    }

    private void postChannelState(final boolean isChannelUp, final String did) {
        Handler handler = this.handler;
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {

            @Override
            public void run() {

                if (did != null) {
                    Log.i("Trans-Service", "OnTransactChannelStateChanged, " + "Changed : " + isChannelUp + ", DID : " + did);
                } else {
                    Log.i("Trans-Service", "OnTransactChannelStateChanged, " + "Changed : " + isChannelUp);
                }

                // A channel coming up re-sends the same start broadcast that onStartCommand sends.
                if (isChannelUp) {
                    Intent intentStart = new Intent("com.normezo.watch.transport.DataTransportService.Start");
                    sendBroadcast(intentStart);
                }

                synchronized (channelListeners) {

                    Set<String> receivers = channelListeners.keySet();

                    for (String receiver : receivers) {

                        List<ITransportChannelListener> listeners = channelListeners.get(receiver);

                        // The list is never null here, because registration always stores a list.
                        // Every listener in every group is told, whatever device changed, and
                        // failures are only logged.
                        for (ITransportChannelListener l : listeners) {
                            try {
                                l.onChannelChanged(isChannelUp);
                            } catch (Exception e) {
                                Log.w("Trans-Service", e);
                            }
                        }
                    }
                }
            }
        });
    }

    private void postTransactResult(final DataTransactResult result, final String did) {
        Handler handler = this.handler;
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {

            @Override
            public void run() {
                // Copies just the id and the result code from the transactor's result into the
                // parcelable type that is sent to clients.
                DataTransportResult dtr = new DataTransportResult(result.getId(), result.getResult());
                dispatchResult(did, dtr);
            }
        });
    }

    /**
     * Called on the handler thread, both from sends and from transactor results, and every
     * callback listener gets every result. Dead listeners are removed, while other errors are
     * reported to Analytics and the listener stays registered.
     */
    private void dispatchResult(final String did, DataTransportResult result) {

        synchronized (callbackListeners) {

            Iterator<ITransportCallbackListener> iterator = callbackListeners.iterator();

            while (iterator.hasNext()) {

                ITransportCallbackListener l = iterator.next();

                try {
                    l.onResultBack(result);
                } catch (Exception e) {

                    Log.e("Trans-Service", "OnSendResultErr", e);

                    if (e instanceof DeadObjectException) {
                        iterator.remove();
                    } else {
                        Analytics.exception(new Exception("OnSendResultErr", e));
                    }
                }
            }
        }
    }
}
