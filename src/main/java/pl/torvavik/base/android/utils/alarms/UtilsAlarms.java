/*
 * Schedules and cancels repeating broadcast alarms and cancels service alarms through
 * AlarmManager, with each entry point catching and printing its own exceptions.
 * scheduleBroadcastAlarm builds a PendingIntent, fetches the AlarmManager from the context and
 * hands both to setInexactRepeating. The cancel helpers rebuild a matching PendingIntent from the
 * same intent and request code, so a caller must pass the values used when scheduling. The small
 * null-guarded wrappers report with a boolean whether the manager was present.
 */
package pl.torvavik.base.android.utils.alarms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.android.utils.intents.UtilsPendingIntent;
import pl.torvavik.base.common.exceptions.UtilsExceptions;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.utils.UtilsObjects;

/**
 * class UtilsAlarms
 * uses default logger from {@link DLogger#get()} DLogger.get().getRootLogger();
 */
public class UtilsAlarms {

    /**
     * Every call goes through DLogger.get(), so nothing is cached in this class.
     */
    public static Logger getLogger(){
        return DLogger.get().getRootLogger();
    }

    /**
     * Defaults to a one-shot PendingIntent repeating every 1000 ms.
     */
    public static PendingIntent scheduleBroadcastAlarm(Context context,Intent triggeredIntent,
                                                       int requestCode){
        return scheduleBroadcastAlarm(context,triggeredIntent,requestCode,false, 1000);
    }

    public static PendingIntent scheduleBroadcastAlarm(Context context, Intent triggeredIntent,
                                                       int requestCode,boolean update, int intervalMillis) {
        PendingIntent broadcastPendingIntent = null;
        try {
            // Example: with a current time of 50000 ms, the first trigger is requested at 51000
            // ms. Later triggers follow about intervalMillis apart, because inexact repeating lets
            // the system shift them.
            long firstMillis = System.currentTimeMillis() + 1000; // first trigger one second from now
            // update selects a PendingIntent that updates an existing match, while false selects a
            // one-shot intent.
            if (update) {
                broadcastPendingIntent = UtilsPendingIntent.
                        createBroadcastUpdatePendingIntent(context, triggeredIntent, requestCode);
            } else {
                broadcastPendingIntent = UtilsPendingIntent.
                        createBroadcastOneShotPendingIntent(context, triggeredIntent, requestCode);
            }

            AlarmManager alarm = getAlarmManager(context);
            // fires the pending intent periodically
            if (!setInexactRepeating(alarm, AlarmManager.RTC_WAKEUP,
                    firstMillis, intervalMillis, broadcastPendingIntent)) {
                // This exception is caught just below and only printed, so a missing AlarmManager
                // still returns the newly created PendingIntent without any alarm set.
                throw new IllegalStateException("failed set alarm as alarm manager null");
            }
        }   catch (Exception e){
            UtilsExceptions.printStackTrace(e);
        }
        return broadcastPendingIntent;
    }

    /**
     * Returns false only when the manager is null; otherwise it forwards the call unchanged and
     * reports true.
     */
    @Keep
    public static boolean setInexactRepeating(AlarmManager alarm,int rtcWakeup,long firstMillis,
                                              int intervalMillis,PendingIntent broadcastPendingIntent){
        boolean set = false;
        if(UtilsObjects.nonNull(alarm)) {
            alarm.setInexactRepeating(rtcWakeup, firstMillis, intervalMillis,
                    broadcastPendingIntent);
            set = true;
        }
        return set;
    }

    @Keep
    public static AlarmManager getAlarmManager(final Context context){
        return UtilsObjects.nonNull(context) ? (AlarmManager)
                context.getSystemService(Context.ALARM_SERVICE) : null;
    }

    /**
     * The boolean means only that the manager was non-null, not that any alarm matched the
     * PendingIntent.
     */
    @Keep
    public static boolean cancel(AlarmManager alarm,PendingIntent pendingIntent){
        boolean set = false;
        if(UtilsObjects.nonNull(alarm)) {
            alarm.cancel(pendingIntent);
            set = true;
        }
        return set;
    }

    /**
     * FLAG_CANCEL_CURRENT replaces any existing matching service PendingIntent with a new one.
     * AlarmManager.cancel matches alarms by intent equality, so the old alarm is still removed. A
     * null manager raises a NullPointerException here, which the catch below prints.
     */
    public static void cancelServiceAlarm(Context context,Intent intent,int requestCode){
        try {
            AlarmManager alarm = getAlarmManager(context);
            //PendingIntent new cancel intent :o)
            PendingIntent pIntent = PendingIntent.getService(context, requestCode, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            //cancel the pIntent and pending
            alarm.cancel(pIntent);
        } catch (Exception e){
            UtilsExceptions.printStackTrace(e);
        }
    }

    /**
     * Unlike the service variant, this goes through the null-guarded cancel. It returns the
     * freshly created PendingIntent, or null if creating it threw.
     */
    public static PendingIntent cancelBroadcastAlarm(Context context,Intent intent,int requestCode){
        PendingIntent pIntent = null;
        try {
            AlarmManager alarm = getAlarmManager(context);
            //PendingIntent new cancel intent :o)
            pIntent = PendingIntent.getBroadcast(context, requestCode, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            //cancel the pIntent and pending
            cancel(alarm,pIntent);
        } catch (Exception e){
            UtilsExceptions.printStackTrace(e);
        }
        return pIntent;
    }


}
