/*
 * Supplies the cloud clients with configuration read from Config and the application context, and
 * turns their account events into UI. A mutex login shows a one-time re-login dialog, and an
 * unauthenticated state logs the user out. Known login error codes each map to a dialog whose
 * buttons are handled by comparing the clicked label with string resources in handleDialogButton.
 * Next actions open the first action's link in JsBridgeActivity. All dialog helpers are static,
 * and the instance methods only delegate to them, some under a lock on the instance.
 */
package com.normezo.watch.companion.config;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.normezo.midong.webview.ui.JsBridgeActivity;
import com.normezo.passport.ErrorCode;
import com.normezo.passport.entity.NextActions;
import com.normezo.watch.companion.CompanionApplication;
import com.normezo.watch.companion.account.Account;
import com.normezo.watch.companion.account.AccountLogoutHelper;
import com.normezo.watch.companion.cloud.Cloud;
import com.normezo.watch.companion.cloud.CloudClient;
import com.normezo.watch.companion.initial.InitialState;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.hmwatchmanager.view.AlertDialogFragment;
import com.normezo.watch.hmwatchmanager.view.DialogMultiBtnFragment;
import com.normezo.watch.util.Analytics;
import com.normezo.watch.util.ArraysUtil;
import com.normezo.watch.util.Log;
import com.normezo.watch.util.TimeUtil;

import java.util.Arrays;
import java.util.List;

public class CloudConfigCallback implements CloudClient.ConfigCallback, Cloud.ConfigCallBack {
    /**
     * While this is true no further login-invalid dialog is shown. This class sets it only after
     * the dialog transaction is committed and never clears it.
     */
    public static boolean sIsLoginInvalidDialogShown;

    /**
     * Passes null next actions, so it suits dialogs without the account-console button.
     */
    private static void showErrorDialog(@NonNull Activity activity, String title, String message, String... buttonArray) {
        showErrorDialogWithActions(activity, null, title, message, buttonArray);
    }

    /**
     * Returns without showing anything when there are no buttons. The layout depends on the button
     * count: one label gives style 4 with a neutral button, two give style 3 with the first as
     * cancel and the second as confirm, and three or more give style 8 with a
     * DialogMultiBtnFragment as content. For example, code 0121 passes three labels and gets the
     * multi-button layout.
     */
    private static void showErrorDialogWithActions(@NonNull final Activity activity, final List<NextActions> nextActions
                                                    , String title, String message, final String... buttonArray) {
        boolean isBtnArrayValid = (null != buttonArray) && (0 != buttonArray.length);
        if (!isBtnArrayValid) {
            return;
        }

        AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance();
        if(buttonArray.length == 1){
            dialogFragment.setStyle(4);
            dialogFragment.setMessage(message);
            dialogFragment.setNeutral(buttonArray[0], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every listener passes only its label, and handleDialogButton acts on that
                    // text.
                    handleDialogButton(activity, dialogFragment, nextActions, buttonArray[0]);
                }
            });
        }else if (buttonArray.length == 2) {
            dialogFragment.setStyle(3);
            dialogFragment.setMessage(message);
            dialogFragment.setCancel(buttonArray[0], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleDialogButton(activity, dialogFragment, nextActions, buttonArray[0]);
                }
            });
            dialogFragment.setConfirm(buttonArray[1], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleDialogButton(activity, dialogFragment, nextActions, buttonArray[1]);
                }
            });
        } else {
            dialogFragment.setStyle(8);
            DialogMultiBtnFragment dialogMultiBtnFragment = new DialogMultiBtnFragment();
            dialogMultiBtnFragment.addButton(Arrays.asList(buttonArray), new DialogMultiBtnFragment.OnClickCallback() {

                @Override
                public void onClickClause(View clickView, String text) {
                    handleDialogButton(activity, dialogFragment, nextActions, text);
                }
            });
            dialogMultiBtnFragment.setMessage(message);
            dialogFragment.setContent(dialogMultiBtnFragment);
            dialogFragment.setCallback(new AlertDialogFragment.AlertDialogFragmentDismissCallback() {
                @Override
                public void onDismiss(AlertDialogFragment fragment) {

                }
            });
        }

        dialogFragment.setTitle(title);
        // Not cancelable, so one of the buttons must be pressed to close the dialog.
        dialogFragment.setCancelable(false);
        try {
            // An exception from show() is printed and the dialog is simply not shown.
            dialogFragment.show(activity.getFragmentManager(), "LoginErrorTip");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the common help URL with a localized title and records an analytics event for the
     * page.
     */
    private static void openHelpPage(Context context) {
        JsBridgeActivity.load(context, Cloud.urlEnCommonHelp(), context.getString(R.string.help_), true);
        Analytics.event(context, Analytics.EVENT_OPEN_WEB_PAGE, "Help");
    }

    /**
     * Null or empty URLs are ignored.
     */
    private static void openUrl(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            JsBridgeActivity.load(context, url, true);
        }
    }

    /**
     * A non-zero loginTimeMillis gives a message that includes the formatted date and time of the
     * other login. Zero gives the generic exit tip. Exit only dismisses the dialog and finishes
     * the activity. Re-login logs out, opens the login entrance, dismisses and finishes.
     */
    private static void showLoginInvalidDialog(final FragmentActivity activity, long loginTimeMillis) {
        if (sIsLoginInvalidDialogShown) {
            Log.w("Cloud", "LoginInvalidDialog already shown, Abort!!");
            return;
        }
        String message = null;
        if (loginTimeMillis != 0) {
            message = String.format(activity.getString(R.string.mutex_login_device_already_logged), TimeUtil.formatDateTime(loginTimeMillis, activity.getString(R.string.date_time)));
        }
        if (message == null) {
            message = activity.getString(R.string.mutex_login_device_exit_tip);
        }
        Log.d("Cloud", "Show Login Invalid Dialog!!");
        final AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(0);
        dialogFragment.setCancelable(false);
        dialogFragment.setMessage(message);
        dialogFragment.setCancel(activity.getString(R.string.exit), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFragment.dismissAllowingStateLoss();
                activity.finish();
            }
        });
        dialogFragment.setConfirm(activity.getString(R.string.re_login), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountLogoutHelper.getHelper().logout(activity, false);
                InitialState.toLoginEntrance(activity);
                dialogFragment.dismissAllowingStateLoss();
                activity.finish();
            }
        });
        // commitAllowingStateLoss lets the dialog be added even after the activity saved its
        // state. The shown flag is set only if the commit did not throw and a fragment manager
        // existed.
        try {
            FragmentManager fm = activity.getFragmentManager();
            if (fm == null)
                return;
            fm.beginTransaction().add(dialogFragment, "LoginInvalid").commitAllowingStateLoss();
            sIsLoginInvalidDialogShown = true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private static void handleDialogButton(Context context, AlertDialogFragment dialogFragment, List<NextActions> nextActions, String title) {
        dialogFragment.dismissAllowingStateLoss();
        if (context.getString(R.string.wtt_btn_i_known).equals(title) ||
                context.getString(R.string.re_login).equals(title)) {
            InitialState.toLoginEntrance(context);
        } else if (context.getString(R.string.help_small).equals(title)) {
            openHelpPage(context);
        } else if (context.getString(R.string.open_account_console).equals(title)) {
            toNextActions(context, nextActions);
        } else if (context.getString(R.string.transfer_device_use_console).equals(title)) {
            openUrl(context, Cloud.urlAccountConsole());
        }
    }

    /**
     * Acts only when the context is an Activity that is not destroyed. An application context does
     * nothing. Only the first action's href is opened, and any later entries are ignored.
     */
    public static void toNextActions(final Context context, List<NextActions> nextActions) {
        Log.d("Cloud", "Do NextActions : " + nextActions + ", " + context);
        if (context instanceof Activity) {
            if (((Activity) context).isDestroyed()) {
                return;
            }
            if (!ArraysUtil.isEmpty(nextActions)) {
                NextActions nextAction = nextActions.get(0);
                Log.d("Cloud", "Do NextAction : " + nextAction + ", " + nextAction.getRel() + ", " + nextAction.getHref());
                openUrl(context, nextAction.getHref());
            }
        }
    }

    @Override
    public boolean isLogHeadersEnabled() {
        return Config.isDebug();
    }

    @Override
    public boolean isTestHosts() {
        return Config.isTestHosts();
    }

    /**
     * Decides by the user's account region through the application context.
     */
    @Override
    public boolean isAccountOversea() {
        return Account.isOversea(getContext());
    }

    @Override
    public Context getContext() {
        return CompanionApplication.getContext();
    }

    /**
     * The lock makes the check and the setting of sIsLoginInvalidDialogShown a single step for
     * callers that use this instance.
     */
    @Override
    public void onMutexLogin(final FragmentActivity activity, final long loginTimeMillis) {
        synchronized (this) {
            showLoginInvalidDialog(activity, loginTimeMillis);
        }
    }

    @Override
    public void onUnauthed(final FragmentActivity activity) {
        synchronized (this) {
            // Logs out with true, while the re-login button in showLoginInvalidDialog passes
            // false.
            AccountLogoutHelper.getHelper().logout(activity, true);
        }
    }

    /**
     * Returns true when a dialog was shown for a known code, and false otherwise so the caller
     * handles the error. Codes 0117 and 0118/400:1 each get one button, 0121 gets three buttons
     * plus the error's next actions, and 0122/0123 get cancel and help.
     */
    @Override
    public boolean onLoginError(Activity activity, ErrorCode errorCode) {
        String code = errorCode.getErrorCode();
        if ("0117".equals(code)) {
            Log.d("Cloud", "User not registered!!");
            showErrorDialog(activity, activity.getString(R.string.wtt_login_not_registed_title),
                    activity.getString(R.string.wtt_login_not_registed_text),
                    activity.getString(R.string.wtt_btn_i_known));
            return true;
        } else if ("0118".equals(code) || "400:1".equals(code)) {
            Log.d("Cloud", "User already registered!!");
            showErrorDialog(activity, activity.getString(R.string.wtt_login_already_registed_title),
                    activity.getString(R.string.wtt_login_already_registed_text), activity.getString(R.string.re_login));
            return true;
        } else if ("0121".equals(code)) {
            Log.d("Cloud", "未成年人,迁移冻结,账号迁移中");
            showErrorDialogWithActions(activity, errorCode.getNextActions(),
                    activity.getString(R.string.wtt_login_not_registed_title),
                    activity.getString(R.string.wear_cloud_toast_under_age_migrating_or_frozen_yhm, errorCode.getUserId()),
                    activity.getString(R.string.open_account_console),
                    activity.getString(R.string.transfer_device_use_console),
                    activity.getString(R.string.transfer_device_use_cancel));
            return true;
        } else if ("0122".equals(code) || "0123".equals(code)) {
            Log.d("Cloud", "限制权,纠正权");
            showErrorDialog(activity, activity.getString(R.string.wtt_login_not_registed_title),
                    activity.getString(R.string.wear_cloud_toast_migrating_or_frozen_yhm, errorCode.getUserId()),
                    activity.getString(R.string.transfer_device_use_cancel),
                    activity.getString(R.string.help_small));
            return true;
        }

        return false;
    }

    @Override
    public void onNextActions(Context context, List<NextActions> nextActions) {
        toNextActions(context, nextActions);
    }
}
