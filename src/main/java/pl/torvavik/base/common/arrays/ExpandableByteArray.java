/*
 * Appends single bytes or whole byte arrays into a backing array that grows on demand. Each insert
 * first calls expand to make room, then writes at the current count, so only the first _counts
 * bytes hold data. Growth is either exactly the requested amount, or _expansionSize when the flag
 * is set and that step is larger than the request. toByteArray returns a copy trimmed to the
 * count.
 */
package pl.torvavik.base.common.arrays;

public class ExpandableByteArray {

    private byte[] _array;
    private int _counts = 0;

    private static final int EXPANSION_SIZE = 100;
    private int _expansionSize = EXPANSION_SIZE;
    private boolean _expandByExpansionSize;

    public ExpandableByteArray(int estimatedSize) {
        if (estimatedSize < 1) {
            throw new IllegalArgumentException("initial size should be greater than 0.");
        }
        // The check above guarantees a non-zero starting capacity.
        _array = new byte[estimatedSize];
    }

    public void insert(byte single) {
        insert(new byte[]{single});
    }

    /**
     * A null array throws NullPointerException at val.length; an empty one inserts nothing.
     */
    public void insert(byte[] val) {
        int len = val.length;
        // Room must be made before writing, otherwise the copy at _counts would run past the end
        // of the array.
        expand(len);
        if (len > 1)
            System.arraycopy(val, 0, _array, _counts, len);
        else if (len == 1)
            _array[_counts] = val[0];
        _counts += len;
    }

    private void expand(int byCounts) {
        int currentCapacity = _array.length;
        if (_counts + byCounts > currentCapacity) {
            byte[] tmp = _array;
            // Example: capacity 10 full and 3 bytes inserted. With the flag set and the default of
            // 100, the new size is 110. Without the flag, or with _expansionSize at most 3, the
            // new size is 13.
            int new_size = isExpandByExpansionSize() && _expansionSize > byCounts ? currentCapacity + _expansionSize : currentCapacity + byCounts;
            _array = (byte[]) UtilsArrays.newPrimitiveInstance(byte.class,new_size);
            // Only the used part is carried over; slots past _counts in the new array start at
            // zero.
            System.arraycopy(tmp, 0, _array, 0, _counts);
        }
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

    public byte get(int idx) {
        if (idx >= _counts)
            throw new ArrayIndexOutOfBoundsException();
        return _array[idx];
    }

    /**
     * Returns false without writing when idx is at or past the count; set never grows the array.
     */
    public boolean set(int idx, byte val) {
        boolean result = false;
        if (idx < _counts) {
            _array[idx] = val;
            result = true;
        }
        return result;
    }

    public byte[] toByteArray() {
        // The copy is sized to the count, so spare capacity is left out and later writes to this
        // buffer do not affect the result.
        byte[] return_ = (byte[])UtilsArrays.newPrimitiveInstance(byte.class,_counts);
        System.arraycopy(_array,0, return_,0, _counts);
        return return_;
    }

    public int getSize() {
        return _counts;
    }

    public static void print(ExpandableByteArray arr) {
        for (int x = 0; x < arr.getSize(); x++) {
            System.out.println("arr[" + x + "]: " + arr.get(x));
        }
    }
}
