package d;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Stand-in for the shortened name of rx.Observable: an Observable that adds the short member
 * names the sources call, each handing on to the RxJava operator and wrapping its result.
 */
public class d_2<T> extends Observable<T> {

    /**
     * Short name of Observable.OnSubscribe, called with a {@link j} instead of a Subscriber.
     */
    public interface a_2<T> {
        void call(j<? super T> subscriber);
    }

    protected d_2(OnSubscribe<T> onSubscribe) {
        super(onSubscribe);
    }

    private static <R> d_2<R> wrap(final Observable<R> source) {
        if (source instanceof d_2) {
            return (d_2<R>) source;
        }
        return new d_2<R>(new OnSubscribe<R>() {
            @Override
            public void call(Subscriber<? super R> subscriber) {
                source.unsafeSubscribe(subscriber);
            }
        });
    }

    private static k wrap(final Subscription subscription) {
        return new k() {
            @Override
            public void unsubscribe() {
                subscription.unsubscribe();
            }

            @Override
            public boolean isUnsubscribed() {
                return subscription.isUnsubscribed();
            }
        };
    }

    /** create */
    public static <R> d_2<R> a(final a_2<R> onSubscribe) {
        return new d_2<R>(new OnSubscribe<R>() {
            @Override
            public void call(final Subscriber<? super R> subscriber) {
                onSubscribe.call(new j<R>(subscriber) {
                    @Override
                    public void onNext(R value) {
                        subscriber.onNext(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        subscriber.onError(e);
                    }

                    @Override
                    public void onCompleted() {
                        subscriber.onCompleted();
                    }
                });
            }
        });
    }

    /** just */
    public static <R> d_2<R> a(R value) {
        return wrap(Observable.just(value));
    }

    /** interval */
    public static d_2<Long> a(long interval, TimeUnit unit) {
        return wrap(Observable.interval(interval, unit));
    }

    /** timer */
    public static d_2<Long> b(long delay, TimeUnit unit) {
        return wrap(Observable.timer(delay, unit));
    }

    /** compose */
    public <R> d_2<R> a(Transformer<? super T, ? extends R> transformer) {
        return wrap(compose(transformer));
    }

    /** subscribe */
    public k a(Action1<? super T> onNext) {
        return wrap(subscribe(onNext));
    }

    /** observeOn */
    public d_2<T> a(Scheduler scheduler) {
        return wrap(observeOn(scheduler));
    }

    /** filter */
    public d_2<T> b(Func1<? super T, Boolean> predicate) {
        return wrap(filter(predicate));
    }

    /** ofType */
    public <R> d_2<R> b(Class<R> type) {
        return wrap(ofType(type));
    }

    /** subscribe */
    public k b(Subscriber<? super T> subscriber) {
        return wrap(subscribe(subscriber));
    }

    /** flatMap */
    public <R> d_2<R> c(Func1<? super T, ? extends Observable<? extends R>> func) {
        return wrap(flatMap(func));
    }

    /** debounce */
    public d_2<T> c(long timeout, TimeUnit unit) {
        return wrap(debounce(timeout, unit));
    }

    /** map */
    public <R> d_2<R> f(Func1<? super T, ? extends R> func) {
        return wrap(map(func));
    }
}
