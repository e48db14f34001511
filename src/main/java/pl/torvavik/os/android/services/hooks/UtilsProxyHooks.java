package pl.torvavik.os.android.services.hooks;

import android.os.IBinder;
import android.os.IInterface;
import android.support.annotation.Keep;

import java.lang.reflect.Proxy;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import pl.torvavik.os.android.services.hooks.base.HookHandler;

/**
 * Builds dynamic proxies whose calls go through a hook handler.
 */
@Keep
public class UtilsProxyHooks {

    /**
     * A proxy's invocation handler, named by the descriptor of the interface it hooks.
     */
    @Keep
    public interface IHook {
        String getDescriptor();
    }

    /**
     * A hook that answers queryLocalInterface with a new hooked proxy.
     */
    @Keep
    public interface IQueryLocalIfaceHook extends IHook {
        IInterface queryLocalInterface(String interfaceName);
    }

    /**
     * A proxy implementing the interfaces, each call going through a new HookHandler over origin.
     * Returns the pair (proxy, handler).
     */
    @Keep
    public static Map.Entry<Object, IHook> createPairIInterfaceHookProxyIInterface(Object origin, Class<?>[] interfaces, String descriptor) {
        HookHandler handler = new HookHandler(origin, descriptor);
        Object proxy = Proxy.newProxyInstance(getClassLoader(origin), interfaces, handler);
        return new AbstractMap.SimpleImmutableEntry<Object, IHook>(proxy, handler);
    }

    /**
     * As createPairIInterfaceHookProxyIInterface, with IBinder added to the interfaces, for
     * services that are themselves binders.
     */
    @Keep
    public static Map.Entry<Object, IHook> createPairIInterfaceHookProxyIInterfaceIBinder(Object origin, Class<?>[] interfaces, String descriptor) {
        List<Class<?>> all = new ArrayList<>(interfaces != null ? Arrays.asList(interfaces) : new ArrayList<Class<?>>());
        if (!all.contains(IBinder.class)) {
            all.add(IBinder.class);
        }
        return createPairIInterfaceHookProxyIInterface(origin, all.toArray(new Class<?>[0]), descriptor);
    }

    private static ClassLoader getClassLoader(Object origin) {
        return origin != null && origin.getClass().getClassLoader() != null
                ? origin.getClass().getClassLoader() : UtilsProxyHooks.class.getClassLoader();
    }
}
