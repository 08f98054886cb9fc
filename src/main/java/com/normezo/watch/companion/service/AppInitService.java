/*
 * Runs the app's one-time initialization on an IntentService worker thread. The steps delete logs,
 * start subsystems and the file downloader, register broadcast receivers, register data syncs with
 * WatchExchange, and subscribe to the stream of updates. After a 500 ms delay,
 * startBackgroundServices runs on the main thread, binds and connects devices, and starts further
 * services. On Android O and later, start uses startForegroundService, and onCreate meets that
 * requirement by calling startForeground with notification id 9999. Receivers are registered on
 * the application context, so they stay active after this service stops.
 */
package com.normezo.watch.companion.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.app.NotificationManagerCompat;

import com.google.gson.Gson;
import com.normezo.assistant.dataexchange.Action;
import com.normezo.assistant.dataexchange.ActionResult;
import com.normezo.assistant.dataexchange.ExchangeCenter;
import com.normezo.assistant.dataexchange.WatchExchange;
import com.normezo.assistant.dataexchange.sync.AlarmSync;
import com.normezo.assistant.dataexchange.sync.EventUpdatesSync;
import com.normezo.assistant.dataexchange.sync.PinSync;
import com.normezo.assistant.dataexchange.sync.UpdateSync;
import com.normezo.assistant.event.UpdateRefreshEvent;
import com.normezo.assistant.model.UpdatesManager;
import com.normezo.assistant.model.bean.Update;
import com.normezo.assistant.model.bean.UpdateType;
import com.normezo.assistant.pin.PinNotificationReceiver;
import com.normezo.assistant.sms.SmsObserver;
import com.normezo.assistant.updates.UpdatesObservable;
import com.normezo.assistant.util.PinBuilder;
import com.normezo.midong.webview.JsBridgeDelegate;
import com.normezo.wallet.ui.utils.WalletUI;
import com.normezo.watch.companion.CompanionApplication;
import com.normezo.watch.companion.IME.IMEservice;
import com.normezo.watch.companion.agps.AGpsSyncHelper;
import com.normezo.watch.companion.agps.AGpsSyncService;
import com.normezo.watch.companion.agreement.util.AgreementUtil;
import com.normezo.watch.companion.bind.BindUtil;
import com.normezo.watch.companion.ble.lostwarning.BleLostWarningManager;
import com.normezo.watch.companion.cloud.httpsupport.WearHttpSupportInterface;
import com.normezo.watch.companion.config.Config;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.device.DeviceUtil;
import com.normezo.watch.companion.device.config.FeatureConfigManager;
import com.normezo.watch.companion.di.utils.UserInjection;
import com.normezo.watch.companion.jsbridge.JsBridgeCallback;
import com.normezo.watch.companion.mediac.CommandHandler;
import com.normezo.watch.companion.miot.SmartHomeServer;
import com.normezo.watch.companion.notification.NotificationManager;
import com.normezo.watch.companion.notification.NotificationUtil;
import com.normezo.watch.companion.otaphone.service.OtaService;
import com.normezo.watch.companion.sync.SyncDeviceInfoHelper;
import com.normezo.watch.companion.sync.SyncWatchFaceBgHelper;
import com.normezo.watch.companion.sync.SyncWatchHealthHelper;
import com.normezo.watch.companion.sync.SyncWatchSportHelper;
import com.normezo.watch.companion.unlock.MiuiAPI;
import com.normezo.watch.companion.util.AppAnalyticsEvents;
import com.normezo.watch.companion.weather.WeatherService;
import com.normezo.watch.companion.wififtp.WatchWifiFtpUtil;
import com.normezo.watch.dataflow.sync.SyncWatchDataHelper;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.hmwatchmanager.bt_connect.BGService_msg;
import com.normezo.watch.transport.DataTransportService;
import com.normezo.watch.transport.httpsupport.global.ConnectionReceiver;
import com.normezo.watch.util.Analytics;
import com.normezo.watch.util.Box;
import com.normezo.watch.util.DeviceCompatibility;
import com.normezo.watch.util.FilesUtil;
import com.normezo.watch.util.Log;
import com.normezo.watch.util.NotificationBuilder;
import com.normezo.watch.util.Rx;
import com.normezo.watch.util.RxBus;
import com.normezo.watch.util.StorageUtil;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.services.DownloadMgrInitialParams;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.net.Proxy;
import java.util.concurrent.TimeUnit;

public class AppInitService extends IntentService {
    /**
     * Resets the last sync time and then reports the change, for both clock and time zone changes
     * (see the filter in initApp).
     */
    private BroadcastReceiver timeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BleLostWarningManager.resetLastSyncTime(context);
            BleLostWarningManager.onTimeChanged(context);
        }
    };

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a connected Wi-Fi state restarts DummyService; disconnect events are logged and
            // otherwise ignored.
            boolean isConnected = NetworkCompat.isWifiConnected(context);
            Log.d("AppInitService", "Received Network Event: " + isConnected);
            if (isConnected) {
                DummyService.restartDummyService(context);
            }
        }
    };

    public AppInitService() {
        super("AppInit");
    }

    @SuppressLint("CheckResult")
    private void initApp() {
        Log.d("AppInitService", "Do Init...");
        final Context context = getApplicationContext();

        final boolean isDebugBuild = Config.isDebug();
        // The SD-card log is kept only in debug builds; the deprecated sport/health log is deleted
        // in every build.
        if (!isDebugBuild) {
            FilesUtil.delete(StorageUtil.getSDCardLogFile(context));
        }
        FilesUtil.delete(StorageUtil.getDeprecatedSportHealthLogFile());

        NotificationManager.init(context);
        if (DeviceCompatibility.MIUI.isMIUI(context)) {
            MiuiAPI.getInstance(context).init();
        }

        // Analytics collection depends on whether the user accepted the experience agreement.
        Config.configAnalytics(context, AgreementUtil.isExperienceAgree(context), isDebugBuild);

        // Feature config is loaded for the current device before the health, sport and data sync
        // helpers are initialized.
        FeatureConfigManager.getManager().load(DeviceManager.getManager(context).getCurrentDevice());
        SyncWatchHealthHelper.getHelper().init(context);
        SyncWatchSportHelper.getHelper().init(context);
        SyncWatchDataHelper.getHelper().init(context);

        WearHttpSupportInterface.doInit(context);

        ConnectionReceiver connectionReceiver = new ConnectionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.normezo.watch.WATCH_CONNED_4_COMPANION");
        filter.addAction("com.normezo.watch.companion.action.UnbindDeviceStart");
        filter.addAction("com.normezo.watch.httpsupport.COLLECT_DATA");
        filter.addAction("com.normezo.watch.companion.action.HOST_START_SYNC_DATA");
        context.registerReceiver(connectionReceiver, filter);

        if (this.getResources().getBoolean(R.bool.media_control_enabled)){
            CommandHandler.getInstance(context);
        }

        SmartHomeServer.init(this.getApplicationContext());

        WatchWifiFtpUtil.init(this.getApplicationContext());
        BleLostWarningManager.init(this.getApplicationContext());

        initUserData();

        // Downloads use 15-second connect and read timeouts and bypass any system proxy.
        FileDownloader.init(
            this.getApplicationContext(),
            new DownloadMgrInitialParams.InitCustomMaker()
                .connectionCreator(new FileDownloadUrlConnection
                    .Creator(new FileDownloadUrlConnection.Configuration()
                    .connectTimeout(15000)
                    .readTimeout(15000)
                    .proxy(Proxy.NO_PROXY)
                ))
        );

        // Each sync is keyed by its action name; onExchangeResult receives the outcome of each
        // exchange action.
        WatchExchange.init(context, AppInitService::onExchangeResult);
        WatchExchange.addSync("com.normezo.assistant.Event", new EventUpdatesSync());
        WatchExchange.addSync("com.normezo.assistant.Alarm", new AlarmSync());
        WatchExchange.addSync("com.normezo.assistant.Update", new UpdateSync());
        WatchExchange.addSync("com.normezo.assistant.Pin", new PinSync());

        JsBridgeDelegate.init(new JsBridgeCallback(context));

        IntentFilter timeChangeFilter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
        timeChangeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        context.registerReceiver(timeChangeReceiver, timeChangeFilter);
        IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(networkReceiver, networkFilter);

        DummyService.startSchedule(context);
        NotificationUtil.NLS.delayRefreshNLS(context);
        // On the trampoline scheduler, the 500 ms wait happens on this worker thread; the tick is
        // then passed to the main thread, where startBackgroundServices runs.
        Observable.timer(500L, TimeUnit.MILLISECONDS, Schedulers.trampoline())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(l -> startBackgroundServices(context, l));
        SmsObserver.registerObserver(context);
        PinNotificationReceiver.register(context);
        // For each update, doOnNext saves and logs it first, and notifyUpdate then pushes it out.
        UpdatesObservable.observable()
                .doOnNext(update -> saveAndLogUpdate(context, update))
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(update -> notifyUpdate(context, update));
    }

    /**
     * The analytics event id comes from the update's type id.
     */
    private static void saveAndLogUpdate(Context context, Update update) {
        UpdatesManager.getManager().save(update);
        Analytics.event(context, AppAnalyticsEvents.getEventIdByTypeId(update.type));
    }

    @SuppressLint("CheckResult")
    private static void notifyUpdate(Context context, Update update) {
        RxBus.get().post(new UpdateRefreshEvent(update.type));
        if (update.syncState == 1 && UpdateType.valueOf(update.type).isDeviceSupport(context)) {
            Rx.<Boolean>io(emitter -> addUpdateToExchange(context, update, emitter)).safeSubscribe(success -> markUpdateSynced(update, success));
        }
    }

    private static void addUpdateToExchange(Context context, Update update, ObservableEmitter<Boolean> emitter) {
        // The payload is the Gson JSON of the pin message built from the update; the result's
        // success flag is what gets emitted.
        String payload = new Gson().toJson(PinBuilder.buildDynamicMsg(context, update));
        ActionResult result = ExchangeCenter.addUpdate(update, payload);
        emitter.onNext(result.isSuccess());
    }

    private void startBackgroundServices(Context context, Long l) {
        // Initializes the connection and drops unfinished bindings before connecting the current
        // device.
        CompanionApplication.get().mConnection.init(context);
        BindUtil.unbindUnfinishedDevice(context);
        BindUtil.connectCurrentDevice(context);
        Device device = DeviceManager.getManager(context).getCurrentDevice();
        // Device info is fetched asynchronously only when a current device exists and some of its
        // info is empty.
        if (device != null && DeviceUtil.hasEmptyInfo(device)) {
            SyncDeviceInfoHelper.getHelper(context).startAsync();
        }
        // On Android O and later, starting a service from the background can throw
        // IllegalStateException. Catching it lets the transporter and sync steps below still run,
        // although any startService calls after the one that threw are skipped.
        try {
            startService(new Intent(context, BGService_msg.class));
            startService(new Intent(context, OtaService.class));
            startService(new Intent(context, IMEservice.class));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        SyncWatchFaceBgHelper.getHelper().startFileTransporter(context);
        AGpsSyncHelper.getHelper().startFileTransporter(context);
        // AGPS sync and weather start only when a device is bound.
        if (DeviceManager.getManager(context).hasBoundDevice()) {
            AGpsSyncService.scheduleSync(context, "AppOnCreate");
            WeatherService.start(context);
        }
    }

    private static void onExchangeResult(Action action, ActionResult actionResult) {
        if (actionResult.isSuccess()) {
            // A successful exchange posts a refresh with type 0; failures post nothing.
            RxBus.get().post(new UpdateRefreshEvent(0));
        }
    }

    private static void markUpdateSynced(Update update, Boolean success) {
        // Only a successful add moves the update to syncState 2 and saves it; a failed one keeps
        // state 1.
        if (success) {
            update.syncState = 2;
            UpdatesManager.getManager().save(update);
        }
    }

    private void initUserData() {
        // Card deletion in the wallet UI is turned on only for test hosts.
        if (Config.isTestHosts()) {
            WalletUI.getInstance().setCanDeleteCard(true);
        }
        // User dependencies are injected only when stored user info exists.
        if (Box.getUserInfo() != null) {
            UserInjection.inject(CompanionApplication.get());
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, AppInitService.class);
        // startForegroundService obliges the service to call startForeground soon after, which
        // onCreate does on the same API levels.
        if (DeviceCompatibility.isO()) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (DeviceCompatibility.isO()) {
            NotificationBuilder.createChannel(this, "ForegroundService", "ForegroundService", false, false);
            // Any earlier notification with id 9999 is cancelled before the foreground
            // notification is posted under that id.
            NotificationManagerCompat.from(this).cancel(9999);
            startForeground(9999, DataTransportService.buildNotification(this, true, ""));
        }
    }

    @Override
    public void onDestroy() {
        Log.d("AppInitService", "Destroy!!");
        if (DeviceCompatibility.isO()) {
            // Removes the foreground notification when the service ends, which happens after
            // onHandleIntent returns.
            stopForeground(true);
        }
        super.onDestroy();
    }

    @Override
    @WorkerThread
    protected void onHandleIntent(@Nullable Intent intent) {
        // IntentService runs this on its worker thread, one intent at a time; a second start
        // request runs initApp again and repeats every registration.
        initApp();
    }
}
