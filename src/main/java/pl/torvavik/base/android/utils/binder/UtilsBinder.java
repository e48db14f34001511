/*
 * Gathers reflective helpers around Android binders: wrapping binders in AIDL interfaces, building
 * dynamic proxies, peeking service binders, and issuing raw transactions. The BinderProxy class is
 * loaded once when the class initialises and then reused by allowBlocking. getDeviceIdLevel2
 * chains several helpers: it looks up the "phone" binder, wraps it through the ITelephony Stub,
 * reads the proxy's descriptor and transaction code reflectively, and finally sends a hand-built
 * Parcel through binderGetHardwareInfo. Most helpers return null or a default value on null input
 * instead of throwing.
 */
package pl.torvavik.base.android.utils.binder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.support.annotation.Keep;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import pl.torvavik.base.android.activities.ActivityManagerDefault;
import pl.torvavik.base.android.instrumentations.UtilsContext;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.utils.intents.UtilsIntentsBase;
import pl.torvavik.base.common.annotations.HiddenApi;
import pl.torvavik.base.common.arrays.ArraysManipulation;
import pl.torvavik.base.common.exceptions.LoggableException;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.classes.UtilsClassLoading;
import pl.torvavik.base.common.utils.reflections.ReflectionsBase;
import pl.torvavik.base.common.utils.reflections.UtilsReflections;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;

/**
 * class UtilsBinder
 */

public class UtilsBinder {

    private static final String CLASS_android_os_Binder =
            "android.os.Binder";

    private static final String CLASS_android_os_BinderProxy =
            "android.os.BinderProxy";

    public static final String METHOD_queryLocalInterface = "queryLocalInterface";
    private static final String CLASS_android_os_BinderProxy_FIELD_STATIC_mWarnOnBlocking
            = "mWarnOnBlocking";
    private static final String INTERFACE_android_os_IBinder =
            "android.os.IBinder";
    private static final String INTERFACE_android_os_IInterface =
            "android.os.IInterface";
    private static final String METHOD_getInterfaceDescriptor = "getInterfaceDescriptor";

    /**
     * Loaded with initialization disabled, so BinderProxy's static initialisers are not run by
     * this lookup. allowBlocking treats a null here as "not a proxy".
     */
    private static final Class<IBinder> INSTANCE_CLASS_android_os_BinderProxy
            = (Class<IBinder>) UtilsReflections.getClassForNameViaStackClassLoaderOrClosestOrNull(
                                 CLASS_android_os_BinderProxy,false);

    private static final String TAG_UB = "U.BINDER";
    /**
     * The only static String in this group that is not final.
     */
    private static String
            CLASS_com_android_internal_os_BinderInternal =
            "com.android.internal.os.BinderInternal";

    /**
     * do nothing call
     */
    @Keep
    @HiddenApi(declaredIn = CLASS_android_os_Binder, kind = "m", type = "V")
    public static void copyAllowBlocking(IBinder fromBinder,IBinder toBinder){}

    /**
     * For a remote proxy this sets the static mWarnOnBlocking field to false, which affects every
     * proxy in the process. For a local binder it only checks that the descriptor resolves to a
     * local interface, and logs if not. The given binder is always returned, and RemoteException
     * is swallowed.
     */
    @Keep
    public static IBinder allowBlocking(IBinder binder){
        try {
            //could be a local binder instance not proxy
            if(binder != null && INSTANCE_CLASS_android_os_BinderProxy != null &&
                    INSTANCE_CLASS_android_os_BinderProxy.isAssignableFrom(binder.getClass())  ) {
                ReflectionsBase.setStatic(INSTANCE_CLASS_android_os_BinderProxy,
                        CLASS_android_os_BinderProxy_FIELD_STATIC_mWarnOnBlocking, false);
            } else if(binder != null) {
                String descriptor = binder.getInterfaceDescriptor();
                if(descriptor != null) {
                    // a local Binder instance returns its interface here
                    IInterface iface = binder.queryLocalInterface(binder.getInterfaceDescriptor());
                    if(iface == null) {
                        // This is only logged; the binder is still returned to the caller.
                        new LoggableException().error("{}:allowBlocking() unable to allow blocking on interface {}",TAG_UB,binder);
                    }
                }

            }
        } catch (RemoteException ignored){}
        return binder;
    }

    /**
     * Returns false for a null binder, for a descriptor call that failed, or for an empty
     * descriptor.
     */
    @Keep
    public static boolean nonEmptyDescriptor(IBinder remote){
        String interfaceDescriptor = getInterfaceDescriptorQuiet(remote);
        //check if non null or not empty
        final boolean hasDescriptor = UtilsManipulation.nonEmpty(interfaceDescriptor);
        return hasDescriptor;
    }

    /**
     * get binder interface descriptor - on any failure return null
     */
    @Keep
    private static String getInterfaceDescriptorQuiet(IBinder remote) {
        String descriptor = null;
        try {
            // Catching Throwable also covers a dead remote process; each such failure logs a
            // warning and yields null.
            descriptor = getInterfaceDescriptor(remote);
        } catch (Throwable e){
            new LoggableException().warn("{}:getInterfaceDescriptor() failed on interface {}",
                    TAG_UB,remote);
        }
        return descriptor;
    }

    @Keep
    private static String getInterfaceDescriptor(IBinder remote) throws RemoteException {
        return UtilsObjects.nonNull(remote) ? remote.getInterfaceDescriptor() : null;
    }

    @Keep
    public static IInterface queryLocalInterface(IBinder remote,String descriptor){
        // A non-null binder whose descriptor has no local implementation yields null, the same as
        // a null binder.
        return UtilsObjects.nonNull(remote) ? remote.queryLocalInterface(descriptor) : null;
    }

    @Keep
    public static IBinder asBinder(IInterface target){
        return UtilsObjects.nonNull(target) ? target.asBinder() : null;
    }

    @Keep
    public static final boolean isProxy(IInterface iface){
        // A local Stub is both the interface and the binder, so asBinder returns itself, while a
        // remote Proxy returns a separate remote binder. Example: a Proxy gives true and a local
        // Stub gives false.
        return UtilsObjects.nonNull(iface)  && (iface.asBinder() != iface);
    }

    @Keep
    public static IInterface asInterface(Class<?> stubClass,IBinder iBinder){
        // The stub class must declare a static asInterface(IBinder); the result is requested typed
        // as IInterface.
        final IInterface asInterface = UtilsReflections.invokeStaticForOrNull(IInterface.class,
                                                        "asInterface",
                                                                stubClass,
                                                                new Class[]{ IBinder.class },
                                                                new Object[]{ iBinder });
        return asInterface;
    }

    @Keep
    public static IInterface newIInterfaceProxy(ClassLoader classLoader,Class<?>[]remoteInterfaces,
                                       InvocationHandler iBinderHandler){
        // The proxy implements exactly the interfaces listed in remoteInterfaces, and every call
        // on it goes to iBinderHandler.
        final IInterface iInterfaceProxy = UtilsClassLoading.newProxyInstanceFor(classLoader,remoteInterfaces,iBinderHandler,
                        IInterface.class);
        return iInterfaceProxy;
    }

    @Keep
    public static IInterface newIInterfaceProxyWith(ClassLoader classLoader,
                                                    Class<?>[] additionalInterfaces,
                                                    InvocationHandler invocationHandler) {
        // IInterface.class is passed along with the caller's interfaces so that the resulting
        // proxy can be treated as an IInterface.
        final IInterface iInterfaceProxy = newIInterfaceProxy(classLoader,
                    ArraysManipulation.concatEnsureInput(additionalInterfaces, IInterface.class),
                            invocationHandler);
        return iInterfaceProxy;
    }

    @Keep
    public static IBinder newIBinderProxy(ClassLoader classLoader,Class<?>[]remoteInterfaces,
                                     InvocationHandler iBinderHandler){
        // Because the proxy implements only the listed interfaces, the cast throws
        // ClassCastException unless IBinder is among them.
        final IBinder iBinderProxy = (IBinder)Proxy.newProxyInstance(classLoader,remoteInterfaces,
                        iBinderHandler);
        return iBinderProxy;
    }


    private void handleStartBinderTracking() {
    }

    private void handleStopBinderTrackingAndDump(ParcelFileDescriptor fd) {
    }

    /**
     * peek the service binder for componentName - returns null on RemoteException
     */
    @Keep
    public static IBinder getBinderSyncNoThrow(Context context, ComponentName componentName) throws RemoteException {
        // Despite the name and the throws clause, only RemoteException is caught here; it is
        // printed and null is returned.
        IBinder binder = null;
        try {
            binder = getBinderSync(context,componentName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return binder;
    }

    @Keep
    public static IBinder getBinderSync(Context context, ComponentName componentName) throws RemoteException {
        Intent intent = UtilsIntentsBase.newIntent(componentName);
        UtilsIntent.prepareToLeaveProcess(intent,context);
        // The MIME type is resolved against the context's ContentResolver, so that the lookup
        // matches the intent as it would be delivered.
        String resolvedType = intent.resolveTypeIfNeeded(UtilsContext.
                getContentResolver(context));
        // The operation package passed on is the fixed string "android", not the context's own
        // package name.
        final String opPkgName = "android";
        return ActivityManagerDefault.peekService(intent,resolvedType, opPkgName);
    }

    @Keep
    public static String getInterfaceDescriptor(Object proxy) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        // getDeclaredMethod searches only the proxy's own class, so the method must be declared
        // there rather than inherited. It is invoked with no arguments.
        Method getInterfaceDescriptor = proxy.getClass().
                getDeclaredMethod(METHOD_getInterfaceDescriptor);
        return (String) getInterfaceDescriptor.invoke(proxy);
    }

    /**
     * Try to obtain transaction ID by field name.
     */
    @Keep
    public static int getTransactionId(Object proxy, String name) throws RemoteException, NoSuchFieldException, IllegalAccessException {
        // For an AIDL Stub.Proxy, the enclosing class is the Stub, whose static int TRANSACTION_
        // constants hold the transaction codes. Because the field is static, the proxy argument to
        // get is ignored. A class with no enclosing class makes outclass null and throws
        // NullPointerException.
        Class outclass = proxy.getClass().getEnclosingClass();
        Field idField = outclass.getDeclaredField(name);
        idField.setAccessible(true);
        return (Integer) idField.get(proxy);
    }

    @Keep
    public static String getDeviceIdLevel2(Context context) {
        // This empty string is returned if every step below fails, because all exceptions are
        // swallowed.
        String deviceId = "";
        try {
            // 取得 binder运行所需条件
            Class<?> ServiceManager = Class.forName("android.os.ServiceManager");
            Method getService = ServiceManager.getDeclaredMethod("getService", String.class);
            getService.setAccessible(true);
            IBinder binder = (IBinder) getService.invoke(null, "phone");
            Class<?> Stub = Class.forName("com.android.internal.telephony.ITelephony$Stub");
            Method asInterface = Stub.getDeclaredMethod("asInterface", IBinder.class);
            asInterface.setAccessible(true);
            final Object binderProxy = asInterface.invoke(null, binder);
            // 获取IMEI
            try {
                Method getDeviceId =
                        binderProxy.getClass().getDeclaredMethod("getDeviceId", String.class);
                if (getDeviceId != null) {
                    deviceId =
                            binderGetHardwareInfo(context.getPackageName(), binder,
                                    getInterfaceDescriptor(binderProxy),
                                    getTransactionId(binderProxy, "TRANSACTION_getDeviceId"));
                }
            } catch (Exception ex) {
            }
            // The second attempt targets the no-argument getDeviceId and sends no package. If this
            // method is found, its result replaces the first attempt's result. If it is not found,
            // the exception ends the method with whatever the first attempt stored.
            Method getDeviceId = binderProxy.getClass().getDeclaredMethod("getDeviceId");
            if (getDeviceId != null) {
                deviceId =
                        binderGetHardwareInfo(null, binder,
                                getInterfaceDescriptor(binderProxy),
                                getTransactionId(binderProxy, "TRANSACTION_getDeviceId"));

            }
        } catch (Exception e) {
        }
        return deviceId;
    }

    @Keep
    public static String binderGetHardwareInfo(String callingPackage,
                                               IBinder remote,
                                               String descriptor,
                                               int tid) throws RemoteException {

        // Builds the Parcel in AIDL layout: the interface token first, then the optional package
        // string. The transaction uses flags 0, so the call waits for the reply. readException
        // rethrows any exception reported by the remote side before the reply string is read.
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken(descriptor);
            // When the package is null or empty, no argument is written, which matches the
            // no-argument method's transaction.
            if(UtilsManipulation.nonEmpty(callingPackage)) {
                _data.writeString(callingPackage);
            }
            remote.transact(tid, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            // Both Parcels go back to the pool even when transact or readException throws.
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Keep
    public static Class<?> getBinderInternalClass(boolean init)
            throws ClassNotFoundException, NoSuchMethodException,
            InvocationTargetException, IllegalAccessException {
        // init decides whether BinderInternal's static initialisers run during this lookup.
        final Class<?> clazz = UtilsReflections.
                getClassForNameViaStackClassOrClosestLoader(
                        CLASS_com_android_internal_os_BinderInternal, init);
        return clazz;
    }
}
