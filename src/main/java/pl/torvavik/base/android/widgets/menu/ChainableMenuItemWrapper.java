/*
 * Presents a platform menu item through the ChainableMenuItem interface. Instances come only from
 * wrap, which returns items that are already chainable unchanged, so such an item is never wrapped
 * twice. Each getter forwards to the held item and returns its value. Each setter forwards and
 * then returns this wrapper instead of the item's own return value, so chained calls keep the
 * ChainableMenuItem type. getSSubMenu narrows the platform submenu to the library type, and equals
 * and hashCode defer to the held item so that a wrapper and its item compare alike.
 */
package pl.torvavik.base.android.widgets.menu;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import pl.torvavik.base.android.widgets.menu.submenu.SubMenu;

/**
 * A platform menu item seen as a {@link ChainableMenuItem}: every call goes to the wrapped item.
 */
public final class ChainableMenuItemWrapper implements ChainableMenuItem {

    /**
     * The item every call forwards to. It is fixed at construction and never null, since wrap
     * returns null instead of building a wrapper for null.
     */
    private final MenuItem _item;

    /**
     * Private, so instances come only from wrap, which decides whether wrapping is needed.
     */
    private ChainableMenuItemWrapper(MenuItem item) {
        _item = item;
    }

    /**
     * @param item any item, may be null
     * @return the item itself when already chainable, a wrapper otherwise, null for null
     */
    public static ChainableMenuItem wrap(MenuItem item) {
        // The cases are checked in order. Null gives null, and an item already implementing
        // ChainableMenuItem is returned as the same object. Any other item gets a new wrapper on
        // each call, so two wrap calls on one plain item yield distinct objects that still compare
        // equal.
        return item == null ? null : item instanceof ChainableMenuItem ? (ChainableMenuItem) item
                : new ChainableMenuItemWrapper(item);
    }

    /**
     * @return the wrapped item
     */
    public MenuItem getWrapped() {
        return _item;
    }

    @Override public int getItemId() { return _item.getItemId(); }
    @Override public int getGroupId() { return _item.getGroupId(); }
    @Override public int getOrder() { return _item.getOrder(); }
    /**
     * Setters discard what the held item's setter returns and hand back this, keeping the chain on
     * the wrapper.
     */
    @Override public ChainableMenuItem setTitle(CharSequence title) { _item.setTitle(title); return this; }
    @Override public ChainableMenuItem setTitle(int title) { _item.setTitle(title); return this; }
    @Override public CharSequence getTitle() { return _item.getTitle(); }
    @Override public ChainableMenuItem setTitleCondensed(CharSequence title) { _item.setTitleCondensed(title); return this; }
    @Override public CharSequence getTitleCondensed() { return _item.getTitleCondensed(); }
    @Override public ChainableMenuItem setIcon(Drawable icon) { _item.setIcon(icon); return this; }
    @Override public ChainableMenuItem setIcon(int iconRes) { _item.setIcon(iconRes); return this; }
    @Override public Drawable getIcon() { return _item.getIcon(); }
    @Override public ChainableMenuItem setIntent(Intent intent) { _item.setIntent(intent); return this; }
    @Override public Intent getIntent() { return _item.getIntent(); }
    @Override public ChainableMenuItem setShortcut(char numericChar, char alphaChar) { _item.setShortcut(numericChar, alphaChar); return this; }
    @Override public ChainableMenuItem setNumericShortcut(char numericChar) { _item.setNumericShortcut(numericChar); return this; }
    @Override public char getNumericShortcut() { return _item.getNumericShortcut(); }
    @Override public ChainableMenuItem setAlphabeticShortcut(char alphaChar) { _item.setAlphabeticShortcut(alphaChar); return this; }
    @Override public char getAlphabeticShortcut() { return _item.getAlphabeticShortcut(); }
    @Override public ChainableMenuItem setCheckable(boolean checkable) { _item.setCheckable(checkable); return this; }
    @Override public boolean isCheckable() { return _item.isCheckable(); }
    @Override public ChainableMenuItem setChecked(boolean checked) { _item.setChecked(checked); return this; }
    @Override public boolean isChecked() { return _item.isChecked(); }
    @Override public ChainableMenuItem setVisible(boolean visible) { _item.setVisible(visible); return this; }
    @Override public boolean isVisible() { return _item.isVisible(); }
    @Override public ChainableMenuItem setEnabled(boolean enabled) { _item.setEnabled(enabled); return this; }
    @Override public boolean isEnabled() { return _item.isEnabled(); }
    @Override public boolean hasSubMenu() { return _item.hasSubMenu(); }
    @Override public android.view.SubMenu getSubMenu() { return _item.getSubMenu(); }
    /**
     * Returns null both when the item has no submenu and when its submenu is a platform SubMenu
     * not of the library type.
     */
    @Override public SubMenu getSSubMenu() {
        android.view.SubMenu subMenu = _item.getSubMenu();
        return subMenu instanceof SubMenu ? (SubMenu) subMenu : null;
    }
    @Override public ChainableMenuItem setOnMenuItemClickListener(OnMenuItemClickListener listener) { _item.setOnMenuItemClickListener(listener); return this; }
    @Override public ContextMenu.ContextMenuInfo getMenuInfo() { return _item.getMenuInfo(); }
    /**
     * MenuItem declares this one void, so it cannot be chained; setShowAsActionFlags below is the
     * chainable form.
     */
    @Override public void setShowAsAction(int actionEnum) { _item.setShowAsAction(actionEnum); }
    @Override public ChainableMenuItem setShowAsActionFlags(int actionEnum) { _item.setShowAsActionFlags(actionEnum); return this; }
    @Override public ChainableMenuItem setActionView(View view) { _item.setActionView(view); return this; }
    @Override public ChainableMenuItem setActionView(int resId) { _item.setActionView(resId); return this; }
    @Override public View getActionView() { return _item.getActionView(); }
    @Override public ChainableMenuItem setActionProvider(ActionProvider actionProvider) { _item.setActionProvider(actionProvider); return this; }
    @Override public ActionProvider getActionProvider() { return _item.getActionProvider(); }
    @Override public boolean expandActionView() { return _item.expandActionView(); }
    @Override public boolean collapseActionView() { return _item.collapseActionView(); }
    @Override public boolean isActionViewExpanded() { return _item.isActionViewExpanded(); }
    @Override public ChainableMenuItem setOnActionExpandListener(OnActionExpandListener listener) { _item.setOnActionExpandListener(listener); return this; }

    /**
     * Against another wrapper, the two held items are compared. Against anything else, the held
     * item's equals decides, so a wrapper equals the plain item it holds.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof ChainableMenuItemWrapper ? _item.equals(((ChainableMenuItemWrapper) o)._item) : _item.equals(o);
    }

    /**
     * Kept in line with equals: a wrapper hashes exactly as its held item does.
     */
    @Override
    public int hashCode() {
        return _item.hashCode();
    }
}
