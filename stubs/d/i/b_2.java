package d.i;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Stand-in for the shortened name of rx.subscriptions.CompositeSubscription.
 */
public final class b_2 implements Subscription {
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    /** add */
    public void a(Subscription subscription) {
        subscriptions.add(subscription);
    }

    @Override
    public void unsubscribe() {
        subscriptions.unsubscribe();
    }

    @Override
    public boolean isUnsubscribed() {
        return subscriptions.isUnsubscribed();
    }
}
