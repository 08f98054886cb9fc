package com.normezo.watch.companion.initial;

import android.content.Context;

import com.normezo.watch.util.AppUtil;
import com.normezo.watch.util.Box;

/**
 * State of the app's first setup, kept in Box.
 */
public class InitialState {

    /**
     * The login entrance is the app's launch entry (LoginEntranceActivity): the stored sign-in flag
     * is cleared and the launch activity opened.
     */
    public static void toLoginEntrance(Context context) {
        // The flag is cleared before the launch, so the launch entry opens signed out.
        Box.putLogined(false);
        AppUtil.toApp(context, context.getPackageName());
    }

    public static boolean isUserSavedWatchFaceSyncedToWatch() {
        return Box.getUserSavedWatchFaceSynced();
    }

    public static void setUserSavedWatchFaceSyncedToWatch(boolean synced) {
        Box.putUserSavedWatchFaceSynced(synced);
    }

    /**
     * Box's "BindingState": 0 (none) unless a binding is under way.
     */
    public static class BindingState {
        private static final int NONE = 0;
        private static final int BINDING = 1;

        public static boolean isBinding() {
            // A missing value reads as NONE, so only a stored 1 counts as binding.
            return Box.getBindingState(NONE) == BINDING;
        }
    }
}
