/*
 * Base IOnInput for ExtendedDialog with empty onDismiss and onCancel and an onAdd that always
 * returns true; subclasses supply the remaining IOnInput methods.
 */
package pl.torvavik.projects.android.datezone.uncleaned.ui.base;

import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.dialogs.interfaces.IOnInput;

/**
 * Simple input adapter
 */

public abstract class DialogInputAdapter implements IOnInput<ExtendedDialog> {

    @Override
    public void onDismiss(ExtendedDialog dialog) {

    }

    @Override
    public void onCancel(ExtendedDialog dialog) {

    }

    @Override
    public boolean onAdd(ExtendedDialog dialog) {
        return true;
    }

}
