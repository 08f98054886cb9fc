package com.normezo.watch.companion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.normezo.watch.transport.DataTransportService;
import com.normezo.watch.transport.FakeWatch;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Does the host's part for the app under Robolectric: Android runs the services the app starts.
 */
final class AppHost {
    private AppHost() {
    }

    /**
     * Runs every service the app asked to start, until none is left; returns their intents.
     */
    @SuppressWarnings("unchecked")
    static List<Intent> runStartedServices(Application app) throws ClassNotFoundException {
        List<Intent> started = new ArrayList<>();
        Intent intent;
        // Idles before each fetch, because a started service can post work that starts more
        // services; the loop ends only when idling leaves none queued.
        while ((intent = nextStarted(app)) != null) {
            started.add(intent);
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            if (cls == DataTransportService.class) {
                // A bind shows here too; the service itself is FakeWatch's, which takes the start commands.
                if (intent.getExtras() != null) {
                    FakeWatch.startCommand(intent);
                }
            } else if (IntentService.class.isAssignableFrom(cls)) {
                // An IntentService handles its intent right here, on this thread, instead of
                // getting a start command.
                Robolectric.buildIntentService((Class<IntentService>) cls, intent).create().handleIntent();
            } else {
                // Flags 0 and start id 1, as for a first start.
                Robolectric.buildService((Class<Service>) cls, intent).create().startCommand(0, 1);
            }
        }
        return started;
    }

    private static Intent nextStarted(Application app) {
        // Runs the main looper's posted work first, so services started from it are already
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    static void bluetoothOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }
}
