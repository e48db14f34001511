/*
 * Switches the toolbar navigation icon between a closed image and an opened image as the drawer
 * changes state. setLogoDrawableStates supplies the toolbar and an array of drawable ids indexed
 * by state. Open and close events call setNewState, which applies the matching id. invalidateState
 * forces the icon to be reapplied by passing through the unset state, which clears the icon, and
 * then returning to the previous state.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.View;

import pl.torvavik.base.android.widgets.Toolbar;

public abstract  class StateLogoSlidingContentDrawerListener extends SlidingContentDrawerListener  {
    public static final int STATE_CLOSED = 0;
    public static final int STATE_OPENED = 1;
    private static final int STATE_UNSET = -1;
    /**
     * Indexed by state: index 0 for closed and 1 for opened. A zero entry means that state leaves
     * the icon as it is.
     */
    private int[] _drawableResIdStates;
    private float _requiredPercent = 80f;
    /**
     * Starts unset, so the first open or close always counts as a change.
     */
    private int _currentState = STATE_UNSET;
    private Toolbar _toolbar;

    public StateLogoSlidingContentDrawerListener(int frameLayoutId) {
        super(frameLayoutId);
    }

    protected int getCurrentState() {
        return _currentState;
    }

    public Toolbar getToolbar() {
        return _toolbar;
    }

    protected int[] getStateDrawableList() {
        return _drawableResIdStates;
    }

    /**
     * Reapplies the current state's icon by way of invalidateState.
     */
    public void changeDrawerState(Configuration config) {
        invalidateState(config);
    }

    public void setLogoDrawableStates(Toolbar bar, int[] drawableResIdStates) {
        setLogoDrawableStates(bar, drawableResIdStates, STATE_UNSET);
    }

    public void setLogoDrawableStates(Toolbar bar, int[] drawableResIdStates, int initState) {
        _toolbar = bar;
        _drawableResIdStates = drawableResIdStates;
        _currentState = initState;
        // The new state is stored first. For a real state, invalidateState then clears the icon
        // and applies that state's image. With the unset default, neither call changes anything,
        // and the toolbar keeps its current icon.
        invalidateState(null);
    }

    protected void invalidateState(Configuration config) {
        int oldState = getCurrentState();
        // Going through unset makes the second call differ from the current state; without it, the
        // equal-state check would skip the update.
        setNewState(STATE_UNSET);
        setNewState(oldState);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        setNewState(STATE_OPENED);

    }

    @Override
    public void onDrawerClosed(View drawerView) {
        setNewState(STATE_CLOSED);
    }

    /**
     * Does nothing when the state is unchanged. A state beyond the array, or a zero id, leaves the
     * icon alone but still records the state. For example, with an array of length 1, opening
     * (state 1) is recorded while the icon stays the same.
     */
    private void setNewState(final int newState) {
        if(_currentState != newState){
            int[] drawables = getStateDrawableList();
            Toolbar toolbar =    getToolbar();
            if(drawables!=null && drawables.length > newState &&  newState != STATE_UNSET){
                int drawableId = drawables[newState];
                if(drawableId!=0)
                    setLogoDrawable(toolbar,drawableId);
            }else if(newState==STATE_UNSET){
                setLogoDrawable(toolbar,(Drawable)null);
            }
            _currentState = newState;
        }
    }

    public void setLogoDrawable(Toolbar toolBar, Drawable drawable){
        if (toolBar != null) {
            toolBar.setNavigationIcon(drawable);
        }
    }

    public void setLogoDrawable(Toolbar toolBar, int drawableId){
        if (toolBar != null) {
            // The id is resolved through the toolbar's resources and the result is passed to the
            // Drawable overload.
            Drawable dDrawer = toolBar.getResources().getDrawable(drawableId);
            setLogoDrawable(toolBar, dDrawer);
        }
    }
}
