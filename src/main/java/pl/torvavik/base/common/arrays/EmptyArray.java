package pl.torvavik.base.common.arrays;

/**
 * Shared empty arrays (e.g. for reflection calls without parameters).
 */
public final class EmptyArray {

    public static final Class<?>[] CLASS = new Class<?>[0];
    public static final Object[] OBJECT = new Object[0];

    private EmptyArray() {
    }
}
