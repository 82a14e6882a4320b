package com.selravan.sports.base;

public class EventBus {
    private static EventBus instance;

    /**
     * Creates the one shared instance on first call.
     */
    public static EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    private final d.h.b_2<Object> bus = d.h.b_2.c();

    /**
     * Every posted object goes to the one bus field, whatever its type.
     */
    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> d.d_2<T> toObservable(final Class<T> eventType) {
        return bus.b(eventType);
    }
}
