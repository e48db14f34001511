/*
 * Receives the broadcasts behind notification actions and routes them by intent action. The global
 * action cancels the notification whose id travels in the NOTIFICATION_ID extra. The dz action
 * reads a sub-action extra and switches on it. The static factories build the matching
 * PendingIntents, setting the action, the id extra and, for the dz action, the sub-action, so the
 * receiver and the factories must agree on these constant strings.
 */
package pl.torvavik.projects.android.datezone.uncleaned.receivers.user_panel;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Objects;

public class NotificationCancelReceiver  extends BroadcastReceiver {
    /**
     * Used when an intent has no action, which routes it to the no-op case.
     */
    private static final String NOTIFICATION_ACTION_EMPTY = "emptyNotificationAction";
    public static final String NOTIFICATION_ACTION_DZ = "dzNotifiAction";
    public static final String NOTIFICATION_ACTION_GLOBAL = "globalNotifiAction";
    public static final String NOTIFICATION_ID = "notificationId_key";

    /**
     * This id is put into dz intents built without one, and it is read back when an intent lacks
     * the id extra.
     */
    private static final int NO_ID = -1;
    private static final String NOTIFICATION_SUBACTION_KEY = "notifiSubActionKey";
    private static final String NOTIFICATION_SUBACTION_EMPTY = "notifiSubActionEmpty";
    public static final String NOTIFICATION_SUBACTION_START = "notifiSubActionStart";
    public static final String NOTIFICATION_SUBACTION_STOP = "notifiSubActionStop";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action is swapped for a constant first, because switching on a null String throws
        // NullPointerException.
        String action = NOTIFICATION_ACTION_EMPTY;
        if(intent.getAction() != null) {
            action = intent.getAction();
        }
        switch (action) {
            case NOTIFICATION_ACTION_GLOBAL:
                onGlobalReceived(context,intent);
                break;
            case NOTIFICATION_ACTION_DZ:
                onDzReceived(context,intent);
                break;
            case NOTIFICATION_ACTION_EMPTY:
            default:
                break;
        }
    }

    private void onDzReceived(Context context, Intent intent) {
        String notificationSubAction = intent.getStringExtra(NOTIFICATION_SUBACTION_KEY);
        // Applies the same null guard as onReceive, here for a missing sub-action extra.
        if(notificationSubAction == null) {
            notificationSubAction = NOTIFICATION_SUBACTION_EMPTY;
        }
        switch (notificationSubAction) {
            case NOTIFICATION_SUBACTION_EMPTY:
                break;
            case NOTIFICATION_SUBACTION_START:
                break;
            case NOTIFICATION_SUBACTION_STOP:
                break;
        }
    }

    private void onGlobalReceived(Context context, Intent intent) {

        int notificationId = intent.getIntExtra(NOTIFICATION_ID, NO_ID);
        NotificationManager notifiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // With no id extra this cancels id -1, which matches only a notification posted under that
        // id.
        notifiManager.cancel(notificationId);
    }

    /**
     * PendingIntent matching ignores extras, so the notification id is used as request code to give
     * each dismiss intent its own slot; FLAG_CANCEL_CURRENT only replaces an earlier intent for the
     * same id. FLAG_IMMUTABLE is required from Android 12 on; nothing
     * fills these intents in later.
     */
    public static PendingIntent getDismissIntent(int notificationId, Context context) {
        Intent cancelIntent = new Intent(context, NotificationCancelReceiver.class);
        cancelIntent.putExtra(NotificationCancelReceiver.NOTIFICATION_ID, notificationId);
        cancelIntent.setAction(NOTIFICATION_ACTION_GLOBAL);

        return PendingIntent.getBroadcast(context, notificationId, cancelIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The sub-action travels as an extra, so the request code is derived from the id and the
     * sub-action to keep intents with different sub-actions in separate PendingIntents.
     */
    public static PendingIntent getDZNotificationServiceIntent(int notificationId, String subAction, Context context) {
        Intent cancelIntent = new Intent(context, NotificationCancelReceiver.class);
        cancelIntent.putExtra(NotificationCancelReceiver.NOTIFICATION_ID, notificationId);
        cancelIntent.setAction(NOTIFICATION_ACTION_DZ);
        cancelIntent.putExtra(NOTIFICATION_SUBACTION_KEY,subAction);
        // Objects.hash(id, subAction) equals 31 * (31 + id) + subAction.hashCode(), with 0 for a
        // null subAction. For id 7 and a null subAction that gives 1178.
        return PendingIntent.getBroadcast(context, Objects.hash(notificationId, subAction), cancelIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static PendingIntent getDZNotificationServiceIntent( String subAction, Context context) {
        // Every intent from this overload carries the id -1, so its request code depends on the
        // sub-action alone.
        return getDZNotificationServiceIntent(NO_ID, subAction, context);
    }


}
