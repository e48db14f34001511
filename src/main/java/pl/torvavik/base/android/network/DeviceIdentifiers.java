/*
 * Picks a device identifier: the telephony device id when the phone side looks usable, otherwise
 * Build.SERIAL. The two getters differ only in their test. One needs a SIM in the ready state. The
 * other needs a telephony manager and the telephony system feature, which hasTelephony reads
 * through reflection.
 */
package pl.torvavik.base.android.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Method;

public class DeviceIdentifiers {

    /**
     * The context must provide a telephony service, since isSIMAvailable calls getSimState on the
     * manager without checking it.
     */
    public static String getCleartextID_SIMCHECK(Context mContext) {
        TelephonyManager telMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = null;
        if(isSIMAvailable(mContext, telMgr)) {
            // The id is read twice, once for the log line and once for the result.
            Log.i("UIDD", telMgr.getDeviceId() + "");
            deviceId = telMgr.getDeviceId();
        } else {
            Log.i("UIDD", "android_id");
            // Without a ready SIM, for example in the SIM_STATE_ABSENT state, the hardware serial
            // is returned instead.
            deviceId = Build.SERIAL;
        }
        return deviceId;
    }

    public static String getCleartextID_HARDCHECK(Context mContext) {
        TelephonyManager telMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = null;
        if(telMgr != null && hasTelephony(mContext)) {
            Log.i("UIDD", telMgr.getDeviceId() + "");
            deviceId = telMgr.getDeviceId();
        } else {
            Log.i("UIDD", "android_id");
            deviceId = Build.SERIAL;
        }
        return deviceId;
    }

    /**
     * True only for SIM_STATE_READY; every other state, including unknown, PIN-locked or absent,
     * gives false. The context argument is not used.
     */
    public static boolean isSIMAvailable(Context mContext, TelephonyManager telMgr){
        boolean result = false;
        int SIM_STATE = telMgr.getSimState();
        switch (SIM_STATE) {
			/*
			 * SIM_STATE_READY Constant Value: 5 (0x00000005)
			 */
            case TelephonyManager.SIM_STATE_READY:
                result = true;
                break;
        }
        return result;
    }

    //Check for all Telephony Support
    public static boolean hasTelephony(Context mContext){
        boolean telephonySupport = false;

        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            /* Introduced in API 5(2.0) */
            if (Build.VERSION.SDK_INT < 5) {
                telephonySupport = true;
            } else {

                /*
                 * Runtime Check through reflection
                 */
                //First, we check for PackageManager
                PackageManager pm = mContext.getPackageManager();
                if (pm != null) {

                    Method method = null;
                    try {
                        Class<?>[] parameters = new Class<?>[] {String.class};
                        // The method is looked up by name at run time; any failure, such as
                        // NoSuchMethodException or an invocation error, is swallowed and leaves
                        // the result false.
                        method = pm.getClass().getMethod("hasSystemFeature",
                                parameters);
                        Object[] parm = new Object[] { "android.hardware.telephony" };
                        Object retValue = method.invoke(pm, parm);
                        // A return value that is not a Boolean also leaves the result false.
                        if (retValue instanceof Boolean) {
                            telephonySupport = ((Boolean) retValue).booleanValue();
                        }

                    } catch (Exception e) {
                        //Method not Found or some other exception
                    }
                }

            }
        }
        return telephonySupport;
    }
}
