package com.normezo.watch.companion;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.normezo.cloud.LocalCloud;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.transport.FakeWatch;
import com.normezo.watch.util.Box;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Starts the app under Robolectric, as the README says: Android creates CompanionApplication from
 * the manifest and runs the services it starts, the app's icon opens its launch entry (the login
 * entrance), then a watch connects through the link stand-in.
 * The local cloud replacement runs on a free port, and the app's cloud host setting names it.
 * Run it with -Drobolectric.logging=stdout to see the app's log. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CompanionApplication.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalCloud cloud = LocalCloud.start();
        // Set before any service runs, so the app's cloud calls reach the local cloud rather than
        // the configured host.
        Box.putWatchHost(cloud.url());
        AppHost.bluetoothOn();
        // A watch bound earlier, so the one that connects is known.
        Device watch = new Device(FakeWatch.ADDRESS, System.currentTimeMillis());
        watch.setCpuId(FakeWatch.DID);
        DeviceManager.getManager(app).save(watch, true);
        DeviceManager.getManager(app).active(watch);
        // Runs the app's init services before the launch activity opens, as a real start would.
        AppHost.runStartedServices(app);
        // The app's icon tapped: Android opens the app's launch entry.
        Intent icon = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent's component names the entry activity; setup takes it through create,
        // start and resume.
        Robolectric.buildActivity(Class.forName(icon.getComponent().getClassName()).asSubclass(Activity.class), icon).setup();
        FakeWatch.connect(app);
        // Connecting starts the transport service with start commands, which need running too.
        AppHost.runStartedServices(app);
        FakeWatch.idle();
        // Stopped last, after the watch's work has drained.
        cloud.stop();
    }
}
