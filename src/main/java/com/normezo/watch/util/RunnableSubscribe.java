/*
 * Adapts a Runnable to an ObservableOnSubscribe that emits no item. It completes after the action,
 * so a subscriber sees only completion, or an error if run throws.
 */
package com.normezo.watch.util;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Runs the action, then completes.
 */
public class RunnableSubscribe implements ObservableOnSubscribe<Object> {
    private final Runnable action;

    public RunnableSubscribe(Runnable action) {
        this.action = action;
    }

    @Override
    public void subscribe(ObservableEmitter<Object> emitter) {
        action.run();
        emitter.onComplete();
    }
}
