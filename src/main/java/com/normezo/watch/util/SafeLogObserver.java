package com.normezo.watch.util;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Logs what a stream does; an error is logged, never thrown.
 */
public class SafeLogObserver<T> implements Observer<T> {
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        Log.v(Rx.TAG, "OnNext : " + t);
    }

    @Override
    public void onError(Throwable e) {
        Log.w(Rx.TAG, e);
    }

    @Override
    public void onComplete() {
        Log.v(Rx.TAG, "OnComplete");
    }
}
