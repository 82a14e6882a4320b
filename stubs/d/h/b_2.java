package d.h;

import rx.subjects.PublishSubject;

/**
 * Stand-in for the shortened name of rx.subjects.PublishSubject: a d.d_2 backed by a real
 * PublishSubject.
 */
public final class b_2<T> extends d.d_2<T> implements rx.Observer<T> {
    private final PublishSubject<T> subject;

    private b_2(final PublishSubject<T> subject) {
        super(new OnSubscribe<T>() {
            @Override
            public void call(rx.Subscriber<? super T> subscriber) {
                subject.unsafeSubscribe(subscriber);
            }
        });
        this.subject = subject;
    }

    /** create */
    public static <T> d.h.b_2<T> c() {
        return new d.h.b_2<T>(PublishSubject.<T>create());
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
