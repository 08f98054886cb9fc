package com.normezo.watch.transport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ingenic.iwds.uniconnect.link.Adapter;
import com.ingenic.iwds.uniconnect.link.AdapterManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the watch in tests: runs DataTransportService as the host would, and drives the IWDS
 * link stand-in from the watch's side.
 */
public final class FakeWatch {

    public static final String ADDRESS = "AA:BB:CC:DD:EE:FF";
    public static final String DID = "did-1";

    private static Application app;
    private static ServiceController<DataTransportService> service;

    private FakeWatch() {
    }

    /**
     * Builds and binds DataTransportService, bonds and connects the watch and starts its transactor.
     */
    public static void connect(Application application) {
        app = application;
        // The service is only created. Its onBind binder is registered below so that Transporter
        // bindService calls reach this instance.
        service = Robolectric.buildService(DataTransportService.class).create();
        Intent intent = new Intent(app, DataTransportService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DataTransportService.class), service.get().onBind(intent));
        // Transporters that tried to bind before the service was there bind again.
        synchronized (Transporter.transporters) {
            // Only transporters built for this application rebind, and the shared map is read
            // under its own lock.
            for (Transporter transporter : Transporter.transporters.values()) {
                if (transporter.context == app) {
                    transporter.connectTransportService();
                }
            }
        }
        Adapter adapter = adapter();
        // The address is bonded before connecting. The start command then gives the same device id
        // and TRANSACTOR_UUID to start the transactor.
        adapter.createLink(null).bondAddress(ADDRESS);
        adapter.connectRemote(ADDRESS);
        service.withIntent(new Intent(intent)
                .putExtra("IsDeviceConnected", true)
                .putExtra("DeviceId", DID)
                .putExtra("UUID", DataTransportService.TRANSACTOR_UUID)).startCommand(0, 1);
        idle();
    }

    /**
     * Hands a start command the app sent to DataTransportService to the running service.
     */
    public static void startCommand(Intent intent) {
        service.withIntent(intent).startCommand(0, 1);
        idle();
    }

    /**
     * Delivers an item from the watch; a null channel names no package.
     */
    public static void send(String channel, String action, DataBundle data) {
        adapter().receive(new TransportDataItem(channel, action, data));
        idle();
    }

    /**
     * The items the app sent to the watch, in order.
     */
    public static List<TransportDataItem> sent() {
        // Pending service work runs first, so items still queued on its thread are counted.
        idleService();
        List<TransportDataItem> items = new ArrayList<>();
        for (Object o : adapter().getSentObjects()) {
            // The adapter holds only TransportDataItems here, so any other sent object throws
            // ClassCastException.
            items.add((TransportDataItem) o);
        }
        return items;
    }

    /**
     * Runs the service thread and the main looper until both are quiet.
     */
    public static void idle() {
        // Idling is capped at 20 rounds so loopers that keep posting to each other cannot hang a
        // test. After 20 rounds the loop returns without saying whether things are quiet.
        for (int i = 0; i < 20; i++) {
            idleService();
            shadowOf(Looper.getMainLooper()).idle();
            Looper looper = serviceLooper();
            if ((looper == null || shadowOf(looper).isIdle()) && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
        }
    }

    /**
     * This is safe to call when connect never ran.
     */
    public static void reset() {
        if (service != null) {
            service.destroy();
        }
        service = null;
        app = null;
        AdapterManager.reset();
    }

    private static Adapter adapter() {
        return AdapterManager.getInstance(app).getAdapter(Adapter.TAG_ANDROID_BT_DATA_CHANNEL);
    }

    private static void idleService() {
        Looper looper = serviceLooper();
        if (looper != null) {
            shadowOf(looper).idle();
        }
    }

    private static Looper serviceLooper() {
        if (service == null) {
            return null;
        }
        try {
            // The private field "handler" is read by reflection, so renaming it throws
            // IllegalStateException. A null handler means no service thread yet.
            Field field = DataTransportService.class.getDeclaredField("handler");
            field.setAccessible(true);
            Handler handler = (Handler) field.get(service.get());
            return handler == null ? null : handler.getLooper();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
