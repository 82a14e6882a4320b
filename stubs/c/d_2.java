package c;

import java.io.IOException;

import okio.BufferedSink;
import okio.Source;

/**
 * Stand-in for the shortened name of okio.BufferedSink.
 */
public final class d_2 {
    private final BufferedSink sink;

    d_2(BufferedSink sink) {
        this.sink = sink;
    }

    /** writeInt */
    public d_2 g(int value) throws IOException {
        sink.writeInt(value);
        return this;
    }

    /** write */
    public d_2 c(byte[] bytes) throws IOException {
        sink.write(bytes);
        return this;
    }

    /** writeAll */
    public long a(Source source) throws IOException {
        return sink.writeAll(source);
    }

    public void flush() throws IOException {
        sink.flush();
    }

    public void close() throws IOException {
        sink.close();
    }
}
