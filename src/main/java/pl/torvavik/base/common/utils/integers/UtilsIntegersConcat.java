/*
 * Packs two ints into one long with X in the high 32 bits, and two shorts into one int with A in
 * the high 16 bits; the getters split them back.
 */
package pl.torvavik.base.common.utils.integers;

public class UtilsIntegersConcat {

    public long asLongXY(int X, int Y) {
        // Masking Y stops a negative Y's sign extension from overwriting X.
        return (long) X << 32 | (Y & 0xFFFFFFFFL);
    }
    public int getX(long loc) {
        return (int) ((loc >> 32) & 0xFFFFFFFFL);
    }
    public int getY(long loc) {
        return (int) (loc & 0xFFFFFFFFL);
    }

    int combineAB(short A, short B){
        return A << 16 | (B & 0xFFFF);
    }
    short getA(int C){
        return (short)(C >> 16);
    }
    short getB(int C){
        return (short)(C & 0xFFFF);
    }

}
