/*
 * Supplies invitation rows to an Android list view, showing avatar, name, online dot, age,
 * location and invitation date for each element. The constructor reads the session's settings and
 * cookie string once, resolves the theme colours, and uses them for every row. Rows are recycled
 * through a holder kept as the view's tag. The mutators edit the backing list that getCount,
 * getItem and getView read. Every row gets a long-click listener built from its element cast to
 * TypedFriendElement.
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
import pl.torvavik.projects.android.datezone.dao.IFriendElement;
import pl.torvavik.projects.android.datezone.dao.TypedFriendElement;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.ShowProfileListener;
import pl.torvavik.projects.android.datezone.uncleaned.parsers.IHtmlParts;

public class InvitationListAdapter extends BaseListAdapter<IFriendElement> {


    /**
     * Keeps the row's child views, looked up once at inflation and stored as the row tag; the
     * online view's text is always the dot character and only its colour varies per row.
     */
    static class InvitationViewHolder {
        private ImageView avatarView;
        private TextView nameView;
        private TextView onlineView;
        public TextView ageView;
        private TextView locationView;
        private TextView invitationDateView;
        public InvitationViewHolder(View v) {
            this.avatarView = (ImageView) v.findViewById(R.id.ivAvatar);
            this.nameView = (TextView) v.findViewById(R.id.tvFriendName);
            this.onlineView = (TextView) v.findViewById(R.id.tvIsOnline);
            this.onlineView.setText(Character.toString(IHtmlParts.ONLINE_DOT));
            this.ageView = (TextView) v.findViewById(R.id.tvFriendAge);
            this.locationView = (TextView) v.findViewById(R.id.tvFriendLocation);
            this.invitationDateView = (TextView) v.findViewById(R.id.tvInvitationDate);
        }
    }
    private LayoutInflater inflater;
    private Context context;
    private List<IFriendElement> friendElements;

    private final String invitationDateLabel;
    private final int primColorDrawable;
    private final int secColorBounded;
    private final int primColorBounded;
    /**
     * Cookie string for the settings' user-content language, passed to each row's long-click
     * listener.
     */
    private String cookieString;
    /**
     * Held weakly, so get() may return null, and that null is then handed to the listener.
     */
    private final WeakReference<ISettings> settingsRef;

    @Override
    public void add(IFriendElement listElement) {
        friendElements.add(listElement);
    }


    @Override
    public void addAll(List<IFriendElement> listOfElements) {
        friendElements.addAll(listOfElements);
    }

    @Override
    public void clear() {
        friendElements.clear();
    }

    /**
     * Matches by name, not identity, and removes only the first element with that name; an unknown
     * name changes nothing.
     */
    @Override
    public void remove(IFriendElement listElement) {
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
        for(Iterator<IFriendElement> ie = friendElements.iterator();ie.hasNext();) {
            IFriendElement friendElement = ie.next();
            if(friendElement.getFriendName().equals(friendName)) {
                pos = friendElements.indexOf(friendElement);
                break;
            }
        }
        return pos;
    }

    public InvitationListAdapter(Context context, ISessionManager sessionManager) {
        this(context, null, sessionManager);
    }

    /**
     * The constructor reads through sessionManager, its settings and context without null checks,
     * so all three must be non-null. A given list is stored as is, not copied, so the caller and
     * the adapter share it.
     */
    public InvitationListAdapter(Context context,
                                 List<IFriendElement> friendElementsList, ISessionManager sessionManager) {
        this.context = context;
        ISettings settings = sessionManager.getSettings();
        this.cookieString = sessionManager.getCurrentUser().getUserWebPart().getCookieStringForLang(settings.getUserContentLangOrDefaultSupported());
        this.settingsRef = new WeakReference<>(settings);
        if (this.context != null) {
            this.inflater = LayoutInflater.from(this.context);
        }
        if (friendElementsList != null) {
            this.friendElements = friendElementsList;
        } else {
            this.friendElements = new ArrayList<>();
        }
        // Resolved once from the context's resources at construction.
        this.invitationDateLabel = this.context.getResources().getString(R.string.tvInvitationDateLabel);
        // Colours without a primary or secondary theme colour fall back to 0,
        // IExtDrawable.DEF_COLOR_1 and Color.GRAY.
        this.primColorDrawable = (settings != null && settings.getPrimColor()!=null ? settings.getPrimColor().getColorOfDrawable() : 0);
        this.secColorBounded = (settings != null && settings.getSecColor()!=null) ? settings.getSecColor().getBoundedColor() : IExtDrawable.DEF_COLOR_1;
        this.primColorBounded = (settings != null && settings.getPrimColor()!=null) ? settings.getPrimColor().getBoundedColor() : Color.GRAY;
    }


    @Override
    public int getCount() {
        return friendElements.size();
    }

    @Override
    public IFriendElement getItem(int position) {
        return friendElements.get(position);
    }

    @Override
    public List<IFriendElement> getList(boolean asCopy) {
        // With false the caller gets the live backing list and any change to it changes the rows;
        // with true it gets a shallow copy.
        return asCopy ? new ArrayList<>(friendElements) : friendElements;
    }

    @Override
    public long getItemId(int position) {
        // Uses indexOf, so equal elements share an id: with equal elements at 1 and 4,
        // getItemId(4) returns 1.
        return friendElements.indexOf(getItem(position));
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final IFriendElement friendElement = getItem(position);
        final View _view;
        final InvitationViewHolder viewHolder;
        // Colours that are the same for every row are applied only at inflation, because recycled
        // views already carry them.
        if (convertView == null) {
            _view = inflater.inflate(R.layout.invitations_list_item, parent, false);
            _view.setBackgroundColor(this.primColorDrawable);
            // Alpha 128 out of 255 leaves the row background roughly half transparent.
            _view.getBackground().setAlpha(128);
            viewHolder = new InvitationViewHolder(_view);
            viewHolder.nameView.setTextColor(this.primColorBounded);
            viewHolder.locationView.setTextColor(this.primColorBounded);
            viewHolder.invitationDateView.setTextColor(this.secColorBounded);
            _view.setTag(viewHolder);
        } else {
            _view = convertView;
            viewHolder = (InvitationViewHolder) _view.getTag();
        }
        // Per-row values are set on every call, including clearing a missing avatar, so a recycled
        // row never keeps the previous element's data.
        String imgAvatarLink = friendElement.getAvatarLink();
        if (imgAvatarLink != null) {
            // The "alert_draw" marker is turned into a bundled drawable at size "128" through
            // UtilsGraphics instead of a network load by Ion.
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
        // getOnlineFlagColor returns a colour resource id, which is converted to a colour through
        // the context's resources.
        viewHolder.onlineView.setTextColor(context.getResources().getColor(friendElement.getOnlineFlagColor(true)));
        viewHolder.ageView.setText(friendElement.getAge());
        viewHolder.locationView.setText(friendElement.getLocation());
        viewHolder.invitationDateView.setText(friendElement.getAddedDate());
        // The cast is unconditional, so every element shown must be a TypedFriendElement or
        // getView throws ClassCastException.
        _view.setOnLongClickListener(
                new TypedElementLongClickListener((TypedFriendElement) friendElement,
                        settingsRef != null ? settingsRef.get() : null,cookieString)
        );
        return _view;
    }


}
