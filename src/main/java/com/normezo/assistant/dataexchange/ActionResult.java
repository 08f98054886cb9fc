package com.normezo.assistant.dataexchange;

/**
 * Whether a message reached the watch.
 */
public class ActionResult {
    private final boolean success;

    /**
     * Package-private; built from a transport result code, where 0 means delivered.
     */
    ActionResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
