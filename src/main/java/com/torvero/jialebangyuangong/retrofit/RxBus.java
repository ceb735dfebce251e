/*
 * Event bus shared by the process. getDefault creates one instance lazily under a lock, post
 * pushes an event into a PublishSubject, and toObservable filters the stream by class, so a
 * subscriber sees only events posted after it subscribes.
 */
package com.torvero.jialebangyuangong.retrofit;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Process-wide event bus: post(event) delivers to every current subscriber of the event's class.
 */
public class RxBus {
    private static RxBus defaultInstance;
    /**
     * SerializedSubject orders onNext calls, so post may be called from several threads.
     */
    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());

    public static synchronized RxBus getDefault() {
        if (defaultInstance == null) {
            defaultInstance = new RxBus();
        }
        return defaultInstance;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        return bus.ofType(eventType);
    }
}
