package d;

/**
 * Stand-in for the shortened name of rx.Subscription.
 */
public interface k extends rx.Subscription {
}
