/*
 * Resolves the hidden telecom service interface and its Stub class by name through reflection, and
 * turns a raw IBinder into a typed IInterface. getITelecomServiceStub first loads the Stub class
 * and then hands it and the binder to UtilsBinder.asInterface, which calls the Stub's static
 * asInterface. The class lookups keep no state, so each call repeats the name lookup.
 */
package pl.torvavik.base.android.telecom;

import android.os.IBinder;
import android.os.IInterface;
import android.support.annotation.Keep;

import pl.torvavik.base.android.utils.binder.UtilsBinder;
import pl.torvavik.base.common.utils.reflections.UtilsReflections;

@Keep
public class ITelecomServiceHelper {
    @Keep
    public static final String CLASS_com_android_internal_telecom_ITelecom_Stub = "com.android.internal.telecom.ITelecomService$Stub";
    @Keep
    public static final String INTERFACE_com_android_internal_telecom_ITelecomService = "com.android.internal.telecom.ITelecomService";

    public static final String SERVICE_NAME = "telecom";

    /**
     * The unchecked cast only relabels the loaded class as Class<IInterface>; nothing here checks
     * that the class found really extends IInterface.
     */
    @Keep
    public static Class<IInterface> getITelecomServiceClass(){
        final String tcs = INTERFACE_com_android_internal_telecom_ITelecomService;
        Class<IInterface> iTelephonyClass =
                (Class<IInterface>) UtilsReflections.getClassForNameViaStackClassLoaderOrClosestOrNull(tcs);
        return iTelephonyClass;
    }

    @Keep
    public static Class getITelecomServiceStubClass(){
        final String tcs = CLASS_com_android_internal_telecom_ITelecom_Stub;
        Class stubClass = UtilsReflections.getClassForNameViaStackClassLoaderOrClosestOrNull(tcs);
        return stubClass;
    }

    @Keep
    public static IInterface getITelecomServiceStub(final IBinder proxy){
        final Class stubClass = getITelecomServiceStubClass();
        Object asInterface = UtilsBinder.asInterface(stubClass, proxy);
        return (IInterface) asInterface;
    }
}
