/*
 * Base for pager fragments that hides the force-update button by returning false from
 * showForceUpdateButton, and keeps a seen flag that callers set and read.
 */
package pl.torvavik.projects.android.datezone.uncleaned.ui;

import pl.torvavik.base.android.fragments.PagerFragment;

/**
 * non updatable fragment (with no update menu item)
 */

public abstract class NonUpdatablePagerFragment extends PagerFragment  {

    /**
     * Starts false and changes only through setWasAlreadySeen.
     */
    private  boolean alreadySeen=false;

    public boolean wasAlreadySeen() {
        return alreadySeen;
    }

    @Override
    public boolean showForceUpdateButton() {
        return false;
    }

    public void setWasAlreadySeen(boolean wasAlreadySeen) {
        this.alreadySeen = wasAlreadySeen;
    }
}
