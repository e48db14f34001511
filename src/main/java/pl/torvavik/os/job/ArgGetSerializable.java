package pl.torvavik.os.job;

import android.support.annotation.Keep;

import java.io.Serializable;

import pl.torvavik.base.common.annotations.Requires;
import pl.torvavik.base.common.utils.UtilsObjects;

/**
 * Pairs names with values by array index. The arrays are stored as given, so later changes made by
 * the caller show through.
 */
@Keep
public class ArgGetSerializable<S extends java.io.Serializable,T extends S>
        implements Serializable,IArgsGet<T> {

    private static final int INDEX_NO_ID = -1;

    @Keep
    private static final long serialVersionUID = 1L;
    @Keep
    private final String[] _argNames;

    @Keep
    private final S[] _argValues;

    @Keep
    private final int _count;

    @Keep
    protected String[] getArgsNames() {
        return _argNames;
    }

    @Keep
    protected S[] getArgsValues() {
        return _argValues;
    }

    /**
     * count provided values in set
     *
     * @return values count >= 0
     */
    @Override
    @Keep
    public int count() {
        return _count;

    }

    /**
     * Returns null when the name is absent, the value is null, classForT is null, or the value is
     * not an instance of classForT. A wrong type never throws.
     */
    @Override
    public <T1 extends T> T1 get(Class<T1> classForT, String name) {
        S obj = getValue(name);
        if (obj != null) {
            if (classForT != null) {
                if (!classForT.isAssignableFrom(obj.getClass())) {
                    obj = null;
                }
            } else {
                obj = null;
            }
        }
        return (T1) obj;
    }

    /**
     * return object contained for name when names and values has same indexes
     *
     * @param name name of property
     * @return value for name or null
     */
    public S getValue(String name) {
        S value = null;
        int fIdx = getIndex(name);
        if (_argValues != null && fIdx != INDEX_NO_ID) {
            // Needed because the names array may be longer than the values array. A name past the
            // end of values gives null.
            if (_argValues.length > fIdx) {
                value = _argValues[fIdx];
            }
        }
        return value;
    }

    /**
     * return index of property in {@link #_argNames} or -1 when not found or names array is null
     *
     * @param name name of property
     * @return index >= 0 or INDEX_NO_ID(-1) when not found or names array is null
     */
    private int getIndex(String name) {
        // Starts at -1 and increments before comparing, so the first element gets index 0. With
        // duplicate names the first one wins. A null name never matches.
        int fIdx = INDEX_NO_ID;
        if (_argNames != null) {
            for (String obj : _argNames) {
                fIdx++;
                if (obj != null && obj.equals(name)) {
                    return fIdx;
                }
            }
        }
        return INDEX_NO_ID;
    }

    @Keep
    public ArgGetSerializable(final String[] argNames, final S[] argValues) {
        _argNames = argNames;
        _argValues = argValues;
        // Example: 3 names with 2 values gives a count of 0, yet getValue still finds the first
        // two.
        _count = (_argNames != null && _argValues != null &&
                _argNames.length == _argValues.length)
                ? _argNames.length : 0;
    }

    @Keep
    @Requires(actions = {"test required", "fix required"})
    public static <S extends Serializable, T extends Serializable> IArgsGet<T> asArgsGet(
            Object obj, Class<S> safeType) {
        IArgsGet<Serializable> getter = asArgsGet(obj);
        return (IArgsGet<T>) getter;
    }


    @Keep
    @Requires(actions = {"test required", "fix required"})
    public static IArgsGet<Serializable> asArgsGet(Object obj) {
        IArgsGet<Serializable> getter = null;
        if (obj != null) {
            // Any IArgsGet implementation is accepted. Null and other types give null.
            if (IArgsGet.class.isAssignableFrom(obj.getClass())) {
                getter = (IArgsGet<Serializable>) obj;
            }
        }
        return getter;
    }


    /**
     * return safe-fetched value from ArgsGet when it is assignable to wanted type
     *
     * @param instance on which argument get will be invoked
     * @param forName  of wanted type
     * @param name     of object inside instance ArgsGet
     * @return may be Serializable with safe check or null
     */
    @Keep
    public static <T extends Serializable> T getSafeFor(IArgsGet<Serializable> instance, Class<T> forName, String name) {
        // Fetched as Serializable first, then returned only when the check against forName passes,
        // so a value of another type gives null instead of a ClassCastException.
        Serializable safe = getSafe(instance, Serializable.class, name);
        return (UtilsObjects.isAssignableFrom(safe, forName)) ? (T) safe : null;
    }

    /**
     * safe fetch value for argument over IArgsGet
     *
     * @param instance on which set getter
     * @param name     argument to extract
     * @return value or null in case of null instance
     */
    @Keep
    public static <S extends Serializable> S getSafe(IArgsGet<S> instance, Class<S> forName, String name) {
        // A null instance gives null without calling get.
        return (instance != null) ? instance.get(forName, name) : null;
    }
}
