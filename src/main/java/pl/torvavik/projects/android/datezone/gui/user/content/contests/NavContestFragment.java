/*
 * Navigation fragment whose pager holds the two contest pages, titled from a string resource.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.contests;

import android.content.Context;

import java.util.Vector;

import pl.torvavik.base.android.fragments.NavigationFragment;
import pl.torvavik.base.android.fragments.PagerFragment;
import pl.torvavik.base.common.R;

/**
 * Wyświetla sekcje: zakończone i aktualne buttony + pager
 */

public class NavContestFragment extends NavigationFragment
{

    private Vector<PagerFragment> fragments;

    @Override
    public Vector<PagerFragment> returnFragmentsVector()
    {
        // The vector is built on the first call only, and the same instance is returned
        // afterwards. It holds the current-contest page first and the archival page second.
        if(fragments==null) {
            fragments = new Vector<>();
            fragments.add(new CurrentContestFragment());
            fragments.add(new ArchivalContestFragment());
        }
        return fragments;
    }

    /**
     * Get title for navigation
     *
     * @return title
     */
    @Override
    public String onGetTitle(Context context) {
        return (context!=null) ?
                context.getResources().getString(R.string.nav_contest_fragment_title) : null;
    }
}
