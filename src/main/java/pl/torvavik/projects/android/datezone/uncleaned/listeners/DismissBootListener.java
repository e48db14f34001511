/*
 * Finishes the activity that showed a dialog once that dialog is dismissed, but only when the boot
 * thread reports an empty warning list. The activity is captured at construction, and only if the
 * context is an Activity. Finishing also has to be enabled with the finishable flag; the
 * single-argument constructor leaves it off.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

import pl.torvavik.os.android.threads.BootThread;

public class DismissBootListener implements DialogInterface.OnDismissListener {
    private BootThread _bootThread;
    private List<Integer> _warning_list;
    private Activity _activity;
    private final boolean _finishable;

    public DismissBootListener(Context context) {
        this(context, false);
    }

    public DismissBootListener(Context context, boolean finishable) {
        if (context != null && Activity.class.isAssignableFrom(context.getClass())) {
            _activity = (Activity) context;
        }
        this._finishable = finishable;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The boot thread is looked up on every dismissal rather than at construction, so the
        // current warning list is checked.
        _bootThread = BootThread.isInitialized() ? BootThread.get() : null;
        _warning_list = _bootThread != null ? _bootThread.getWarningList() : null;
        // A missing boot thread or warning list counts as "not empty", so the activity stays open.
        if (_warning_list != null && _warning_list.isEmpty() && _activity != null && _finishable) {
            _activity.finish();
        }
    }
}
