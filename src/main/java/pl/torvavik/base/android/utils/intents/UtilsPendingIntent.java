/*
 * Wraps PendingIntent creation for broadcasts and activities, each variant fixing one
 * PendingIntent flag and forwarding to one of two base creators. createPendingIntent picks between
 * those creators by an IntentForType code. sendBroadcastIntentManually builds a one-shot broadcast
 * PendingIntent and fires it at once, turning failure into a false result and a debug log line.
 */
package pl.torvavik.base.android.utils.intents;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.common.logging.logger.DLogger;

/**
 * Klasa tworzy obiekty PendingIntent i wywoduje dla nich send().
 */
public class UtilsPendingIntent {
    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    /**
     * Argument order differs from the platform call: the request code goes second and the intent
     * third, so callers must not swap reqCode and flags.
     */
    public static PendingIntent createBroadcastPendingIntent(Context context, Intent intentToTrigger, int reqCode, int flags) {
        return PendingIntent.getBroadcast(context, reqCode, intentToTrigger, flags);
    }

    public static PendingIntent createBroadcastUpdatePendingIntent(Context context, Intent intentToTrigger, int reqCode) {
        return createBroadcastPendingIntent(context, intentToTrigger, reqCode, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createBroadcastCancelPendingIntent(Context context, Intent intentToTrigger, int reqCode) {
        return createBroadcastPendingIntent(context, intentToTrigger, reqCode, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static PendingIntent createBroadcastOneShotPendingIntent(Context context, Intent intentToTrigger, int reqCode) {
        return createBroadcastPendingIntent(context, intentToTrigger, reqCode, PendingIntent.FLAG_ONE_SHOT);
    }

    public static PendingIntent createActivityPendingIntent(Context context, Intent intentToTrigger, int reqCode, int flags) {
        // The trailing null is the options Bundle, so no activity start options are attached.
        return PendingIntent.getActivity(context, reqCode, intentToTrigger, flags, null);

    }

    public static PendingIntent createUpdateActivityPendingIntent(Context context, Intent updateIntent, int laterConvertedToPending) {
        // The third argument is passed on as the request code, and FLAG_UPDATE_CURRENT is always
        // used.
        return createActivityPendingIntent(context, updateIntent, laterConvertedToPending, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createPendingIntent(Context context, Intent laterConvertedToPending, int intentForType, int reqCode, int flags) throws UnsupportedOperationException {
        PendingIntent pi;
        // The type code must equal an IntentForType constant: 1 routes to the activity creator, 2
        // to the broadcast creator, and any other value, such as 0, throws.
        switch (intentForType) {
            case IntentForType.Activity:
                pi = createActivityPendingIntent(context, laterConvertedToPending, reqCode, flags);
                break;
            case IntentForType.Broadcast:
                pi = createBroadcastPendingIntent(context, laterConvertedToPending, reqCode, flags);

                break;
            default:
                throw new UnsupportedOperationException("Supplied unsupported type for intent to create pending intent");
        }
        return pi;
    }

    /**
     * Wysyła Broadcast do odbiorników systemowych
     *
     * @param context    aktualny kontekst
     * @param resultCode rezultat do przesłania
     * @param bi         intent broadcastowy do wysłania
     * @param Reqcode    numer żądania broadcast
     * @return czy wysłano
     */
    public static boolean sendBroadcastIntentManually(Context context, int resultCode, Intent bi, int Reqcode) {
        boolean sent = true;

        try {

            // A null context is turned into a CanceledException so the same catch below logs it
            // and returns false.
            if (context == null) {
                throw new PendingIntent.CanceledException("Sending Broadcast one shot failed null context");
            }

            // FLAG_ONE_SHOT lets this PendingIntent be sent only once, matching the single send
            // that follows.
            final PendingIntent pi = createBroadcastOneShotPendingIntent(context, bi, Reqcode);
            pi.send(resultCode);

        } catch (PendingIntent.CanceledException ce) {
            sent = false;
            // Only the intent's simple class name is logged, not its action or extras.
            getLogger().debug("Sending Broadcast one shot Pending Intent for intent {} failed {}.. ", bi != null ? bi.getClass().getSimpleName() : "null", ce.getMessage());
            ce.printStackTrace();
        }
        return sent;
    }

    /**
     * Interfejs określający rodzaj intentu, docelowo dla którego ma być tworzony pending intent.
     */
    public interface IntentForType {
        /**
         * These are compile-time int constants so they can serve as case labels in
         * createPendingIntent.
         */
        int Activity = 1;

        int Broadcast = 2;
    }

    private static final int NO_FLAGS = 0;
}
