/*
 * Wraps RxJava scheduling in static shortcuts: direct or delayed runs on the Android main thread
 * or the io pool, and factories that turn a subscribe source, Runnable or Callable into an
 * RxBuilder bound to io work.
 */
package com.normezo.watch.util;

import android.support.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.SafeObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class Rx {
    public static final Consumer<Throwable> SAFE_ON_ERROR = new SafeErrorConsumer();
    public static final String TAG = "Rx";

    private static <T> Observer<T> createSafeObserver() {
        return new SafeObserver(new SafeLogObserver());
    }

    /**
     * The Disposable from scheduleDirect is discarded, so the caller cannot cancel this delayed
     * action; the overload below returns one.
     */
    public static void delayMainThread(Runnable action, long delay, TimeUnit unit) {
        AndroidSchedulers.mainThread().scheduleDirect(action, delay, unit);
    }

    /**
     * The delay operator waits on the computation scheduler before the item moves to the main
     * thread. param must be non-null because Observable.just rejects null, and disposing the
     * result before the delay ends drops the call.
     */
    public static <T> Disposable delayMainThread(T param, Consumer<T> call, long delay, TimeUnit unit) {
        return Observable.just(param).delay(delay, unit).observeOn(AndroidSchedulers.mainThread()).subscribe(call);
    }

    public static void delayIo(@NonNull Runnable action, long delay, TimeUnit unit) {
        Schedulers.io().scheduleDirect(action, delay, unit);
    }

    public static <T> RxBuilder<T> io(@NonNull ObservableOnSubscribe<T> onSubscribe) {
        return new RxBuilder<T>().io(onSubscribe);
    }

    public static <T> RxBuilder<T> io(@NonNull Runnable action) {
        return new RxBuilder().io(new RunnableSubscribe(action));
    }

    public static <T> RxBuilder<T> io(@NonNull Callable<T> callable) {
        return new RxBuilder<T>().io(new CallableSubscribe<>(callable));
    }

    public static void mainThread(Runnable action) {
        AndroidSchedulers.mainThread().scheduleDirect(action);
    }

    public static Disposable ioDirect(Runnable action) {
        return Schedulers.io().scheduleDirect(action);
    }
}
