/*
 * Gets its helper through BaseSyncHelper's getOrCreateHelper and does its work in onStart, whose
 * return value is the outcome of the run.
 */
package com.normezo.watch.companion.sync;

import android.content.Context;

import com.google.gson.Gson;
import com.normezo.assistant.dataexchange.ExchangeCenter;
import com.normezo.assistant.model.UpdatesManager;
import com.normezo.assistant.model.bean.Update;
import com.normezo.assistant.model.bean.UpdateType;
import com.normezo.assistant.util.PinBuilder;

/**
 * Sends the watch the assistant updates still waiting (state 1) that the device can show, marking
 * each one that went as 2. Succeeds when all went.
 */
public class SyncAssistantHelper extends BaseSyncHelper {

    public static SyncAssistantHelper get(Context context) {
        return (SyncAssistantHelper) getOrCreateHelper(context, null, SyncAssistantHelper.class);
    }

    @Override
    protected boolean onStart() {
        boolean success = true;
        for (Update update : UpdatesManager.getManager().getUpdatesInState(1)) {
            // Skips unsupported types without failing the run; they stay in state 1.
            if (!UpdateType.valueOf(update.type).isDeviceSupport(mContext)) {
                continue;
            }
            String payload = new Gson().toJson(PinBuilder.buildDynamicMsg(mContext, update));
            // Only a successful exchange marks the update 2 and saves it. A failed one stays in
            // state 1, so a later run selects it again, and the loop goes on with the rest.
            if (ExchangeCenter.addUpdate(update, payload).isSuccess()) {
                update.syncState = 2;
                UpdatesManager.getManager().save(update);
            } else {
                success = false;
            }
        }
        return success;
    }
}
