package b;

import okhttp3.Request;

/**
 * Stand-in for the shortened name of okhttp3.Request.
 */
public final class z {
    final Request request;

    z(Request request) {
        this.request = request;
    }

    /**
     * Short name of Request.Builder.
     */
    public static final class a_2 {
        private final Request.Builder builder = new Request.Builder();

        /** url */
        public a_2 a(String url) {
            builder.url(url);
            return this;
        }

        /** build */
        public z b() {
            return new z(builder.build());
        }
    }
}
