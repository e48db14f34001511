package pl.torvavik.base.android.widgets.menu.actionmenu;

import android.content.Context;
import android.util.Log;
import android.view.ActionProvider;
import android.view.View;

import pl.torvavik.base.android.widgets.menu.ChainableMenuItem;
import pl.torvavik.base.android.widgets.menu.submenu.SubMenu;

/**
 * Base provider that forwards visibility and sub UI changes to at most one listener of each kind.
 */
public abstract class VisibilityActionProvider extends ActionProvider {

    private static final String TAG = "ActionProvider";

    /**
     * Listener for change in UI behavior of the provider.
     */
    public interface SubUiVisibilityListener {

        /**
         * Called when the sub UI visibility of the provider changes.
         *
         * @param isVisible The visibility state.
         */
        public void onSubUiVisibilityChanged(boolean isVisible);
    }

    /**
     * Listener for being notified of changes in the visibility of
     * the provider.
     */
    public interface VisibilityListener {

        /**
         * Called when the visibility of the provider is refreshed.
         *
         * @param isVisible Flag indicating availability of the provider.
         */
        void onActionProviderVisibilityChanged(boolean isVisible);
    }

    private VisibilityListener visibilityListener;

    private SubUiVisibilityListener subUiVisibilityListener;

    /**
     * Creates a new instance.
     *
     * @param context Context for accessing resources.
     */
    public VisibilityActionProvider(Context context) {
        super(context);
    }

    /**
     * Creates the action view for the given item; by default delegates to
     * {@link #onCreateActionView()}.
     */
    public View onCreateActionView(ChainableMenuItem forItem)
    {
        return onCreateActionView();
    }
    public abstract View onCreateActionView();

    @Override
    public boolean overridesItemVisibility()
    {
        return false;
    }
    @Override
    public boolean isVisible() {
        return true;
    }
    @Override
    public void refreshVisibility()
    {
        // Notifies only when the subclass reports that it overrides item visibility. With the
        // defaults here this does nothing.
        if (visibilityListener != null && overridesItemVisibility()) {
            visibilityListener.onActionProviderVisibilityChanged(isVisible());
        }
    }
    @Override
    public boolean onPerformDefaultAction() {
        return false;
    }
    @Override
    public boolean hasSubMenu() {
        return false;
    }
    public void onPrepareSubMenu(SubMenu subMenu)
    {}

    @Override
    public void subUiVisibilityChanged(boolean isVisible)
    {
        // Does nothing when no listener is set.
        if(subUiVisibilityListener!=null)
            subUiVisibilityListener.onSubUiVisibilityChanged(isVisible);
    }
    public void setSubUiVisibilityListener(SubUiVisibilityListener listener)
    {
        subUiVisibilityListener = listener;
    }
    /**
     * Only one listener is held, so a second call replaces the first after logging a warning.
     */
    public void setVisibilityListener(VisibilityListener listener)
    {
        if (visibilityListener != null) {
            Log.w(TAG, "setVisibilityListener: Setting a new ActionProvider.VisibilityListener " +
                    "when one is already set. Are you reusing this " + getClass().getSimpleName() +
                    " instance while it is still in use somewhere else?");
        }
        visibilityListener = listener;
    }
    /**
     * Clears both listeners, so the instance can be given a new visibility listener without the
     * warning.
     */
    @Override
    public void reset()
    {
        visibilityListener = null;
        subUiVisibilityListener = null;
    }
}
