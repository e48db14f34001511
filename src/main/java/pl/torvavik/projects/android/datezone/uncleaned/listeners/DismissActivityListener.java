/*
 * Closes the hosting Activity when a dialog button or a view is clicked. A dialog click first
 * dismisses the dialog and then finishes the activity. A view click only finishes it. Finishing is
 * skipped when no Activity was supplied at construction or the activity is already finishing.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.Snackbar;
import android.view.View;

public class DismissActivityListener extends ExtendedOnClickListener implements View.OnClickListener {

    public DismissActivityListener(Activity ctx) {
        super(ctx);
    }

    public DismissActivityListener(Context ctx) {
        super(ctx);
    }

    public DismissActivityListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed before the activity finishes.
        dialog.dismiss();
        finish();
    }

    @Override
    public void onClick(View v) {
        if (Snackbar.class.isAssignableFrom(v.getClass())) {
        }
        // Any view, Snackbar or not, ends up finishing the activity.
        finish();
    }

    /**
     * Closes the hosting Activity unless it is already finishing.
     */
    protected void finish() {
        Activity a = getActivity();
        if(a != null && !a.isFinishing()) {
            a.finish();
        }
    }

    private void dismissSnack(Snackbar s) {
        if(s != null && s.isShown()) {
            s.dismiss();
        }
    }

}
