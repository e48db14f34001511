/*
 * Shows a dialog listing an element's actions when a view is long-pressed. onLongClick builds the
 * dialog through getActionDialog, titled with the element's dialog title, and consumes the long
 * press. The dialog holds a list whose ActionsAdapter is filled from the element and closes the
 * dialog once an action has been executed. Subclasses can override getActionDialog to build a
 * different dialog.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.os.android.adapters.actions.TitledActionsProvider;
import pl.torvavik.os.android.adapters.actions.Action;
import pl.torvavik.os.android.adapters.lists.ActionsAdapter;

public abstract class ShowActionsDialogOnLongClickListener<E extends TitledActionsProvider> implements View.OnLongClickListener {

    private final E _element;

    public E getElement() {
        return _element;
    }

    public ShowActionsDialogOnLongClickListener(E element) {
        this._element = element;
    }

    @Override
    public boolean onLongClick(View view) {
        E element = getElement();
        Context ctx = view.getContext();
        // A null element gives a null title but is still passed on to the adapter.
        ExtendedDialog dlg = getActionDialog(
                ctx,
                element != null ? element.getTitleForDialog(ctx) : null,
                element
        );
        dlg.show();
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }

    protected ExtendedDialog getActionDialog(Context ctx, String title, E element) {
        final ExtendedDialog dlg = ExtendedDialog.createThemedDialog(ctx, title);
        dlg.setCanceledOnTouchOutside(true);
        ListView content = dlg.addNewListView();
        ActionsAdapter<E> adapter = new ActionsAdapter<>(ctx, element);
        // Only an executed action closes the dialog here; a cancelled action falls through to the
        // base callback's empty method.
        adapter.setOnActionExecutedCallback(new SimpleOnActionExecuteCallback() {
            @Override
            public void onActionExecuted(boolean actionResult, Action item) {
                if (dlg != null && dlg.isShowing())
                    dlg.dismiss();
            }
        });
        content.setAdapter(adapter);
        return dlg;
    }
}
