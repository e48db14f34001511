/*
 * Shows user notifications in a list and filters them by a case-insensitive substring of their
 * text. Two references share state: allNotifications is the unfiltered list, and notifications is
 * what getCount, getItem and getView read. The Filter copies allNotifications under the adapter's
 * monitor, does the matching in performFiltering, then publishResults swaps notifications and
 * notifies the view. clear and addAll change allNotifications under the same monitor and point
 * notifications back at it, and the colours are taken from the session settings once, at
 * construction.
 */
package pl.torvavik.projects.android.datezone.adapters;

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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.android.utils.graphics.UtilsGraphics;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.ion.Ion;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.settings.IExtDrawable;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.users.profile.UserNotifications;
import pl.torvavik.projects.android.datezone.dao.IFriendElement;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.FilterProvider;
import pl.torvavik.projects.android.datezone.uncleaned.parsers.IHtmlParts;

public class NotificationListAdapter extends BaseAdapter implements FilterProvider {

    /**
     * Holds the row views found once per inflated item; isReadView's text is fixed to ONLINE_DOT
     * here, and only its colour and visibility change per row.
     */
    static class NotificationViewHolder {

        private final TextView dateView,textView,isReadView;
        private final ImageView avatarView;

        public NotificationViewHolder(View v) {
            //dobieramy odwołania do poszczególnych elementów typu View
            this.dateView = (TextView)v.findViewById(R.id.tvNotificationDate);
            this.textView = (TextView)v.findViewById(R.id.tvNotificationText);
            this.avatarView = (ImageView)v.findViewById(R.id.ivAvatar);
            this.isReadView = (TextView)v.findViewById(R.id.tvIsRead);
            this.isReadView.setText(Character.toString(IHtmlParts.ONLINE_DOT));
        }
    }
    private boolean notified;

    private Filter filter = new Filter() {


        @Override
        protected  FilterResults performFiltering(CharSequence constraint) {
            FilterResults oReturn = new FilterResults();
            List<UserNotifications> filteredList = new ArrayList<>();
            List<UserNotifications> snapshot;
            // The copy is made under the same monitor as clear and addAll, so the loop below never
            // walks a list that is being changed.
            synchronized (NotificationListAdapter.this) {
                snapshot = new ArrayList<>(allNotifications);
            }
            // A null or empty constraint shows everything: values is allNotifications itself, not
            // the snapshot.
            if (constraint == null || constraint.length() == 0) {
                oReturn.values = allNotifications;
                oReturn.count = snapshot.size();
            } else { // else filter it
                // Both sides are lower-cased, so the constraint "LIKE" matches the text "Someone
                // liked your photo".
                CharSequence filterString =  constraint.toString().toLowerCase();

                for (UserNotifications pn: snapshot) {
                    final String notificationString = pn.getNotificationText().toLowerCase();
                    if (notificationString.contains(filterString)) {
                        filteredList.add(pn);
                    }
                }
                oReturn.values = filteredList;
                oReturn.count = filteredList.size();
            }
            return oReturn;
        }


        @SuppressWarnings("unchecked") // supress warings cos of filter is generified
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // After a non-empty constraint, notifications is a new list; clear and addAll change
            // allNotifications and show it again. An empty constraint puts back the very same
            // allNotifications object.
            notifications = (List<UserNotifications>) results.values;
            notifyInternal();
        }
    };

    private Context context;

    @NonNull
    private List<UserNotifications> notifications;

    /**
     * The unfiltered list; notifications is the same object whenever no filter is active, and
     * clear and addAll always write here.
     */
    private List<UserNotifications> allNotifications;

    private final LayoutInflater inflater;
    /**
     * Held weakly, so getView may find the settings gone and pass null to the long-click listener.
     */
    private final WeakReference<ISettings> settingsRef;
    private final int backgroundColor;
    private final int secondaryTextColor;
    private final int primaryTextColor;
    /**
     * Resolved once from the drawable named "alert_draw" and used when a user's avatar link is
     * exactly that string.
     */
    private int defaultAvatarResId;

    public NotificationListAdapter(Context context, ISessionManager sessionManager) {
        this(context, null, sessionManager);
    }

    public NotificationListAdapter(Context context, @Nullable List<UserNotifications> list, ISessionManager sessionManager) {
        this.context = context;
        // The caller's list is kept rather than copied, and allNotifications points to the same
        // object. Since clear and addAll change the unfiltered list, they change the caller's
        // list too.
        this.notifications = list == null ? new ArrayList<UserNotifications>() : list; // if list null chose new or old
        this.allNotifications = this.notifications;
        this.inflater = LayoutInflater.from(this.context);
        this.defaultAvatarResId =  UtilsGraphics.getImageResId(this.context,"alert_draw", "128");
        ISettings settings = sessionManager.getSettings();
        this.settingsRef = new WeakReference<>(sessionManager.getSettings());
        this.backgroundColor =  (settings != null && settings.getPrimColor()!=null)
                ?settings.getPrimColor().getColorOfDrawable():0;
        this.secondaryTextColor =  (settings != null && settings.getSecColor()!=null)
                ?settings.getSecColor().getBoundedColor(): IExtDrawable.DEF_COLOR_1;;
        this.primaryTextColor =  (settings != null && settings.getPrimColor()!=null)
                ?settings.getPrimColor().getBoundedColor(): Color.GRAY;
    }


    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public UserNotifications getItem(int position) {
        return notifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf returns the first equal element, so the id equals the position unless an equal
        // notification appears earlier, in which case both share the earlier index.
        return notifications.indexOf(getItem(position));
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserNotifications notification = getItem(position);
        View v = convertView;
        NotificationViewHolder viewHolder;
        // Colours and background alpha are applied only when a row is inflated; recycled views
        // keep them and reuse the holder from their tag.
        if(v==null) {
            //metoda inflate pobiera layout okreslony jako pierwszy argument
            v = this.inflater.inflate(R.layout.notification_list_item,parent,false);
            // set background color for whole cv
            v.setBackgroundColor(backgroundColor);
            //and alpha channel on backgound drawable
            v.getBackground().setAlpha(128);
            viewHolder = new NotificationViewHolder(v);
            // set textcolors
            viewHolder.textView
                    .setTextColor(primaryTextColor);
            viewHolder.dateView
                    .setTextColor(secondaryTextColor);
            //put viewholder to view
            v.setTag(viewHolder);

        } else {
            viewHolder = (NotificationViewHolder) v.getTag();
        }
        java.util.List<IFriendElement>
                notificationUsersList = notification.getNotificationUsers();

        // The avatar and read-dot color are set only when the notification has users. Otherwise the
        // avatar is cleared and the read-dot hidden.
        if(notificationUsersList != null && !notificationUsersList.isEmpty()) {
            IFriendElement firstUser = notificationUsersList.get(0);
            viewHolder.isReadView.setVisibility(View.VISIBLE);
            // A link of "alert_draw" shows the local default image, any other non-null link is
            // loaded into the view by Ion, and a null link clears the image that a recycled row
            // may still show.
            String imageAvatarLink = firstUser.getAvatarLink();
            if(imageAvatarLink != null) {
                if(imageAvatarLink.equals("alert_draw")) {
                    viewHolder.avatarView.setImageResource(this.defaultAvatarResId);
                } else {
                    Ion.with(viewHolder.avatarView)
                            .load(imageAvatarLink);
                }

            } else {
                viewHolder
                        .avatarView
                        .setImageDrawable(null);
            }
            // The value from getOnlineFlagColor(true) is used as a colour resource id and looked
            // up through the context's resources.
            viewHolder
                    .isReadView
                    .setTextColor(this.context.getResources()
                            .getColor(   firstUser.getOnlineFlagColor(true)) );
        } else {
            viewHolder.avatarView.setImageDrawable(null);
            viewHolder.isReadView.setVisibility(View.INVISIBLE);
        }
        // Text and date are set on every bind, and the long-click listener set after them is also
        // replaced each time, carrying this notification and the settings if they are still held.
        viewHolder.textView.setText(notification.getNotificationText());
        viewHolder.dateView.setText(notification.getNotificationDateTime());
        // add long click listener
        v.setOnLongClickListener(new TypedElementLongClickListener(notification,settingsRef != null ? settingsRef.get() : null,null));
        return v;


    }

    public void clear() {

        synchronized (this) {
            this.allNotifications.clear();
        }
        // Pointing notifications back at the master list drops any active filter. Neither clear
        // nor addAll calls notifyDataSetChanged, so the view sees the change only once something
        // notifies it.
        this.notifications = this.allNotifications;
    }

    public void addAll(List<UserNotifications> profileNotifications) {
        synchronized (this) {
            this.allNotifications.addAll(profileNotifications);
        }
        this.notifications = this.allNotifications;
    }

    @Override
    public Filter getFilter() {
        return this.filter;
    }

    /**
     * Called from publishResults, which Filter runs on the UI thread, and sets notified
     * afterwards.
     */
    private void notifyInternal() {
        super.notifyDataSetChanged();
        notified = true;
    }
}
