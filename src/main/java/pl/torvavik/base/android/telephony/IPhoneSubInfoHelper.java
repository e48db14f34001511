/*
 * Resolves the hidden IPhoneSubInfo interface and its Stub class by name through reflection, and
 * wraps a raw IBinder in the Stub's static asInterface. getIPhoneSubInfoStub depends on
 * getIPhoneSubInfoStubClass for the class it invokes on. Nothing is cached, so every call looks
 * the class up again.
 */
package pl.torvavik.base.android.telephony;

import android.os.IBinder;
import android.os.IInterface;
import android.support.annotation.Keep;

import pl.torvavik.base.common.utils.reflections.UtilsReflections;

@Keep
public class IPhoneSubInfoHelper {
    @Keep
    public static final String CLASS_com_android_internal_telephony_IPhoneSubInfo_Stub = "com.android.internal.telephony.IPhoneSubInfo$Stub";
    @Keep
    public static final String INTERFACE_com_android_internal_telephony_IPhoneSubInfo = "com.android.internal.telephony.IPhoneSubInfo";

    public static final String SERVICE_NAME = "iphonesubinfo";


    /**
     * The cast to Class<IInterface> is unchecked, so a class that is found but does not extend
     * IInterface is returned anyway.
     */
    @Keep
    public static Class<IInterface> getIPhoneSubInfoClass(){
        final String tcs = INTERFACE_com_android_internal_telephony_IPhoneSubInfo;
        Class<IInterface> iTelephonyClass =
                (Class<IInterface>) UtilsReflections.getClassForNameViaStackClassLoaderOrClosestOrNull(tcs);
        return iTelephonyClass;
    }

    @Keep
    public static Class getIPhoneSubInfoStubClass(){
        final String tcs = CLASS_com_android_internal_telephony_IPhoneSubInfo_Stub;
        Class stubClass = UtilsReflections.getClassForNameViaStackClassLoaderOrClosestOrNull(tcs);
        return stubClass;
    }

    /**
     * Unlike the telecom helper, this calls UtilsReflections.invokeStaticOrNull directly with the
     * signature asInterface(IBinder). In AIDL's Stub, that method returns the local implementation
     * for an in-process binder or a Proxy that forwards transactions otherwise. The Object result
     * is cast to IInterface.
     */
    @Keep
    public static IInterface getIPhoneSubInfoStub(final IBinder proxy){
        final Class stubClass = getIPhoneSubInfoStubClass();
        Object asInterface = UtilsReflections.invokeStaticOrNull(
                "asInterface",stubClass,
                        new Class[]{IBinder.class},new Object[]{ proxy });
        return (IInterface) asInterface;
    }

}
