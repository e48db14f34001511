/*
 * Bit-flag helpers on int values that test whether every bit of a mask is present, and that set,
 * flip or clear bits by returning a new value instead of changing anything in place. The test
 * methods combine a state and a mask through AccountStateHelper.getNewState. They then print and
 * log each listed bit that AccountStateHelper.isSet reports as present.
 */
package pl.torvavik.base.common.utils.integers;

import android.content.Intent;
import android.support.annotation.Keep;
import android.util.Log;

import pl.torvavik.os.users.base.AccountStateHelper;

public class UtilsIntegerFlags {
    private static final int EXAMPLE_FLAG = 0b0110011001100110;


    /**
     * checks if all bits of fromFlag are set in flagsToCheck
     */
    public static boolean isSet(int fromFlag, int flagsToCheck) {
        // A zero fromFlag always counts as set; e.g. fromFlag 0b0110 in 0b1110 gives 0b0110, so
        // the result is true.
        return (flagsToCheck & fromFlag) == fromFlag;
    }

    /**
     * checks if bits from second arg are inside first arg
     */
    public static boolean containsFlag(int flagsToCheck, int mask) {
        // This is the same test as isSet with the arguments swapped: OR-ing adds no new bits only
        // when all mask bits are already present.
        return (flagsToCheck | mask) == flagsToCheck;
    }

    public static int addFlag(int flag, int to) {
        return to | flag;
    }

    public static int addFlag(int flag, int to, boolean cond) {
        return cond ? addFlag(flag, to) : to;
    }

    public static int toggleFlag(int flag, int to) {
        return to ^ flag;
    }

    public static int unsetFlag(int flag, int from){
        // E.g. from 0b1011 with flag 0b0011 gives 0b1000.
        return from & ~flag;
    }



    public static void testFlags(int flagsToCheck, int... test) {
        // index counts positions in the argument list, not bit numbers: 1<<30 in doTestFlags is
        // reported at index 8.
        int index = 0;
        for (int cur:test) {
            boolean isSet = AccountStateHelper.isSet(flagsToCheck,cur);
            if(isSet) {
                System.out.println("testFlags is set: "+cur+" at index: "+index);
                Log.i("FFFS","testFlags is set: "+cur+" at index: "+index);
            }
            index++;
        }
    }

    public static void doTestFlags(int state,int mask) {
        int newState = AccountStateHelper.getNewState(mask,state,true);
        testFlags(newState,
                1<<0,1<<1,1<<2,1<<3,1<<4,1<<5,1<<6,1<<7,
                1<<30,1<<29,1<<28,1<<27,1<<26,1<<25,1<<24,1<<23,1<<22,
                1<<21,1<<20,1<<19,
                1<<19,1<<19,
                1<<18,1<<17,1<<16,1<<15,1<<14,1<<13,1<<12,
                1<<30,1<<29,1<<28,1<<27,
                1<<21
                );
    }

    @Keep
    public static void doTestDriFlag() {
        doTestFlags(0,512);
    }

    @Keep
    public static void doTestNewTaskFlag() {
        doTestFlags(0,Intent.FLAG_ACTIVITY_NEW_TASK);
    }

}
