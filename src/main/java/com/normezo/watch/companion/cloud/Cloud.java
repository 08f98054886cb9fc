package com.normezo.watch.companion.cloud;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.normezo.passport.ErrorCode;
import com.normezo.passport.entity.NextActions;

import java.util.List;

/**
 * The cloud's entry: registers the app's callbacks with the client and names the cloud's pages.
 */
public class Cloud {

    /**
     * The account events: what the client and the sign-in screens report when sign-in goes wrong.
     */
    public interface ConfigCallBack {
        void onMutexLogin(FragmentActivity activity, long loginTimeMillis);

        void onUnauthed(FragmentActivity activity);

        boolean onLoginError(Activity activity, ErrorCode errorCode);

        void onNextActions(Context context, List<NextActions> nextActions);
    }

    /**
     * Both callbacks are usually one object, as CloudConfigCallback implements both.
     */
    public static void init(CloudClient.ConfigCallback config, ConfigCallBack callBack) {
        // The same callback is later used by onFailed for 401 and 409 answers.
        CloudClient.init(config, callBack);
    }

    /**
     * A sign-in screen's error, handed to the app's callback; false when nothing handled it.
     */
    public static boolean onLoginError(Activity activity, ErrorCode errorCode) {
        // Without a registered callback this is false, so the screen falls back to its own
        // handling.
        return CloudClient.sCallBack != null && CloudClient.sCallBack.onLoginError(activity, errorCode);
    }

    public static String urlEnCommonHelp() {
        return page("/pages/help/en/common");
    }

    public static String urlAccountConsole() {
        return page("/pages/account/console");
    }

    /**
     * The page under the cloud's host; null with no host set.
     */
    private static String page(String path) {
        // Without a host the pages have no address, and callers must cope with null.
        String base = CloudClient.baseUrl();
        return base == null ? null : base + path;
    }
}
