package pl.torvavik.base.android.widgets.toolbar;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/**
 * Builds the superclass from the host's window callback, passing null as the first argument.
 */
public class ToolbarWindowDelegate extends ToolbarActionBar {


    private void setHasEmbeddedTabs(boolean hasEmbeddedTabs) {

    }
    private void init(View decor) {

    }
    /**
     * Creates a Toolbar-based ActionBar bound to the activity's window callback.
     *
     * @param activity            The Activity that hosts the ActionBar.
     */
    public ToolbarWindowDelegate(Activity activity)
    {
        // The callback is read once here, so a callback set on the window later is not seen.
        super(null, activity.getWindow().getCallback());
    }
    /**
     * Creates a Toolbar-based ActionBar bound to the dialog's window callback.
     *
     * @param dialog              The Dialog that hosts the ActionBar.
     */
    public ToolbarWindowDelegate(Dialog dialog) {
        super(null, dialog.getWindow().getCallback());
    }
}
