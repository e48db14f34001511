/*
 * Appends chars one at a time into a backing array and copies it into a larger one whenever it is
 * full. Only the first counts chars are valid. get throws for an index at or past counts, and set
 * returns false for one. insert(char[]) routes each char through insert(char), and toCharArray
 * passes the valid range 0 to counts to ArraysManipulation.copyArray.
 */
package pl.torvavik.base.common.arrays;

public class ExpandableCharArray {

    private char[] array;
    private int counts = 0;

    private static final int EXPANSION_SIZE = 100;
    private int expansionSize = EXPANSION_SIZE;
    private boolean expandByExpansionSize;

    public ExpandableCharArray(int initialSize){
        if(initialSize < 1)
            throw new IllegalArgumentException("initial size should be greater than 0.");
        array = new char[initialSize];
    }

    public void insert(char val){

        int currentCapacity = array.length;
        // With the flag set, capacity grows by expansionSize, otherwise by one char. Example: a
        // full capacity of 8 becomes 108 (default expansionSize) or 9.
        if(counts >= currentCapacity){
            // Contents are staged in temp, then copied back into the new array; the extra slots
            // start as char zero.
            char[] temp = new char[currentCapacity];
            for(int idx = 0; idx < currentCapacity; idx++){
                temp[idx] = array[idx];
            }
            if(isExpandByExpansionSize()){
                array = new char[currentCapacity + expansionSize];
            } else {
                array = new char[currentCapacity + 1];
            }
            for(int idx = 0; idx < currentCapacity; idx++){
                array[idx] = temp[idx];
            }
        }
        // Writing at counts before incrementing keeps counts equal to the number of stored chars.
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

    public void insert(char[] chars) {
        // A null array throws NullPointerException from the for-each; an empty one changes
        // nothing.
        for(char c: chars){
            insert(c);
        }
    }

    public char get(int idx) {
        if(idx >= counts)
            throw new ArrayIndexOutOfBoundsException();
        return array[idx];
    }

    public boolean set(int idx, char val) {
        boolean result = false;
        // set never appends: it returns false for an index at or past counts.
        if(idx < counts){
            array[idx] = val;
            result = true;
        }
        return result;
    }

    public char[] toCharArray() {
        // Only the stored chars are copied, not the spare capacity.
        return ArraysManipulation.copyArray(array,0,counts);
    }

    public int getSize() {
        return counts;
    }

    public static void print(ExpandableCharArray arr) {
        for(int x = 0; x < arr.getSize(); x++){
            System.out.println("arr[" + x + "]: " + arr.get(x));
        }
    }
}
