/*
 * Static number helpers: digit extraction, signed ceiling division, random draws and power-of-two
 * tests.
 */
package pl.torvavik.projects.android.datezone.uncleaned.utils;

import java.util.Random;

public class NumberUtils {
	/**
	 * Keeps only digits, so "a-12b3" parses as 123 and the sign is lost. A string with no digits
	 * throws NumberFormatException.
	 */
	public static int toInt(String s) throws NumberFormatException{
		String ret = s.replaceAll("[^\\d]", "");
		return Integer.parseInt(ret);
	}	
	/**
	 * Divides the magnitudes, rounds up and applies the combined sign: i=7 with precision=3 gives
	 * (7+3-1)/3=3, and i=-7 gives -3.
	 */
	public static long roundUp(long i, long precision) {
	    return ((i > 0 ? 1 : -1) * (precision > 0 ? 1 : -1)) * (Math.abs(i) + Math.abs(precision) - 1) / Math.abs(precision);
	}
	public static boolean getRand100Percent(int percent){
		// nextInt gives 0-99 and the compare uses <, so 0 percent is never true and
		// 100 is always true.
		return new Random().nextInt(100)<percent;

	}
	public static boolean[] getRandomBooleanArray(int size,int percents)
	{
		boolean[] out = new boolean[size];
		// Sets about size*percents/100 entries, one in each slice of the array at a random offset,
		// and positions past the end go to the last index. Example: size 10 at 30 percent gives 3
		// trues with slice (10+2)/3=4.
		int trues = (int)(size*percents*.01);
		int slice = (size + trues -1) / (trues != 0 ? trues : 1);
		Random rand = new Random();
		for(int i=0;i<trues;i++)
		{
			int modulation = rand.nextInt(slice);
			int r=(slice*i+modulation);
			if(r<size)
			{
				out[ r ]=true;
			}
			else
			{
				out[ size-1 ] = true;
			}
		}
		return out;
	}

	public double percent2dec(int percentageValue,int wholeVal){
	    return percentageValue/100.0*wholeVal;
    }
	/**
	 * Returns min plus 0 up to max-1, so (5,10) gives 5 to 14.
	 */
	public static int getRandomInt(int min, int max){
		return min + (int) (Math.random() * max);
	}

	public static boolean isPowerTwoSigned(int n){
		return n>0 && ((n-1)&n)==0;
	}
	/**
	 * Also true for 0 and Integer.MIN_VALUE, which the signed check excludes.
	 */
	public static boolean isPowerTwoUnSigned(int n){
		return ((n-1)&n)==0;
	}
}
