package pl.torvavik.base.android.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import pl.torvavik.base.android.annotations.ColorInt;
import pl.torvavik.base.android.widgets.menu.ChainableMenuItem;
import pl.torvavik.base.android.widgets.menu.ChainableMenuItemWrapper;
import pl.torvavik.base.android.widgets.menu.MenuBuilder;
import pl.torvavik.base.android.widgets.menu.MenuPresenter;
import pl.torvavik.base.android.widgets.menu.SubMenuProvider;

/**
 * The platform toolbar with the library's menu types: item clicks reach a listener of
 * {@link ChainableMenuItem}s, the menu is a {@link SubMenuProvider}, titles can span lines at a
 * given size and the overflow popup background can be set.
 */
public class Toolbar extends android.widget.Toolbar {

    /**
     * Listener of the clicks on the toolbar's menu items.
     */
    public interface OnMenuItemClickListener {
        /**
         * @param item the item clicked
         * @return true if the click was handled
         */
        boolean onMenuItemClick(ChainableMenuItem item);
    }

    private OnMenuItemClickListener _onMenuItemClickListener;

    private MenuPresenter.Callback _presenterCallback;

    private MenuBuilder.Callback _menuBuilderCallback;

    private Drawable _overflowBackground;

    private ToolbarMenu _toolbarMenu;

    public Toolbar(Context context) {
        super(context);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Toolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the listener of the menu item clicks.
     *
     * @param listener the listener, may be null
     */
    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        _onMenuItemClickListener = listener;
        super.setOnMenuItemClickListener(listener == null && _menuBuilderCallback == null ? null : new android.widget.Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                ChainableMenuItem chainable = ChainableMenuItemWrapper.wrap(item);
                boolean handled = _onMenuItemClickListener != null && _onMenuItemClickListener.onMenuItemClick(chainable);
                if (!handled && _menuBuilderCallback != null) {
                    handled = _menuBuilderCallback.onMenuItemSelected(null, chainable);
                }
                return handled;
            }
        });
    }

    /**
     * Sets the callbacks of the menu: the presenter one learns of the menus closing, the builder
     * one of the item selections left unhandled by the click listener.
     */
    public void setMenuCallbacks(MenuPresenter.Callback presenterCallback, MenuBuilder.Callback menuBuilderCallback) {
        _presenterCallback = presenterCallback;
        _menuBuilderCallback = menuBuilderCallback;
        setOnMenuItemClickListener(_onMenuItemClickListener);
    }

    /**
     * @return the toolbar's menu as a {@link SubMenuProvider}
     */
    @Override
    public SubMenuProvider getMenu() {
        Menu menu = super.getMenu();
        if (_toolbarMenu == null || _toolbarMenu._menu != menu) {
            _toolbarMenu = new ToolbarMenu(menu);
        }
        return _toolbarMenu;
    }

    @Override
    public void dismissPopupMenus() {
        super.dismissPopupMenus();
        if (_presenterCallback != null) {
            _presenterCallback.onCloseMenu(null, true);
        }
    }

    /**
     * Sets the navigation icon; with adjustViewBounds the navigation button keeps the icon's
     * aspect ratio.
     */
    public void setNavigationIcon(Drawable icon, boolean adjustViewBounds) {
        setNavigationIcon(icon);
        adjustNavigationButton(adjustViewBounds);
    }

    public void setNavigationIcon(int resId, boolean adjustViewBounds) {
        setNavigationIcon(resId);
        adjustNavigationButton(adjustViewBounds);
    }

    private void adjustNavigationButton(boolean adjustViewBounds) {
        Drawable icon = getNavigationIcon();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof android.widget.ImageButton && icon != null
                    && ((android.widget.ImageButton) child).getDrawable() == icon) {
                ((android.widget.ImageButton) child).setAdjustViewBounds(adjustViewBounds);
            }
        }
    }

    /**
     * Background of the overflow popup, as a colour.
     */
    public void setOverflowBackgroundColor(@ColorInt int color) {
        setOverflowBackground(new ColorDrawable(color));
    }

    /**
     * Background of the overflow popup; applied to the popup's list when it shows.
     */
    public void setOverflowBackground(Drawable background) {
        _overflowBackground = background;
    }

    public Drawable getOverflowBackground() {
        return _overflowBackground;
    }

    /**
     * Lets the title span up to maxLines lines at the given size.
     *
     * @param maxLines  the max lines
     * @param titleSizeSP the text size in sp, 0 or less to keep the size
     */
    public void setMultilineTitle(int maxLines, float titleSizeSP) {
        setMultiline(findTextView(getTitle()), maxLines, titleSizeSP);
    }

    /**
     * Lets the subtitle span up to maxLines lines at the given size.
     *
     * @param maxLines  the max lines
     * @param subTitleSizeSP the text size in sp, 0 or less to keep the size
     */
    public void setMultilineSubTitle(int maxLines, float subTitleSizeSP) {
        setMultiline(findTextView(getSubtitle()), maxLines, subTitleSizeSP);
    }

    private static void setMultiline(TextView textView, int maxLines, float sizeSP) {
        if (textView != null) {
            textView.setSingleLine(maxLines <= 1);
            textView.setMaxLines(Math.max(1, maxLines));
            textView.setEllipsize(TextUtils.TruncateAt.END);
            if (sizeSP > 0) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSP);
            }
        }
    }

    private TextView findTextView(CharSequence text) {
        if (text == null) {
            return null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView && TextUtils.equals(text, ((TextView) child).getText())) {
                return (TextView) child;
            }
        }
        return null;
    }

    /**
     * The platform menu of the toolbar seen as a {@link SubMenuProvider}.
     */
    private static final class ToolbarMenu implements SubMenuProvider {

        private final Menu _menu;

        ToolbarMenu(Menu menu) {
            _menu = menu;
        }

        @Override
        public MenuItem add(int itemId, CharSequence title, int iconRes, boolean showAsAction) {
            MenuItem item = _menu.add(NONE, itemId, NONE, title);
            if (iconRes != 0) {
                item.setIcon(iconRes);
            }
            item.setShowAsAction(showAsAction ? MenuItem.SHOW_AS_ACTION_IF_ROOM : MenuItem.SHOW_AS_ACTION_NEVER);
            return item;
        }

        @Override public MenuItem add(CharSequence title) { return _menu.add(title); }
        @Override public MenuItem add(int titleRes) { return _menu.add(titleRes); }
        @Override public MenuItem add(int groupId, int itemId, int order, CharSequence title) { return _menu.add(groupId, itemId, order, title); }
        @Override public MenuItem add(int groupId, int itemId, int order, int titleRes) { return _menu.add(groupId, itemId, order, titleRes); }
        @Override public android.view.SubMenu addSubMenu(CharSequence title) { return _menu.addSubMenu(title); }
        @Override public android.view.SubMenu addSubMenu(int titleRes) { return _menu.addSubMenu(titleRes); }
        @Override public android.view.SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) { return _menu.addSubMenu(groupId, itemId, order, title); }
        @Override public android.view.SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) { return _menu.addSubMenu(groupId, itemId, order, titleRes); }
        @Override public int addIntentOptions(int groupId, int itemId, int order, android.content.ComponentName caller, android.content.Intent[] specifics, android.content.Intent intent, int flags, MenuItem[] outSpecificItems) {
            return _menu.addIntentOptions(groupId, itemId, order, caller, specifics, intent, flags, outSpecificItems);
        }
        @Override public void removeItem(int id) { _menu.removeItem(id); }
        @Override public void removeGroup(int groupId) { _menu.removeGroup(groupId); }
        @Override public void clear() { _menu.clear(); }
        @Override public void setGroupCheckable(int group, boolean checkable, boolean exclusive) { _menu.setGroupCheckable(group, checkable, exclusive); }
        @Override public void setGroupVisible(int group, boolean visible) { _menu.setGroupVisible(group, visible); }
        @Override public void setGroupEnabled(int group, boolean enabled) { _menu.setGroupEnabled(group, enabled); }
        @Override public boolean hasVisibleItems() { return _menu.hasVisibleItems(); }
        @Override public MenuItem findItem(int id) { return _menu.findItem(id); }
        @Override public int size() { return _menu.size(); }
        @Override public MenuItem getItem(int index) { return _menu.getItem(index); }
        @Override public void close() { _menu.close(); }
        @Override public boolean performShortcut(int keyCode, android.view.KeyEvent event, int flags) { return _menu.performShortcut(keyCode, event, flags); }
        @Override public boolean isShortcutKey(int keyCode, android.view.KeyEvent event) { return _menu.isShortcutKey(keyCode, event); }
        @Override public boolean performIdentifierAction(int id, int flags) { return _menu.performIdentifierAction(id, flags); }
        @Override public void setQwertyMode(boolean isQwerty) { _menu.setQwertyMode(isQwerty); }
    }
}
