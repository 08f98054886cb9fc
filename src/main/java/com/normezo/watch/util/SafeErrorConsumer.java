package com.normezo.watch.util;

import io.reactivex.functions.Consumer;

/**
 * Logs an error of a stream instead of letting it crash the app.
 */
public class SafeErrorConsumer implements Consumer<Throwable> {
    @Override
    public void accept(Throwable throwable) {
        // The error is logged at warn level with its stack trace, and the stream still ends.
        Log.w(Rx.TAG, throwable);
    }
}
