/*
 * Appends bytes into a backing array that grows by a fixed 100 bytes whenever it is full. Only the
 * first counts bytes are readable through get, and set overwrites only those, returning false
 * otherwise.
 */
package pl.torvavik.base.common.arrays;

public class StepGrowByteArray {

    private byte[] array;
    private int counts = 0;

    private static final int EXPANSION_SIZE = 100;

    public StepGrowByteArray(int estimatedSize) {
        if (estimatedSize < 1) {
            throw new IllegalArgumentException("initial size should be greater than 0.");
        }
        array = new byte[estimatedSize];
    }

    /**
     * insert byte to end of internal buffer
     *
     * @param val a value to insert
     */
    public void insert(byte val) {
        int currentCapacity = array.length;
        // Example: capacity 2 holding 2 bytes; the next insert copies them into a 102-byte array,
        // leaving 99 free slots.
        if (counts >= currentCapacity) {
            byte[] tmp = new byte[currentCapacity];
            System.arraycopy(array, 0, tmp, 0, currentCapacity);
            array = new byte[currentCapacity + EXPANSION_SIZE];
            System.arraycopy(tmp, 0, array, 0, currentCapacity);
        }
        // counts is incremented after the write, so it always indexes the next free slot.
        array[counts++] = val;
    }

    public byte get(int idx) {
        if (idx >= counts)
            throw new ArrayIndexOutOfBoundsException();
        return array[idx];
    }

    public boolean set(int idx, byte val) {
        boolean result = false;
        if (idx < counts) {
            array[idx] = val;
            result = true;
        }
        return result;
    }

    public int getSize() {
        return counts;
    }

    public static void print(StepGrowByteArray arr) {
        for (int x = 0; x < arr.getSize(); x++) {
            System.out.println("arr[" + x + "]: " + arr.get(x));
        }
    }
}
