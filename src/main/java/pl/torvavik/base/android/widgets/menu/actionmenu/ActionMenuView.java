package pl.torvavik.base.android.widgets.menu.actionmenu;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The action menu view of the library's toolbar: the platform action menu view, holding
 * {@link ActionMenuItemView}s.
 */
public class ActionMenuView extends android.widget.ActionMenuView {

    /**
     * Marks a host handling the clicks on the action menu items of the view.
     */
    public interface OnActionMenuItemClickListener {
    }

    public ActionMenuView(Context context) {
        super(context);
    }

    public ActionMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
