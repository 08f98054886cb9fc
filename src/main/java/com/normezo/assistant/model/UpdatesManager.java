package com.normezo.assistant.model;

import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.normezo.assistant.model.bean.Update;
import com.normezo.assistant.model.bean.UpdateType;

import java.util.List;

/**
 * Keeps the assistant updates in their table.
 */
public class UpdatesManager {
    /**
     * Eager singleton; it holds no state, as all data lives in the table.
     */
    private static final UpdatesManager manager = new UpdatesManager();

    private UpdatesManager() {
    }

    public static UpdatesManager getManager() {
        return manager;
    }

    /**
     * Inserts a new update, or rewrites one already saved.
     */
    public void save(Update update) {
        // ActiveAndroid inserts a model with no id yet and updates the row of one that has an id.
        update.save();
    }

    /**
     * The stored updates of one kind, every kind when type is null; newest first.
     */
    public List<Update> getUpdates(UpdateType type) {
        From from = new Select().from(Update.class);
        if (type != null) {
            // The Type column holds UpdateType.id, e.g. 4 for ALARM.
            from.where("Type = ?", type.id);
        }
        return from.orderBy("Time DESC").execute();
    }

    /**
     * States as in Update: 1 waiting to be sent, 2 reached the watch; newest first.
     */
    public List<Update> getUpdatesInState(int syncState) {
        return new Select().from(Update.class).where("SyncState = ?", syncState).orderBy("Time DESC").execute();
    }
}
