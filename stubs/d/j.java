package d;

import rx.Subscriber;

/**
 * Stand-in for the shortened name of rx.Subscriber.
 */
public abstract class j<T> extends Subscriber<T> {
    protected j() {
    }

    protected j(Subscriber<?> subscriber) {
        super(subscriber);
    }
}
