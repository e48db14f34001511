/*
 * Gives the toolbar and drawer variants a shared way to reach their view, which is either given
 * directly or found by id under a weakly held root view. Subclasses supply open/close behaviour
 * and item enabling. Soft reset is two-step: requestSoftReset marks it, and the next
 * softResetState runs the subclass reset once and clears the mark. getDef holds a table of allowed
 * item ids per kind, which restrictAccessTo implementations can read.
 */
package pl.torvavik.base.android.activities.actionactivity.actionviews;

import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.View;

import java.lang.ref.WeakReference;

import pl.torvavik.projects.android.datezone.dao.NavigationMenuItem;
import pl.torvavik.projects.android.datezone.gui.user.content.show_media.MediaKind;

public abstract class ActionView<A extends View> {

    /**
     * Used as the id when the view is given directly and turns out to be null.
     */
    private static final @IdRes int NO_ID = 0;

    /**
     * A weak reference does not keep the root view tree alive; once it is collected, getRootView
     * returns null and id lookups fail.
     */
    private WeakReference<View> _rootViewRef;
    private @Nullable A _view;
    private @IdRes int _viewId;
    private boolean _softResetWasRequested;

    /**
     * Row index is a media kind, and each row lists the item ids allowed for it.
     */
    protected int[][] getDef;
    public ActionView(@Nullable A view){
        this(view,NO_ID);
    }

    public ActionView(@IdRes int viewId){
        this(null,viewId);
    }

    private ActionView(@Nullable A view, @IdRes int viewId) {
        this._view = view;
        // When a view is given, its own id wins over the passed id.
        this._viewId = view!=null?view.getId():viewId;
    }

    @IdRes
    public int getViewId() {
        return _viewId;
    }

    @Nullable
    public View getRootView() {
        return _rootViewRef!=null?_rootViewRef.get():null;
    }

    public void setRootView(View rootView) {
        this._rootViewRef = new WeakReference<>(rootView);
    }

    @Nullable
    protected A getView() {
        // Without a directly given view, the id is searched on every call and the result is not
        // stored, so after setRootView the lookup follows the new root.
        return (this._view == null) ? findView() : _view;
    }

    protected
    void setView(A view) {
        this._view = view;
    }

    /**
     * find the view in the root view by the view id
     * @return found view or null
     */
    @Nullable
    public A findView(){
         View rootView = getRootView();
        // Returns null when no root view is set or it has been collected.
        return rootView!=null?(A)rootView.findViewById(getViewId()):null;
    }

    public abstract boolean isClosed();

    public abstract void closeView();

    public abstract boolean isOpened();

    public abstract void openView();

    public abstract void flipView();

    public abstract void disableActionItem(int navigationMenuItemId);

    public abstract void enableActionItem(int navigationMenuItemId);

    public abstract void disableActionItemPermanent(int navigationMenuItemId);

    protected abstract void softResetStateInternal();

    /**
     * Does nothing unless a reset was requested; the mark is cleared after the reset, so one
     * request leads to at most one reset.
     */
    public void softResetState(){
        if(softResetRequested()) {
            softResetStateInternal();
            _softResetWasRequested = false;
        }
    }

    public void requestSoftReset(){
        _softResetWasRequested = true;
    }

    private boolean softResetRequested(){
        return _softResetWasRequested;
    }

    /**
     * fromDraw chooses postInvalidate, which schedules the redraw through the view's message
     * queue, rather than an immediate invalidate.
     */
    public void invalidateView(boolean fromDraw){
        View view = getView();
        if(view!=null){
            if(fromDraw){
                view.postInvalidate();
            } else
                view.invalidate();
        }
    }

    @Nullable
    public abstract NavigationMenuItem getItemById(int navigationMenuItemId);

    public abstract void addItem(NavigationMenuItem navigationMenuItem);

    public void setDef(int[][] def) {
        this.getDef = def;
    }

    public abstract boolean restrictAccessTo(@MediaKind int guest);
}
