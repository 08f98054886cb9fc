package com.normezo.watch.util;

import java.util.concurrent.Callable;

/**
 * Runs a task again until it succeeds.
 */
public final class DoLooper {
    private DoLooper() {
    }

    /**
     * Calls the task at most {@code foreverOnce} times (without limit when it is 0 or less),
     * waiting {@code delaySec} seconds between tries; true as soon as one try succeeds. A try that
     * throws counts as failed.
     */
    public static boolean doLoop(Callable<Boolean> task, int foreverOnce, int delaySec) {
        for (int i = 0; foreverOnce <= 0 || i < foreverOnce; i++) {
            // There is no wait before the first try. With foreverOnce 3 and delaySec 2, the tries
            // start at about 0, 2 and 4 seconds.
            if (i > 0) {
                try {
                    Thread.sleep(delaySec * 1000L);
                } catch (InterruptedException e) {
                    // An interrupt ends the loop as a failure, with no further tries.
                    return false;
                }
            }
            try {
                if (Boolean.TRUE.equals(task.call())) {
                    return true;
                }
            } catch (Exception e) {
                Log.w("DoLooper", e);
            }
        }
        return false;
    }
}
