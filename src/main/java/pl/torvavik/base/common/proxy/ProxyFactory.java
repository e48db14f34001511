/*
 * Builds java.lang.reflect.Proxy instances for interfaces given as Class objects or as class names
 * resolved through a ClassLoader. forNames loads each name and then either throws or proxies only
 * the interfaces that loaded. get checks the interface array and installs a handler that prints
 * each invoked method and returns a zero value for primitive return types and null otherwise.
 */
package pl.torvavik.base.common.proxy;

import android.support.annotation.Keep;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.common.arrays.ArraysManipulation;
import pl.torvavik.base.common.utils.reflections.UtilsReflections;

@Keep
public class ProxyFactory {

    @Keep
    public static Object forNamesForce(ClassLoader clsLoader, String... clsNames){
        return forNames(clsLoader, true, clsNames);
    }

    @Keep
    public static Object forNames(ClassLoader clsLoader, boolean forceClassCreations, String... clsNames){
        List<Class<?>> loadedClasses = new ArrayList<>();
        List<String> failed = new ArrayList<>();
        for(String str : clsNames){
            // A null result counts as a failure; with force off, failed names are dropped, so the
            // proxy can implement fewer interfaces than were named.
            Class loaded = UtilsReflections.getClassForNameViaClassLoaderOrNull(str,false, clsLoader);
            if(loaded != null){
                loadedClasses.add(loaded);
            }else{
                failed.add(str);
            }
        }
        if(forceClassCreations && failed.size() > 0){
            throw new IllegalStateException("Cant instantiate on force all proxy ifaces: "+ ArraysManipulation.getAsCrlfStr(failed));
        }
        // If no name loaded, the empty array fails validateIfaces and null is returned.
        return get(clsLoader, loadedClasses.toArray(new Class[0]));
    }

    @Keep
    public static Object get(Class<?> iface){
        // A null iface passes a null loader and then fails validation, so the result is null.
        return get(iface != null ? iface.getClassLoader() : null,iface);
    }

    @Keep
    public static Object get(ClassLoader clsLoader, Class<?>... iface){
        if(!validateIfaces(iface)){
            return null;
        }
        return  Proxy.newProxyInstance(clsLoader,iface,new InvocationHandler() {
            @Keep
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                System.out.println(method);

                // Primitive return types need a boxed zero, because a null returned for them makes
                // the proxy call throw a NullPointerException when it unboxes the value.
                return defaultValueFor(method.getReturnType());
            }
        });
    }

    private static Object defaultValueFor(Class<?> type) {
        if (type == boolean.class) return Boolean.FALSE;
        if (type == char.class) return '\0';
        if (type == byte.class) return (byte) 0;
        if (type == short.class) return (short) 0;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == float.class) return 0f;
        if (type == double.class) return 0d;
        return null;
    }

    /**
     * True only for a non-empty array with no null element; a null or empty array gives false.
     */
    private static boolean validateIfaces(Class<?>[] iface) {
        if(iface != null && iface.length > 0){
            for(Class<?> cls : iface){
                if (cls == null){
                    return false;
                }
            }
            return true;
        }
        return false;
    }

}
