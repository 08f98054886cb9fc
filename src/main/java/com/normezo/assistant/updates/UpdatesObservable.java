package com.normezo.assistant.updates;

import com.normezo.assistant.model.bean.Update;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * The stream of new updates from every source (SMS, pins). Updates posted while nobody subscribes
 * are dropped.
 */
public class UpdatesObservable {
    /**
     * Serialized, so the SMS observer and the pin receiver can post from different threads without
     * breaking the stream's rules.
     */
    private static final Subject<Update> subject = PublishSubject.<Update>create().toSerialized();

    public static Observable<Update> observable() {
        return subject;
    }

    public static void post(Update update) {
        subject.onNext(update);
    }
}
