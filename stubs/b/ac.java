package b;

import okhttp3.ResponseBody;

/**
 * Stand-in for the shortened name of okhttp3.ResponseBody.
 */
public final class ac {
    private final ResponseBody body;

    ac(ResponseBody body) {
        this.body = body;
    }

    public long contentLength() {
        return body.contentLength();
    }

    public c.e source() {
        return new c.e(body.source());
    }

    public void close() {
        body.close();
    }
}
