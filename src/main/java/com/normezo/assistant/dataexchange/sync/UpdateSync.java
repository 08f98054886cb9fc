package com.normezo.assistant.dataexchange.sync;

/**
 * Answers with the stored updates of every kind.
 */
public class UpdateSync extends Sync {
    public UpdateSync() {
        // A null type makes Sync answer with every kind of update.
        super(null);
    }
}
