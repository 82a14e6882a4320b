package c;

import java.io.IOException;

import okio.Buffer;
import okio.ForwardingSource;
import okio.Source;

/**
 * Stand-in for the shortened name of okio.ForwardingSource: subclasses override read(c_2, long),
 * which the real read(Buffer, long) hands on to.
 */
public abstract class h extends ForwardingSource {
    public h(Source delegate) {
        super(delegate);
    }

    public long read(c_2 sink, long byteCount) throws IOException {
        return super.read(sink.buffer, byteCount);
    }

    @Override
    public final long read(Buffer sink, long byteCount) throws IOException {
        return read(new c_2(sink), byteCount);
    }
}
