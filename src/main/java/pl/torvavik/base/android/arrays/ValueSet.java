package pl.torvavik.base.android.arrays;

import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * A set of values keeping the order they were added in (e.g. the selected values of a
 * multi-select preference).
 *
 * @param <V> the value type
 */
public class ValueSet<V> extends LinkedHashSet<V> {

    private static final long serialVersionUID = 1L;

    public ValueSet() {
        super();
    }

    public ValueSet(Collection<? extends V> values) {
        super(values);
    }
}
