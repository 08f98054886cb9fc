package com.normezo.watch.companion.account;

import android.support.v4.app.FragmentActivity;

import com.normezo.passport.AccountManager;
import com.normezo.passport.ErrorCode;
import com.normezo.passport.IAccount;
import com.normezo.watch.util.Box;
import com.normezo.watch.util.Log;

/**
 * Signs the user out of the account SDK and clears the app's stored user state (the sign-in flag
 * and the user's info); devices and settings stay.
 */
public final class AccountLogoutHelper {
    private static final String TAG = "AccountLogoutHelper";
    private static final AccountLogoutHelper sHelper = new AccountLogoutHelper();

    private AccountLogoutHelper() {
    }

    public static AccountLogoutHelper getHelper() {
        return sHelper;
    }

    /**
     * @param unauthed the server has already refused the session, so it is ended locally only
     */
    public void logout(FragmentActivity activity, boolean unauthed) {
        Log.d(TAG, "Logout, unauthed : " + unauthed);
        AccountManager manager = AccountManager.getDefault(activity);
        // An unauthorised session skips the server call, which would be refused anyway.
        if (unauthed) {
            manager.offlineLogout(activity);
        } else {
            // The result only reaches the log; a failure here does not undo the local sign-out
            // below.
            manager.logout(activity, new IAccount.Callback<String, ErrorCode>() {
                @Override
                public void onSuccess(String result) {
                    Log.d(TAG, "Logout done");
                }

                @Override
                public void onError(ErrorCode error) {
                    Log.w(TAG, "Logout at server failed : " + error.getErrorCode());
                }
            });
        }
        // Local state is cleared at once, without waiting for the server's answer, on both paths.
        Box.putLogined(false);
        Box.putUserInfo(null);
    }
}
