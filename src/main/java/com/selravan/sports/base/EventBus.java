/*
 * One process-wide event bus. post pushes any object into a single PublishSubject, and
 * toObservable returns only instances of the given class or its subclasses. Subscribers see only
 * events posted after they subscribe.
 */
package com.selravan.sports.base;

import rx.Observable;
import rx.subjects.PublishSubject;

public class EventBus {
    private static EventBus instance;

    public static EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    private final PublishSubject<Object> bus = PublishSubject.create();

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Observable<T> toObservable(final Class<T> eventType) {
        return bus.ofType(eventType);
    }
}
