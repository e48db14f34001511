/*
 * Serializable holder of two public mutable longs, both starting at the same value.
 */
package pl.torvavik.base.android.pairs;

import java.io.Serializable;

/**
 * a long pair set
 */
public class LongPair implements Serializable {
    private static final long SERIAL_ID = 0L;

    public long first = 322420463L;
    public long second = 322420463L;
}
