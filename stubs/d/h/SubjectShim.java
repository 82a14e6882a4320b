package d.h;

import rx.subjects.Subject;

/**
 * Shared body of the subject stand-ins a_2 and b_2: a d.d_2 backed by a real subject, which it
 * also feeds.
 */
abstract class SubjectShim<T> extends d.d_2<T> implements rx.Observer<T> {
    private final Subject<T, T> subject;

    SubjectShim(final Subject<T, T> subject) {
        super(new OnSubscribe<T>() {
            @Override
            public void call(rx.Subscriber<? super T> subscriber) {
                subject.unsafeSubscribe(subscriber);
            }
        });
        this.subject = subject;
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
