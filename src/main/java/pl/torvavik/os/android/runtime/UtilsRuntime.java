/*
 * Calls members of dalvik.system.VMRuntime by reflection: JIT control, clearing the growth limit,
 * hidden API exemptions, deduplication of warnings, and the used-hidden-API flag. Each operation
 * looks up the VMRuntime class, gets the named declared method, makes it accessible, and invokes
 * it on the shared runtime instance from getRuntime. Each plain variant throws the reflection
 * exceptions. The try variants catch them, print the stack trace, and return a neutral value. The
 * hidden API helpers expect UnsealHiddenApi.unseal to have run first.
 */
package pl.torvavik.os.android.runtime;

import android.support.annotation.Keep;
import android.support.annotation.RequiresApi;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import pl.torvavik.base.common.annotations.ApiOs;
import pl.torvavik.base.common.annotations.Requires;
import pl.torvavik.base.common.utils.UtilsBoolean;
import pl.torvavik.base.common.utils.reflections.UtilsAccessible;
import pl.torvavik.base.common.utils.reflections.UtilsReflections;

@Keep
public class UtilsRuntime {

    private static final String CLASS_dalvik_system_VMRuntime = "dalvik.system.VMRuntime";
    private static final String METHOD_VM_RUNTIME_setHiddenApiExemptions = "setHiddenApiExemptions";
    private static final String METHOD_VM_RUNTIME_disableJitCompilation = "disableJitCompilation";
    private static final String METHOD_VM_RUNTIME_startJitCompilation = "startJitCompilation";

    private static final String
            METHOD_VM_RUNTIME_setDedupeHiddenApiWarnings = "setDedupeHiddenApiWarnings"
            , METHOD_VM_RUNTIME_hasUsedHiddenApi = "hasUsedHiddenApi";

    /**
     * The VMRuntime instance is cached after the first successful lookup. It is read and written
     * only under the UtilsRuntime class lock.
     */
    private static Object _cachedRuntime;

    @ApiOs(osName = "Android")
    @Keep
    public static Class getDalvikRuntimeClass(ClassLoader classLoader,boolean initialize,boolean warnNullLoader)
            throws ClassNotFoundException {
        return UtilsReflections.getClassForNameViaClassLoader(CLASS_dalvik_system_VMRuntime, initialize
                , classLoader, warnNullLoader);
    }

    @ApiOs(osName = "Android")
    @Keep
    public static Class getDalvikRuntimeClass() throws ClassNotFoundException {
        // This passes a null class loader, initializes the class, and turns off the warning about
        // the null loader.
        return getDalvikRuntimeClass(null,true,false);
    }

    private static final String STATIC_METHOD_VM_RUNTIME_getRuntime = "getRuntime";

    @ApiOs(osName = "Android")
    public static Object getRuntime() throws ClassNotFoundException, InvocationTargetException, IllegalAccessException, NoSuchMethodException {
        synchronized (UtilsRuntime.class) {
            // If getRuntimeInter throws, nothing is cached, and the next call tries again.
            if (_cachedRuntime == null) {
                _cachedRuntime = getRuntimeInter();
            }
            return _cachedRuntime;
        }
    }

    @ApiOs(osName = "Android")
    public static Object getRuntimeInter() throws ClassNotFoundException, InvocationTargetException, IllegalAccessException, NoSuchMethodException {
        Method m = getDalvikRuntimeClass().getDeclaredMethod(STATIC_METHOD_VM_RUNTIME_getRuntime);
        UtilsAccessible.setAccessible(m,true);
        // The receiver is null because getRuntime is static on VMRuntime.
        return m.invoke(null);
    }

    @ApiOs(osName = "Android")
    public static boolean clearGrowingLimit() throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Method m = getDalvikRuntimeClass().getDeclaredMethod(METHOD_VM_RUNTIME_clearGrowthLimit);
        UtilsAccessible.setAccessible(m,true);
        m.invoke(getRuntime());
        // This returns true only once the invoke has finished. Any failure comes out as an
        // exception, so false is never returned.
        return true;
    }

    private static final String METHOD_VM_RUNTIME_clearGrowthLimit = "clearGrowthLimit";

    @ApiOs(osName = "Android")
    public static boolean startJIT() throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Method m = getDalvikRuntimeClass().getDeclaredMethod(METHOD_VM_RUNTIME_startJitCompilation);
        UtilsAccessible.setAccessible(m,true);
        m.invoke(getRuntime());
        return true;
    }

    @ApiOs(osName = "Android")
    public static boolean disableJIT() throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Method m = getDalvikRuntimeClass().getDeclaredMethod(METHOD_VM_RUNTIME_disableJitCompilation);
        UtilsAccessible.setAccessible(m,true);
        m.invoke(getRuntime());
        return true;
    }

    @Requires(to = "call another method before invoke it",what = "pl.torvavik.os.android.runtime.UnsealHiddenApi.unseal(Context)")
    @RequiresApi(28)
    public static void setDedupeHiddenApiWarnings(boolean dedupe)
            throws ClassNotFoundException, NoSuchMethodException
            , IllegalAccessException, InvocationTargetException {
        final Method m = getDalvikRuntimeClass().getDeclaredMethod(METHOD_VM_RUNTIME_setDedupeHiddenApiWarnings
                , boolean.class );
        UtilsAccessible.setAccessible(m,true);
        m.invoke(getRuntime(),dedupe);
    }

    @RequiresApi(28)
    public static void trySetDedupeHiddenApiWarnings(boolean dedupe){
        try {
            setDedupeHiddenApiWarnings(dedupe);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Requires(to = "call another method before invoke it",what = "pl.torvavik.os.android.runtime.UnsealHiddenApi.unseal(Context)")
    @RequiresApi(28)
    public static void setHiddenApiExemptions(String[] priviligedSignaturesPrefixes)
            throws ClassNotFoundException, NoSuchMethodException
            , IllegalAccessException, InvocationTargetException {
        final Method m = getDalvikRuntimeClass().getDeclaredMethod(METHOD_VM_RUNTIME_setHiddenApiExemptions
                , String[].class );
        UtilsAccessible.setAccessible(m,true);
        // A String[] can be assigned to Object[]. Passed bare, it would become the invoke argument
        // list itself. For example, {"L"} would pass one String where a String[] is expected, and
        // two prefixes would be the wrong number of arguments.
        m.invoke(getRuntime(), new Object[]{priviligedSignaturesPrefixes}); // pass the array as a single varargs argument
    }

    @RequiresApi(28)
    public static void trySetHiddenApiExemptions(String[] priviligedSignaturesPrefixes){
        try {
            setHiddenApiExemptions(priviligedSignaturesPrefixes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @RequiresApi(28)
    public static boolean hasUsedHiddenApi()
            throws ClassNotFoundException, NoSuchMethodException
            , InvocationTargetException, IllegalAccessException {
        final Method m = getDalvikRuntimeClass().getDeclaredMethod(METHOD_VM_RUNTIME_hasUsedHiddenApi);
        UtilsAccessible.setAccessible(m,true);
        Object res = m.invoke(getRuntime());
        // The reflected result is turned into a boolean with false as the fallback value.
        boolean ret = UtilsBoolean.toBoolean(res,false);
        return ret;
    }

    @RequiresApi(28)
    public static boolean tryHasUsedHiddenApi(){
        try {
            return hasUsedHiddenApi();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is reached only after an exception, so false here means either "not used" or "could
        // not check".
        return false;
    }
}
