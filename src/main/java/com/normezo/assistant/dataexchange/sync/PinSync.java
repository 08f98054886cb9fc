package com.normezo.assistant.dataexchange.sync;

import com.normezo.assistant.model.bean.UpdateType;

/**
 * Answers with the stored pin updates.
 */
public class PinSync extends Sync {
    public PinSync() {
        // Only PIN updates go into the answer.
        super(UpdateType.PIN);
    }
}
