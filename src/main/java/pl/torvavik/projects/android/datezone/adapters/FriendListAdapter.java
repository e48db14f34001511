/*
 * Supplies friend rows to an Android list view, filling a reused row layout with avatar, name,
 * online dot, age, location, added date and last-seen date for each element. Theme colours and the
 * cookie string are read once in the constructor from the session's settings and then applied to
 * every row, so later changes to the settings do not reach an existing adapter. Rows are recycled
 * through a holder kept as the view's tag. The add, remove and clear methods edit the same backing
 * list that getCount, getItem and getView read. Elements that are TypedFriendElement instances
 * also get a long-click listener carrying the settings and cookie string.
 */
package pl.torvavik.projects.android.datezone.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pl.torvavik.base.android.utils.graphics.UtilsGraphics;
import pl.torvavik.base.common.R;
import pl.torvavik.ion.Ion;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.settings.IExtDrawable;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.datezone.dao.FriendElement;
import pl.torvavik.projects.android.datezone.dao.TypedFriendElement;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.ShowProfileListener;
import pl.torvavik.projects.android.datezone.uncleaned.parsers.IHtmlParts;

public class FriendListAdapter<F extends FriendElement> extends BaseListAdapter<F> {

    /**
     * Keeps the row's child views, looked up once at inflation and stored as the row tag so
     * recycled rows skip the lookups; the online view always shows the fixed dot character and
     * only its colour changes per row.
     */
    static class FriendViewHolder {
        private ImageView avatarView;
        private TextView nameView;
        private TextView onlineView;
        public TextView ageView;
        private TextView locationView;
        private TextView addedDateView;
        private TextView addedDateLabelView;
        private TextView lastSeenView;

        public FriendViewHolder(View v) {
            this.avatarView = (ImageView) v.findViewById(R.id.ivAvatar);
            this.nameView = (TextView) v.findViewById(R.id.tvFriendName);
            this.onlineView = (TextView) v.findViewById(R.id.tvIsOnline);
            this.onlineView.setText(Character.toString(IHtmlParts.ONLINE_DOT));
            this.ageView = (TextView) v.findViewById(R.id.tvFriendAge);
            this.locationView = (TextView) v.findViewById(R.id.tvFriendLocation);
            this.addedDateView = (TextView) v.findViewById(R.id.tvFriendAddedDate);
            this.addedDateLabelView = (TextView) v.findViewById(R.id.tvFriendAddedDateLabel);
            this.lastSeenView = (TextView) v.findViewById(R.id.tvFriendLastSeenDate);
        }
    }

    private final String listTypeName;
    private Context context;
    private final String cookieString;
    /**
     * Held weakly, so get() can return null, and that null is then handed to the long-click
     * listener.
     */
    private final WeakReference<ISettings> settingsRef;
    /**
     * Theme colours fixed at construction; without settings they fall back to 0 for the
     * background, IExtDrawable.DEF_COLOR_1 for secondary text and Color.GRAY for primary text.
     */
    private final int primColorDrawable;
    private final int secColorBounded;
    private final int primColorBounded;

    private LayoutInflater inflater;
    /**
     * When a list is given to the constructor this is that same list, not a copy, so edits made by
     * the caller or the adapter are seen by both.
     */
    private List<F> friendElements;

    @Override
    public void add(F listElement) {
        friendElements.add(listElement);
    }


    @Override
    public void addAll(List<F> listOfElements) {
        friendElements.addAll(listOfElements);
    }

    @Override
    public void clear() {
        friendElements.clear();
    }

    /**
     * Matches by name rather than by identity and drops only the first element with that name; an
     * unknown name leaves the list unchanged.
     */
    @Override
    public void remove(F listElement) {
        String friendName = listElement.getFriendName();
        int pos = getItemIdByFriendName(friendName);
        if(pos != -1) {
            friendElements.remove(pos);
        }
    }

    /**
     * Returns the index of the first element whose name equals friendName, or -1 when no element
     * matches.
     */
    private int getItemIdByFriendName(String friendName) {
        int pos = -1;
        for(Iterator<F> ie = friendElements.iterator();ie.hasNext();) {
            F friendElement = ie.next();
            if(friendElement.getFriendName().equals(friendName)) {
                pos = friendElements.indexOf(friendElement);
                break;
            }
        }
        return pos;
    }

    public FriendListAdapter(Context context, String followType, ISessionManager sessionManager) {
        this(context, null, followType, sessionManager);
    }

    /**
     * With a null sessionManager the settings and the cookie string stay null and the colours use
     * their fallbacks; with a null context no inflater is created, so getView needs a non-null
     * context.
     */
    public FriendListAdapter(Context context,
                             List<F> friendElementsList, String listTypeName, ISessionManager sessionManager) {
        this.listTypeName = listTypeName;
        this.context = context;
        ISettings settings = sessionManager!=null?sessionManager.getSettings():null;
        // The cookie string is chosen by the settings' user-content language, or requested with a
        // null language when there are no settings.
        this.cookieString = sessionManager != null ? sessionManager.getCurrentUser().getUserWebPart().getCookieStringForLang(settings != null ? settings.getUserContentLangOrDefaultSupported() : null) : null;
        this.settingsRef = new WeakReference<>(settings);
        this.inflater = this.context != null ? LayoutInflater.from(this.context) : null;
        this.friendElements = friendElementsList == null ? new ArrayList<F>() : friendElementsList;
        this.primColorDrawable = (settings != null && settings.getPrimColor()!=null ? settings.getPrimColor().getColorOfDrawable() : 0);
        this.secColorBounded = (settings != null && settings.getSecColor()!=null) ? settings.getSecColor().getBoundedColor() : IExtDrawable.DEF_COLOR_1;
        this.primColorBounded = (settings != null && settings.getPrimColor()!=null) ? settings.getPrimColor().getBoundedColor() : Color.GRAY;
    }


    @Override
    public int getCount() {
        return friendElements.size();
    }

    @Override
    public F getItem(int position) {
        return friendElements.get(position);
    }

    @Override
    public List<F> getList(boolean asCopy) {
        // With false the caller gets the live backing list and any change to it changes the
        // adapter's rows; with true it gets a shallow copy.
        return asCopy ? new ArrayList<F>(friendElements) : friendElements;
    }

    @Override
    public long getItemId(int position) {
        // Uses indexOf, so equal elements share an id: with equal elements at positions 0 and 3,
        // getItemId(3) returns 0.
        return friendElements.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final F friendElement = getItem(position);
        final View _view;
        final FriendViewHolder viewHolder;
        // Styling that is the same for every row is applied only when a row is inflated, because a
        // recycled view already carries it.
        if (convertView == null) {
            _view = inflater.inflate(R.layout.frien_list_item, parent, false);
            _view.setBackgroundColor(primColorDrawable);
            // Alpha 128 out of 255 makes the row background roughly half transparent.
            _view.getBackground().setAlpha(128);
            viewHolder = new FriendViewHolder(_view);
            viewHolder.nameView.setTextColor(primColorBounded);
            viewHolder.addedDateView.setTextColor(primColorBounded);
            viewHolder.addedDateLabelView.setTextColor(primColorBounded);
            viewHolder.lastSeenView.setTextColor(secColorBounded);
            viewHolder.locationView.setTextColor(primColorBounded);
            _view.setTag(viewHolder);
        } else {
            _view = convertView;
            viewHolder = (FriendViewHolder) _view.getTag();
        }
        // Every per-row value below is set on each call, including clearing the avatar, because a
        // recycled row still shows the previous element's data.
        String imgAvatarLink = friendElement.getAvatarLink();
        if (imgAvatarLink != null) {
            // The "alert_draw" marker is turned into a bundled drawable at size "128" through
            // UtilsGraphics instead of being loaded over the network.
            if (imgAvatarLink.equals("alert_draw")) {
                int avatarResId = UtilsGraphics.getImageResId(context, imgAvatarLink, "128");
                viewHolder.avatarView.setImageResource(avatarResId);
            } else {
                Ion.with(context).load(imgAvatarLink).withBitmap().intoImageView(viewHolder.avatarView);
            }
        } else {
            viewHolder.avatarView.setImageDrawable(null);
        }
        final String friendName = friendElement.getFriendName();
        viewHolder.nameView.setText(friendName);
        viewHolder.avatarView.setOnClickListener(new ShowProfileListener(context, friendName));
        // getOnlineFlagColor returns a colour resource id, which is converted to an actual colour
        // through the context's resources.
        viewHolder.onlineView.setTextColor(context.getResources().getColor(friendElement.getOnlineFlagColor(true)));
        viewHolder.ageView.setText(friendElement.getAge());
        viewHolder.lastSeenView.setText(friendElement.getSeenDate());
        viewHolder.locationView.setText(friendElement.getLocation());
        viewHolder.addedDateView.setText(friendElement.getAddedDate());
        // Rows for elements that are not TypedFriendElement have their long-click listener
        // cleared, so a recycled row cannot keep a listener from an earlier typed element.
        if(friendElement !=null && TypedFriendElement.class.isAssignableFrom(friendElement.getClass())) {
            _view.setOnLongClickListener(
                    new TypedElementLongClickListener((TypedFriendElement) friendElement,
                            settingsRef != null ? settingsRef.get() : null,cookieString)
            );
        } else {
            _view.setOnLongClickListener(null);
        }
        return _view;
    }
}
