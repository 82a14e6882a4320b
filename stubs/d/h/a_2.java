package d.h;

import rx.subjects.BehaviorSubject;

/**
 * Stand-in for the shortened name of rx.subjects.BehaviorSubject: a d.d_2 backed by a real
 * BehaviorSubject.
 */
public final class a_2<T> extends d.d_2<T> implements rx.Observer<T> {
    private final BehaviorSubject<T> subject;

    private a_2(final BehaviorSubject<T> subject) {
        super(new OnSubscribe<T>() {
            @Override
            public void call(rx.Subscriber<? super T> subscriber) {
                subject.unsafeSubscribe(subscriber);
            }
        });
        this.subject = subject;
    }

    /** create */
    public static <T> d.h.a_2<T> c() {
        return new d.h.a_2<T>(BehaviorSubject.<T>create());
    }

    @Override
    public void onNext(T value) {
        subject.onNext(value);
    }

    @Override
    public void onError(Throwable e) {
        subject.onError(e);
    }

    @Override
    public void onCompleted() {
        subject.onCompleted();
    }
}
