/*
 * Declares a boolean delivery contract for notification records, an empty record marker type, and
 * a listener told when a record is added or deleted for a user.
 */
package pl.torvavik.projects.android.datezone.services.user_panel.notifications;

import pl.torvavik.os.managers.sessions.ISUser;

public interface NotificationDeliverer {
    boolean deliver(NotificationRecord record);


    public static interface NotificationRecord {

    }

    public static interface RecordListener {
        int RECORD_ADDED = 1;
        int RECORD_DELETED = -1;
        void onRecordAdded(ISUser user, NotificationRecord rec);
        void onRecordDeleted(ISUser user, NotificationRecord rec);
    }
}
