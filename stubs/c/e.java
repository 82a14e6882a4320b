package c;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSource;
import okio.Source;
import okio.Timeout;

/**
 * Stand-in for the shortened name of okio.BufferedSource; it is also an okio.Source.
 */
public final class e implements Source {
    private final BufferedSource source;

    public e(BufferedSource source) {
        this.source = source;
    }

    /** readInt */
    public int j() throws IOException {
        return source.readInt();
    }

    /** readByteArray */
    public byte[] f(long byteCount) throws IOException {
        return source.readByteArray(byteCount);
    }

    /** readByteArray */
    public byte[] q() throws IOException {
        return source.readByteArray();
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        return source.read(sink, byteCount);
    }

    @Override
    public Timeout timeout() {
        return source.timeout();
    }

    @Override
    public void close() throws IOException {
        source.close();
    }
}
