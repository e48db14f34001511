/*
 * Hands cookies and settings to a typed element when the listener is built, and on each long click
 * records the clicked view's parent on that element before the inherited handling runs.
 */
package pl.torvavik.projects.android.datezone.adapters;

import android.view.View;

import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.ITypedElement;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.ShowActionsDialogOnLongClickListener;

public class TypedElementLongClickListener extends ShowActionsDialogOnLongClickListener {
    private final ITypedElement _iTypedElement;
    public TypedElementLongClickListener(ITypedElement iTypedElement, ISettings settings,String cookies) {
        super(iTypedElement);
        this._iTypedElement  = iTypedElement;
        this._iTypedElement.setCookies(cookies);
        this._iTypedElement.setSettings(settings);
    }


    @Override
    public boolean onLongClick(View view) {
        // Set first so that the superclass handling sees the parent of the view that was actually
        // long-clicked.
        this._iTypedElement.setParentView(view.getParent());
        return super.onLongClick(view);
    }
}
