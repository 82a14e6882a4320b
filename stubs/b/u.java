package b;

import okhttp3.MediaType;

/**
 * Stand-in for the shortened name of okhttp3.MediaType.
 */
public final class u {
    private final MediaType mediaType;

    private u(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    /** parse */
    public static u a(String type) {
        return new u(MediaType.parse(type));
    }
}
