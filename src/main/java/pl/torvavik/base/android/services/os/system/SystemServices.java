/*
 * Reaches Android's hidden service plumbing by reflection. It reads and writes the static binder
 * cache of android.os.ServiceManager, calls getService, checkService, listServices and addService
 * on the object returned by its static getIServiceManager, and edits the fetcher and name maps of
 * android.app.SystemServiceRegistry so that a proxy fetcher can hand back a chosen object for a
 * service name. Every lookup resolves the classes and objects again on each call rather than
 * caching them. Reflection failures are printed and turned into null, which the next step
 * receives.
 */
package pl.torvavik.base.android.services.os.system;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.annotation.Keep;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

import pl.torvavik.base.android.utils.binder.UtilsBinder;
import pl.torvavik.base.common.proxy.ProxyFactory;
import pl.torvavik.base.common.utils.classes.UtilsClassLoading;
import pl.torvavik.base.common.utils.maps.UtilsMaps;
import pl.torvavik.base.common.utils.reflections.ReflectionsBase;
import pl.torvavik.base.common.utils.reflections.UtilsMethods;
import pl.torvavik.base.common.utils.reflections.UtilsReflections;

/**
 * Interface  to system services of an android os
 * (ServiceManager and SystemServiceRegistry accessed via reflection).
 */
@Keep
public class SystemServices {

    /**
     * Name of the field read from the IServiceManager object to get the raw binder that
     * getServiceFromISMviaProxy wraps.
     */
    private static final String FIELD_IServiceManager_mRemote = "mRemote";

    private static final int DUMP_FLAG_PRIORITY_CRITICAL = 1;
    private static final int DUMP_FLAG_PRIORITY_HIGH = 2;
    private static final int DUMP_FLAG_PRIORITY_NORMAL = 4;
    private static final int DUMP_FLAG_PRIORITY_DEFAULT = 8;
    /**
     * Union of the four priority bits, 1|2|4|8 = 15; the no-argument listServicesISM passes this
     * value.
     */
    private static final int DUMP_FLAG_PRIORITY_ALL = 15;
    private static final int DUMP_FLAG_PROTO = 16;

    /**
     * Field name used two ways: read as a static of the ServiceManager class by
     * getCacheMapFromServiceManagerClass, and read from a given object by getCacheMapFrom.
     */
    private static final String FIELD_STATIC_sCache = "sCache";
    private static final String METHOD_addService = "addService";
    private static final String METHOD_checkService = "checkService";
    private static final String METHOD_listServices = "listServices";
    private static final String METHOD_getService = "getService";
    private static final String METHOD_getIServiceManager = "getIServiceManager";
    private static final String CLASS_android_os_ServiceManager = "android.os.ServiceManager";

    private static final String CLASS_android_app_SystemServiceRegistry = "android.app.SystemServiceRegistry";

    /**
     * Static maps of SystemServiceRegistry: the fetchers map keyed by service name, and the names
     * map keyed by class, both edited in place below.
     */
    private final static String FIELD_STATIC_SYSTEM_SERVICE_FETCHERS = "SYSTEM_SERVICE_FETCHERS";
    private final static String FIELD_STATIC_SYSTEM_SERVICE_NAMES = "SYSTEM_SERVICE_NAMES";

    /**
     * Lazily creates the single instance under the class lock, so concurrent first callers still
     * end up sharing one object; the lock is taken on every call.
     */
    @Keep
    public static void init(){
        synchronized (SystemServices.class) {
            if(_systemServices==null){
                _systemServices=new SystemServices();
            }
        }
    }

    /**
     * Calls init each time, so the result is never null.
     */
    @Keep
    public static SystemServices get(){
        init();
        return _systemServices;
    }

    /**
     * Writes the binder straight into ServiceManager's static sCache map, which
     * getServiceFromLocalCache reads back; returns whatever UtilsMaps.put returns.
     */
    @Keep
    public IBinder putInCacheSM(String serviceName, IBinder binder){
        Map<String,IBinder> cacheMap=getCacheMapFromSM();
        return UtilsMaps.put(cacheMap,serviceName,binder);
    }


    /**
     * If the ServiceManager class cannot be loaded, the private lookup returns null and that null
     * is passed on as the class to read sCache from.
     */
    @Keep
    public Map<String,IBinder> getCacheMapFromSM(){
        Class sm =getServiceManagerClass();
        final Map<String, IBinder> cacheMapFromServiceManagerClass = getCacheMapFromServiceManagerClass(sm);
        return cacheMapFromServiceManagerClass;
    }

    /**
     * Loads ServiceManager through the caller's or nearest class loader; init is passed through to
     * say whether the class is initialised, and the private overload passes false.
     */
    @Keep
    public static Class getServiceManagerClass(boolean init) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
       return UtilsReflections.getClassForNameViaStackClassOrClosestLoader(CLASS_android_os_ServiceManager,init);
    }


    /**
     * Single shared instance, assigned only inside init while holding the class lock.
     */
    private static SystemServices _systemServices=null;

    /**
     * Reads only the in-process sCache map and makes no call through IServiceManager, so a name
     * that is not cached there is not found.
     */
    @Keep
    public IBinder getServiceFromLocalCache(String serviceName){
        Map<String,IBinder> cacheMap=getCacheMapFromSM();
        return UtilsMaps.getAs(cacheMap,serviceName, IBinder.class);
    }

    /**
     * Pulls the mRemote binder out of the IServiceManager object; if that object could not be
     * obtained, null is passed on to the field read.
     */
    @Keep
    private static IBinder getIServiceManagerRemote(){
        Object iServiceManager=getIServiceManager();
        return  ReflectionsBase.getFromClassObjectFor(iServiceManager,
                        FIELD_IServiceManager_mRemote,IBinder.class);
    }

    /**
     * Invokes ServiceManager's static no-argument getIServiceManager; each reflection failure is
     * printed and null is returned instead of throwing.
     */
    @Keep
    private static Object getIServiceManager(){
        Object iServiceManager=null;
        try {
            iServiceManager=
                    UtilsReflections.<Object>invokeStatic(METHOD_getIServiceManager,
                            getServiceManagerClass(),new Class[]{},
                            new Object[]{});
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return iServiceManager;
    }

    /**
     * Same catch-and-print pattern as getIServiceManager, loading the class with init=false;
     * returns null on any failure.
     */
    @Keep
    private static Class getServiceManagerClass(){
        Class serviceManager=null;
        try {
            serviceManager= getServiceManagerClass(false);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return serviceManager;
    }

    /**
     * Invokes getService(String) reflectively on the given IServiceManager object and casts the
     * result to IBinder.
     */
    @Keep
    private static IBinder getServiceFromISM(Object iServiceManager , String serviceName){
       return UtilsReflections.<IBinder>invokeMethodObjNullForOrNull(IBinder.class,
                METHOD_getService,
                iServiceManager,
                new Class[]{String.class},
                new Object[]{serviceName});
    }

    /**
     * Fetches the IServiceManager anew for each call before delegating to the private overload.
     */
    @Keep
    public IBinder getServiceFromISM(String serviceName){
        Object iServiceManager=getIServiceManager();
        return getServiceFromISM(iServiceManager,serviceName);
    }

    /**
     * Goes through ServiceManagerProxy built on the raw mRemote binder instead of calling the
     * IServiceManager object; unlike the other lookups it declares RemoteException.
     */
    @Keep
    public IBinder getServiceFromISMviaProxy(String serviceName) throws RemoteException {
        IBinder iServiceManagerRemote=getIServiceManagerRemote();
        ServiceManagerProxy serviceManagerProxy=new ServiceManagerProxy(iServiceManagerRemote);
        return  serviceManagerProxy.getService(serviceName);
    }

    @Keep
    public static IBinder checkServiceISM(String serviceName) {
        Object iServiceManager = getIServiceManager();
        return checkServiceFromISM(iServiceManager,serviceName);
    }

    /**
     * Same reflective call shape as getServiceFromISM, but for checkService(String).
     */
    @Keep
    private static IBinder checkServiceFromISM(Object iServiceManager , String serviceName){
        return UtilsReflections.<IBinder>invokeMethodObjNullForOrNull(IBinder.class,
                METHOD_checkService,
                iServiceManager,
                new Class[]{String.class},
                new Object[]{serviceName});
    }

    @Keep
    public static String[] listServicesISM() {
        return listServicesISM(DUMP_FLAG_PRIORITY_ALL);
    }

    /**
     * Calls listServices(int) with the given priority flags; the result is whatever the reflective
     * call returns, cast to String[].
     */
    @Keep
    public static String[] listServicesISM(int dumpFlag) {
        Object iServiceManager = getIServiceManager();
        String[] services= UtilsReflections.<String[]>invokeMethodObjNullForOrNull(String[].class,
                METHOD_listServices,
                iServiceManager,
                new Class[]{int.class},
                new Object[]{dumpFlag});
        return services;
    }

    /**
     * Reads sCache as a field of the given object rather than as a static of the class.
     */
    @Keep
    private static  Map<String, IBinder> getCacheMapFrom(Object iServiceManager){
        return
                ReflectionsBase.getFromClassObjectFor(
                        iServiceManager,
                        FIELD_STATIC_sCache,Map.class);
    }

    @Keep
    private static  Map<String, IBinder> getCacheMapFromServiceManagerClass(Class serviceManagerClass){
        return
                ReflectionsBase.getFromClassStaticFor(
                        Map.class,
                        serviceManagerClass,
                        FIELD_STATIC_sCache);
    }

    /**
     * The addService result is discarded; arguments are passed in the order name, binder,
     * allowIsolated, dump priority, matching the four declared parameter types.
     */
    public static void addServiceISM(String name,IBinder bindedService,boolean allowIsolated,int dumpPrioritu){

        Object iServiceManager = getIServiceManager();

        UtilsReflections.<IBinder>invokeMethodObjNullForOrNull(IBinder.class,
                METHOD_addService,
                iServiceManager,
                new Class[]{String.class,IBinder.class,boolean.class,int.class},
                new Object[]{name,bindedService,allowIsolated,dumpPrioritu}
                );
    }



    @SuppressWarnings("all")
    private static Map<String, Object> getFetchersMapFromSystemServiceRegistryFrom(Class serviceFetchers){
        return ReflectionsBase.getFromClassStaticFor(
                Map.class,
                serviceFetchers,
                FIELD_STATIC_SYSTEM_SERVICE_FETCHERS);
    }

    @SuppressWarnings("all")
    private static Map<Class<?>, String> getServiceNamesMapFromSystemServiceRegistryFrom(Class serviceNames){
        return ReflectionsBase.getFromClassStaticFor(
                Map.class,
                serviceNames,
                FIELD_STATIC_SYSTEM_SERVICE_NAMES);
    }

    /**
     * Returns null rather than throwing when the registry class cannot be found, and that null
     * reaches the static field reads below.
     */
    private static Class getSystemServiceRegistryClass(){
        return UtilsReflections.getClassForNameViaStackClassLoaderOrClosestOrNull(CLASS_android_app_SystemServiceRegistry);
    }

    @SuppressWarnings("all")
    @Keep
    public static Map<String, Object> getFetchersMapFromSystemServiceRegistry(){
        return getFetchersMapFromSystemServiceRegistryFrom(getSystemServiceRegistryClass());
    }


    @SuppressWarnings("all")
    @Keep
    public static Map<Class<?>, String> getServiceNamesMapFromSystemServiceRegistry(){
        return getServiceNamesMapFromSystemServiceRegistryFrom(getSystemServiceRegistryClass());
    }

    /**
     * Looks up the fetcher registered under serviceName in the live registry map.
     */
    @Keep
    public Object getServiceFetcherFromFetchersMapSystemServiceRegistry(String serviceName){
        Map<String, Object> registryFetchers = getFetchersMapFromSystemServiceRegistry();
        return  UtilsMaps.get(registryFetchers,serviceName);
    }

    /**
     * Replaces the registry fetcher for serviceName in place, so later registry lookups by that
     * name reach the given object.
     */
    @Keep
    public static Object putServiceFetcherToFetchersMapSystemServiceRegistry(
            String serviceName, Object proxy){
        Map<String, Object> registryFetchers = getFetchersMapFromSystemServiceRegistry();
        return  UtilsMaps.put(registryFetchers,serviceName,proxy);
    }

    /**
     * Despite the name, writes to the SYSTEM_SERVICE_NAMES map, mapping the given class to
     * serviceName.
     */
    @Keep
    public static String putServiceClassToFetchersMapSystemServiceRegistry(
             Class<?> serviceManagerProxyClass,String serviceName){

        Map<Class<?>, String> classStringMap
                = SystemServices
                    .getServiceNamesMapFromSystemServiceRegistry();

        return UtilsMaps.put(classStringMap, serviceManagerProxyClass, serviceName);
    }


    /**
     * Builds a handler around origin, so the fetcher proxy returns that fixed object from
     * getService.
     */
    @Keep
    public static void  createAndSetServiceRegistryFetcherProxy(String service, Class<?> outInterface, Object origin){
        createAndSetServiceRegistryFetcherProxy(service, outInterface, new InvocationHandler() {
            @Override
            @Keep
            public Object invoke(Object o, Method method, Object[] objects) throws Throwable {

                // The match is by method name only, so every getService overload returns origin
                // whatever its arguments. equals compares proxy identity, and any other method is
                // invoked on this handler with the same arguments.
                return  ("getService".equals( UtilsMethods.getName(method) ))
                        ? origin
                        : ("equals".equals( UtilsMethods.getName(method) ))
                        ? (Object) (o == objects[0])
                        : method.invoke(this,objects);
            }
        });
    }


    /**
     * Loads the ServiceFetcher interface without initialising it, creates a dynamic proxy for it,
     * then updates both registry maps: the proxy under the service name, and outInterface mapped
     * to that same name.
     */
    @Keep
    public static void  createAndSetServiceRegistryFetcherProxy(String service,Class<?> outInterface,InvocationHandler invocationHandler){
        Class serFetcherInterfaceClass=UtilsReflections
                .getClassForNameViaStackClassLoaderOrClosestOrNull("android.app.SystemServiceRegistry$ServiceFetcher",false);
        // Uses the interface's own loader so Proxy.newProxyInstance can see the interface type.
        ClassLoader loader=UtilsClassLoading.getClassLoaderOrNull(serFetcherInterfaceClass);
        Object proxy= Proxy.newProxyInstance(loader,
                new Class[]{serFetcherInterfaceClass}, invocationHandler);
        SystemServices.putServiceFetcherToFetchersMapSystemServiceRegistry(service,proxy);
        SystemServices.putServiceClassToFetchersMapSystemServiceRegistry(outInterface,service);
    }

    /**
     * tworzenie obiektu usługi power manger w kontekście zwraczająć
     * @param context kontekst do którego jest przekazywana usługa
     * @return   PowerManger managera usługi power lub null
     */
    @SuppressLint("HandlerLeak")
    @Keep
    public static Object createPowerService(Context context){

        Object powerBinder=SystemServices.get().getServiceFromLocalCache(Context.POWER_SERVICE);
        Class iPowerManagerClass=
                UtilsReflections.getClassForNameViaStackClassLoaderOrClosestOrNull("android.os.IPowerManager");
        // ProxyFactory supplies the object passed as the IPowerManager argument to the
        // PowerManager constructor.
        Object iPowerManagerProxy = ProxyFactory.get(iPowerManagerClass);

        PowerManager powerManager=null;
        try {

            // First tries the constructor taking (Context, IPowerManager, Handler).
            powerManager= UtilsReflections.<PowerManager>instantiate(
                    PowerManager.class,
                    new Class[]{Context.class,iPowerManagerClass,Handler.class},
                    new Object[]{context,iPowerManagerProxy,new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                        }
                    }});

        } catch (Exception e) {
            e.printStackTrace();
            // fallback to the constructor without a Context parameter
            try {
                // Falls back to the constructor taking (IPowerManager, Handler), again creating a
                // Handler on the calling thread.
                powerManager= UtilsReflections.<PowerManager>instantiate(
                        PowerManager.class,
                        new Class[]{iPowerManagerClass,Handler.class},
                        new Object[]{iPowerManagerProxy, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                    }
                }} );
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        // Null when both constructor attempts fail.
        return powerManager;
    }

    /**
     * pobieranie obiektu kontekstu binder (BinderInternal.getContextObject)
     * @return obiekt binder lub null w razie błędu
     */
    @Keep
    public static IBinder getBinderInternallObj() {
        try {
            // Loads BinderInternal with initialisation and calls its static no-argument
            // getContextObject; the result is cast to IBinder.
            return UtilsReflections.invokeStaticForOrNull(
                    IBinder.class,
                    "getContextObject",
                    UtilsBinder.getBinderInternalClass(true),
                    new Class[]{},
                    new Object[]{}
                    );
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException
                | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
