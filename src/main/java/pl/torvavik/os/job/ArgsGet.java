package pl.torvavik.os.job;

import android.support.annotation.Keep;

import pl.torvavik.base.common.annotations.Requires;
import pl.torvavik.base.common.utils.UtilsObjects;

/**
 * The same index pairing as ArgGetSerializable, without the Serializable bound. Here getIndex is
 * public.
 */
@Keep
public class ArgsGet<S, T extends S> implements IArgsGet<T> {

    private static final int INDEX_NO_ID = -1;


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


    @Keep
    @Requires(to = "forSerializeSubclass")
    public ArgsGet() {
        // With no arrays, count is 0 and every lookup returns null.
        this(null, null);
    }


    public ArgsGet(final String[] argNames, final S[] argValues) {
        _argNames = argNames;
        _argValues = argValues;
        // Count is nonzero only when both arrays are present and of equal length. Lookups do not
        // depend on it.
        _count = (_argNames != null && _argValues != null &&
                _argNames.length == _argValues.length)
                ? _argNames.length : 0;
    }

    /**
     * count provided values in set
     *
     * @return values count >= 0
     */
    @Override
    public int count() {
        return _count;

    }

    @Override
    public <T1 extends T> T1 get(Class<T1> classForT, String name) {
        S obj = getValue(name);
        if (obj != null) {
            if (classForT != null) {
                // A value of the wrong type, or a null classForT, yields null rather than a failed
                // cast.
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
            if (_argValues.length > fIdx) {
                // Guarded by the length check, since names may outnumber values.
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
    public int getIndex(String name) {
        // Pre-incremented from -1, so indexes start at 0. The first duplicate wins, and a null
        // name never matches.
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

    @Requires(actions = {"test required", "fix required"})
    public static <S> IArgsGet<S> asArgsGet(Object obj, Class<S> safeType) {
        IArgsGet<Object> getter = asArgsGet(obj);
        return (IArgsGet<S>) getter;
    }


    @Requires(actions = {"test required", "fix required"})
    public static IArgsGet<Object> asArgsGet(Object obj) {
        IArgsGet<Object> getter = null;
        if (obj != null) {
            if (IArgsGet.class.isAssignableFrom(obj.getClass())) {
                getter = (IArgsGet<Object>) obj;
            }
        }
        return getter;
    }

    /**
     * safe fetch value for argument over IArgsGet
     *
     * @param instance on which set getter
     * @param name     argument to extract
     * @return value or null in case of null instance
     */
    public static <T> T getSafe(IArgsGet<T> instance, Class<T> forName, String name) {
        // A null instance yields null.
        return (UtilsObjects.nonNull(instance)) ? instance.get(forName, name) : null;
    }
}
