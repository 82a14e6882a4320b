package android.support.v4.h;

import android.support.v4.util.SimpleArrayMap;

/**
 * Stand-in for the shortened name of android.support.v4.util.SimpleArrayMap.
 */
public class k<K, V> extends SimpleArrayMap<K, V> {

    /** valueAt */
    public V c(int index) {
        return valueAt(index);
    }
}
