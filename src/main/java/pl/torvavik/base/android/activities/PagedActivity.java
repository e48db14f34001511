package pl.torvavik.base.android.activities;

import android.support.annotation.Keep;

/**
 * Session guarded activity tracking the user state, whose content is paged (action views,
 * pagers of fragments).
 */
@Keep
public abstract class PagedActivity extends TrackUserStateSessionActivityGuardedActivity {

    private int _currentPage;

    /**
     * @return the page shown, 0 at start
     */
    @Keep
    public int getCurrentPage() {
        return _currentPage;
    }

    /**
     * @param page the page shown
     */
    @Keep
    public void setCurrentPage(int page) {
        _currentPage = page;
    }
}
