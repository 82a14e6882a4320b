package b;

import okhttp3.OkHttpClient;

/**
 * Stand-in for the shortened name of okhttp3.OkHttpClient.
 */
public class w extends OkHttpClient {

    /**
     * Short name of OkHttpClient.Builder. The sources set nothing on it, so it builds the
     * default client.
     */
    public static final class a_2 {
        /** build */
        public w a() {
            return new w();
        }
    }

    /** dispatcher */
    public Dispatcher s() {
        return new Dispatcher(dispatcher());
    }

    /** newCall */
    public e a(z request) {
        return new e(newCall(request.request));
    }
}
