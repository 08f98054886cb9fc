/*
 * Runs a repeating background job that, while a device is bound, sends AGPS data to the watch.
 * scheduleSync registers an hourly wakeup alarm, first firing one minute later, whose
 * PendingIntent starts this service; cancelSync removes that alarm and stops the service. The
 * static scheduledSyncIntent is the state the two share. On each start the service checks for a
 * bound device and AGpsSyncHelper.needSync, subscribes to the helper's sync event stream, and
 * stops itself once a finish event arrives or when no sync is needed.
 */
package com.normezo.watch.companion.agps;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.util.Log;
import com.normezo.watch.util.TimeUtil;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Calendar;

public class AGpsSyncService extends Service {
    /**
     * Last PendingIntent handed to the alarm manager; static so cancelSync can reach it without a
     * service instance, though it is empty again after the process restarts.
     */
    private static PendingIntent scheduledSyncIntent;
    private AGpsSyncHelper syncHelper;
    private Disposable syncDisposable;

    public static void cancelSync(Context context) {
        // After a restart of the process the field is empty, but the system still holds the
        // alarm's PendingIntent: it is looked up again, with nothing created when none is there.
        if (scheduledSyncIntent == null) {
            scheduledSyncIntent = PendingIntent.getService(context, 0, new Intent(context, AGpsSyncService.class), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        }
        Log.i("AGps-Sync-Service", "Cancel Sync : " + scheduledSyncIntent);
        if (scheduledSyncIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(scheduledSyncIntent);
            scheduledSyncIntent = null;
        }
        context.stopService(new Intent(context, AGpsSyncService.class));
    }

    public static void scheduleSync(Context context, String from) {
        Log.i("AGps-Sync-Service", "Schedule Sync, From : " + from);
        // Without a bound device nothing is scheduled and any alarm already set stays as it is.
        if (!DeviceManager.getManager(context).hasBoundDevice()) {
            Log.d("AGps-Sync-Service", "No bound device, Abort!!");
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AGpsSyncService.class);
        intent.putExtra("FromWhere", "AlarmManager");
        // PendingIntent matching ignores extras, so the plain intent with request code 0 in
        // cancelSync finds this one; FLAG_UPDATE_CURRENT refreshes the extras of a matching
        // intent.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Any alarm set earlier in this process is cancelled before the new intent is stored.
        if (scheduledSyncIntent != null) {
            alarmManager.cancel(scheduledSyncIntent);
            scheduledSyncIntent = null;
        }
        scheduledSyncIntent = pendingIntent;
        Calendar calendar = Calendar.getInstance();
        // First run is one minute from now; scheduling at 10:00:30 fires at 10:01:30, then every
        // hour after that.
        calendar.add(Calendar.MINUTE, 1);
        Log.d("AGps-Sync-Service", "Schedule At : " + TimeUtil.formatDateTime(calendar.getTimeInMillis()));
        // RTC_WAKEUP counts in wall-clock time and wakes the device; INTERVAL_HOUR is 3,600,000
        // ms.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_HOUR, pendingIntent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.d("AGps-Sync-Service", "Service OnBind!!");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("AGps-Sync-Service", "Service OnCreate!!");
        // The helper is fetched once per service instance and cleared in onDestroy.
        syncHelper = AGpsSyncHelper.getHelper();
    }

    @Override
    public void onDestroy() {
        Log.d("AGps-Sync-Service", "Service OnDestroy!!");
        // Disposing ends the subscription, so no later event can call stopSelf on a destroyed
        // service.
        if (syncDisposable != null) {
            syncDisposable.dispose();
            syncDisposable = null;
        }
        syncHelper = null;
        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        Log.d("AGps-Sync-Service", "Service OnRebind!!");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null when the system restarts the service, so the extra is read only
        // when one is present.
        String from = null;
        if (intent != null) {
            from = intent.getStringExtra("FromWhere");
        }
        Log.d("AGps-Sync-Service", "Service OnStartCommand, From : " + from);
        // Checked again at start, because the alarm can keep firing after the device that was
        // bound at scheduling time is gone.
        if (!DeviceManager.getManager(this).hasBoundDevice()) {
            Log.d("AGps-Sync-Service", "No bound device, Abort!!");
            return super.onStartCommand(intent, flags, startId);
        }
        if (AGpsSyncHelper.needSync()) {
            // A sync still running from an earlier start is disposed, so only the newest
            // subscription can react.
            if (syncDisposable != null) {
                syncDisposable.dispose();
                syncDisposable = null;
            }
            // Only the finish event acts; events of every other type are just logged.
            syncDisposable = syncHelper.syncAGpsToWatchWithEventObservable(this, 0L, 60)
                    .subscribe(new Consumer<SyncEvent>() {
                        @Override
                        public void accept(SyncEvent syncEvent) throws Exception {
                            Log.d("AGps-Sync-Service", "Receive EphemerisEvent : " + syncEvent);
                            if (syncEvent.getEventType() == SyncEvent.TYPE_FINISH) {
                                Log.d("AGps-Sync-Service", "Sync Finished, Result : " + syncEvent.getEventData().toString());
                                stopSelf();
                            }
                        }
                    });
        } else {
            Log.i("AGps-Sync-Service", "NoNeedSync, StopSelf!!");
            stopSelf();
        }
        // The value from Service decides how the system restarts the service if its process is
        // killed.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("AGps-Sync-Service", "Service OnUnbind!!");
        return super.onUnbind(intent);
    }
}
