/*
 * Holds the state of a single menu item that has no real menu behind it: ids, order, titles, icon,
 * intent, shortcuts and a click listener, with its boolean states packed into one int of bit
 * flags. Setters return the item itself so calls can be chained, and the resource-based setters
 * resolve strings and drawables at once through the stored Context. invoke() runs the item: the
 * click listener gets the first chance, and the intent is started only if there is no listener or
 * it returns false. Sub-menu and action-view getters return null or false, and both setActionView
 * overloads throw.
 */
package pl.torvavik.base.android.widgets.menu.actionmenu;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import pl.torvavik.base.android.widgets.menu.ChainableMenuItem;
import pl.torvavik.base.android.widgets.menu.submenu.SubMenu;

public class ActionMenuItem implements ChainableMenuItem {
    /**
     * Each flag is a separate bit of one int. Visibility is stored inverted as FLAG_HIDDEN, so a
     * zero bit means visible.
     */
    private static final int FLAG_NONE = 0;
    private static final int FLAG_CHECKABLE = 1;
    private static final int FLAG_CHECKED = 1 << 1;
    private static final int FLAG_EXCLUSIVE = 1 << 2;
    private static final int FLAG_HIDDEN = 1 << 3;
    private static final int FLAG_ENABLED = 1 << 4;

    /** Context used to load resources and to start the intent */
    private Context context;

    /** Unique item ID. */
    private final int itemId;
    /** Used for ordering. */
    private final int order;

    private final int groupId;

    private final int categoryOrder;

    /**
     * Starts as FLAG_ENABLED alone (16), so a new item is enabled, visible, not checkable and not
     * checked.
     */
    private int flags = FLAG_ENABLED;

    private CharSequence title;
    private CharSequence condensedTitle;
    private Drawable icon;
    private Intent intent;
    private char numericShortcut;
    private char alphabeticShortcut;
    /** Resource id of the icon set by {@link #setIcon(int)}, 0 otherwise. */
    private int iconResId = 0;

    /** User supplied OnMenuItemClickListener, which is invoked from {@link #invoke()} */
    private MenuItem.OnMenuItemClickListener clickListener;

    /**
     * Context must be non-null if setIcon(int), setTitle(int) or invoke() with an intent will be
     * called, since each of them dereferences it.
     */
    public ActionMenuItem(Context context, int groupId, int id, int categoryOrder, int order, CharSequence title) {
        this.context = context;
        this.itemId = id;
        this.groupId = groupId;
        this.categoryOrder = categoryOrder;
        this.order = order;
        this.title = title;
    }


    @Override
    public char getAlphabeticShortcut() {
        return alphabeticShortcut;
    }

    @Override
    public int getGroupId() {
        return groupId;
    }

    @Override
    public Drawable getIcon()
    {
        return icon;
    }

    @Override
    public Intent getIntent()
    {
        return intent;
    }

    @Override
    public int getItemId()
    {
        return itemId;
    }

    @Override
    public ContextMenu.ContextMenuInfo getMenuInfo()
    {
        return null;
    }

    @Override
    public char getNumericShortcut()
    {
        return numericShortcut;
    }

    @Override
    public int getOrder()
    {
        return order;
    }


    @Override
    public SubMenu getSubMenu()
    {
        return null;
    }

    @Override
    public CharSequence getTitle()
    {
        return title;
    }

    @Override
    public CharSequence getTitleCondensed() {
        // Falls back to the full title when no condensed title is set, so this returns null only
        // when both are null.
        return condensedTitle != null ? condensedTitle : title;
    }

    @Override
    public boolean hasSubMenu() {
        return false;
    }

    @Override
    public boolean isCheckable() {
        return (flags & FLAG_CHECKABLE) != 0;
    }

    @Override
    public boolean isChecked() {
        return (flags & FLAG_CHECKED) != 0;
    }

    @Override
    public boolean isEnabled() {
        return (flags & FLAG_ENABLED) != 0;
    }

    @Override
    public boolean isVisible() {
        // Tests the inverted bit: visible exactly when FLAG_HIDDEN is clear.
        return (flags & FLAG_HIDDEN) == 0;
    }

    @Override
    public ChainableMenuItem setAlphabeticShortcut(char alphaChar) {
        alphabeticShortcut = alphaChar;
        return this;
    }

    @Override
    public ChainableMenuItem setCheckable(boolean checkable) {
        // Clears the bit first, then ORs it back only when requested, so other states are kept.
        // Example: flags 16 with setCheckable(true) gives 17, and setCheckable(false) brings it
        // back to 16.
        flags = (flags & ~FLAG_CHECKABLE) | (checkable ? FLAG_CHECKABLE : 0);
        return this;
    }

    /**
     * Returns the concrete ActionMenuItem rather than ChainableMenuItem, because this setter is
     * not part of the interface.
     */
    public ActionMenuItem setExclusiveCheckable(boolean exclusive) {
        flags = (flags & ~FLAG_EXCLUSIVE) | (exclusive ? FLAG_EXCLUSIVE : 0);
        return this;
    }


    @Override
    public ChainableMenuItem setChecked(boolean checked) {
        flags = (flags & ~FLAG_CHECKED) | (checked ? FLAG_CHECKED : 0);
        return this;
    }

    @Override
    public ChainableMenuItem setEnabled(boolean enabled) {
        flags = (flags & ~FLAG_ENABLED) | (enabled ? FLAG_ENABLED : 0);
        return this;
    }


    @Override
    public ChainableMenuItem setIcon(Drawable icon) {
        this.icon = icon;
        // Resets the resource id so that iconResId stays non-zero only while the icon came from
        // setIcon(int).
        this.iconResId = 0;
        return this;
    }

    @Override
    public ChainableMenuItem setIcon(int iconRes) {
        this.iconResId = iconRes;
        // Loads the drawable right away, so a bad resource id fails here rather than when the icon
        // is drawn.
        this.icon = context.getResources().getDrawable(iconRes);
        return this;
    }

    @Override
    public ChainableMenuItem setIntent(Intent intent) {
        this.intent = intent;
        return this;
    }

    @Override
    public ChainableMenuItem setNumericShortcut(char numericChar) {
        this.numericShortcut = numericChar;
        return this;
    }

    @Override
    public ChainableMenuItem setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener menuItemClickListener) {
        this.clickListener = menuItemClickListener;
        return this;
    }

    @Override
    public ChainableMenuItem setShortcut(char numericChar, char alphaChar) {
        this.numericShortcut = numericChar;
        this.alphabeticShortcut = alphaChar;
        return this;

    }

    @Override
    public void setShowAsAction(int show) {
    }

    @Override
    public ChainableMenuItem setActionView(View actionView) {
        // Action views are not supported, so callers must not route a custom view through this
        // item.
        throw new UnsupportedOperationException();
    }

    @Override
    public View getActionView() {
        return null;
    }

    @Override
    public MenuItem setActionProvider(ActionProvider actionProvider) {
        return null;
    }

    @Override
    public ActionProvider getActionProvider() {
        return null;
    }

    @Override
    public ChainableMenuItem setActionView(int resId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ChainableMenuItem setShowAsActionFlags(int actionEnum) {
        setShowAsAction(actionEnum);
        return this;
    }

    @Override
    public ChainableMenuItem setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    @Override
    public ChainableMenuItem setTitle(int title) {
        // Resolves the string at call time, so a later locale change does not update the title.
        this.title = context.getResources().getString(title);
        return this;
    }

    @Override
    public ChainableMenuItem setTitleCondensed(CharSequence title) {
        this.condensedTitle = title;
        return this;
    }

    @Override
    public ChainableMenuItem setVisible(boolean visible) {
        // Inverse of the other setters: visible=false sets FLAG_HIDDEN. Example: flags 16 with
        // setVisible(false) gives 24.
        flags = (flags & ~FLAG_HIDDEN) | (visible ? 0 : FLAG_HIDDEN);
        return this;
    }

    /**
     * Returns true when the listener consumed the click or the intent was started. Example: no
     * listener and no intent gives false; a listener returning false with an intent set starts the
     * activity and gives true.
     */
    public boolean invoke() {
        boolean result = true;
        if (clickListener == null || !clickListener.onMenuItemClick(this)) {
            if (intent != null) {
                context.startActivity(intent);
            } else {
                result = false;
            }
        }
        return result;
    }

    @Override
    public boolean expandActionView() {
        return false;
    }

    @Override
    public boolean collapseActionView() {
        return false;
    }

    @Override
    public boolean isActionViewExpanded() {
        return false;
    }

    @Override
    public ChainableMenuItem setOnActionExpandListener(OnActionExpandListener listener) {
        return this;
    }

    @Override
    public SubMenu getSSubMenu() {
        // Delegates to getSubMenu(), so this also always returns null.
        return getSubMenu();
    }

}
