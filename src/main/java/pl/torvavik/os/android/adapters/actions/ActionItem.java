/*
 * Holds an action's id, label and callback, fixed at construction, plus an executed flag. The flag
 * starts false and only markExecuted changes it, to true.
 */
package pl.torvavik.os.android.adapters.actions;

public class ActionItem implements Action {

    /**
     * Set by markExecuted; nothing in this class resets it to false.
     */
    private boolean executed;

    @Override
    public boolean isExecuted() {
        return executed;
    }

    @Override
    public void markExecuted() {
        executed = true;
    }

    /**
     * The callback may be null; in that case ActionsAdapter ignores clicks on the row and the
     * action is never marked executed.
     */
    public ActionItem(long actionId, String actionLabel, ActionCallback actionCallback) {
        this.actionId = actionId;
        this.actionLabel = actionLabel;
        this.actionCallback = actionCallback;
    }

    private final Action.ActionCallback actionCallback;

    @Override
    public Action.ActionCallback getActionCallback() {
        return actionCallback;
    }

    @Override
    public long getActionId() {
        return actionId;
    }

    private final long actionId;

    @Override
    public String getActionLabel() {
        return actionLabel;
    }

    private final String actionLabel;

}
