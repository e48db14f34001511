package pl.torvavik.base.android.services.session;

import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import pl.torvavik.base.android.base.binders.ISessionAndSettingsBinder;
import pl.torvavik.base.android.utils.binder.UtilsBinder;
import pl.torvavik.base.common.utils.reflections.UtilsAccessible;

/**
 * proxy factory for proxies of binders
 */
public class BinderProxyFactory {

    /**
     * Shared by all callers. While it is null, asInterface returns null for every binder that is
     * not a matching local object.
     */
    private static Class<? extends ISessionAndSettingsBinder> proxyClass = null;

    protected static void setProxyClass(Class<? extends ISessionAndSettingsBinder> proxyClass) {
        BinderProxyFactory.proxyClass = proxyClass;
    }

    /**
     * converts binder into session and settings binder interface
     *
     * @param obj a binder object to cast into session and settings interface
     * @return a casted local binder object, otherwise a new instance of the set proxy class
     * wrapping the binder, or null when no proxy class is set or it can not be instantiated
     */
    public static ISessionAndSettingsBinder asInterface(IBinder obj) {
        // queryLocalInterface is asked only when UtilsBinder.nonEmptyDescriptor accepts obj;
        // otherwise the lookup is skipped and the proxy path is taken.
        IInterface binderService = UtilsBinder.nonEmptyDescriptor(obj) ?
                obj.queryLocalInterface(SessionBinderStub.DESCRIPTOR) : null;
        // A local object is returned only if it really implements ISessionAndSettingsBinder; any
        // other local interface falls back to a proxy.
        return binderService != null && ISessionAndSettingsBinder.class
                .isAssignableFrom(binderService.getClass()) ?
                        (ISessionAndSettingsBinder)binderService : getDefaultProxy(obj);
    }
    
    /**
     * Reflection failures are swallowed, so null comes back both when no class is set and when the
     * proxy cannot be constructed.
     */
    private static ISessionAndSettingsBinder getDefaultProxy(IBinder obj) {
        ISessionAndSettingsBinder sessionAndSettingsBinder = null;
        try {
            if (proxyClass != null) {
                sessionAndSettingsBinder = instantiate(proxyClass, new Class[]{IBinder.class},
                        new Object[]{obj});
            }
        } catch (InstantiationException
                | IllegalAccessException
                | NoSuchMethodException
                | InvocationTargetException e) {
                    /* do nothing */
        }
        return sessionAndSettingsBinder;
    }

    /**
     * getConstructor finds only public constructors, so the proxy class needs a public constructor
     * taking exactly one IBinder.
     */
    protected static ISessionAndSettingsBinder instantiate(
            Class<? extends ISessionAndSettingsBinder> proxyClass,
            Class[] parameterTypes,
            Object[] params)
            throws NoSuchMethodException, IllegalAccessException,
            InvocationTargetException, InstantiationException {
        Constructor<? extends ISessionAndSettingsBinder> constructor =
                proxyClass.getConstructor(parameterTypes);
        UtilsAccessible.setAccessible(constructor, true);
        return constructor.newInstance(params);
    }



}
