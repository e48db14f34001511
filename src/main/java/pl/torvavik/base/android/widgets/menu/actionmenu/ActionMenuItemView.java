package pl.torvavik.base.android.widgets.menu.actionmenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * The view of an action item in an {@link ActionMenuView}: the item's icon as the start compound
 * drawable and its title.
 */
public class ActionMenuItemView extends TextView {

    private MenuItem _itemData;

    public ActionMenuItemView(Context context) {
        super(context);
    }

    public ActionMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Binds the view to the item: id, title, icon and enabled state.
     *
     * @param item the item
     */
    public void initialize(MenuItem item) {
        _itemData = item;
        setId(item.getItemId());
        setText(item.getIcon() != null ? null : item.getTitle());
        setContentDescription(item.getTitle());
        Drawable icon = item.getIcon();
        setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
        setEnabled(item.isEnabled());
        setVisibility(item.isVisible() ? VISIBLE : GONE);
    }

    public MenuItem getItemData() {
        return _itemData;
    }
}
