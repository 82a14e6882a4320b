package b;

import java.io.IOException;

import okhttp3.Call;

/**
 * Stand-in for the shortened name of okhttp3.Call.
 */
public final class e {
    private final Call call;

    e(Call call) {
        this.call = call;
    }

    /** execute */
    public ab b() throws IOException {
        return new ab(call.execute());
    }
}
