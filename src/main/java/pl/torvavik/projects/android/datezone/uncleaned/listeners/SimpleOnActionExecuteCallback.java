/*
 * No-op base for IOnActionExecutedCallback: both methods do nothing, so subclasses override only
 * the events they need.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import pl.torvavik.os.android.adapters.actions.Action;

public class SimpleOnActionExecuteCallback implements IOnActionExecutedCallback {
    @Override public void onActionExecuted(boolean actionResult, Action item){}

    @Override
    public void onActionCanceled(Action item) {

    }
}
