/*
 * Callback contract that reports either an Action's completion, with a boolean result, or its
 * cancellation.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import pl.torvavik.os.android.adapters.actions.Action;

public interface IOnActionExecutedCallback {
    void onActionExecuted(boolean result, Action action);
    void onActionCanceled(Action action);
}
