/*
 * Appends ints into a backing array that grows by a fixed EXPANSION_SIZE of 100 slots each time it
 * fills. Only the first counts values are readable through get, and set returns false for an index
 * at or past counts.
 */
package pl.torvavik.base.common.arrays;

public class ExpandableIntArray {

    private int[] array;
    private int counts = 0;

    private static final int EXPANSION_SIZE = 100;

    public ExpandableIntArray(int initialSize){
        if(initialSize < 1)
            throw new IllegalArgumentException("initial size should be greater than 0.");
        array = new int[initialSize];
    }

    public void insert(int val){

        int currentCapacity = array.length;
        if(counts >= currentCapacity){
            int[] temp = new int[currentCapacity];
            for(int idx = 0; idx < currentCapacity; idx++){
                temp[idx] = array[idx];
            }
            // Example: an initial size of 5 filled by five inserts grows to 105 on the sixth
            // insert, and the next 99 inserts need no copy.
            array = new int[currentCapacity + EXPANSION_SIZE];
            for(int idx = 0; idx < currentCapacity; idx++){
                array[idx] = temp[idx];
            }
        }
        // The post-increment writes the value first, so counts ends up as the stored size.
        array[counts++] = val;
    }

    public int get(int idx) {
        if(idx >= counts)
            throw new ArrayIndexOutOfBoundsException();
        return array[idx];
    }

    public boolean set(int idx, int val) {
        boolean result = false;
        if(idx < counts){
            array[idx] = val;
            result = true;
        }
        return result;
    }

    public int getSize() {
        return counts;
    }

    public static void print(ExpandableIntArray arr) {
        for(int x = 0; x < arr.getSize(); x++){
            System.out.println("arr[" + x + "]: " + arr.get(x));
        }
    }
}
