/*
 * Tracks whether any of the app's activities are in front by counting lifecycle callbacks, and
 * posts a foreground or background event on RxBus when that state changes. Starts and resumes
 * raise one counter, while pauses and stops raise the other. A resume that leaves the first
 * counter two ahead signals foreground, and a stop that makes them equal signals background. Two
 * flags keep the same event from being posted twice in a row.
 */
package com.normezo.watch.companion.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.normezo.watch.companion.event.AppEnterBackgroundEvent;
import com.normezo.watch.companion.event.AppEnterForegroundEvent;
import com.normezo.watch.util.Log;
import com.normezo.watch.util.RxBus;

public class AppEnterForegroundCallBack implements Application.ActivityLifecycleCallbacks {

    private int startCount = 0;
    private int stopCount = 0;
    private boolean inForeground = false;
    private boolean inBackground = false;


    @Override
    public void onActivityStarted(Activity activity) {
        startCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        startCount++;
        // A fresh launch gives start 1 and then resume 2 against stop 0, a difference of 2; the
        // counters are then pinned to that baseline so later changes are measured from it.
        if ((startCount - stopCount) == 2) {
            startCount = 2;
            stopCount = 0;
            notifyEnterForeground(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        stopCount++;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        stopCount++;
        // Paused and stopped both add to stopCount, so equal counts mean every start and resume
        // has been undone; an activity stopped to be recreated (a rotation) keeps the app in front.
        if (stopCount == startCount && !activity.isChangingConfigurations()) {
            startCount = 0;
            stopCount = 0;
            notifyEnterBackground(activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }


    private void notifyEnterForeground(Activity activity) {
        // The flags make each notify idempotent, so a second foreground signal with no background
        // signal between them posts nothing.
        if (inForeground) return;

        inForeground = true;
        inBackground = false;
        Log.d("ActivityLifecycle", "OnEnterForeground : " + activity);
        RxBus.get().post(new AppEnterForegroundEvent());
    }

    private void notifyEnterBackground(Activity activity) {
        if (inBackground) return;

        inBackground = true;
        inForeground = false;
        Log.d("ActivityLifecycle", "OnEnterBackground : " + activity);
        RxBus.get().post(new AppEnterBackgroundEvent());
    }

}
