package d.h;

import rx.subjects.PublishSubject;

/**
 * Stand-in for the shortened name of rx.subjects.PublishSubject: a d.d_2 backed by a real
 * PublishSubject.
 */
public final class b_2<T> extends SubjectShim<T> {
    private b_2(PublishSubject<T> subject) {
        super(subject);
    }

    /** create */
    public static <T> d.h.b_2<T> c() {
        return new d.h.b_2<T>(PublishSubject.<T>create());
    }
}
