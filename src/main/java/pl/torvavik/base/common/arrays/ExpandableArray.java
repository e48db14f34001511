/*
 * Collects values by appending them to the inherited TypeAwareArrayList: insert(Object) adds each
 * value under an unchecked cast to T, and insert(byte[]) boxes each byte and sends it through that
 * same path. The expansion fields are only stored and read back by their accessors.
 */
package pl.torvavik.base.common.arrays;

import pl.torvavik.base.common.classes.TypeAwareArrayList;

/**
 * insert() appends to the TypeAwareArrayList itself, so toArray() gives the inserted elements in
 * an array of their type. The int[] store read and written by getInt and setInt (count in _counts)
 * is never allocated.
 */
public class ExpandableArray<T> extends TypeAwareArrayList<T> {

    private Object _array;
    private int _counts = 0;

    private static final int EXPANSION_SIZE = 100;
    private int _expansionSize = EXPANSION_SIZE;
    private boolean _expandByExpansionSize;

    public ExpandableArray(int estimatedSize)
            throws NoSuchFieldException,
            IllegalAccessException
    {
    }

    private int getLength() {
        return -1;
    }

    @SuppressWarnings("unchecked")
    public void insert(Object val) {
        // T is erased at runtime, so this cast checks nothing and any object is accepted here
        // regardless of its class.
        add((T) val);
    }

    public boolean isExpandByExpansionSize() {
        return _expandByExpansionSize;
    }

    public void setExpandByExpansionSize(boolean expandByExpansionSize) {
        this._expandByExpansionSize = expandByExpansionSize;
    }

    public void setExpansionSize(int expansionSize) {
        _expansionSize = expansionSize;
    }

    public void insert(byte[] bytes) {
        for (byte c : bytes) {
            // The byte is autoboxed to Byte and resolves to insert(Object), so the list gains one
            // Byte per element.
            insert(c);
        }
    }

    public int getInt(int idx) {
        if (idx >= _counts)
            throw new ArrayIndexOutOfBoundsException();
        return ((int[])_array)[idx];
    }

    public boolean setInt(int idx, Object val) {
        boolean result = false;
        // An idx below the count returns true without writing anything. An idx equal to the count
        // appends and returns false. Any larger idx does nothing and returns false.
        if (idx < _counts)
            result = true;
        else if(idx == _counts) {
            ((int[])_array)[_counts] = (Integer)val;
            _counts++;
        }
        return result;
    }
    public Object getArray() {
        return null;
    }

    public int getSize() {
        // Counts only values appended through setInt; elements added with insert do not change it.
        return _counts;
    }

    /**
     * Prints each element of the given ExpandableByteArray on its own line as arr[index]: value.
     */
    public static void print(ExpandableByteArray arr) {
        for (int x = 0; x < arr.getSize(); x++) {
            System.out.println("arr[" + x + "]: " + arr.get(x));
        }
    }
}
