/*
 * Adapts a Callable to an RxJava ObservableOnSubscribe, so the call runs on whichever scheduler
 * the subscription uses.
 */
package com.normezo.watch.util;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.concurrent.Callable;

/**
 * Emits the callable's result (nothing when it is null), then completes.
 */
public class CallableSubscribe<T> implements ObservableOnSubscribe<T> {
    private final Callable<T> callable;

    public CallableSubscribe(Callable<T> callable) {
        this.callable = callable;
    }

    @Override
    public void subscribe(ObservableEmitter<T> emitter) throws Exception {
        T result = callable.call();
        // RxJava 2 rejects null items, so a null result ends the stream with only onComplete. An
        // exception from call leaves subscribe and reaches the observer as onError.
        if (result != null) {
            emitter.onNext(result);
        }
        emitter.onComplete();
    }
}
