/*
 * Pager page for finished contests. Its view is an empty ScrolledView built on the container's
 * context, and after creation it adds nothing beyond the base setup.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.contests;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.torvavik.base.android.fragments.PagerFragment;
import pl.torvavik.base.android.views.ScrolledView;
import pl.torvavik.base.common.R;

/**
 * Dla zawodów już zakończonych
 */

public class ArchivalContestFragment extends PagerFragment
{

    public ArchivalContestFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // container must be non-null here, because its context builds the view.
        return new ScrolledView(container.getContext());
    }
    @Override
    public void onGuardViewCreatedSuccess(View view, Bundle savedInstanceState) {
        super.onGuardViewCreatedSuccess(view,savedInstanceState);
    }

    /**
     * Get title for navigation
     *
     * @return title
     */
    @Override
    public String onGetTitle(Context context) {
        // Returns null when no context is given, otherwise the title string resource.
        return (context!=null) ?
                context.getResources().
                        getString(R.string.archival_contest_fragment_title) : null;
    }

}
