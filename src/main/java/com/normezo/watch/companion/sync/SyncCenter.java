/*
 * Runs one sync pass over the types requested as a bit mask, in a fixed order: health, sport,
 * AGPS, assistant, then watch info and weather. Each step's start and finish is posted to
 * registered listeners on the main thread. Callers get the cached instance through getCenter, set
 * types, silent and transporter with the chained setters, then run it with start or startAsync,
 * which call onStart. The current type, state and description are shared fields, written before
 * each notify and read again by notifyStateChanged. When the bound device is not connected, only
 * cloud data is synced.
 */
package com.normezo.watch.companion.sync;

import android.content.Context;
import android.support.annotation.NonNull;

import com.normezo.watch.companion.agps.AGpsSyncHelper;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.device.DeviceUtil;
import com.normezo.watch.companion.weather.WeatherManager;
import com.normezo.watch.companion.weather.WeatherService;
import com.normezo.watch.dataflow.sync.SyncWatchDataHelper;
import com.normezo.watch.dataflow.sync.bean.DataType;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Box;
import com.normezo.watch.util.Log;
import com.normezo.watch.util.Rx;

import java.util.ArrayList;
import java.util.List;

public class SyncCenter extends BaseSyncHelper {
    private static final String TAG = "SyncCenter";
    /**
     * Finished states are negative, in-progress states are positive, and 0 means nothing has been
     * posted in this run; notifyStateChanged uses STATE_NONE to decide there is nothing to report.
     */
    public static final int STATE_FINISH_FAIL = -2;
    public static final int STATE_FINISH_SUCCESS = -1;
    public static final int STATE_NONE = 0;

    public static final int STATE_START = 1;

    public static final int STATE_SYNCING = 2;
    /**
     * A null transporter is passed, so no data listener is registered and mTransporter stays null
     * until transporter() sets it.
     */
    public static SyncCenter getCenter(@NonNull Context context) {
        return (SyncCenter) getOrCreateHelper(context, null, SyncCenter.class);
    }

    /**
     * Guarded by its own monitor wherever it is touched; notifyListeners copies it before posting.
     */
    private final List<SyncListener> listeners = new ArrayList<>();

    /**
     * When true, notifyListeners still logs each state but posts nothing to listeners.
     */
    private boolean silent;

    /**
     * onStart reads this once into a local, so a change made during a run only affects the next
     * run.
     */
    private int syncTypes;

    /**
     * After onError this holds every requested type; onRelease zeroes it.
     */
    private int lastSyncFailTypes;

    private int currentType;

    private int currentState;

    private String currentDescription;

    @Override
    protected String tag() {
        return TAG;
    }


    public void clearListeners() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    public int getLastSyncFailTypes() {
        return this.lastSyncFailTypes;
    }

    public SyncCenter listen(@NonNull SyncListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
        return this;
    }

    /**
     * After a run has ended the fields still hold the whole-run result but the list was cleared,
     * so a late listener receives the final state. During a run, every registered listener hears
     * the rebroadcast, not only the new one.
     */
    public void notifyStateChanged(SyncListener listener) {
        if (currentType == 0 || currentState == STATE_NONE) {
            return;
        }

        this.listen(listener);
        this.notifyListeners();
    }

    @Override
    protected void onError() {
        // The base release is used instead of this class's override, so syncTypes survives to fill
        // lastSyncFailTypes and the listeners are still present to hear the failure.
        super.onRelease();
        this.lastSyncFailTypes = this.syncTypes;
        // Integer.MAX_VALUE stands for the whole sync run
        this.currentType = Integer.MAX_VALUE;
        this.currentState = STATE_FINISH_FAIL;
        this.currentDescription = null;
        notifyListeners();
        // notifyListeners has already taken its snapshot and posted it, so clearing here does not
        // stop the failure from reaching them.
        clearListeners();
    }

    @Override
    protected void onRelease() {
        // This is a full reset: it also releases the sport-health helper, so getLastSyncFailTypes
        // returns 0 afterwards.
        super.onRelease();
        SyncSportHealthHelper.getHelper(this.mContext).onRelease();
        this.syncTypes = 0;
        this.lastSyncFailTypes = 0;
        this.clearListeners();
        this.currentType = 0;
        this.currentState = STATE_NONE;
        this.currentDescription = null;
    }

    @Override
    protected boolean onStart() {
        // Run state is cleared first, so notifyStateChanged reports nothing until the first step
        // posts.
        currentType = 0;
        currentState = STATE_NONE;
        currentDescription = null;
        boolean success = true;
        int failTypes = 0;
        int types = this.syncTypes;

        Log.d(TAG, "SyncTypes : " + Integer.toBinaryString(types) + ", Silent : " + this.silent);
        SyncUtil.waitCurrentDeviceChannelAvailable(mContext, 5);
        // The run is silenced, so none of syncWithoutDevice's states reach listeners, and it
        // returns true whatever the cloud helpers do; listeners are not cleared on this path.
        if (!DeviceManager.getManager(mContext).isBoundDeviceConnected()) {
            silent = true;
            syncWithoutDevice();
            silent = false;
            return true;
        }
        SyncSportHealthHelper helper = SyncSportHealthHelper.getHelper(mContext);
        SyncWatchDataHelper watchDataHelper = SyncWatchDataHelper.getHelper();
        // type bits: 2 health, 1 sport, 4 AGPS, 8 assistant, 0x20 watch info, 0x10 weather
        if (DeviceUtil.isRomSupportNewSportHealthChannel(this.mContext) && ((types & 2) > 0 || (types & 1) > 0)) {
            // Called once, ahead of both the health and sport steps, when either bit is set.
            watchDataHelper.requestSyncDataStart();
        }
        // Each step posts STATE_START for its bit, runs, posts its finish state and ORs the bit
        // into failTypes on failure. For example, types 0x3 with health failing and sport
        // succeeding ends with success false and failTypes 0x2.
        if ((types & 2) > 0) {
            currentType = 2;
            currentState = STATE_START;
            currentDescription = null;
            notifyListeners();

            boolean healthResult;
            if (DeviceUtil.isRomSupportNewSportHealthChannel(this.mContext)) {
                healthResult = watchDataHelper.sync(DataType.HEALTH);
                currentState = healthResult ? STATE_FINISH_SUCCESS : STATE_FINISH_FAIL;
                notifyListeners();
            } else {
                // On the old channel the helper reports its own progress and finish through
                // syncListener, so no finish state is posted here.
                healthResult = helper.type(currentType).listen(syncListener).start();
            }

            // Cloud health runs whatever the watch result was, while cloud sport below runs only
            // after a successful sport step; neither cloud call changes success.
            syncCloudHealth();
            success = success && healthResult;
            if (!healthResult) {
                failTypes |= currentType;
                Log.d(TAG, "SyncFailTypes : " + Integer.toBinaryString(failTypes));
            }
        }

        if ((types & 1) > 0) {
            currentType = 1;
            currentState = STATE_START;
            currentDescription = null;
            notifyListeners();

            boolean sportResult;
            if (DeviceUtil.isRomSupportNewSportHealthChannel(this.mContext)) {
                sportResult = watchDataHelper.sync(DataType.SPORT);
                Device currentDevice = DeviceManager.getManager(mContext).getCurrentDevice();
                if (currentDevice != null) {
                    if (DeviceUtil.isModelEverest(currentDevice)) {
                        // With the non-short-circuit &=, first-beat data is pulled even when the
                        // sport sync failed, and its failure fails the sport step.
                        sportResult &= watchDataHelper.sync(DataType.FIRST_BEAT);
                    } else if (DeviceUtil.isModelEverestS(currentDevice)) {
                        sportResult &= watchDataHelper.sync(DataType.FIRST_BEAT);
                    }
                }
                currentState = sportResult ? STATE_FINISH_SUCCESS : STATE_FINISH_FAIL;
                notifyListeners();
            } else {
                sportResult = helper.type(currentType).listen(syncListener).start();
            }

            if (sportResult) {
                syncCloudSport();
            }
            success = success && sportResult;
            if (!sportResult) {
                failTypes |= currentType;
                Log.d(TAG, "SyncFailTypes : " + Integer.toBinaryString(failTypes));
            }
        }

        if ((types & 4) > 0) {
            currentType = 4;
            currentState = STATE_START;
            currentDescription = null;
            notifyListeners();

            // Only the success field of the result is used.
            boolean agpsResult = AGpsSyncHelper.getHelper()
                    .syncAGpsToWatch(mContext, 10, true).success;

            currentState = agpsResult ? STATE_FINISH_SUCCESS : STATE_FINISH_FAIL;
            notifyListeners();
            if (!agpsResult) {
                failTypes |= currentType;
                Log.d(TAG, "SyncFailTypes : " + Integer.toBinaryString(failTypes));
            }

            success &= agpsResult;
        }

        if ((types & 8) > 0) {
            currentType = 8;
            currentState = STATE_START;
            currentDescription = null;
            notifyListeners();

            boolean assistantResult = SyncAssistantHelper.get(mContext).start();

            currentState = assistantResult ? STATE_FINISH_SUCCESS : STATE_FINISH_FAIL;
            notifyListeners();
            if (!assistantResult) {
                failTypes |= currentType;
                Log.d(TAG, "SyncFailTypes : " + Integer.toBinaryString(failTypes));
            }

            success &= assistantResult;
        }

        // The transporter is nulled after use, so a later run must call transporter() again for
        // this step to run. Neither this step nor weather posts a state or touches success or
        // failTypes.
        if ((types & 0x20) > 0 && this.mTransporter != null) {
            SyncUtil.syncUserInfoToWatch(this.mContext, this.mTransporter);
            SyncUtil.syncSystemTimeToWatch(this.mTransporter);
            SyncUtil.syncConfigToWatch(this.mContext, this.mTransporter);
            SyncTokenHelper.syncTokenToWatch(this.mContext, this.mTransporter, false);
            this.mTransporter = null;
        }

        if ((types & 0x10) > 0) {
            WeatherManager.getManager(this.mContext).cleanSavedWeatherInfoExceptAlert();
            WeatherService.start(this.mContext);
        }

        // The time is stored only when all of the health, sport, AGPS and assistant steps that ran
        // succeeded.
        if (success) {
            Box.putSyncCenterTime(System.currentTimeMillis());
        }

        // The whole-run result is posted last, then listeners are cleared, so each run needs its
        // listeners registered again.
        this.lastSyncFailTypes = failTypes;
        currentType = Integer.MAX_VALUE;
        currentState = success ? STATE_FINISH_SUCCESS : STATE_FINISH_FAIL;
        currentDescription = null;
        notifyListeners();
        clearListeners();
        silent = false;

        // This background run starts after the result is final, uses the same types, attaches no
        // listener, and its outcome does not change the value returned.
        if (DeviceUtil.isRomSupportNewSportHealthChannel(this.mContext)) {
            Rx.io(() -> syncSportHealthOldChannel(types, helper))
                    .safeSubscribe();
        }

        return success;
    }

    public void removeListener(SyncListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Each setter returns this so a run can be configured in one chain before start.
     */
    public SyncCenter silent(boolean silent) {
        this.silent = silent;
        return this;
    }

    public SyncCenter transporter(Transporter transporter) {
        this.mTransporter = transporter;
        return this;
    }

    public SyncCenter types(int syncTypes) {
        this.syncTypes = syncTypes;
        return this;
    }

    private void syncCloudHealth() {
        SyncCloudHealthHelper.getHelper(mContext).start();
        SyncCloudHealthHRHelper.getHelper(mContext).start();
    }

    private void syncCloudSport() {
        SyncCloudSportHelper.getHelper(mContext).start();
        SyncCloudFirstbeatHelper.getHelper(mContext).start();
        SyncCloudPBHelper.getHelper(mContext).start();
    }

    /**
     * Posts health and sport starts around both cloud syncs, then a whole-run STATE_FINISH_FAIL
     * with every requested type counted as failed.
     */
    private void syncWithoutDevice() {
        Log.d(TAG, "WithoutDevice, Sync CloudData Only!!");
        currentType = 2;
        currentState = STATE_START;
        currentDescription = null;
        notifyListeners();
        syncCloudHealth();

        currentType = 1;
        currentState = STATE_START;
        currentDescription = null;
        notifyListeners();
        syncCloudSport();

        this.lastSyncFailTypes = this.syncTypes;
        currentType = Integer.MAX_VALUE;
        currentState = STATE_FINISH_FAIL;
        currentDescription = null;
        notifyListeners();

        Log.d(TAG, "WithoutDevice, Sync Result : " + true);
    }

    private static void syncSportHealthOldChannel(int types, SyncSportHealthHelper helper) {
        Log.d(TAG, "Start SportHealth OldChannel Data Sync : " + Integer.toBinaryString(types));

        if ((types & 2) > 0) {
            helper.type(2).start();
        }

        if ((types & 1) > 0) {
            helper.type(1).start();
        }
    }

    /**
     * Type, state and description are copied to locals, so the main-thread loop sends this call's
     * values even after the sync thread has moved to the next step.
     */
    private void notifyListeners() {
        // A snapshot is taken, under the list's lock, so listeners can be added or removed while
        // the main-thread loop runs.
        List<SyncListener> listeners;
        synchronized (this.listeners) {
            listeners = new ArrayList<>(this.listeners);
        }
        final int type = currentType;
        final int state = currentState;
        final String description = currentDescription;
        Log.d(TAG, "OnStateChanged  : " +
                "<Listeners : " + listeners.size() +
                ", Type : " + Integer.toBinaryString(type) + ", State : " + state +
                ", Description : " + description + ">" +
                ", IsSilent : " + silent);
        if (silent) {
            return;
        }
        Rx.mainThread(() -> {
            for (SyncListener listener : listeners) {
                listener.onSyncStateChanged(type, state, description);
            }
        });
    }

    /**
     * Copies the sport-health helper's progress into the shared fields and rebroadcasts it, so
     * those states reach listeners like the center's own.
     */
    private SyncSportHealthHelper.SyncListener syncListener = (type, state, description) -> {
        currentType = type;
        currentState = state;
        currentDescription = description;
        notifyListeners();
    };

    /**
     * dataType is one type bit, or Integer.MAX_VALUE for the whole run; state is one of the STATE_
     * constants.
     */
    public interface SyncListener {
        void onSyncStateChanged(int dataType, int state, String description);
    }
}
