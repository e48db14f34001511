/*
 * Navigation fragment for the ranks section that supplies a single pager page, a RankingFragment,
 * to its base class through returnFragmentsVector. The vector is filled once in the create hook.
 * The root view is inflated once and reused on later onCreateView calls, and the title comes from
 * a string resource.
 */
package pl.torvavik.projects.android.datezone.gui.ranks;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Vector;

import pl.torvavik.base.android.fragments.NavigationFragment;
import pl.torvavik.base.android.fragments.PagerFragment;
import pl.torvavik.base.common.R;

public class NavRanksFragment extends NavigationFragment {

    private Vector<PagerFragment> fragments;

    private View rootView;

    @Override
    protected void onGuardCreateSuccess(@Nullable Bundle savedInstanceState) {
        super.onGuardCreateSuccess(savedInstanceState);
        // Built only once, so a repeated create hook keeps the same page instance rather than
        // adding another RankingFragment.
        if (fragments == null) {
            fragments = new Vector<>();
            fragments.add(new RankingFragment());
        }
    }

    @Override
    public Vector<PagerFragment> returnFragmentsVector() {
        return fragments;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without attaching, since the returned view is attached by the framework; later
        // calls return this cached view.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.nav_ranks_fragment_layout, container, false);
        return rootView;
    }

    @Override
    public void onGuardViewCreatedSuccess(View view, Bundle savedInstanceState) {
        super.onGuardViewCreatedSuccess(view, savedInstanceState);
    }

    @Override
    public String onGetTitle(Context context) {
        // A null context yields a null title instead of throwing.
        return (context != null) ? context.getResources().getString(R.string.nav_ranks_fragment_title) : null;

    }
}
