/*
 * Builds the list of actions offered for a context. ActionsAdapter calls it once, at construction.
 */
package pl.torvavik.os.android.adapters.actions;

import android.content.Context;

import java.util.List;

public interface ActionsProvider {
    /**
     * ActionsAdapter treats a null result as an empty list.
     */
    List<Action> buildActions(Context context);
}
