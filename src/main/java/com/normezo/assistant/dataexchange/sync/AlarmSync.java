package com.normezo.assistant.dataexchange.sync;

import com.normezo.assistant.model.bean.UpdateType;

/**
 * Answers with the stored alarm updates.
 */
public class AlarmSync extends Sync {
    public AlarmSync() {
        // Only ALARM updates go into the answer.
        super(UpdateType.ALARM);
    }
}
