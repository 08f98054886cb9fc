package com.normezo.assistant.dataexchange.sync;

import android.content.Context;

import com.google.gson.Gson;
import com.normezo.assistant.model.UpdatesManager;
import com.normezo.assistant.model.bean.Update;
import com.normezo.assistant.model.bean.UpdateType;
import com.normezo.assistant.util.PinBuilder;
import com.normezo.watch.transport.DataBundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers the watch's request for one kind of update: the stored updates of that kind (every
 * kind when type is null), as a JSON array of PinBuilder messages under "updates".
 */
public abstract class Sync {
    private final UpdateType type;

    Sync(UpdateType type) {
        this.type = type;
    }

    public DataBundle answer(Context context) {
        List<Object> messages = new ArrayList<>();
        // Newest first, as UpdatesManager orders them; no stored updates gives an empty list.
        for (Update update : UpdatesManager.getManager().getUpdates(type)) {
            messages.add(PinBuilder.buildDynamicMsg(context, update));
        }
        DataBundle bundle = new DataBundle();
        // The whole array is one string under "updates", e.g. "[]" when nothing is stored.
        bundle.putString("updates", new Gson().toJson(messages));
        return bundle;
    }
}
