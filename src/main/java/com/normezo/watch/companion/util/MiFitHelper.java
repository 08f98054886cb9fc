/*
 * Opens a web page inside another installed app by launching its startup activity with the current
 * account's identifiers, then reports to the watch over the transporter whether the launch worked.
 * skipToOfficeSkretch is the only public entry: it supplies the deep-link URL, tries the launch
 * and always sends the outcome.
 */
package com.normezo.watch.companion.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.normezo.passport.AccountManager;
import com.normezo.watch.companion.account.Account;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.Transporter;

public class MiFitHelper {

    private static void sendTrainingResult(Transporter transporter, boolean result) {
        // With no transporter, the result is dropped without an error.
        if (transporter == null) return;
        DataBundle dataBundle = new DataBundle();
        dataBundle.putBoolean("show_training_result", result);
        transporter.send("com.normezo.watch.companion.transport.OfficeSkretch.Result", dataBundle);
    }

    private static boolean startMiFitWebUrl(Context context, String url) {
        Intent intent = new Intent();
        // -1L is passed as the fallback for an ID that NumUtil.toLong cannot convert.
        intent.putExtra("outside_login_id", NumUtil.toLong(Account.getMIID(context), -1L));
        intent.putExtra("hm_id", NumUtil.toLong(Account.getUID(context), -1L));
        intent.putExtra("login_type", AccountManager.getDefault(context).getProvider());
        intent.putExtra("outside_web_url", url);
        intent.setComponent(new ComponentName("com.xiaomi.hm.health", "com.xiaomi.hm.health.activity.StartUpActivity"));
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not itself an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void skipToOfficeSkretch(Context context, Transporter transporter) {
        boolean open = false;
        String url = "mifit://cn.com.hm.health/action?name=webview&url=https%3a%2f%2fcdn.awsbj0.fds.api.mi-img.com%2faos-pro%2fcourse%2f4watch.html&title=%e5%8a%9e%e5%85%ac%e5%ae%a4%e6%8b%89%e4%bc%b8-%e9%a2%88%e8%82%a9%e5%94%a4%e9%86%92&cookie=1";
        if (startMiFitWebUrl(context, url)) open = true;
        sendTrainingResult(transporter, open);
    }
}
