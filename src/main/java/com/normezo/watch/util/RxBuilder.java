package com.normezo.watch.util;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Builds an Observable whose work runs on the io scheduler and whose results are delivered on the
 * main thread; errors go to {@link Rx#SAFE_ON_ERROR}.
 */
public class RxBuilder<T> {
    private Observable<T> observable;

    /**
     * Call this before subscribe, or observable is still null.
     */
    public RxBuilder<T> io(ObservableOnSubscribe<T> onSubscribe) {
        observable = Observable.create(onSubscribe).subscribeOn(Schedulers.io());
        return this;
    }

    public Disposable subscribe(Consumer<? super T> onNext) {
        // observeOn comes after subscribeOn, so the work stays on io while onNext and errors
        // arrive on the main thread.
        return observable.observeOn(AndroidSchedulers.mainThread()).subscribe(onNext, Rx.SAFE_ON_ERROR);
    }

    public Disposable safeSubscribe() {
        return subscribe(value -> {
        });
    }

    public Disposable safeSubscribe(Consumer<? super T> onNext) {
        return subscribe(onNext);
    }
}
