package family;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** What the tests of the family's notifying services share: their notices and the record screens they open. */
abstract class FamilyServices extends FamilyStart {

    /** The expanded text of the notice of the given id, or null when none is shown. */
    String noticeText(int id) {
        Notification n = notice(id);
        CharSequence big = n != null ? n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT) : null;
        return big != null ? big.toString() : null;
    }

    Notification notice(int id) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification n : nm.getActiveNotifications()) if (n.getId() == id) return n.getNotification();
        return null;
    }

    /**
     * Taps the notice: opens the record screen its content intent names and returns the rows of
     * the list its dialog shows.
     */
    List<String> recordRows(Notification notice) throws Exception {
        Intent intent = shadowOf(notice.contentIntent).getSavedIntent();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Robolectric.buildActivity(screen, intent).setup();
        idleUntil(() -> false, 100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = all(dialog.getWindow().getDecorView(), ListView.class).get(0);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // the dialog's own content (message, buttons) follows the rows as the list's footer
        for (int i = 0; i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            rows.add(((TextView) adapter.getView(i, null, list)).getText().toString());
        }
        return rows;
    }
}
