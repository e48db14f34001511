/*
 * Keeps a process-wide registry of session managers keyed by instance name and builds them through
 * a factory step. initialize reflectively creates a throwaway factory instance of the given class
 * and asks it to make the real manager from the name, settings, password storage and optional
 * proxy. It then registers that manager and runs its boot callback once it reports itself
 * initialized. getInstance throws unless the name is registered and initialized, while
 * getInstanceNoThrow returns null only when the name is absent. Every method that touches the map
 * is synchronized on SM.class, and the static user helpers just query a given manager.
 */
package pl.torvavik.os.managers.sessions;

import android.support.annotation.Keep;

import ch.qos.logback.classic.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.base.common.utils.reflections.UtilsAccessible;
import pl.torvavik.os.android.threads.IOnBootComponent;
import pl.torvavik.os.settings.ISettings;

public final class SM
{

    /**
     * Null until the first add, so peekInstance and remove treat null as an empty registry. It is
     * a plain HashMap, so all access stays inside synchronized methods.
     */
    private volatile static Map<String, ISessionManager> _sessionManagerInstances;

    private static StringBuilder messageBuilder;

    private static String message;

    /**
     * Builds the shared failure message once, when the class loads; the class names are taken from
     * StackTraceInfo at that moment, not from each later failing caller.
     */
    static
    {
        messageBuilder = new StringBuilder().append("Fatal exception in: ")
                .append(StackTraceInfo.getInvokingClassName())
                .append(AsciiStrings.STRING_SPACE)
                .append(StackTraceInfo.getCurrentClassName());
        message = messageBuilder
                .append(" is not initialized, call initialize(..) method first.")
                .toString();

    }

    private static Logger getLogger()
    {
        return DLogger.get().getRootLogger();
    }

    /**
     * Checked before every diagnostic log in this class, so the stack-trace and class-loader
     * logging only runs in strict debug mode.
     */
    protected static boolean isStrictDebugEnabled()
    {
        return DLogger.get().isStrictDebugEnabled();
    }

    /**
     * Silently replaces any manager already stored under the same name without cleaning it up, and
     * always returns true. A null instance is stored too, and later lookups then see it as
     * missing.
     */
    public synchronized static boolean add(String instanceName, ISessionManager instance)
    {
        if(isStrictDebugEnabled())
        {
            getLogger().error(StackTraceInfo.getLogTrace(10));
            getLogger().error("ADD SM CL THIS {}", SM.class.getClassLoader().toString());
        }
        if(_sessionManagerInstances == null)
        {
            _sessionManagerInstances = new HashMap<String, ISessionManager>();
        }
        _sessionManagerInstances.put(instanceName, instance);
        return true;
    }

    /**
     * True only when the registry exists and held a non-null entry under the name; the removed
     * manager is not cleaned up.
     */
    public synchronized static boolean remove(String instanceName)
    {
        return _sessionManagerInstances != null && _sessionManagerInstances.remove(instanceName) != null;
    }

    /**
     * A registered but uninitialized manager is treated like a missing one, and both cases throw
     * with the shared message.
     */
    public synchronized static ISessionManager getInstance(String instanceName) throws IllegalStateException
    {
        ISessionManager instanceNoThrow = getInstanceNoThrow(instanceName);
        if(instanceNoThrow != null && instanceNoThrow.isInitialized())
        {
            return instanceNoThrow;
        }
        throw new IllegalStateException(message);
    }

    public synchronized static ISessionManager getInstanceNoThrow(String instanceName)
    {
        if(isStrictDebugEnabled())
        {
            getLogger().trace("Getting SessionManager instance...");
        }
        // Unlike getInstance, this returns a registered manager even when it is not initialized.
        ISessionManager instance = peekInstance(instanceName);
        if(instance == null)
        {
            // logNull logs only in strict debug mode and returns null, so callers must check the
            // result.
            return logNull();
        }
        return instance;
    }

    /**
     * Looks up the "SM-D" name and throws if that manager is absent or not initialized.
     */
    public synchronized static ISessionManager getDefault() throws IllegalStateException
    {
        return getInstance(ISessionManager.SessionManagerNames.DEFAULT_INSTANCE_NAME);
    }

    @Keep
    public synchronized static ISessionManager getDefaultNoThrow()
    {
        return getInstanceNoThrow(ISessionManager.SessionManagerNames.DEFAULT_INSTANCE_NAME);
    }

    @Keep
    private static ISessionManager logNull()
    {
        if(isStrictDebugEnabled())
        {
            getLogger().error(message);
        }
        return null;
    }


    /**
     * Convenience overload that passes a null proxy; the cast and explicit type arguments select
     * the five-argument overload.
     */
    public synchronized static <S extends ISessionManager> boolean initialize(
            String instanceName,
            Class<S> managerClass,
            ISettings settings,
            IPasswordStorage passwordStorage)
            throws IllegalStateException
    {
        return SM.<S, ISessionManagerProxy>initialize(
                instanceName,
                managerClass,
                settings,
                passwordStorage,
                (ISessionManagerProxy) null
        );
    }

    public synchronized static <S extends ISessionManager, P extends ISessionManagerProxy> boolean initialize(
            String instanceName,
            Class<S> managerClass,
            ISettings settings,
            IPasswordStorage passwordStorage,
            P managerProxy)
            throws IllegalStateException
    {
        if(isStrictDebugEnabled())
        {
            getLogger().error(StackTraceInfo.getLogTrace(10));
            getLogger().error("INIT SM CL THIS {}", SM.class.getClassLoader().toString());
            getLogger().error("INIT CM CL FOR {}", managerClass.getClassLoader().toString());
        }
        // Packed in this order: name, settings, password storage, proxy. make(Object[]) receives
        // the array unchanged, so the manager class must read it in this order.
        final Object[] args = new Object[]{instanceName, settings, passwordStorage, managerProxy};
        try
        {
            // the factory instance is created first and then makes the real manager from args
            Constructor<S> constructor = managerClass.getDeclaredConstructor(boolean.class, String.class);
            // The class must declare a (boolean, String) constructor; without one, the
            // NoSuchMethodException becomes an IllegalStateException below.
            if(constructor != null)
            {
                // Allows a non-public factory constructor to be invoked.
                UtilsAccessible.setAccessible(constructor, true);
                // The factory instance is built with true and "SM-F"; it is only used to call make
                // and is never registered.
                Object[] objects = new Object[]{true, ISessionManager.SessionManagerNames.FACTORY_INSTANCE_NAME};
                S manager = constructor.newInstance(objects);
                if(isStrictDebugEnabled())
                {
                    getLogger().error("INIT SM CL S {}", manager.getClass().getClassLoader().toString());
                }
                // The object make returns is the one registered and checked, and it may differ
                // from the factory instance.
                ISessionManager sessionManager = manager.make(args);
                if(isStrictDebugEnabled())
                {
                    getLogger().error("INIT SM CL MAKE {}", sessionManager.getClass().getClassLoader().toString());
                }
                // Registered before the state check, so a manager that make returns uninitialized
                // stays in the map even though initialize then throws.
                SM.add(instanceName, sessionManager);

                // onInitialized runs only when the new manager already reports initialized and
                // asComponent returns non-null.
                if(SM.getState(instanceName))
                {
                    IOnBootComponent component = sessionManager.asComponent();
                    if(component != null)
                    {
                        component.onInitialized();
                    }
                }
            }
        }
        catch(NoSuchMethodException e)
        {
            // Each reflection failure is rethrown as IllegalStateException naming the class; the
            // caught exception is not chained as its cause.
            throw new IllegalStateException("Can't find a default/factory <init>(boolean) constructor/method in:"
                    + managerClass);
        }
        catch(IllegalAccessException e)
        {
            throw new IllegalStateException("Can't access default/factory <init>(boolean) constructor in:"
                    + managerClass);
        }
        catch(InstantiationException e)
        {
            throw new IllegalStateException("Can't instantiate using default/factory <init>(boolean) constructor for:"
                    + managerClass);
        }
        catch(InvocationTargetException e)
        {
            throw new IllegalStateException("Invocation exception while initializing SM with factory for:"
                    + managerClass  + e.getMessage());
        }
        // Rechecks the registry, so initialize either returns true or throws; false here means the
        // registered manager is not initialized.
        boolean state = SM.getState(instanceName);
        if(!state)
        {
            throw new IllegalStateException("SM");
        }
        return state;
    }

    /**
     * Raw lookup with no initialized check and no logging of a miss; getState and
     * requestDeInitializedState build on it.
     */
    private synchronized static ISessionManager peekInstance(String instanceName)
    {
        if(isStrictDebugEnabled())
        {
            getLogger().error(StackTraceInfo.getLogTrace(10));
            getLogger().error("PEEK SM CL THIS {}", SM.class.getClassLoader().toString());
        }
        return _sessionManagerInstances != null
                ? _sessionManagerInstances.get(instanceName)
                : null;
    }

    /**
     * True only when a manager is registered under the name and reports isInitialized.
     */
    public synchronized static boolean getState(String instanceName)
    {
        ISessionManager sessionManager = peekInstance(instanceName);
        return sessionManager != null && sessionManager.isInitialized();
    }

    /**
     * Does nothing and returns false unless requestedFromInstrumentation is true. In that case it
     * calls cleanup(false) on the registered manager and drops its entry, and the result tells
     * whether an entry was removed.
     */
    public synchronized static boolean requestDeInitializedState(String instanceName, boolean requestedFromInstrumentation)
    {
        ISessionManager sessionManager = peekInstance(instanceName);
        boolean wasCleaned = false;
        if(requestedFromInstrumentation)
        {
            if(sessionManager != null)
            {
                try
                {
                    sessionManager.cleanup(false);
                }
                catch(IllegalStateException e)
                {
                    // An IllegalStateException from cleanup still drops the entry, and its removal
                    // result is returned.
                    return SM.remove(instanceName);
                }
                catch(Throwable e)
                {
                    // the instance is dropped before the failure is passed on
                    SM.remove(instanceName);
                    // Rethrowing a caught Throwable compiles through precise rethrow: cleanup
                    // declares no checked exceptions, so only unchecked exceptions and errors
                    // reach here.
                    throw e;
                }
            }
            // Reached after a normal cleanup; a null sessionManager gives false without touching
            // the map.
            wasCleaned = sessionManager != null && SM.remove(instanceName);
        }
        return wasCleaned;
    }


    /**
     * Returns the current user only for a non-null, initialized manager. Each predicate below
     * builds on this, so each gives false for a null or uninitialized manager.
     */
    @Keep
    public static final ISUser getCurrentUSerOrNull(ISessionManager sessionManager)
    {
        return sessionManager != null && sessionManager.isInitialized()
                ? sessionManager.getCurrentUser() : null;
    }

    @Keep
    public static final boolean isUserTrusted(ISessionManager sessionManager)
    {
        ISUser currentUSerOrNull = getCurrentUSerOrNull(sessionManager);
        return currentUSerOrNull != null && currentUSerOrNull.isTrusted();
    }

    @Keep
    public static final boolean isUserTester(ISessionManager sessionManager)
    {
        ISUser currentUSerOrNull = getCurrentUSerOrNull(sessionManager);
        return currentUSerOrNull != null && currentUSerOrNull.isTester();
    }

    @Keep
    public static boolean isUserTrustedOrTester(ISessionManager sessionManager)
    {
        // Trusted is checked first, and the tester check runs only if that fails; each check
        // fetches the current user again.
        return isUserTrusted(sessionManager) || isUserTester(sessionManager);
    }

    @Keep
    public static final boolean isUserType(ISessionManager sessionManager, @ISUser.UserType int type)
    {
        ISUser currentUSerOrNull = getCurrentUSerOrNull(sessionManager);
        return currentUSerOrNull != null && currentUSerOrNull.isUserType(type);
    }

}
