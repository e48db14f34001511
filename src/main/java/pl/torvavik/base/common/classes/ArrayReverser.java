package pl.torvavik.base.common.classes;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates an array from its end to its start, without copying it.
 */
public class ArrayReverser {

    /**
     * A null array gives an empty iteration.
     */
    public static <T> Iterable<T> reversed(final T[] array) {
        return new Iterable<T>() {
            @Override
            public Iterator<T> iterator() {
                return new Iterator<T>() {
                    private int _next = array != null ? array.length - 1 : -1;

                    @Override
                    public boolean hasNext() {
                        return _next >= 0;
                    }

                    @Override
                    public T next() {
                        if (_next < 0) {
                            throw new NoSuchElementException();
                        }
                        return array[_next--];
                    }
                };
            }
        };
    }
}
