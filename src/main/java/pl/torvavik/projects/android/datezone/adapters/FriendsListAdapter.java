/*
 * Shows friends as half-transparent rows with avatar, name, age, location, dates and an online
 * marker, and filters them by location text. Two list fields cooperate: _temporaryListForOriginal
 * holds every friend, and _friendList is what the adapter shows, the same object until a filter
 * publishes a narrower list. add, addAll, clear and remove change both under _lock,
 * performFiltering copies the full list under that lock on the filter's worker thread, and
 * publishResults swaps the shown list and redraws. Rows get a profile-opening avatar click and,
 * for typed friend elements, a long-click listener.
 */
package pl.torvavik.projects.android.datezone.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.android.utils.graphics.UtilsGraphics;
import pl.torvavik.base.common.R;
import pl.torvavik.ion.Ion;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.settings.IExtDrawable;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.datezone.dao.IFriendElement;
import pl.torvavik.projects.android.datezone.dao.TypedFriendElement;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.FilterProvider;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.ITypedElement;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.ShowProfileListener;
import pl.torvavik.projects.android.datezone.uncleaned.parsers.IHtmlParts;

public class FriendsListAdapter<F extends
            IFriendElement>
        extends BaseListAdapter<F>
            implements FilterProvider {

    /**
     * filter
     */
    private Filter _friendListFilter = new Filter() {
        // Runs on the UI thread with the list from performFiltering. For an empty constraint that
        // is _temporaryListForOriginal itself, so the two fields become the same object again and
        // later edits are applied once; otherwise it is a new filtered list and later edits go to
        // both.
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            _friendList = (List<F>) results.values;
            notifyInternal();
        }

        // Runs on the filter's worker thread. Matching is a case-insensitive substring test on the
        // location: the constraint "war" keeps a friend located in "Warsaw", since "warsaw"
        // contains "war". The full list is copied under _lock first, so UI-thread edits cannot
        // change it during the loop.
        @SuppressWarnings("unchecked")
        @Override
        protected FilterResults performFiltering(
                CharSequence constraint) {
            FilterResults oReturn = new FilterResults();
            List<F> filteredList = new ArrayList<F>();
            if (constraint == null || constraint.length() == 0) {
                oReturn.values = _temporaryListForOriginal;
                oReturn.count = _temporaryListForOriginal
                        .size();
            } else {
                constraint = constraint.toString()
                        .toLowerCase();
                List<F> originalSnapshot;
                synchronized (_lock) {
                    originalSnapshot = new ArrayList<F>(_temporaryListForOriginal);
                }
                for (F pn : originalSnapshot) {
                    String notificationString = pn
                            .getLocation()
                            .toLowerCase();
                    if (notificationString
                            .contains(constraint)) {
                        filteredList.add(pn);
                    }
                }
                oReturn.values = filteredList;
                oReturn.count = filteredList.size();
            }
            return oReturn;
        }
    };
    private Context _context;
    private LayoutInflater _layoutInflater;
    private List<F> _friendList;
    private List<F> _temporaryListForOriginal;
    /**
     * Guards the lists between the filtering worker thread and changes made on the UI thread.
     */
    private final Object _lock = new Object();
    /**
     * Cookie string for the user's content language, handed to each long-click listener; null
     * without a session manager.
     */
    private final String _cookies;
    /**
     * Held weakly, so a long-click listener may receive null settings once they are no longer
     * referenced elsewhere.
     */
    private WeakReference<ISettings> _settingsRef;
    /**
     * Row background, from the primary colour's drawable or 0.
     */
    private final int _conv_bg;
    /**
     * Last-seen date colour, from the secondary bounded colour or IExtDrawable.DEF_COLOR_1.
     */
    private final int _blue_1;
    /**
     * Colour of the other texts, from the primary bounded colour or -7829368.
     */
    private final int _white;

    @Override
    public void add(F listElement) {
        synchronized (_lock) {
            _friendList.add(listElement);
            // Identity, not equality, is compared: while no filter is active both fields are one
            // list, and adding to it twice would duplicate the friend. While filtered, a new
            // friend goes into the shown list even if its location does not match the filter.
            if (_temporaryListForOriginal != _friendList) {
                _temporaryListForOriginal.add(listElement);
            }
        }
    }

    @Override
    public void addAll(List<F> listOfElements) {
        synchronized (_lock) {
            _friendList.addAll(listOfElements);
            if (_temporaryListForOriginal != _friendList) {
                _temporaryListForOriginal.addAll(listOfElements);
            }
        }
    }

    @Override
    public void clear() {
        synchronized (_lock) {
            _friendList.clear();
            // Clearing while filtered empties both lists, so removing the filter afterwards shows
            // nothing.
            if (_temporaryListForOriginal != _friendList) {
                _temporaryListForOriginal.clear();
            }
        }
    }

    @Override
    public void remove(F listElement) {

        String friendName = listElement.getFriendName();

        // The friend is found by name in the shown list and removed there by index, then from the
        // full list by object. A friend hidden by the current filter is not found, so neither list
        // changes.
        int itemIdByFriendName = getItemIdByFriendName(friendName);
        if (itemIdByFriendName != -1) {
            synchronized (_lock) {
                F removed = _friendList.remove(itemIdByFriendName);
                if (_temporaryListForOriginal != _friendList) {
                    _temporaryListForOriginal.remove(removed);
                }
            }
        }
    }

    /**
     * Returns the index of the first friend whose name equals friendName, or -1 when none does.
     * The loop reads _friendList without taking _lock.
     */
    private int getItemIdByFriendName(String friendName) {
        int toReturn = -1;
        for (F f : _friendList) {
            if (f.getFriendName().equals(friendName)) {
                toReturn = _friendList.indexOf(f);
                return toReturn;
            }
        }
        return toReturn;
    }

    public FriendsListAdapter(Context context,
                              ISessionManager sessionManager) {
        this(context, null,sessionManager);
    }

    /**
     * A null list becomes an empty ArrayList, and that list or the given one is also the full
     * list, so no filter is active at first. Without a session manager, settings and cookies are
     * null and the colours use their defaults; without a context no inflater is created.
     */
    public FriendsListAdapter(Context context,
                              List<F> list ,
                              ISessionManager sessionManager) {
        this._context = context;
        ISettings settings = sessionManager != null?sessionManager.getSettings():null;
        _cookies = sessionManager != null? sessionManager.getCurrentUser().getUserWebPart()
                .getCookieStringForLang(
                        settings != null ? settings.getUserContentLangOrDefaultSupported() : null)
                : null;
        _settingsRef = new WeakReference<>(settings);
        this._layoutInflater = this._context != null ? LayoutInflater
                .from(_context) : null;
        _friendList = list == null ?
                new ArrayList<F>()
                        : list;
        _temporaryListForOriginal = _friendList;
        _conv_bg = settings != null && settings.getPrimColor() != null ? settings.getPrimColor().getColorOfDrawable() : 0;
        _blue_1 = settings != null && settings.getSecColor() != null ? settings.getSecColor().getBoundedColor() : IExtDrawable.DEF_COLOR_1;
        _white = settings != null && settings.getPrimColor() != null ? settings.getPrimColor().getBoundedColor() : -7829368;

    }

    @Override
    public int getCount() {
        return _friendList.size();
    }

    @Override
    public F getItem(int position) {
        return _friendList.get(position);
    }

    @Override
    public List<F> getList(boolean asCopy) {
        // With asCopy a copy is returned, otherwise the live, possibly filtered, list.
        return asCopy ? new ArrayList<F>(_friendList) : _friendList;
    }

    @Override
    public long getItemId(int position) {
        // indexOf returns the first equal element's index, which is the position itself unless an
        // equal friend appears earlier in the list.
        return _friendList.indexOf(
                getItem(position));
    }

    @Override
    public View getView(final int position,
                        View convertView, ViewGroup parent) {
        View _view = convertView;
        F friendElement = getItem(position);
        ViewHolder viewHolder;
        // Colours and alpha 128 (about half opacity) are set only when a row is inflated, as a
        // recycled row keeps them.
        if (_view == null) {
            _view = _layoutInflater
                    .inflate(R.layout.frien_list_item,
                            parent, false);
            _view.setBackgroundColor( _conv_bg );
            _view.getBackground().setAlpha(128);
            viewHolder = new ViewHolder(_view);

            viewHolder._tvFriendName
                    .setTextColor(_white);
            viewHolder._tvFriendAddedDate
                    .setTextColor(_white);
            viewHolder._tvFriendAddedDateLabel
                    .setTextColor(_white);
            viewHolder._tvFriendLastSeenDate
                    .setTextColor(_blue_1);
            viewHolder._tvFriendLocation
                    .setTextColor(_white);
            _view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) _view
                    .getTag();
        }
        String imgAvatarLink = friendElement
                .getAvatarLink();
        if (imgAvatarLink != null) {
            // The avatar link "alert_draw" is resolved to a resource id through UtilsGraphics
            // instead of being loaded by Ion; a null link clears the image so a recycled row shows
            // none.
            if (imgAvatarLink.equals("alert_draw")) {
                int imageResId = UtilsGraphics
                        .getImageResId(
                                _context,
                                imgAvatarLink,
                                "128");
                viewHolder._ivAvatar
                        .setImageResource(imageResId);
            } else {
                Ion.with(_context).load(imgAvatarLink)
                        .withBitmap()
                        .intoImageView(viewHolder._ivAvatar);
            }
        } else {
            viewHolder._ivAvatar
                    .setImageDrawable(null);
        }
        final String friendName = friendElement
                .getFriendName();
        viewHolder._tvFriendName
                .setText(friendName);
        // A new listener is set on every bind, so a recycled row opens the profile of the friend
        // it now shows.
        viewHolder._ivAvatar
                .setOnClickListener(new ShowProfileListener(
                        _context,
                        friendName));
        // getOnlineFlagColor(true) yields a colour resource id that getColor turns into the
        // marker's colour; the dot character itself is set once in the ViewHolder.
        viewHolder._tvIsOnline.setTextColor(_context.getResources().getColor(friendElement.getOnlineFlagColor(true)));
        viewHolder._tvFriendAge
                .setText(friendElement.getAge());
        viewHolder._tvFriendLastSeenDate
                .setText(friendElement.getSeenDate());
        viewHolder._tvFriendLocation
                .setText(friendElement
                        .getLocation());

        viewHolder._tvFriendAddedDate
                .setText(friendElement
                        .getAddedDate());
        // Only TypedFriendElement instances get a long-click listener, built with the settings
        // still held by the weak reference and the captured cookies; other rows have any earlier
        // listener cleared, since the row may be recycled.
        if (friendElement != null &&
                TypedFriendElement.class.isAssignableFrom(
                        friendElement.getClass())) {
            _view.setOnLongClickListener(
                    new TypedElementLongClickListener(
                            (ITypedElement) friendElement,
                            _settingsRef != null
                                    ? _settingsRef.get() : null,
                            _cookies) {
                    });
        } else {
            _view.setOnLongClickListener(null);
        }
        return _view;
    }

    @Override
    public Filter getFilter() {
        return _friendListFilter;
    }

    /*** --- privates --- **/

    private void notifyInternal() {
        // Calls BaseAdapter's notifyDataSetChanged directly, so views redraw with the list
        // publishResults just set, without the clear or add steps of the BaseListAdapter helpers.
        super.notifyDataSetChanged();
    }

    static class ViewHolder {

        private ImageView _ivAvatar;

        private TextView _tvFriendName;

        private TextView _tvIsOnline;

        public TextView _tvFriendAge;

        private TextView _tvFriendLocation;

        private TextView _tvFriendAddedDate;

        public TextView _tvFriendAddedDateLabel;

        private TextView _tvFriendLastSeenDate;

        public ViewHolder(View v) {
            _ivAvatar = (ImageView) v
                    .findViewById(R.id.ivAvatar);
            _tvFriendName = (TextView) v
                    .findViewById(R.id.tvFriendName);
            _tvIsOnline = (TextView) v
                    .findViewById(R.id.tvIsOnline);
            // The online dot text is set once per inflated row; only its colour changes per bind.
            _tvIsOnline
                    .setText(Character.toString(IHtmlParts.ONLINE_DOT));
            _tvFriendAge = (TextView) v
                    .findViewById(R.id.tvFriendAge);
            _tvFriendLocation = (TextView) v
                    .findViewById(R.id.tvFriendLocation);
            _tvFriendAddedDate = (TextView) v
                    .findViewById(R.id.tvFriendAddedDate);
            _tvFriendAddedDateLabel = (TextView) v
                    .findViewById(R.id.tvFriendAddedDateLabel);
            _tvFriendLastSeenDate = (TextView) v
                    .findViewById(R.id.tvFriendLastSeenDate);
        }

    }
}
