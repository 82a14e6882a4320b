package c;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

import okio.Okio;
import okio.Sink;
import okio.Source;

/**
 * Stand-in for the shortened name of okio.Okio.
 */
public final class l {
    /** sink */
    public static Sink a(OutputStream out) {
        return Okio.sink(out);
    }

    /** source */
    public static Source a(InputStream in) {
        return Okio.source(in);
    }

    /** source */
    public static Source a(File file) throws FileNotFoundException {
        return Okio.source(file);
    }

    /** sink */
    public static Sink b(File file) throws FileNotFoundException {
        return Okio.sink(file);
    }

    /** buffer */
    public static d_2 a(Sink sink) {
        return new d_2(Okio.buffer(sink));
    }

    /** buffer */
    public static e a(Source source) {
        return new e(Okio.buffer(source));
    }
}
