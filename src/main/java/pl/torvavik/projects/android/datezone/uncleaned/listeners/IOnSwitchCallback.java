package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import android.widget.Switch;

/**
 * Called when a switch added to a dialog changes its state.
 */
public interface IOnSwitchCallback {
    void onSwitchState(Switch aSwitch, boolean newStateOn);
}
