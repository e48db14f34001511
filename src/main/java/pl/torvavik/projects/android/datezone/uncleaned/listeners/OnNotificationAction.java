/*
 * Dialog choice handler for a notification that lists users. The chosen index selects a user from
 * the notification's list, and a ShowProfileByName for that user's name is posted to the parent
 * list view.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewParent;
import android.widget.ListView;

import java.util.List;

import pl.torvavik.os.users.profile.UserNotifications;
import pl.torvavik.projects.android.datezone.dao.IFriendElement;
import pl.torvavik.projects.android.datezone.uncleaned.runnable.ShowProfileByName;

public class OnNotificationAction implements DialogInterface.OnClickListener {


    private final Context _context;
    private final ViewParent _viewParent;
    private final UserNotifications _profileNotification;

    public OnNotificationAction(Context context,
                                UserNotifications element,
                                ViewParent parentViewGroup) {
        this._context = context;
        this._profileNotification = element;
        this._viewParent = parentViewGroup;

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        List<IFriendElement> users = _profileNotification.getNotificationUsers();
        // which is used as a list index, so the dialog's items must match the user list's order. A
        // button value such as a negative number would throw IndexOutOfBoundsException.
        IFriendElement friendElement = users.get(which);

        // Only a ListView parent gets the post; any other parent makes the choice a no-op. Posting
        // runs the lookup later on the view's UI thread, not inside this click.
        if (_viewParent instanceof ListView) {
            ListView listView = (ListView) _viewParent;
            listView.post(new ShowProfileByName(_context,friendElement.getFriendName()));
        }

    }
}
