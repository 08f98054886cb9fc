/*
 * Gives each package name one client that binds the transport service, sends items on that channel
 * and hands incoming items to its listeners. get caches clients in a static map keyed by package
 * name. connectTransportService starts the bind, and service is set only after onServiceConnected
 * has registered both listeners; until then send returns false and fails its callback at once.
 * Send callbacks wait in resultCallbacks under the item id until the service reports back through
 * transportCallbackListener, which removes each one and runs it at most once.
 */
package com.normezo.watch.transport;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.normezo.watch.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 数据传输客户端<br/>
 * One per package name (channel): binds {@link DataTransportService}, sends the channel's items
 * through it and hands the items the watch sends to the channel to its {@link DataListener}s.
 */
public class Transporter {

    /**
     * Guarded by the synchronized block in get and keyed by package name, so it holds at most one
     * transporter per name at a time.
     */
    static final Map<String, Transporter> transporters = new HashMap<>();

    final Context context;
    private final String packageName;
    /**
     * Copy-on-write, so onDataReceived can iterate it while listeners are added or removed from
     * other threads.
     */
    private final List<DataListener> dataListeners = new CopyOnWriteArrayList<>();
    /**
     * Pending send callbacks keyed by item id. An entry leaves when its result arrives or when the
     * send throws.
     */
    private final Map<String, DataSendResultCallback> resultCallbacks = Collections.synchronizedMap(new HashMap<>());
    /**
     * Null before both listeners are registered and again after a disconnect. It is volatile
     * because the connection callbacks set it and send may read it from any thread.
     */
    private volatile IDataTransport service;

    private final ITransportDataListener transportDataListener = new ITransportDataListener.Stub() {
        @Override
        public void onDataReceived(TransportDataItem item) {
            for (DataListener l : dataListeners) {
                l.onDataReceived(item);
            }
        }
    };

    private final ITransportCallbackListener transportCallbackListener = new ITransportCallbackListener.Stub() {
        @Override
        public void onResultBack(DataTransportResult result) {
            // remove is used rather than get, so a result is delivered once and its entry does not
            // linger. A result whose id is unknown is dropped.
            DataSendResultCallback callback = resultCallbacks.remove(result.getId());
            if (callback != null) {
                callback.onResultBack(result);
            }
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            IDataTransport transport = IDataTransport.Stub.asInterface(binder);
            Log.i("Transporter", "OnServiceConnected : " + packageName + ", " + transport);
            // asInterface gives null for a null binder. Nothing is then registered and service
            // stays null.
            if (transport == null) {
                return;
            }
            try {
                transport.registerTransportDataListener(transportDataListener, packageName);
                transport.registerTransportCallbackListener(transportCallbackListener);
                // Set only after both registrations succeed, so a RemoteException leaves the
                // client unbound and send keeps returning false.
                service = transport;
            } catch (RemoteException e) {
                Log.w("Transporter", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.w("Transporter", "OnServiceDisconnected : " + packageName);
            service = null;
        }
    };

    private Transporter(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    /**
     * Returns the transporter of the package, made once per application.
     */
    public static Transporter get(Context context, String packageName) {
        Context app = context.getApplicationContext();
        synchronized (transporters) {
            Transporter transporter = transporters.get(packageName);
            // A cached client made with another application context is replaced rather than
            // reused; the check compares by identity.
            if (transporter == null || transporter.context != app) {
                transporter = new Transporter(app, packageName);
                transporters.put(packageName, transporter);
            }
            return transporter;
        }
    }

    /**
     * Binds {@link DataTransportService} unless it is bound already.
     */
    public void connectTransportService() {
        // A call made before onServiceConnected has run still reaches bindService, because service
        // is still null at that point.
        if (service == null) {
            context.bindService(new Intent(context, DataTransportService.class), connection, Context.BIND_AUTO_CREATE);
        }
    }

    public void addDataListener(DataListener listener) {
        // A listener that is already in the list is not added again, so it gets each item once.
        if (!dataListeners.contains(listener)) {
            dataListeners.add(listener);
        }
    }

    public void removeDataListener(DataListener listener) {
        dataListeners.remove(listener);
    }

    /**
     * Sends the action to the watch.
     *
     * @return false when the transport service is not bound.
     */
    public boolean send(String action, DataBundle data) {
        return send(action, data, null);
    }

    /**
     * Sends the action to the watch; the callback gets its result, a failure (1) at once when the
     * transport service is not bound.
     */
    public boolean send(String action, DataBundle data, DataSendResultCallback callback) {
        TransportDataItem item = new TransportDataItem(packageName, action, data);
        // Read once into a local, so a disconnect between the null check and the call cannot null
        // the reference mid-send.
        IDataTransport transport = service;
        if (transport != null) {
            if (callback != null) {
                // Registered before the send, so a result that arrives quickly still finds its
                // callback.
                resultCallbacks.put(item.getId(), callback);
            }
            try {
                transport.send(item);
                return true;
            } catch (RemoteException e) {
                Log.w("Transporter", e);
                // The send threw, so the pending entry is dropped here and the callback gets the
                // immediate failure result below instead.
                resultCallbacks.remove(item.getId());
            }
        }
        Log.w("Transporter", "Send without transport service : " + item);
        if (callback != null) {
            callback.onResultBack(new DataTransportResult(item, 1));
        }
        return false;
    }

    public interface DataListener {
        void onDataReceived(TransportDataItem item);
    }

    public interface DataSendResultCallback {
        void onResultBack(DataTransportResult result);
    }
}
