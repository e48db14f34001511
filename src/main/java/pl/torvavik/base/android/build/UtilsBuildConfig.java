package pl.torvavik.base.android.build;

import android.support.annotation.Keep;

import java.lang.reflect.Field;
import java.util.AbstractMap;
import java.util.Map;

/**
 * Reads the build numbers of a BuildConfig class.
 */
@Keep
public final class UtilsBuildConfig {

    public static final String VERSION_BUILD_LIB_FIELD = "VERSION_BUILD_LIB";

    public static final String VERSION_BUILD_APP_FIELD = "VERSION_BUILD_APP";

    private UtilsBuildConfig() {
    }

    /**
     * The build numbers of the library and of the app of the BuildConfig class.
     *
     * @param buildConfigClass the BuildConfig class, may be null
     * @return (VERSION_BUILD_LIB, VERSION_BUILD_APP), null when the class or a field is missing
     */
    @Keep
    public static Map.Entry<Integer, Integer> getVersionBuildPairAppNoThrow(Class<?> buildConfigClass) {
        Integer lib = getIntFieldNoThrow(buildConfigClass, VERSION_BUILD_LIB_FIELD);
        Integer app = getIntFieldNoThrow(buildConfigClass, VERSION_BUILD_APP_FIELD);
        return lib != null && app != null ? new AbstractMap.SimpleImmutableEntry<>(lib, app) : null;
    }

    private static Integer getIntFieldNoThrow(Class<?> clazz, String fieldName) {
        if (clazz == null) {
            return null;
        }
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            Object value = field.get(null);
            return value instanceof Integer ? (Integer) value : null;
        } catch (Exception e) {
            return null;
        }
    }
}
