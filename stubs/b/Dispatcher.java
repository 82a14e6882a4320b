package b;

import java.util.concurrent.ExecutorService;

/**
 * Stand-in for the shortened okhttp3.Dispatcher returned by b.w.s(); the sources never name it.
 */
public final class Dispatcher {
    private final okhttp3.Dispatcher dispatcher;

    Dispatcher(okhttp3.Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /** executorService */
    public ExecutorService a() {
        return dispatcher.executorService();
    }
}
