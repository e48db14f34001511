/*
 * Backs a navigation list with a lock-guarded vector of menu items and renders each one as a row
 * showing a label, an icon, badges and a background colored from the theme. Choosing an entry goes
 * through select, then setPrimaryItem, then setSelectedMenuEntry. setPrimaryItem pushes the
 * previous item's position onto a history stack, and the selected entry is shown by making it the
 * one disabled item. handleBackPressed pops that stack and reselects with the pop flag raised, so
 * the step back is not recorded again. The constructor must run init before anything else, because
 * init creates the collections and the inflater that every later method uses.
 */
package pl.torvavik.base.android.adapters.navigation;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import ch.qos.logback.classic.Logger;

import java.util.ArrayList;
import java.util.Stack;
import java.util.Vector;

import pl.torvavik.base.common.R;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.settings.ITheme;
import pl.torvavik.projects.android.datezone.dao.NavigationMenuItem;
import pl.torvavik.projects.android.datezone.uncleaned.settings.ExtDrawable;

/**
 * Subclasses decide through allowSave whether leaving an item records it in the back history.
 */
public abstract class NavigationAdapter extends BaseAdapter {
    /**
     * Serves as getCount's result when the vector is null and as getItemId's result for a position
     * with no item.
     */
    private static final int NO_ITEMS = -1;

    /**
     * Collapsed rows all carry this same holder tag, so getView can recycle them without
     * rebuilding and can tell them apart from full rows.
     */
    public static final String INVISIBLE = "invisible";

    /**
     * getFirstPositionById returns this when no item has the requested id.
     */
    public static final int POSITION_NONE = -1;

    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    private LayoutInflater _layoutInflater;
    /**
     * inner lock on access
     */
    private final Object _navItemLock = new Object();
    private Context _context;
    /**
     * navigation menu items vector
     */
    private Vector<NavigationMenuItem> _navigationMenuItems;
    /**
     * primary nav item
     */
    private NavigationMenuItem _currentPrimaryNanItem;
    /**
     * history stack
     */
    private Stack<Integer> _menuHistory;
    //<editor-fold desc="Colors">
    private int _c_norm; // color normal
    private int _c_sel; // color selected
    private int _c_dis; // color disabled
    private int _c_t_norm;  // color norm fore
    private int _c_t_sel2; // color selected fore / stroke
    //</editor-fold>
    private boolean _colorSet; // colors set
    /**
     * True only while handleBackPressed runs select, which stops setPrimaryItem from pushing the
     * item being left back onto the stack.
     */
    private boolean _wasPop;
    /**
     * Set from outside this class and cleared by setSelectedMenuEntry and initializeIfNeed.
     */
    private boolean _deinitialized;

    /**
     * Returns the live vector, so changes made through it skip the lock and notifyDataSetChanged.
     */
    public Vector<NavigationMenuItem> getNavItemsVector() {
        return _navigationMenuItems;
    }

    protected NavigationMenuItem getCurrentNavItem() {
        return _currentPrimaryNanItem;
    }

    /**
     * Returns false when nothing has been selected yet.
     */
    public boolean isCurrentItem(int mid) {
        NavigationMenuItem item = getCurrentNavItem();
        return item != null && item.getItemId() == mid;
    }

    protected void setCurrentNavItem(NavigationMenuItem item) {
        _currentPrimaryNanItem = item;
    }

    /**
     * Equated with a non-empty history. The first selection pushes nothing because no item is
     * current yet, so this only becomes true from the second selection on.
     */
    public boolean isInitialized() {
        return hasHistory();
    }

    protected boolean wasPop() {
        return _wasPop;
    }

    protected void setWasPop(boolean wasPop) {
        _wasPop = wasPop;
    }

    /**
     * Stack.pop throws EmptyStackException when the stack is empty, so callers check hasHistory
     * first.
     */
    public int popHistory() {
        return _menuHistory.pop();
    }

    public boolean hasHistory() {
        return !_menuHistory.isEmpty();
    }

    public void saveInHistory(int position) {
        _menuHistory.push(position);
    }

    public void clearHistory() {
        _menuHistory.clear();
    }

    public void setDeinitialized(boolean deinitalized) {
        _deinitialized = deinitalized;
    }

    //<editor-fold desc="Constructors">
    public NavigationAdapter(ISessionManager session, Vector<NavigationMenuItem> navigationVector) {
        // init must come first: setColors and addNewNavVector rely on the vector and fields it
        // creates. A null session leaves the context and inflater null.
        init(session != null ? session.getAppContext() : null);
        // A null session or a null theme leaves every color at 0.
        setColors(session != null ? session.getSettings() : null);
        addNewNavVector(navigationVector);
        // Disables flagged items once they are loaded. Items added later through addItem are not
        // checked until the next selection.
        disableByVisibilityFlag();
    }
    //</editor-fold>
    //<editor-fold desc="Init">
    private void init(Context context) {
        _context = context;
        _wasPop = false;
        _menuHistory = new Stack<>();
        _navigationMenuItems = new Vector<>();
        // The inflater is null when the context is null, so getView needs an adapter built with a
        // session that supplies a context.
        _layoutInflater = context != null ? (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) : null;
    }

    //</editor-fold>
    //<editor-fold desc="Color methods">
    private void setColors(ISettings settings) {
        //<editor-fold desc="Coloring">
        if (!_colorSet) {
            //<editor-fold desc="Set colors & styles">
            final ITheme theme = settings != null ? settings.getTheme() : null;
            if (theme != null) {
                // The secondary drawable's color becomes the row background for enabled items.
                _c_norm = theme.getSecExDrawable() != null ? theme.getSecExDrawable().getColorOfDrawable() : 0; // color normal
                _c_sel = theme.getThirdExDrawable() != null ? theme.getThirdExDrawable().getColorOfDrawable() : 0; // color selected
                // The fourth drawable's color is the background for items disabled by visibility.
                _c_dis = theme.getForthExDrawable() != null ? theme.getForthExDrawable().getColorOfDrawable() : 0; // color disabled
                // The primary bounded color is the label color for enabled rows.
                _c_t_norm = theme.getPrimExDrawable() != null ? theme.getPrimExDrawable().getBoundedColor() : 0; // color norm fore
                // The secondary bounded color is both the label color of the selected (disabled)
                // row and the stroke of its rounded background.
                _c_t_sel2 = theme.getSecExDrawable() != null ? theme.getSecExDrawable().getBoundedColor() : 0; // color selected fore / stroke
                _colorSet = true;
            }
            //</editor-fold>
        }
        //</editor-fold>
    }
    //</editor-fold>

    public boolean handleBackPressed(Context context, ISettings settings) {
        boolean f_back_handled;
        //<editor-fold desc="Handle if has entries to pop, else finish activity if fragment doesnt pop.">
        getLogger().trace("Handling backPressed in navigation adapter...");
        //<editor-fold desc="History checking and processing">
        if (settings != null && settings.isNavigationHistoryEnabled() && hasHistory()) {
            getLogger().trace("Popping pn backPressed in navigation adapter...");
            setWasPop(true); // mark that pop - > set true
            // The pop always uses up the entry and reports true, even when select rejects a popped
            // position that is now invalid or disabled.
            select(context, popHistory()); // pop
            // Cleared right after select, so later normal selections record history again.
            setWasPop(false);
            f_back_handled = true; // handle
        } else {
            getLogger().trace("No fragment to pop in navigation adapter - finishing backPressed handling...");
            f_back_handled = false;
        }
        //</editor-fold>
        //</editor-fold>
        return f_back_handled;
    }

    public void addNewNavVector(Vector<NavigationMenuItem> navMenuVector) {
        synchronized (_navItemLock) {
            // The contents are replaced in place, so getNavItemsVector callers keep seeing the
            // same vector object. A null argument makes addAll throw.
            if (_navigationMenuItems != null) {
                _navigationMenuItems.removeAllElements();
                _navigationMenuItems.addAll(navMenuVector);
                notifyDataSetChanged();
            }
        }
    }

    @Nullable
    public NavigationMenuItem getItemById(int itemId) {
        synchronized (_navItemLock) {
            if (_navigationMenuItems != null) {
                for (NavigationMenuItem item : _navigationMenuItems) {
                    // With duplicate ids, the first match in vector order wins.
                    if (item.getItemId() == itemId) return item;
                }
            }
            return null;
        }
    }

    public void softResetState() {
        synchronized (_navItemLock) {
            if (_navigationMenuItems != null) {
                for (NavigationMenuItem item : _navigationMenuItems) {
                    item.softResetState();
                }
                notifyDataSetChanged();
            }
        }
    }


    public void addItem(NavigationMenuItem item) {
        synchronized (_navItemLock) {
            if (_navigationMenuItems != null) {
                _navigationMenuItems.add(item);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * The result follows the order of keepIds and skips ids that are not found. A repeated id
     * yields repeated references; for example, {3, 3} gives item 3 twice.
     */
    public Vector<NavigationMenuItem> getAllShallowCopyById(int[] keepIds) {
        Vector<NavigationMenuItem> shallowCopy = new Vector<>();
        for (int id : keepIds) {
            NavigationMenuItem item = getItemById(id);
            if (item != null) shallowCopy.add(item);
        }
        return shallowCopy;
    }

    public void disableAllExcept(int[] keepIds, boolean permanent) {
        Vector<NavigationMenuItem> allKeep = getAllShallowCopyById(keepIds);
        // Replaces the whole list with the kept items, so the other items are removed rather than
        // just disabled.
        addNewNavVector(allKeep); // init item
    }

    public Context getContext() {
        return _context;
    }

    public static NavigationAdapter getAsNavigationAdapter(AbsListView listView) {

        if (listView != null) {
            ListAdapter listAdapter = listView.getAdapter();
            // isAssignableFrom also accepts subclasses. Any other adapter type, including one that
            // wraps this adapter, gives null.
            return listAdapter != null && NavigationAdapter.class.isAssignableFrom(listAdapter.getClass()) ?
                    (NavigationAdapter) listAdapter : null; //cast or null
        } else return null;
    }

    //<editor-fold desc="Counter">
    @Override
    public int getCount() {
        // Returns -1 only when the vector is null. That makes isInvalidPosition reject every
        // position, because any value is either at most -1 or at least -1.
        return _navigationMenuItems != null ? _navigationMenuItems.size() : NO_ITEMS;
    }

    //</editor-fold>
    @SuppressWarnings("UnusedDeclaration")
    @Override
    public NavigationMenuItem getItem(int position) {
        // Returns null for out-of-range positions instead of throwing.
        return !isInvalidPosition(position) ? _navigationMenuItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        NavigationMenuItem item = getItem(position);
        // Returns -1 when the position has no item.
        return item != null ? item.getItemId() : NO_ITEMS;
    }

    //<editor-fold desc="Helpers">
    @SuppressWarnings("UnusedDeclaration")
    private boolean hasItems() {
        return getCount() > 0;
    }

    public int getFirstPositionById(int itemId) {
        Integer[] positions = getAllPositionsById(itemId);
        // Positions are collected in ascending order, so the first one is the lowest index that
        // matches.
        return positions.length > 0 ? positions[0] : POSITION_NONE; // return first if has
    }

    public Integer[] getAllPositionsById(int itemId) {
        ArrayList<Integer> listIndexes = new ArrayList<>();
        int i = -1;
        // Reads without the lock. The counter starts at -1 and is incremented before the
        // comparison, so the first item is index 0.
        for (NavigationMenuItem item : _navigationMenuItems) { // for all items
            ++i; // add index
            if (itemId == item.getItemId()) { // match?
                listIndexes.add(i); // add
            }
        }
        return listIndexes.toArray(new Integer[listIndexes.size()]);
    }
    //</editor-fold>

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NavigationMenuItem menuItem = getItem(position);
        // Assumes a valid position; getItem returns null otherwise and this line would then throw.
        boolean invisible = menuItem.isInvisible(); // checking if set invisible
        boolean enabled = menuItem.isEnabled(); // check enabled
        boolean disabledByVisibility = menuItem.disabledByVisibility();
        View viewTmp = convertView;
        Object cTag = viewTmp != null ? viewTmp.getTag() : null;
        // A recycled row whose tag disagrees with this item's invisibility was inflated from the
        // other layout, so it is thrown away and a new row is inflated.
        if (cTag instanceof NavigationViewHolder
                && INVISIBLE.equals(((NavigationViewHolder) cTag).getStringTag()) != invisible) {
            viewTmp = null; // recycled row has the other layout
        }
        if (viewTmp == null) { // if not having object to show
            // inflate
            if (invisible) {
                viewTmp = _layoutInflater.inflate(R.layout.empty_collapsed_view, parent,
                        false); // standard invisible view
            } else {
                viewTmp = _layoutInflater.inflate(R.layout.navigation_item_layout, parent,
                        false); // item row view
            }
        }
        // get label & unique
        String label = menuItem.getLabel();
        final int itemId = menuItem.getItemId(); // item id
        // got view -> check view
        String vTag = label + enabled + itemId
                + "|" + (menuItem.hasBadge() ? menuItem.getBadgeResId() : "")
                + "|" + (menuItem.hasBadgeText() ? menuItem.getBadgeText() : "")
                + "|" + (menuItem.hasIconBadgeText() ? menuItem.getIconBadgeText() : ""); // includes enabled and badges so the view is rebuilt when they change
        Object vHolder = viewTmp.getTag();
        // recreate view - if other view info
        NavigationViewHolder vh = (vHolder != null && NavigationViewHolder.class.isAssignableFrom(vHolder.getClass())) ? (NavigationViewHolder) vHolder : null;
        if (vh == null || !vTag.equals(vh.getStringTag())) { // check for view holder
            // Every invisible row shares the INVISIBLE tag, so once bound it is never rebound for
            // another item.
            vTag = invisible ? INVISIBLE : vTag; // set tag to static to recycle invisible views
            vh = new NavigationViewHolder(viewTmp, vTag); // init view holder
            vh.setLabel(label); // set label
            // Enabled rows take the normal label color and disabled rows take the selected color,
            // which is how the selected entry stands out.
            vh.setStateProperties(enabled, _c_t_norm, _c_t_sel2); // for enable / disable items
            //<editor-fold desc="Icon">
            Drawable d = menuItem.getDrawable();
            // A drawable supplied by the item takes precedence over its icon resource.
            if (d == null) {
                int iconId = menuItem.getIconResId(getContext());
                vh.setIconFromResId(iconId);
            } else {
                vh.setIconFromDrawable(d);
            }
            //</editor-fold>
            //<editor-fold desc="Icon badge text">
            boolean bIconText = menuItem.hasIconBadgeText();
            // Badge views are null in holders built from the collapsed layout, so each one is
            // checked first.
            if (vh._tvIconBadgeText != null) { // the collapsed row has no badges
                vh._tvIconBadgeText.setVisibility(bIconText ? View.VISIBLE : View.GONE);
                vh._tvIconBadgeText.setText(bIconText ? menuItem.getIconBadgeText() : null);
            }
            //</editor-fold>
            //<editor-fold desc="Badge">
            boolean hasBadge = menuItem.hasBadge();
            if (vh._ivBadge != null) {
                vh._ivBadge.setVisibility(hasBadge ? View.VISIBLE : View.GONE);
                // Resource 0 clears the image when the item has no badge.
                vh._ivBadge.setImageResource(hasBadge ? menuItem.getBadgeResId() : 0);
            }
            //</editor-fold>
            //<editor-fold desc="Badge text">
            boolean bText = menuItem.hasBadgeText();
            if (vh._tvBadgeText != null) {
                vh._tvBadgeText.setVisibility(bText ? View.VISIBLE : View.GONE);
                vh._tvBadgeText.setText(bText ? menuItem.getBadgeText() : null);
            }
            //</editor-fold>
            //<editor-fold desc="Background">
            applyBackground(viewTmp, enabled, disabledByVisibility);
            //</editor-fold>
            viewTmp.setTag(vh); // set tag
            // The view id becomes the item id, so a row can be found by its menu id.
            viewTmp.setId(itemId); // set id
        }

        return viewTmp;
    }

    //<editor-fold desc="Nav adapter view holder">
    private static class NavigationViewHolder {
        /**
         * Any of these may be null when the inflated layout lacks that view, so every setter
         * checks for null first.
         */
        private final View _v;
        private final ProgressBar _pb;
        private final ImageView _ivBadge;
        private final CheckedTextView _tvLabel;
        private final ImageView _ivIcon;
        private final TextView _tvIconBadgeText;
        private final TextView _tvBadgeText;
        private final String _tag; // string tag

        public NavigationViewHolder(
                View view,
                String viewTag) {
            _v = view;
            _tvLabel = (CheckedTextView) view.findViewById(R.id.ctv_nav_row);
            _ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
            _tvIconBadgeText = (TextView) view.findViewById(R.id.tvIconBadgeText);
            _ivBadge = (ImageView) view.findViewById(R.id.ivBadge);
            _tvBadgeText = (TextView) view.findViewById(R.id.tvBadgeText);
            _pb = (ProgressBar) view.findViewById(R.id.pb);
            _tag = viewTag; // set tag
        }

        public void setLabel(String label) {
            if (_tvLabel != null) {
                _tvLabel.setText(label);
            }
        }

        public void setIconFromResId(int iconResId) {
            if (_ivIcon != null) {
                _ivIcon.setImageResource(iconResId);
            }
        }

        public void setIconFromDrawable(Drawable iconFromDrawable) {
            if (_ivIcon != null) {
                _ivIcon.setImageDrawable(iconFromDrawable);
            }
        }

        /**
         * Disabled labels are also made bold. Since the selected entry is the disabled one, it
         * shows in bold with the second color.
         */
        public void setStateProperties(boolean enabled, int fore_enabled, int fore_disabled) {
            if (_tvLabel != null) {
                if (enabled) { // enabled
                    if (fore_enabled != 0) _tvLabel.setTextColor(fore_enabled); // set text color if is not 0
                    _tvLabel.setTypeface(null, Typeface.NORMAL);
                } else { //if disabled
                    if (fore_disabled != 0) _tvLabel.setTextColor(fore_disabled); // set text color if is not 0
                    _tvLabel.setTypeface(null, Typeface.BOLD);
                } //else
            }
        }

        public String getStringTag() {
            return _tag;
        }
    }
    //</editor-fold>


    private void applyBackground(View viewTmp, boolean enabled, boolean disabledByVisibility) {
        //<editor-fold desc="Background">
        if (enabled) { // enabled
            // Enabled rows use the normal color, or no background when that color is 0.
            if (_c_norm != 0) viewTmp.setBackgroundColor(_c_norm); // set background color if is not 0
            else viewTmp.setBackground(null);
        } else { //if disabled
            // An item disabled by visibility gets the disabled color. An item disabled for any
            // other reason is the current selection and gets the stroke instead.
            if (disabledByVisibility) {
                if (_c_dis != 0) viewTmp.setBackgroundColor(_c_dis); // set background color if is not 0
                else viewTmp.setBackground(null);
            } else {
                // is selected:

                final GradientDrawable gradientDrawable = ExtDrawable.createRoundedStroke(_c_norm, _c_t_sel2);
                // Rounded outline filled with the normal color and stroked with the selected fore
                // color.
                viewTmp.setBackground(gradientDrawable); // f_selected

            }
            Drawable backgroundDrawable = viewTmp.getBackground();
            // Alpha 0x80 is 128 of 255, so the background of every disabled row is drawn at about
            // half opacity.
            if (backgroundDrawable != null) backgroundDrawable.setAlpha(0x80); // apply alpha
        } // else
        //</editor-fold>
    }


    protected boolean isInvalidPosition(int position) {
        // Valid positions run from 0 to getCount() - 1.
        return position <= -1 || position >= getCount();
    }

    public NavigationMenuItem setSelectedMenuEntry(int position) {
        NavigationMenuItem item = null; // default null
        synchronized (_navItemLock) {
            // Rejects out-of-range positions without touching any state and returns null.
            if (!isInvalidPosition(position) && _navigationMenuItems != null) { // if not invalid
                for (NavigationMenuItem menuItem : _navigationMenuItems) { // enable all first
                    // Every item is re-enabled first, which clears the previous selection's
                    // disabled state.
                    menuItem.setEnabled(true);
                }
                // Runs after the re-enable so items flagged by visibility end up disabled again
                // before the new selection is marked.
                disableByVisibilityFlag(); // before set selected
                item = _navigationMenuItems != null ? _navigationMenuItems.get(position) : null;
                if (item != null) { // if found
                    // Disabling the chosen item is what marks it selected, both for select and for
                    // the row styling in getView.
                    item.setEnabled(false);
                    setDeinitialized(false);
                }
                notifyDataSetChanged();
            }
        }
        return item;
    }

    public boolean isDeinitialized() {
        return _deinitialized;
    }

    public void initializeIfNeed(Context context) {
        if (isDeinitialized()) {
            setDeinitialized(false);
            // Reselects position 0 through select, which does nothing when item 0 is missing or
            // disabled.
            select(context, 0);
        }
    }

    protected void disableByVisibilityFlag() {
        synchronized (_navItemLock) {
            if (_navigationMenuItems != null) {
                for (NavigationMenuItem item : _navigationMenuItems) {
                    if (item.disabledByVisibility()) {
                        item.setEnabled(false);
                    }
                }
                notifyDataSetChanged();
            }
        }
    }

    public boolean select(Context context, int position) {
        NavigationMenuItem newItem = getItem(position);
        // Only enabled items can be selected. Selecting the current item again returns false
        // because setSelectedMenuEntry disabled it.
        boolean selected = newItem != null && newItem.isEnabled();
        if (selected) {
            NavigationMenuItem currentNavigationItem = getCurrentNavItem();
            setPrimaryItem(context, currentNavigationItem, newItem, position);
        }
        return selected;
    }

    public void setPrimaryItem(Context context,
                               final NavigationMenuItem currentNavigationItem,
                               NavigationMenuItem newNavigationItem,
                               int position) {
        getLogger().trace("Setting primary item in navigation adapter...");
        // Compared by reference, so passing the current item again changes nothing.
        if (newNavigationItem != currentNavigationItem) { // is not current view
            if (currentNavigationItem != null) {
                getLogger().trace("Handling current item in navigation adapter...");
                // Nothing is pushed during a back-press pop, and nothing is pushed when the
                // subclass refuses to save.
                if (!wasPop() && allowSave()) {
                    getLogger().trace("Pushing navigation item to history stack  in navigation adapter...");
                    // Pushes the lowest index carrying the old item's id, which is POSITION_NONE
                    // when that id is no longer in the list.
                    saveInHistory(getFirstPositionById(currentNavigationItem.getItemId())); // push current menu selection
                }
            }
            if (newNavigationItem != null) {
                getLogger().trace("Handling new selected item in navigation adapter...");
                // Selects by position, not by the item, so the position must match
                // newNavigationItem. select always passes a matching pair.
                setSelectedMenuEntry(position);
                if (wasPop()) {
                    getLogger().trace("Pop detected in navigation adapter setting primary item method...");
                }
            }
            getLogger().trace("After wap done setting current item  to new item in navigation adapter...");
            // Runs for a null new item too, which clears the current selection without touching
            // the list.
            setCurrentNavItem(newNavigationItem);
        }
    }

    /**
     * Called only when a current item exists and the change is not a pop. Returning false keeps
     * that change out of the back history.
     */
    protected abstract boolean allowSave();


}
