/*
 * Describes a clickable action with an id, a label, an executed flag and a click callback, which
 * ActionsAdapter shows as one row each.
 */
package pl.torvavik.os.android.adapters.actions;

import android.view.View;

public interface Action {
    void markExecuted();
    long getActionId();
    String getActionLabel();
    boolean isExecuted();
    ActionCallback getActionCallback();

    /**
     * Inner callback interface
     */
    interface ActionCallback {
        /**
         * ActionsAdapter passes the returned boolean on to its IOnActionExecutedCallback as the
         * result of the action.
         */
        boolean onActionItemClick(View v, Action action);
    }
}
