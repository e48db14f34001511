/*
 * Appends bytes one at a time into a backing array and copies it into a larger one when full. Only
 * the first counts bytes are valid; get rejects any index at or past counts, and set returns false
 * for one. insert(byte[]) feeds each byte through insert(byte), so growth is checked per byte.
 * toCharArray asks ArraysManipulation.copyArray for the range 0 to counts.
 */
package pl.torvavik.base.common.arrays;

public class ExpandableByteBuffer {

    private byte[] array;
    private int counts = 0;

    private static final int EXPANSION_SIZE = 100;
    private int expansionSize = EXPANSION_SIZE;
    private boolean expandByExpansionSize;

    public ExpandableByteBuffer(int estimatedSize) {
        if (estimatedSize < 1) {
            throw new IllegalArgumentException("initial size should be greater than 0.");
        }
        array = new byte[estimatedSize];
    }

    public void insert(byte val) {

        int currentCapacity = array.length;
        // Grows by expansionSize when the flag is set, otherwise by one byte. Example: a full
        // capacity of 4 becomes 104 or 5; without the flag every later insert regrows and copies
        // again.
        if (counts >= currentCapacity) {
            // Old contents are staged in temp and copied into the new, larger array; slots past
            // currentCapacity start at zero.
            byte[] temp = new byte[currentCapacity];
            for (int idx = 0; idx < currentCapacity; idx++) {
                temp[idx] = array[idx];
            }
            if (isExpandByExpansionSize()) {
                array = new byte[currentCapacity + expansionSize];
            } else {
                array = new byte[currentCapacity + 1];
            }
            for (int idx = 0; idx < currentCapacity; idx++) {
                array[idx] = temp[idx];
            }
        }
        // counts moves past the written slot, so it always indexes the next free position.
        array[counts++] = val;
    }

    public boolean isExpandByExpansionSize() {
        return expandByExpansionSize;
    }

    public void setExpandByExpansionSize(boolean expandByExpansionSize) {
        this.expandByExpansionSize = expandByExpansionSize;
    }

    public void setExpansionSize(int expansionSize) {
        this.expansionSize = expansionSize;
    }

    public void insert(byte[] bytes) {
        // A null array throws NullPointerException from the for-each; an empty one inserts
        // nothing.
        for (byte c : bytes) {
            insert(c);
        }
    }

    public byte get(int idx) {
        if (idx >= counts)
            throw new ArrayIndexOutOfBoundsException();
        return array[idx];
    }

    /**
     * Only slots already filled can be overwritten; an index at or past counts returns false and
     * nothing changes.
     */
    public boolean set(int idx, byte val) {
        boolean result = false;
        if (idx < counts) {
            array[idx] = val;
            result = true;
        }
        return result;
    }

    public byte[] toCharArray() {
        return ArraysManipulation.copyArray(array, 0, counts);
    }

    public int getSize() {
        return counts;
    }

    public static void print(ExpandableByteBuffer arr) {
        for (int x = 0; x < arr.getSize(); x++) {
            System.out.println("arr[" + x + "]: " + arr.get(x));
        }
    }
}
