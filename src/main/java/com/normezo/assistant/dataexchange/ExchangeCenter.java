package com.normezo.assistant.dataexchange;

import com.normezo.assistant.model.bean.Update;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Pushes single updates to the watch over the channel that WatchExchange set up.
 */
public class ExchangeCenter {
    public static final String ACTION_ADD_UPDATE = "com.normezo.assistant.Update";
    private static final String TAG = "ExchangeCenter";
    private static final long TIMEOUT_SECONDS = 10;

    /**
     * Blocks until the watch's result comes back, at most TIMEOUT_SECONDS; call it off the main
     * thread. No result in time, or no exchange set up, is a failure.
     */
    public static ActionResult addUpdate(Update update, String payload) {
        // Without init there is no channel, so fail at once instead of throwing on a null
        // transporter.
        if (WatchExchange.transporter == null) {
            Log.w(TAG, "WatchExchange Not Init!!");
            return new ActionResult(false);
        }
        DataBundle bundle = new DataBundle();
        bundle.putInt("type", update.type);
        bundle.putString("update", payload);
        AtomicBoolean success = new AtomicBoolean();
        // The latch is released by the send callback alone; success stays false until it runs.
        CountDownLatch latch = new CountDownLatch(1);
        WatchExchange.transporter.send(ACTION_ADD_UPDATE, bundle, result -> {
            // Only result code 0 counts as delivered.
            success.set(result.getResultCode() == 0);
            latch.countDown();
        });
        try {
            latch.await(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set for the caller; the answer is then false unless the
            // callback already ran.
            Thread.currentThread().interrupt();
        }
        Log.d(TAG, "AddUpdate " + update.getId() + " : " + success.get());
        return new ActionResult(success.get());
    }
}
