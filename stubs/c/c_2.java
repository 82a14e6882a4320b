package c;

import okio.Buffer;

/**
 * Stand-in for the shortened name of okio.Buffer; it only carries the real buffer through c.h.
 */
public final class c_2 {
    final Buffer buffer;

    c_2(Buffer buffer) {
        this.buffer = buffer;
    }
}
