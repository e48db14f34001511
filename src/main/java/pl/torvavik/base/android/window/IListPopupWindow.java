package pl.torvavik.base.android.window;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A popup list anchored to a view: the platform list popup window (modal, so a touch outside
 * closes it).
 */
public class IListPopupWindow extends android.widget.ListPopupWindow {

    public IListPopupWindow(Context context) {
        super(context);
        setModal(true);
    }

    public IListPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setModal(true);
    }
}
