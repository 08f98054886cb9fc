package com.normezo.assistant.dataexchange.sync;

import com.normezo.assistant.model.bean.UpdateType;

/**
 * Answers with the stored event updates.
 */
public class EventUpdatesSync extends Sync {
    public EventUpdatesSync() {
        // Only EVENT updates go into the answer.
        super(UpdateType.EVENT);
    }
}
