/*
 * Keeps a standalone menu as a list of ActionMenuItems, re-sorted by order after every add, and
 * answers the platform Menu calls (add, remove, group state, lookup, shortcuts) against that list.
 * Adds, removals, clear, setGroupVisible and close go through onItemsChanged. That call either
 * reports to the owner's Callback as a menu mode change or, between stopDispatchingItemsChanged
 * and startDispatchingItemsChanged, records one pending report. Running an item goes through
 * performItemAction: first the item's own invoke, then Callback.onMenuItemSelected. A submenu is a
 * SubMenuBuilder, a separate MenuBuilder holding its parent and opening item, so its items never
 * enter the parent's list.
 */
package pl.torvavik.base.android.widgets.menu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pl.torvavik.base.android.widgets.menu.actionmenu.ActionMenuItem;
import pl.torvavik.base.android.widgets.menu.submenu.SubMenu;

/**
 * A standalone menu of {@link ActionMenuItem}s, kept sorted by order. It can be inflated with a
 * MenuInflater; a click goes to the item's own listener first, then to the menu callback.
 */
public class MenuBuilder implements SubMenuProvider {

    /**
     * Callback of the menu's owner.
     */
    public interface Callback {
        /**
         * @return true if the selection was handled
         */
        boolean onMenuItemSelected(MenuBuilder menu, ChainableMenuItem item);

        /**
         * Called when the menu mode (e.g. overflow shown or not) changes.
         */
        void onMenuModeChange(MenuBuilder menu);
    }

    /**
     * Sorts by ascending order. Collections.sort is stable, so items with equal order keep the
     * sequence in which they were added.
     */
    private static final Comparator<ActionMenuItem> BY_ORDER = new Comparator<ActionMenuItem>() {
        @Override
        public int compare(ActionMenuItem a, ActionMenuItem b) {
            // Comparing with < and == stays correct for any two ints, where a plain difference
            // such as Integer.MIN_VALUE minus 1 would wrap to a positive value.
            return a.getOrder() < b.getOrder() ? -1 : a.getOrder() == b.getOrder() ? 0 : 1;
        }
    };

    private final Context _context;

    /**
     * Always sorted by order, so getItem(index) reflects sort position, and an add with a low
     * order shifts the indexes of the items after it.
     */
    private final List<ActionMenuItem> _items = new ArrayList<>();

    private Callback _callback;

    /**
     * Chooses which shortcut findItemForShortcut compares: alphabetic when true, numeric when
     * false (the default).
     */
    private boolean _qwertyMode;

    private boolean _preventDispatchingItemsChanged;

    private boolean _itemsChangedWhileDispatchPrevented;

    public MenuBuilder(Context context) {
        _context = context;
    }

    public Context getContext() {
        return _context;
    }

    public void setCallback(Callback callback) {
        _callback = callback;
    }

    /**
     * Stops reporting item changes until {@link #startDispatchingItemsChanged()}; changes made
     * meanwhile are reported once then.
     */
    public void stopDispatchingItemsChanged() {
        // A second stop while already stopped keeps a change recorded since the first stop. A
        // single start ends the pause however many stops came before.
        if (!_preventDispatchingItemsChanged) {
            _preventDispatchingItemsChanged = true;
            _itemsChangedWhileDispatchPrevented = false;
        }
    }

    public void startDispatchingItemsChanged() {
        // The flag is cleared before onItemsChanged runs, so that call reaches the callback
        // instead of being recorded again.
        _preventDispatchingItemsChanged = false;
        if (_itemsChangedWhileDispatchPrevented) {
            _itemsChangedWhileDispatchPrevented = false;
            onItemsChanged();
        }
    }

    /**
     * Reports the change of the items to the callback as a menu mode change.
     */
    protected void onItemsChanged() {
        // Any number of changes while paused collapse into this one flag, so
        // startDispatchingItemsChanged reports them once.
        if (_preventDispatchingItemsChanged) {
            _itemsChangedWhileDispatchPrevented = true;
        } else if (_callback != null) {
            _callback.onMenuModeChange(this);
        }
    }

    /**
     * Every add path ends here. The callback hears of the new item before the caller sets an icon,
     * show-as-action or intent on the returned item.
     */
    private ActionMenuItem addInternal(int groupId, int itemId, int order, CharSequence title) {
        ActionMenuItem item = new ActionMenuItem(_context, groupId, itemId, 0, order, title);
        _items.add(item);
        Collections.sort(_items, BY_ORDER);
        onItemsChanged();
        return item;
    }

    @Override
    public MenuItem add(int itemId, CharSequence title, int iconRes, boolean showAsAction) {
        // The order is the current size, so items added this way line up in call sequence. For
        // example, with three items present, the new one gets order 3.
        ActionMenuItem item = addInternal(NONE, itemId, size(), title);
        if (iconRes != 0) {
            item.setIcon(iconRes);
        }
        // true maps to SHOW_AS_ACTION_IF_ROOM, false to SHOW_AS_ACTION_NEVER.
        item.setShowAsAction(showAsAction ? MenuItem.SHOW_AS_ACTION_IF_ROOM : MenuItem.SHOW_AS_ACTION_NEVER);
        return item;
    }

    @Override
    public MenuItem add(CharSequence title) {
        // NONE is 0, so such items share group 0, id 0 and order 0. removeGroup(NONE) drops them
        // all, and findItem(0) returns the first of them.
        return addInternal(NONE, NONE, NONE, title);
    }

    @Override
    public MenuItem add(int titleRes) {
        return addInternal(NONE, NONE, NONE, _context.getResources().getString(titleRes));
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
        return addInternal(groupId, itemId, order, title);
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, int titleRes) {
        return addInternal(groupId, itemId, order, _context.getResources().getString(titleRes));
    }

    @Override
    public android.view.SubMenu addSubMenu(CharSequence title) {
        return addSubMenu(NONE, NONE, NONE, title);
    }

    @Override
    public android.view.SubMenu addSubMenu(int titleRes) {
        return addSubMenu(NONE, NONE, NONE, _context.getResources().getString(titleRes));
    }

    @Override
    public android.view.SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
        ActionMenuItem item = addInternal(groupId, itemId, order, title);
        // The submenu is a fresh MenuBuilder with no callback and qwerty mode off of its own, tied
        // to the item just added to this menu.
        return new SubMenuBuilder(_context, this, item);
    }

    @Override
    public android.view.SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
        return addSubMenu(groupId, itemId, order, _context.getResources().getString(titleRes));
    }

    @Override
    public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller, Intent[] specifics,
                                Intent intent, int flags, MenuItem[] outSpecificItems) {
        PackageManager pm = _context.getPackageManager();
        List<ResolveInfo> lri = pm.queryIntentActivityOptions(caller, specifics, intent, 0);
        // A null query result counts as zero matches, so no items are added and 0 is returned.
        int n = lri != null ? lri.size() : 0;
        // Without FLAG_APPEND_TO_GROUP the group is emptied first, which itself reports a change
        // if anything was removed.
        if ((flags & FLAG_APPEND_TO_GROUP) == 0) {
            removeGroup(groupId);
        }
        for (int i = 0; i < n; i++) {
            ResolveInfo ri = lri.get(i);
            // A negative specificIndex means the match came from the general intent; otherwise it
            // names the specifics entry matched. That entry is copied and then pointed at the
            // exact resolved component.
            Intent rintent = new Intent(ri.specificIndex < 0 ? intent : specifics[ri.specificIndex]);
            rintent.setComponent(new ComponentName(ri.activityInfo.applicationInfo.packageName, ri.activityInfo.name));
            // Each add sorts the list and reports a change on its own; icon and intent are set
            // afterwards.
            MenuItem item = add(groupId, itemId, order, ri.loadLabel(pm)).setIcon(ri.loadIcon(pm)).setIntent(rintent);
            // Only matches from specifics land in outSpecificItems, at the index of the specific
            // intent they matched.
            if (outSpecificItems != null && ri.specificIndex >= 0) {
                outSpecificItems[ri.specificIndex] = item;
            }
        }
        return n;
    }

    @Override
    public void removeItem(int id) {
        // Scanning from the end removes the last item in order with that id, and only that one. A
        // missing id changes nothing and reports nothing.
        for (int i = _items.size() - 1; i >= 0; i--) {
            if (_items.get(i).getItemId() == id) {
                _items.remove(i);
                onItemsChanged();
                return;
            }
        }
    }

    @Override
    public void removeGroup(int groupId) {
        boolean removed = false;
        // Scanning backwards lets removal by index go on without skipping the element that slides
        // into the removed slot.
        for (int i = _items.size() - 1; i >= 0; i--) {
            if (_items.get(i).getGroupId() == groupId) {
                _items.remove(i);
                removed = true;
            }
        }
        // Many removals give one report, and a group with no items gives none.
        if (removed) {
            onItemsChanged();
        }
    }

    @Override
    public void clear() {
        // Reports even when the list was already empty.
        _items.clear();
        onItemsChanged();
    }

    @Override
    public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
        // Unlike setGroupVisible, this and setGroupEnabled send no change report.
        for (ActionMenuItem item : _items) {
            if (item.getGroupId() == group) {
                item.setCheckable(checkable);
                item.setExclusiveCheckable(exclusive);
            }
        }
    }

    @Override
    public void setGroupVisible(int group, boolean visible) {
        for (ActionMenuItem item : _items) {
            if (item.getGroupId() == group) {
                item.setVisible(visible);
            }
        }
        // Reports even when no item belongs to the group.
        onItemsChanged();
    }

    @Override
    public void setGroupEnabled(int group, boolean enabled) {
        for (ActionMenuItem item : _items) {
            if (item.getGroupId() == group) {
                item.setEnabled(enabled);
            }
        }
    }

    @Override
    public boolean hasVisibleItems() {
        for (ActionMenuItem item : _items) {
            if (item.isVisible()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ChainableMenuItem findItem(int id) {
        // Returns the first match in sort order, or null when no item has the id.
        for (ActionMenuItem item : _items) {
            if (item.getItemId() == id) {
                return item;
            }
        }
        return null;
    }

    @Override
    public int size() {
        return _items.size();
    }

    @Override
    public ChainableMenuItem getItem(int index) {
        // The index is into the sorted list; outside 0..size()-1 the list throws
        // IndexOutOfBoundsException.
        return _items.get(index);
    }

    @Override
    public void close() {
        // Closing only sends a change report; the items stay.
        onItemsChanged();
    }

    private ActionMenuItem findItemForShortcut(int keyCode, KeyEvent event) {
        for (ActionMenuItem item : _items) {
            // keyCode is not used. The event's unicode char is compared case-insensitively with
            // the item's shortcut, a shortcut of 0 never matches, and a null event matches
            // nothing.
            char shortcut = _qwertyMode ? item.getAlphabeticShortcut() : item.getNumericShortcut();
            if (shortcut != 0 && event != null
                    && Character.toLowerCase(shortcut) == Character.toLowerCase((char) event.getUnicodeChar())) {
                return item;
            }
        }
        return null;
    }

    @Override
    public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
        ActionMenuItem item = findItemForShortcut(keyCode, event);
        return item != null && performItemAction(item);
    }

    @Override
    public boolean isShortcutKey(int keyCode, KeyEvent event) {
        return findItemForShortcut(keyCode, event) != null;
    }

    @Override
    public boolean performIdentifierAction(int id, int flags) {
        ChainableMenuItem item = findItem(id);
        return item != null && performItemAction(item);
    }

    /**
     * Runs the item: its own click handling, else the menu callback.
     */
    public boolean performItemAction(ChainableMenuItem item) {
        // A null or disabled item is refused before either handler sees it.
        if (item == null || !item.isEnabled()) {
            return false;
        }
        // Only an ActionMenuItem can handle itself; any other ChainableMenuItem goes straight to
        // the callback.
        boolean handled = item instanceof ActionMenuItem && ((ActionMenuItem) item).invoke();
        if (!handled && _callback != null) {
            handled = _callback.onMenuItemSelected(this, item);
        }
        return handled;
    }

    @Override
    public void setQwertyMode(boolean isQwerty) {
        _qwertyMode = isQwerty;
    }

    /**
     * A submenu: a menu of its own, opened from an item of its parent menu.
     */
    public static class SubMenuBuilder extends MenuBuilder implements SubMenu {

        /**
         * The menu this submenu was opened from; nothing here reads it back except getParentMenu.
         */
        private final MenuBuilder _parent;

        /**
         * The item in the parent's list that opens this submenu; setIcon writes to it, not to the
         * header.
         */
        private final ActionMenuItem _item;

        private CharSequence _headerTitle;

        private Drawable _headerIcon;

        private View _headerView;

        public SubMenuBuilder(Context context, MenuBuilder parent, ActionMenuItem item) {
            super(context);
            _parent = parent;
            _item = item;
        }

        public MenuBuilder getParentMenu() {
            return _parent;
        }

        public CharSequence getHeaderTitle() {
            return _headerTitle;
        }

        public Drawable getHeaderIcon() {
            return _headerIcon;
        }

        public View getHeaderView() {
            return _headerView;
        }

        @Override
        public SubMenu setHeaderTitle(int titleRes) {
            return setHeaderTitle(getContext().getResources().getString(titleRes));
        }

        @Override
        public SubMenu setHeaderTitle(CharSequence title) {
            _headerTitle = title;
            return this;
        }

        @Override
        public SubMenu setIcon(int iconRes) {
            // Changes the opening item's icon in the parent menu; the header icon is set
            // separately through setHeaderIcon.
            _item.setIcon(iconRes);
            return this;
        }

        @Override
        public SubMenu setIcon(Drawable icon) {
            _item.setIcon(icon);
            return this;
        }

        @Override
        public SubMenu setHeaderIcon(int iconRes) {
            // Resolves the drawable against the context's theme before storing it as the header
            // icon.
            return setHeaderIcon(getContext().getResources().getDrawable(iconRes, getContext().getTheme()));
        }

        @Override
        public SubMenu setHeaderIcon(Drawable icon) {
            _headerIcon = icon;
            return this;
        }

        @Override
        public SubMenu setHeaderView(View view) {
            _headerView = view;
            return this;
        }

        @Override
        public void clearHeader() {
            // Clears only the header fields; the opening item's icon stays.
            _headerTitle = null;
            _headerIcon = null;
            _headerView = null;
        }

        @Override
        public ChainableMenuItem getItem() {
            return _item;
        }
    }
}
