/*
 * Static random helpers, each drawing from a new java.util.Random per call. Most of them scale a
 * long by a tenth-step factor from getFactorOne and truncate the product, with an optional floor
 * or offset. genAddFactoredOne repeats that draw until it has the requested number of distinct
 * results.
 */
package pl.torvavik.base.common.utils.math;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import pl.torvavik.base.common.arrays.ArraysManipulation;

public class UtilsRandom {
    
    public static int generateRandomInteger(int min, int max) {
        Random rand = new Random();
        // Both bounds are inclusive: min 3, max 5 gives nextInt(3), so 0..2, shifted to 3..5. If
        // max is below min, the bound is not positive and nextInt throws.
        return rand.nextInt(max-min+1) + min;
    }
    
    public static float getFactor(int factor){
        // factor must be positive; factor 4 yields 0, 0.25, 0.5 or 0.75, never 1.
        int fac = new Random().nextInt(factor);
        return (float)fac/(float)factor;
    }
    
    public static float getFactorOne(){
        int fac = new Random().nextInt(10);
        return (float)fac/10;
    }
    
    public static long getFactoredOne(long toFactor){
        float factorOne = getFactorOne();
        // Truncates toward zero, e.g. a factor of 0.5 on 1000 gives 500.
        return (long)(factorOne*toFactor);
    }
    
    
    public static long getMinFactoredOne(long min,long toFactor){
        float factorOne = getFactorOne();
        long get = (long)(factorOne*toFactor);
        // Acts as a floor: with min 300, toFactor 1000 and a factor of 0.2, the product 200 is
        // raised to 300.
        if(get<=min) get=min;
        return get;
    }
    
    public static long getAddFactoredOne(long add,long toFactor){
        float factorOne = getFactorOne();
        long get = (long)(factorOne*toFactor);
        return get+add;
    }
    
    public static long[] genAddFactoredOne(long add,long toFactor,int count){
        Map<Long,Long> _intMap=new HashMap<Long,Long>();
        // Only ten factor values exist, so count must not exceed the number of distinct sums they
        // can produce, or this loop keeps running.
        while (_intMap.size()<count){
            float factorOne = getFactorOne();
            long get = (long)(factorOne*toFactor);
            long sum = (get+add);
            // The map works as a set, so a repeated sum does not grow it; the returned order
            // follows the HashMap key order, not the draw order.
            _intMap.put(sum,sum);
        }
        Set<Long> keys = _intMap.keySet();
        Number[] toArray = keys.toArray(new Long[keys.size()]);
        
        return ArraysManipulation.Long2long((Long[])toArray);
    }
}
