/*
 * Keeps two lists of notifications: originalList holds every notification received, while
 * filteredList holds the rows that are shown and that getCount, getItem and getView read. The
 * Filter rebuilds filteredList from originalList, leaving out notifications marked to delete and
 * keeping those whose message contains the query. addAll appends to both lists. Deleting a row
 * marks it and removes it only from filteredList, so the mark is what keeps it out after the next
 * filtering. Each row reacts to a click, which opens the notification's actions or executes it,
 * and to swipes, which delete it or mark it read. Most changes go through notifyInternal, which
 * also sets the dirty flag.
 */
package pl.torvavik.os.android.adapters.lists;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import ch.qos.logback.classic.Logger;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.android.views.listeners.OnSwipeTouchListener;
import pl.torvavik.base.android.window.IListPopupWindow;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.utils.UtilsTime;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.settings.IExtDrawable;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.datezone.gui.notifications.ExecuteNotificationRunnable;
import pl.torvavik.projects.android.datezone.gui.notifications.NotificationsActivity;
import pl.torvavik.projects.android.datezone.services.user_panel.notifications.ExtendedNotification;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.FilterProvider;
import pl.torvavik.projects.android.datezone.uncleaned.parsers.IHtmlParts;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

public class NotificationsAdapter extends BaseAdapter implements FilterProvider {

    private final Context context;
    private final LayoutInflater inflater;

    private final int primaryColor;
    private final int secondaryColor;
    private final int primaryBoundedColor;

    /**
     * Set on every notifyInternal call and never cleared within this class.
     */
    private boolean dirty;

    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {

            // Android's Filter calls performFiltering on a worker thread, so the source list is
            // copied under the filteredList lock before matching.
            FilterResults oReturn = new FilterResults();
            List<ExtendedNotification> results = new ArrayList<>();
            List<ExtendedNotification> source = new ArrayList<>();
            synchronized (filteredList) {
                for (ExtendedNotification pn : originalList) {
                    // Deleted rows stay in originalList until sent back; they are not shown again.
                    if (!pn.isMarkedToDelete()) {
                        source.add(pn);
                    }
                }
            }
            // An empty or null query returns every item of originalList not marked to delete.
            if (charSequence == null || charSequence.length() == 0) {
                oReturn.values = source;
                oReturn.count = source.size();
                return oReturn;
            } else {
                // Both the query and each message are lower-cased, so "Msg" matches the message
                // "New msg here".
                charSequence = charSequence.toString().toLowerCase();
                for (ExtendedNotification pn : source) {
                    String notificationString = pn.getMessage().toLowerCase();
                    if (notificationString.contains(charSequence)) {
                        results.add(pn);
                    }
                }
                oReturn.values = results;
                oReturn.count = results.size();
            }
            return oReturn;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Results replace the contents of filteredList, which getCount and getItem read.
            synchronized (filteredList) {
                filteredList.clear();
                // publishResults runs on the UI thread; results is a list created by
                // performFiltering, so the cast holds.
                filteredList.addAll((List<ExtendedNotification>) filterResults.values);
            }
            notifyInternal();
        }
    };

    @NonNull
    private final List<ExtendedNotification> filteredList;
    @NonNull
    private List<ExtendedNotification> originalList;

    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    /**
     * Returns the live list, including notifications marked to delete, so a caller can see every
     * change.
     */
    public List<ExtendedNotification> getOrgAndUpdatedList() {
        return originalList;
    }

    private List<ExtendedNotification> getFilteredList() {
        return filteredList;
    }

    public NotificationsAdapter(Context context, SessionManager manager) {
        // A null list becomes an empty ArrayList in the main constructor.
        this(context, null, manager);
    }

    public NotificationsAdapter(Context context, @NonNull List<ExtendedNotification> notifications, ISessionManager manager) {
        this.context = context;
        this.originalList = notifications == null ? new ArrayList<ExtendedNotification>() : notifications;
        this.inflater = LayoutInflater.from(this.context);
        // filteredList starts as a copy of every supplied notification, before any filtering has
        // run.
        this.filteredList = new ArrayList<>(this.originalList);
        ISettings settings = manager.getSettings();

        this.primaryColor = settings.getPrimColor().getColorOfDrawable();

        // The secondary text colour falls back to IExtDrawable.DEF_COLOR_1 and the bounded primary
        // colour to Color.GRAY when the settings give no colour.
        this.secondaryColor = settings != null && settings.getSecColor() != null ? settings.getSecColor().getBoundedColor() : IExtDrawable.DEF_COLOR_1;

        this.primaryBoundedColor = settings != null && settings.getPrimColor() != null ? settings.getPrimColor().getBoundedColor() : Color.GRAY;

    }

    @Override
    public int getCount() {
        return getFilteredList().size();
    }

    @Override
    public ExtendedNotification getItem(int position) {
        return getFilteredList().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the first index in filteredList whose element equals the item at position; that
        // is the position itself unless an equal element occurs earlier.
        return getFilteredList().indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ExtendedNotification notification = getItem(position);
        NotificationViewHolder viewHolder;
        View view = convertView;
        // Background and text colours are applied only when a row is inflated; recycled rows keep
        // the colours they already have.
        if (view == null) {
            view = this.inflater.inflate(R.layout.ex_notification_list_item, parent, false);
            view.setBackgroundColor(this.primaryColor);
            viewHolder = new NotificationViewHolder(view);
            viewHolder.messageView.setTextColor(primaryBoundedColor);
            viewHolder.titleView.setTextColor(primaryBoundedColor);
            viewHolder.dateView.setTextColor(this.secondaryColor);
            view.setTag(viewHolder);
        } else {
            viewHolder = (NotificationViewHolder) view.getTag();
        }

        viewHolder.messageView.setText(notification.getMessage(context));
        viewHolder.subMessageView.setText(notification.getSubMessage());
        final String title = notification.getTitle();
        // A recycled row may have had its title hidden, so it is made visible again whenever a
        // title exists.
        if (title == null) {
            viewHolder.titleView.setVisibility(View.GONE);
        } else {
            viewHolder.titleView.setVisibility(View.VISIBLE);
            viewHolder.titleView.setText(title);
        }
        String cTs = new UtilsTime().getDate(notification.when);
        viewHolder.dateView.setText(cTs);

        int imgResourceId = getImgResourceIdByTag(notification.getTag());
        viewHolder.avatarView.setImageResource(imgResourceId);

        // Green marks an unread notification and red a read one; markRead sets red directly on a
        // row that is already shown.
        viewHolder.readIndicatorView.setTextColor(notification.wasRead() ? Color.RED : Color.GREEN);

        viewHolder.rowHolder.setOnTouchListener(new OnSwipeTouchListener(context) {
            @Override
            public void onClick(View view) {
                // The notification itself is the ActionsProvider, so its actions populate a popup
                // anchored on the row; with no actions, the click executes the notification
                // directly.
                ActionsAdapter<ExtendedNotification> notfAdapter = new ActionsAdapter<>(view != null ? view.getContext() : null, notification);
                if (!notfAdapter.isEmpty()) {
                    IListPopupWindow popupWindow = new IListPopupWindow(view.getContext());
                    popupWindow.setAnchorView(view);
                    popupWindow.setAdapter(notfAdapter);
                    popupWindow.show();
                } else {
                    markExecute(view, notification);
                }
            }

            @Override
            public void onSwipe(View view, int from) {
                // Swipe code 4 deletes the row and refreshes the list, code 6 marks it read in
                // place; other codes are ignored.
                switch (from) {
                    case 4: delete(view, notification, true);
                        break;
                    case 6: markRead(view, notification);
                        break;
                }
            }
        });
        return view;
    }

    /**
     * Acts only when the notification yields a PendingIntent and the row sits in a
     * NotificationsActivity; the runnable is posted to the view, so it runs on the UI thread after
     * the current touch handling.
     */
    private void markExecute(View view, ExtendedNotification notification) {
        PendingIntent intent = notification.asPendingIntent(view.getContext());
        if (intent != null) {
            final Activity activity = UtilsViewsBase.getActivity(view);
            if (activity != null && NotificationsActivity.class.isAssignableFrom(activity.getClass())) {
                view.post(
                        new ExecuteNotificationRunnable(
                                ((NotificationsActivity) activity).getDialog())
                                .setToExecute(notification.getId())
                );
            }
        }
    }

    /**
     * Empties only the shown list and does not notify; originalList and the delete marks are
     * unchanged.
     */
    public void clearFiltered() {
        getFilteredList().clear();
    }

    /**
     * New items are appended to originalList, and that appended tail is copied into filteredList
     * without applying the current query. For example, with 3 existing items and 2 new ones,
     * currMaxPos is 2, newMaxPos is 4, and subList(3, 5) is exactly the two new items.
     */
    public void addAll(List<ExtendedNotification> profileNotifications) {
        if (profileNotifications != null && profileNotifications.size() > 0) {
            synchronized (this.filteredList) {
                final int currMaxPos = originalList.size() - 1;
                final int newMaxPos = currMaxPos + profileNotifications.size();
                this.originalList.addAll(profileNotifications);
                final List<ExtendedNotification> diff = originalList.subList(currMaxPos + 1, newMaxPos + 1);
                this.filteredList.addAll(diff);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Marking the notification keeps it out of every later filtering, and removing it from
     * filteredList hides it at once; flush decides whether the list is told now.
     */
    private void delete(View notRow, ExtendedNotification notification, boolean flush) {
        notification.markToDelete();
        // filteredList is created as an ArrayList in the constructor, so the removal takes place.
        if (ArrayList.class.isAssignableFrom(getFilteredList().getClass())) {
            getFilteredList().remove(notification);
        }
        if (flush) {
            notifyInternal();
        }
    }

    /**
     * Updates the model and recolours the indicator on the existing row without a data-set
     * notification, so the list is not redrawn.
     */
    private void markRead(View notRow, ExtendedNotification notification) {
        notification.markAsRead();
        final View viewById = notRow.findViewById(R.id.tvIsRead);
        if (viewById != null && TextView.class.isAssignableFrom(viewById.getClass())) {
            ((TextView) viewById).setTextColor(Color.RED);
        }
    }

    /**
     * Marks only the rows currently shown; notifications that the current query filters out keep
     * their state.
     */
    public void markAllDeletedAbdNotify(boolean toNotify) {
        markAndDelete();
        if (toNotify) {
            this.notifyInternal();
        }
    }

    private void markAndDelete() {
        List<ExtendedNotification> notifications = getFilteredList();
        // Marking and clearing happen under the same lock the Filter uses, so a filtering pass
        // cannot run between the two steps.
        synchronized (notifications) {
            for (ExtendedNotification nT : notifications) {
                nT.markToDelete();
            }
            clearFiltered();
        }
    }

    /**
     * The tag's first period-separated segment picks the icon: "message.new" gives the mail icon,
     * "notification" the notepad icon, and a null or unknown tag the info icon.
     */
    private int getImgResourceIdByTag(String tag) {
        int resource;
        String cTag;
        if (tag != null) {
            cTag = tag;
        } else {
            cTag = "undefinedTag";
        }

        String[] tagNames = UtilsManipulation.split(cTag, AsciiStrings.STRING_PERIOD);
        if (tagNames.length > 0) {
            cTag = tagNames[0];
        }

        switch (cTag) {
            case "message":
                resource = R.drawable.mail_draw_48;
                break;
            case "notification":
                resource = R.drawable.notepad_draw_32;
                break;
            default:
                resource = R.drawable.info_draw_48;
        }
        return resource;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    private void notifyInternal() {
        notifyDataSetChanged();
        dirty = true;
    }

    /**
     * Caches a row's views; the read indicator's dot character is set once here, and each bind
     * changes only its colour.
     */
    static class NotificationViewHolder {
        private final ImageView avatarView;
        private final TextView messageView;
        private final TextView subMessageView;

        private final TextView readIndicatorView;

        public NotificationViewHolder(View v) {
            this.dateView = (TextView) v.findViewById(R.id.tvNotDate);
            this.messageView = (TextView) v.findViewById(R.id.tvNotText);
            this.subMessageView = (TextView)v.findViewById(R.id.tvNotSubText);
            this.titleView = (TextView)v.findViewById(R.id.tvNotTitle);
            this.avatarView = (ImageView) v.findViewById(R.id.ivAvatar);
            this.readIndicatorView = (TextView) v.findViewById(R.id.tvIsRead);
            this.readIndicatorView.setText(Character.toString(IHtmlParts.ONLINE_DOT));
            this.rowHolder = v.findViewById(R.id.rlRowHolder);

        }

        private final TextView dateView;
        private final TextView titleView;
        private final View rowHolder;


    }
}
