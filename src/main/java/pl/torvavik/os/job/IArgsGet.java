package pl.torvavik.os.job;

import android.support.annotation.Keep;

/**
 * Named lookup typed to B. Callers get null instead of a cast failure.
 */
@Keep
public interface IArgsGet<B> {

    /**
     * count provided values in set
     * @return values count >= 0
     */
    int count();

    /**
     * Return object inside set by it name
     * @param classForT class for which cast object
     * @param name of property
     * @return object assignable to classForT or null
     */
    <T extends B> T get(Class<T> classForT, String name);

}
