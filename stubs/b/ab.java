package b;

import okhttp3.Response;

/**
 * Stand-in for the shortened name of okhttp3.Response.
 */
public final class ab {
    private final Response response;

    ab(Response response) {
        this.response = response;
    }

    /** isSuccessful */
    public boolean c() {
        return response.isSuccessful();
    }

    /** body */
    public ac g() {
        return response.body() == null ? null : new ac(response.body());
    }
}
