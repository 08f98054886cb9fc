/*
 * Posts the personal best text kept in Box; a null or empty text counts as success, so a run with
 * nothing to send does not fail.
 */
package com.normezo.watch.companion.sync;

import android.content.Context;
import android.text.TextUtils;

import com.normezo.watch.companion.cloud.CloudClient;
import com.normezo.watch.util.Box;

/**
 * Sends the personal best info kept in Box, when there is one.
 */
public class SyncCloudPBHelper extends BaseSyncHelper {

    public static SyncCloudPBHelper getHelper(Context context) {
        return (SyncCloudPBHelper) getOrCreateHelper(context, null, SyncCloudPBHelper.class);
    }

    @Override
    protected boolean onStart() {
        String info = Box.getPersonalBestInfo();
        return TextUtils.isEmpty(info) || CloudClient.post("/v1/data/sport/personal_best", info);
    }
}
