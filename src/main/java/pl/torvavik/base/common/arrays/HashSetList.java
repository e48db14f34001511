/*
 * An ArrayList whose add(T) rejects null and skips an element equal to one already held, keeping a
 * side set of the hash codes it has accepted.
 */
package pl.torvavik.base.common.arrays;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.HashSet;

@Keep
public class HashSetList<T> extends ArrayList<T> {

    private HashSet<Integer> _this;

    public HashSetList() {
        super();
        setUp();
    }

    private void setUp() {
        _this = new HashSet<>();
    }

    @Override
    public boolean add(T o) {
        boolean result = false;
        if(o != null)
            if(_this.add(o.hashCode()) || !super.contains(o)) {
                super.add(o);
                result = true;
            }
        return result;
    }
}
