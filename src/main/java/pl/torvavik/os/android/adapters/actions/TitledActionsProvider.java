/*
 * Extends an action provider with a title, which is resolved from a context, for the dialog that
 * lists the actions.
 */
package pl.torvavik.os.android.adapters.actions;

import android.content.Context;

public interface TitledActionsProvider extends ActionsProvider {
    /**
     * Constant type value available to every implementation.
     */
    String DEFAULT_TYPE = "no_type_set";
    String getTitleForDialog(Context context);
}
