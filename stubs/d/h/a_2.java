package d.h;

import rx.subjects.BehaviorSubject;

/**
 * Stand-in for the shortened name of rx.subjects.BehaviorSubject: a d.d_2 backed by a real
 * BehaviorSubject.
 */
public final class a_2<T> extends SubjectShim<T> {
    private a_2(BehaviorSubject<T> subject) {
        super(subject);
    }

    /** create */
    public static <T> d.h.a_2<T> c() {
        return new d.h.a_2<T>(BehaviorSubject.<T>create());
    }
}
