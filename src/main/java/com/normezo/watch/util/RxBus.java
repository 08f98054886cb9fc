/*
 * Process-wide event bus: one lazily created instance holds a serialized PublishSubject, posts
 * push objects into it, and subscribers receive only objects posted after they subscribed.
 */
package com.normezo.watch.util;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public final class RxBus {
    private static volatile RxBus instance = null;
    /**
     * toSerialized lets post be called from several threads at once without breaking the subject's
     * one-at-a-time delivery.
     */
    private final Subject<Object> subject = PublishSubject.create().toSerialized();

    private RxBus() {
    }

    public static RxBus get() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    public boolean hasObservers() {
        return this.subject.hasObservers();
    }

    public void post(Object obj) {
        if (this.subject.hasObservers()) {
            this.subject.onNext(obj);
        }
    }

    public void postMainThread(final Object obj) {
        if (this.subject.hasObservers()) {
            Rx.mainThread(new Runnable() {
                public void run() {
                    // Checked again on the main thread because observers may have unsubscribed
                    // between scheduling and running.
                    if (RxBus.this.subject.hasObservers()) {
                        RxBus.this.subject.onNext(obj);
                    }
                }
            });
        }
    }

    public Observable<Object> toObservable() {
        return this.subject;
    }
}
