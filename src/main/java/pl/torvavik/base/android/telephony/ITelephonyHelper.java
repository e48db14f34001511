/*
 * Looks up the hidden ITelephony interface and its Stub class by name, and converts a raw IBinder
 * into a typed interface through the Stub's static asInterface. getITelephonyStub builds on
 * getITelephonyStubClass. Each call performs a fresh reflective lookup, because there are no
 * cached fields.
 */
package pl.torvavik.base.android.telephony;

import android.os.IBinder;
import android.os.IInterface;
import android.support.annotation.Keep;

import pl.torvavik.base.common.utils.reflections.UtilsReflections;

@Keep
public class ITelephonyHelper {
    @Keep
    public static final String CLASS_com_android_internal_telephony_ITelephony_Stub = "com.android.internal.telephony.ITelephony$Stub";
    @Keep
    public static final String INTERFACE_com_android_internal_telephony_ITelephony = "com.android.internal.telephony.ITelephony";

    public static final String SERVICE_NAME = "phone";


    /**
     * The local is named for telephony, and the cast to Class<IInterface> is unchecked, so the
     * result's real supertype is not verified here.
     */
    @Keep
    public static Class<IInterface> getITelephonyClass(){
        final String tcs = INTERFACE_com_android_internal_telephony_ITelephony;
        Class<IInterface> iTelephonyClass =
                (Class<IInterface>) UtilsReflections.getClassForNameViaStackClassLoaderOrClosestOrNull(tcs);
        return iTelephonyClass;
    }

    @Keep
    public static Class getITelephonyStubClass(){
        final String tcs = CLASS_com_android_internal_telephony_ITelephony_Stub;
        Class stubClass = UtilsReflections.getClassForNameViaStackClassLoaderOrClosestOrNull(tcs);
        return stubClass;
    }

    /**
     * Invokes the static asInterface(IBinder) on the loaded Stub class through reflection, then
     * casts the result to IInterface for the caller.
     */
    @Keep
    public static IInterface getITelephonyStub(final IBinder proxy){
        final Class stubClass = getITelephonyStubClass();
        Object asInterface = UtilsReflections.invokeStaticOrNull(
                "asInterface",stubClass,
                        new Class[]{IBinder.class},new Object[]{ proxy });
        return (IInterface) asInterface;
    }
}
