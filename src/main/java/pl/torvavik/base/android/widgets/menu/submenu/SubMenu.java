/*
 * Narrows the platform SubMenu's header and icon setters so that they return this SubMenu type,
 * which keeps chained calls on the extended interface. It also mixes in SubMenuProvider and adds a
 * string-resource overload of setHeaderTitle.
 */
package pl.torvavik.base.android.widgets.menu.submenu;

import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.View;

import pl.torvavik.base.android.widgets.menu.ChainableMenuItem;
import pl.torvavik.base.android.widgets.menu.SubMenuProvider;

public interface SubMenu extends android.view.SubMenu,SubMenuProvider {
    SubMenu setHeaderTitle(@StringRes int titleRes);

    @Override
    SubMenu setHeaderTitle(CharSequence title);

    @Override
    SubMenu setIcon(@DrawableRes int iconRes);

    @Override
    SubMenu setIcon(Drawable icon);

    @Override
    SubMenu setHeaderIcon(@DrawableRes int iconRes);

    @Override
    SubMenu setHeaderIcon(Drawable icon);

    @Override
    SubMenu setHeaderView(View view);

    @Override
    void clearHeader();

    /**
     * Returns the owning item as a ChainableMenuItem, so the caller can keep chaining instead of
     * using the platform MenuItem.
     */
    ChainableMenuItem getItem();
}
