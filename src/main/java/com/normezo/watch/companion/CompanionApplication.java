/*
 * Sets up the phone side at startup. onCreate publishes the instance and readies storage, logging,
 * the database, crash forwarding and cloud config. It then opens the companion-channel Transporter
 * with CompanionDataListener and builds PhoneConnection. On a watch connect the app marks the
 * device connected, starts its transport service, raises its data channel and posts events; a
 * disconnect lowers the registry state and the channel. The handle methods serve messages routed
 * from the companion channel and reply over tokenSyncTarget, so they rely on onCreate having set
 * it.
 */
package com.normezo.watch.companion;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.activeandroid.ActiveAndroid;
import com.ingenic.iwds.DeviceDescriptor;
import com.normezo.watch.companion.agps.AGpsSyncService;
import com.normezo.watch.companion.components.bluetoothproxyserver.BTEventModel;
import com.normezo.watch.companion.cloud.Cloud;
import com.normezo.watch.companion.components.bluetoothproxyserver.HttpProxyServer;
import com.normezo.watch.companion.config.CloudConfigCallback;
import com.normezo.watch.companion.datacollection.DataCollection;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.di.builders.HasUserComponentBuilder;
import com.normezo.watch.companion.di.component.DaggerAppComponent;
import com.normezo.watch.companion.di.component.UserComponent;
import com.normezo.watch.companion.event.ConnectedEvent;
import com.normezo.watch.companion.event.DisconnectedEvent;
import com.normezo.watch.companion.findphone.AskAndAnswer;
import com.normezo.watch.companion.notification.NotificationManager;
import com.normezo.watch.companion.otaphone.InputPasswordActivity;
import com.normezo.watch.companion.service.AppInitService;
import com.normezo.watch.companion.sync.SyncCenter;
import com.normezo.watch.companion.sync.SyncUserSettingsHelper;
import com.normezo.watch.companion.util.AppEnterForegroundCallBack;
import com.normezo.watch.connect.Connectable;
import com.normezo.watch.connect.PhoneConnection;
import com.normezo.watch.hmwatchmanager.bt_connect.ArrivedDataUnpackingManager;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.DataTransportService;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Analytics;
import com.normezo.watch.util.Box;
import com.normezo.watch.util.Log;
import com.normezo.watch.util.RxBus;
import com.normezo.watch.util.StorageUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.inject.Inject;

import dagger.android.AndroidInjector;
import dagger.android.support.DaggerApplication;

/**
 * The app: makes ready what every part reads, then creates and starts the parts that nothing
 * else starts, and routes the watch's messages on the companion channel (CompanionDataListener).
 */
public class CompanionApplication extends DaggerApplication implements HasUserComponentBuilder {
    public static final String CHANNEL = "com.normezo.watch.companion";

    /**
     * Backs get() and getContext(); both return null until onCreate has assigned it.
     */
    private static CompanionApplication instance;

    @Inject
    UserComponent.Builder userComponentBuilder;

    /**
     * Built in onCreate; handleDeviceReset unbinds through it.
     */
    public PhoneConnection mConnection;

    /**
     * Transporter on CHANNEL: its listener routes the watch's messages here, and several handlers
     * reply over it or hand it on.
     */
    Transporter tokenSyncTarget;

    private InputPasswordActivity passwordActivity;

    public static CompanionApplication get() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    protected AndroidInjector<? extends DaggerApplication> applicationInjector() {
        return DaggerAppComponent.builder().applicationContext(this).application(this).build();
    }

    @Override
    public UserComponent.Builder userComponentBuilder() {
        return userComponentBuilder;
    }

    @Override
    public void onCreate() {
        // Assigned before super.onCreate, so static access already works while the superclass runs
        // its injection.
        instance = this;
        super.onCreate();
        // Storage, the log file and the ActiveAndroid database are set up before any part that
        // reads or logs through them is created.
        Box.initDefault(this);
        Log.settings().setLogFile(StorageUtil.getLogFile(this));
        ActiveAndroid.initialize(this);
        // The handler installed before is handed to the new one; onUncaughtException shows how
        // such a previous handler is logged, reported and then called.
        Thread.setDefaultUncaughtExceptionHandler(
                new UncaughtExceptionForwarder(Thread.getDefaultUncaughtExceptionHandler()));
        registerActivityLifecycleCallbacks(new AppEnterForegroundCallBack());
        CloudConfigCallback cloudConfig = new CloudConfigCallback();
        Cloud.init(cloudConfig, cloudConfig);

        tokenSyncTarget = Transporter.get(this, CHANNEL);
        // The listener is attached before connecting, so it is in place once the service is up.
        tokenSyncTarget.addDataListener(new CompanionDataListener(this));
        tokenSyncTarget.connectTransportService();
        new AskAndAnswer(this);
        new DataCollection(this);
        // Its init runs on every watch connect, not at startup.
        final HttpProxyServer proxyServer = new HttpProxyServer(this);
        mConnection = new PhoneConnection(new Connectable() {
            @Override
            public void onConnectedDevice(DeviceDescriptor descriptor) {
                String address = descriptor.getAddress();
                // The registry is updated before startTransportService and channelChanged look the
                // device up by address.
                DeviceManager.getManager(CompanionApplication.this).connected(address);
                startTransportService(address, false);
                channelChanged(address, true);
                RxBus.get().post(new ConnectedEvent(address));
                // BTEventModel codes used here: 1 on connect, 2 on disconnect, 0 when the adapter
                // turns off.
                RxBus.get().post(new BTEventModel(1));
                proxyServer.init();
            }

            @Override
            public void onDisconnectedDevice(DeviceDescriptor descriptor) {
                String address = descriptor.getAddress();
                DeviceManager.getManager(CompanionApplication.this).disconnected(address);
                // No transport-service intent is sent on disconnect; the stop intent goes out only
                // from handleDeviceReset.
                channelChanged(address, false);
                RxBus.get().post(new DisconnectedEvent(address));
                RxBus.get().post(new BTEventModel(2));
            }

            @Override
            public void onCreateDeviceDescription(DeviceDescriptor descriptor) {
                Log.d("CompanionApp", "Device descriptor : " + descriptor);
            }
        });
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // With -1 as the default, a missing extra never matches STATE_OFF; other states,
                // such as turning on, post nothing.
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                    RxBus.get().post(new BTEventModel(0));
                }
            }
        }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        AppInitService.start(this);
    }

    /**
     * The watch's data channel, named by its device id, is up while the watch is connected.
     */
    private void channelChanged(String address, boolean available) {
        Device device = DeviceManager.getManager(this).find(address);
        if (device != null) {
            // An address not in the registry changes nothing; the channel is keyed by the device's
            // CPU id, not by its Bluetooth address.
            DeviceManager.getManager(this).channelChanged(device.getCpuId(), available);
        }
    }

    /**
     * Starts (connected) or stops (unbound) the transactor of the device at this address.
     */
    private void startTransportService(String address, boolean unbound) {
        Device device = DeviceManager.getManager(this).find(address);
        // The two flags are always opposite: a connect sends IsDeviceConnected true and
        // IsDeviceUnbound false, and a reset sends the reverse. An address missing from the
        // registry still sends the intent, with a null DeviceId.
        Intent intent = new Intent(this, DataTransportService.class)
                .putExtra("IsDeviceConnected", !unbound)
                .putExtra("IsDeviceUnbound", unbound)
                .putExtra("DeviceId", device == null ? null : device.getCpuId())
                .putExtra("UUID", DataTransportService.TRANSACTOR_UUID);
        startService(intent);
    }

    static void onUncaughtException(Thread.UncaughtExceptionHandler previous, Thread thread, Throwable throwable) {
        // Logs and reports the crash, then calls the handler installed before, if there was one.
        Log.e("CompanionApp", "Uncaught exception in " + thread, throwable);
        Analytics.exception(throwable);
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }

    /**
     * The watch's user settings go to the cloud, and the watch hears back on this channel.
     */
    void handleSyncUserSettings(Context context, DataBundle data) {
        // The value under Data is passed on as a string and is not parsed here.
        SyncUserSettingsHelper.getHelper(context).syncToCloudAsync(data.getString("Data"), tokenSyncTarget);
    }

    void handleSyncPendingBlockList(Context context, DataBundle data) {
        NotificationManager.syncPendingBlockList(context, data);
    }

    /**
     * The device is unbound on the link, its transactor stopped, and it leaves the registry.
     */
    void handleDeviceReset(Context context, String did) {
        DeviceManager manager = DeviceManager.getManager(context);
        Device device = manager.findByDeviceId(did);
        // An unknown device id skips the unbind, stop and removal, but the A-GPS sync is cancelled
        // either way.
        if (device != null) {
            mConnection.unbind(device.address());
            // Removal comes last: startTransportService looks the device up by address, and after
            // removal that lookup could come back empty and send a null DeviceId.
            startTransportService(device.address(), true);
            manager.remove(device);
        }
        AGpsSyncService.cancelSync(context);
    }

    void handleSyncWatchFace(Context context, DataBundle data) {
        ArrivedDataUnpackingManager.unpacking(context, ArrivedDataUnpackingManager.ACTION_WALL_RECEIVER, data.toBundle());
    }

    void handleRequestSyncData(Context context, DataBundle data) {
        // The Types int goes to SyncCenter as given, with tokenSyncTarget as the transporter for
        // what it sends.
        SyncCenter.getCenter(context).types(data.getInt("Types")).transporter(tokenSyncTarget).startAsync();
    }

    /**
     * Sends the watch the image file it names from the app's files, or tells it there is none.
     */
    void handleUnionPayImage(Context context, DataBundle data) {
        String name = data.getString("Name");
        // getName keeps only the last path segment, so "cards/a.png" and "../a.png" both read
        // a.png directly from the files directory; a missing Name gives no file.
        File file = name == null ? null : new File(context.getFilesDir(), new File(name).getName());
        DataBundle reply = new DataBundle();
        reply.putString("Name", name);
        try {
            // Image is null when there is no name or no regular file of that name.
            reply.putByteArray("Image", file != null && file.isFile() ? Files.readAllBytes(file.toPath()) : null);
        } catch (IOException e) {
            Log.w("CompanionApp", e);
        }
        // Sent on a fixed wallet action, with no result callback.
        tokenSyncTarget.send("com.normezo.watch.wallet.union_pay_image", reply);
    }

    /**
     * Keeps the Wi-Fi password screen, so that the update's service and receiver reach it.
     */
    public void setPasswordActivity(InputPasswordActivity activity) {
        this.passwordActivity = activity;
    }

    public InputPasswordActivity getPasswordActivity() {
        return passwordActivity;
    }
}
